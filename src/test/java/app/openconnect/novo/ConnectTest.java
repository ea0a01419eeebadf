/*
 * Drives the home screen's connect, disconnect, terminate and stop buttons against the local
 * Backend. It checks the service state, the button labels and the stored profile. Every test
 * starts with accepted session values and the shared bound service. The failure cases change the
 * session's password or host before connecting and expect a dialog carrying the service's error
 * text.
 */
package app.openconnect.novo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import app.openconnect.R;
import app.openconnect.core.OpenVpnService;
import app.openconnect.core.ProfileManager;
import app.openconnect.core.VPNConnector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.Backend;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    /**
     * Reads the same preferences that acceptedCheck writes; tests fetch the profile's uuid through
     * it after connecting.
     */
    private final SessionManager session = new SessionManager(AppHost.app());
    private OpenVpnService service;
    private Activity home;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        AppHost.acceptedCheck();
        // Bound before home is built, so the connectors home creates receive this instance.
        service = AppHost.bindService();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Disconnect and terminate share the same confirmation dialog. Idling the looper lets the
     * effects of the "yes" click land before the checks run.
     */
    private void confirm(int button) {
        home.findViewById(button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Disconnect from this server?", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        dialog.findViewById(R.id.yes).performClick();
        shadowOf(home.getMainLooper()).idle();
        assertEquals(OpenVpnService.DISCONNECTED, service.getConnectionState());
        assertEquals("CONNECT", text(R.id.vpnBtn));
    }

    @Test
    public void connectSignsInAndShowsTheServer() throws Exception {
        final List<Integer> states = new ArrayList<>();
        // A full connector, so it hears every change. It records a state only when it differs from
        // the last one recorded, which collapses the extra updates caused by log lines.
        new VPNConnector(AppHost.app(), false) {
            @Override
            public void onUpdate(OpenVpnService service) {
                if (states.isEmpty() || states.get(states.size() - 1) != service.getConnectionState()) {
                    states.add(service.getConnectionState());
                }
            }
        };
        AppHost.connect(home, service);
        // 6 is the state delivered on binding; then come connecting, authenticating, authenticated
        // and connected.
        assertEquals(Arrays.asList(6, 4, 1, 3, 5), states);
        assertEquals("DISCONNECT", text(R.id.vpnBtn));
        assertEquals("Now you can browse privately", text(R.id.status));
        assertEquals("Frankfurt", text(R.id.selected_country_name));
        // The profile that connect stores carries the session's host as its gateway address.
        assertEquals("127.0.0.1:" + Backend.PORT, ProfileManager.get(session.getUuid()).mPrefs.getString("server_address", ""));
    }

    @Test
    public void disconnectStopsTheVpnAndDeletesTheProfile() throws Exception {
        AppHost.connect(home, service);
        String uuid = session.getUuid();
        // Disconnect must also delete the stored profile; terminate, below, must keep it.
        confirm(R.id.vpnBtn);
        assertNull(ProfileManager.get(uuid));
    }

    @Test
    public void terminateStopsTheVpnAndKeepsTheProfile() throws Exception {
        AppHost.connect(home, service);
        confirm(R.id.terminateButtton);
        assertNotNull(ProfileManager.get(session.getUuid()));
    }

    @Test
    public void stopAbortsTheConnectionUnderWay() throws Exception {
        // Grants without waiting, so the worker is still signing in when stop is pressed.
        home.findViewById(R.id.vpnBtn).performClick();
        AppHost.grant(home, service);
        assertEquals(View.VISIBLE, home.findViewById(R.id.stopBtn).getVisibility());
        home.findViewById(R.id.stopBtn).performClick();
        // Checked without idling the looper, so the state must change within the click itself; the
        // worker's later posts are then ignored.
        assertEquals(OpenVpnService.DISCONNECTED, service.getConnectionState());
        assertEquals("CONNECT", text(R.id.vpnBtn));
    }

    /**
     * The expected text is what fail() stores: "Unable to connect to ", the host, ": ", then the
     * exception message.
     */
    private void failsWithDialog(String message) throws Exception {
        AppHost.connect(home, service);
        assertEquals(OpenVpnService.DISCONNECTED, service.getConnectionState());
        assertEquals("CONNECT", text(R.id.vpnBtn));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void aWrongPasswordEndsDisconnectedWithADialog() throws Exception {
        session.setPassword("wrong");
        // The Backend refuses with this message, and signIn turns it into the IOException text.
        failsWithDialog("Unable to connect to 127.0.0.1:" + Backend.PORT + ": Login failed: wrong username or password");
    }

    @Test
    public void anUnreachableGatewayEndsDisconnectedWithADialog() throws Exception {
        session.setHost("127.0.0.1:1");
        // Nothing is expected to listen on port 1 of the loopback address, so the connection is
        // refused before any HTTP exchange.
        failsWithDialog("Unable to connect to 127.0.0.1:1: Connection refused");
    }
}
