package app.openconnect.novo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import app.openconnect.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Backend;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private final SharedPreference preference = new SharedPreference(AppHost.app());

    @Before
    public void setUp() throws Exception {
        Backend.start();
        new SessionManager(AppHost.app()).setBaseUrl(Backend.URL);
        Settings.Secure.putString(AppHost.app().getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
    }

    private Activity validate(String voucher) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.voucherCode)).setText(voucher);
        login.findViewById(R.id.validateVoucher).performClick();
        return login;
    }

    @Test
    public void aBlankVoucherIsNotPosted() {
        Activity login = validate("   ");
        assertEquals("Enter Voucher Code", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void theRefusedVoucherOpensHomeWithTheServersMessageAndHomeSendsBack() throws Exception {
        final Activity login = validate(" AB12 ");
        AppHost.idleUntil(login::isFinishing);
        assertEquals("Voucher AB12 is not valid on device device-7", ShadowToast.getTextOfLatestToast());
        assertEquals("", preference.getVoucherNo());
        AppHost.bindService();
        Activity home = AppHost.follow(login, HomeActivity.class);
        AppHost.follow(home, LoginActivity.class);
        assertTrue(home.isFinishing());
    }

    @Test
    public void anUnreachableServerSaysSomethingWentWrong() throws Exception {
        new SessionManager(AppHost.app()).setBaseUrl("http://127.0.0.1:1");
        Activity login = validate("AB12");
        AppHost.idleUntil(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aReplyWithoutAStatusEndsTheWait() throws Exception {
        // The database root answers this address: JSON without the fields the check reads.
        new SessionManager(AppHost.app()).setBaseUrl(Backend.URL + "/.json?");
        validate("AB12");
        AppHost.idleUntil(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aStoredVoucherGoesStraightToHomeAndIsRevalidated() throws Exception {
        preference.setVoucher("AB12");
        preference.setVoucherNumber("AB12");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        AppHost.idleUntil(() -> preference.getVoucherNo().isEmpty());
        assertEquals("Voucher AB12 is not valid on device device-7", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openedFromHomeItShowsTheCurrentVoucherAndStays() {
        preference.setVoucher("AB12");
        preference.setVoucherNumber("AB12");
        Intent intent = new Intent(AppHost.app(), LoginActivity.class).putExtra("from", "list");
        Activity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        assertEquals("Current Voucher: AB12", ((TextView) login.findViewById(R.id.my_voucher)).getText().toString());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
