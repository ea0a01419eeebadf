package app.openconnect.novo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.openconnect.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import stubserver.Backend;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private final SessionManager session = new SessionManager(AppHost.app());

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    private void opensLoginAfterTwoSeconds(Activity splash) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppHost.follow(splash, LoginActivity.class);
    }

    @Test
    public void launchStoresTheRemoteBaseUrlAndOpensLogin() throws Exception {
        Activity splash = AppHost.launch();
        AppHost.idleUntil(() -> session.getBaseUrl() != null);
        assertEquals(Backend.URL, session.getBaseUrl());
        assertEquals("vpn_details", session.getVPNDetails());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        opensLoginAfterTwoSeconds(splash);
    }

    @Test
    public void offlineLaunchShowsTheNoticeAndGoesOn() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity splash = AppHost.launch();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Not connected to network", ((TextView) notice.findViewById(R.id.content)).getText().toString());
        assertEquals(View.GONE, notice.findViewById(R.id.no).getVisibility());
        Button okay = notice.findViewById(R.id.yes);
        assertEquals("Okay", okay.getText().toString());
        okay.performClick();
        assertFalse(notice.isShowing());
        opensLoginAfterTwoSeconds(splash);
    }

    @Test
    public void launchWithTheBackendDownLogsTheErrorAndGoesOn() throws Exception {
        Backend.stop();
        try {
            Activity splash = AppHost.launch();
            AppHost.idleUntil(() -> !ShadowLog.getLogsForTag("errorf, ").isEmpty());
            assertNull(session.getBaseUrl());
            opensLoginAfterTwoSeconds(splash);
        } finally {
            Backend.start();
        }
    }
}
