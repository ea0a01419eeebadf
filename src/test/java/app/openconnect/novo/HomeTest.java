/*
 * Builds HomeActivity directly over the values acceptedCheck stores and checks what it shows and
 * where it navigates. Robolectric shadows stand in for the dialogs, toasts, connectivity and
 * started activities. The service bound in setUp lets home's connectors read its state, and one
 * test puts that service into CONNECTING directly through onStartCommand.
 */
package app.openconnect.novo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import app.openconnect.R;
import app.openconnect.VpnProfile;
import app.openconnect.core.OpenVpnService;
import app.openconnect.core.ProfileManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Backend;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private OpenVpnService service;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        AppHost.acceptedCheck();
        service = AppHost.bindService();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsTheVoucherAndItsExpiry() {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("Voucher: AB12CD", text(home.getWindow().getDecorView(), R.id.my_voucher));
        assertEquals("Expires on 2027-12-01", text(home.getWindow().getDecorView(), R.id.expirity));
        assertEquals("CONNECT", text(home.getWindow().getDecorView(), R.id.vpnBtn));
        // With valid values, home opens no dialog and starts no other activity.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aVoucherNumberShorterThanThreeSendsTheUserToLogin() throws Exception {
        // Only the voucher number changes; the other accepted values stay as acceptedCheck set
        // them.
        new SharedPreference(AppHost.app()).setVoucherNumber("AB");
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppHost.follow(home, LoginActivity.class);
        // Home must finish itself after sending the user to login.
        assertTrue(home.isFinishing());
    }

    @Test
    public void offlineTheNoticeShowsOnResume() {
        ConnectivityManager cm = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is the offline case that the notice checks for on resume.
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(HomeActivity.class).setup();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Not connected to network", text(notice.getWindow().getDecorView(), R.id.content));
        assertEquals("Okay", text(notice.getWindow().getDecorView(), R.id.yes));
        // The notice reuses the two-button dialog layout with its "no" button hidden.
        assertEquals(View.GONE, notice.findViewById(R.id.no).getVisibility());
    }

    @Test
    public void aRecreatedHomeKeepsOneHomeFragment() {
        // recreate() rebuilds the activity from saved state; exactly one HomeFragment may remain
        // afterwards.
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().recreate().get();
        int count = 0;
        for (Fragment fragment : home.getFragmentManager().getFragments()) {
            count += fragment instanceof HomeFragment ? 1 : 0;
        }
        assertEquals(1, count);
    }

    @Test
    public void theLogosOpenLoginToChangeTheVoucherAndTheServerList() throws Exception {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The logo inside fragment_layout must open login with from=list.
        home.findViewById(R.id.fragment_layout).findViewById(R.id.logo_image).performClick();
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("list", login.getStringExtra("from"));
        // home.findViewById returns the first logo_image in the tree, and that one must lead to
        // ServerListActivity.
        home.findViewById(R.id.logo_image).performClick();
        AppHost.follow(home, ServerListActivity.class);
    }

    @Test
    public void whileConnectingTheMenuAndTheLogoSayConnectionIsInProgress() throws Exception {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The profile is made directly through ProfileManager, so the service starts without the
        // consent screen.
        VpnProfile profile = ProfileManager.create("127.0.0.1:" + Backend.PORT);
        service.onStartCommand(new Intent().putExtra(home.getPackageName() + ".UUID", profile.getUUIDString()), 0, 1);
        // CONNECTING is set synchronously inside onStartCommand, before the worker posts anything.
        assertEquals(OpenVpnService.CONNECTING, service.getConnectionState());
        home.findViewById(R.id.menu).performClick();
        assertEquals("Connection is in progress", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        home.findViewById(R.id.logo_image).performClick();
        assertEquals("Connection is in progress", ShadowToast.getTextOfLatestToast());
        // Neither tap may start an activity while a connection is in progress.
        assertNull(shadowOf(home).getNextStartedActivity());
        // Disowns the worker so its late posts are dropped and no connection outlives the test.
        service.stopVPN();
    }
}
