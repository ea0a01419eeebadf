package app.openconnect.novo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListAdapter;

import app.openconnect.R;
import app.openconnect.core.OpenVpnService;
import app.openconnect.fragments.LogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.Backend;

@RunWith(RobolectricTestRunner.class)
public class LogTest {

    @Test
    public void theLogButtonShowsAndHidesTheConnectionsLog() throws Exception {
        Backend.start();
        AppHost.acceptedCheck();
        OpenVpnService service = AppHost.bindService();
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppHost.connect(home, service);

        home.findViewById(R.id.log).performClick();
        shadowOf(home.getMainLooper()).idle();
        LogFragment log = (LogFragment) home.getFragmentManager().findFragmentById(R.id.fragment_layout);
        ListAdapter lines = log.getListView().getAdapter();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < lines.getCount(); i++) {
            shown.add((String) lines.getItem(i));
        }
        assertEquals(service.getLog(), shown);
        assertEquals("Connecting to 127.0.0.1:" + Backend.PORT, shown.get(0));
        assertEquals("Connected", shown.get(shown.size() - 1));

        home.findViewById(R.id.log).performClick();
        shadowOf(home.getMainLooper()).idle();
        assertFalse(log.isAdded());
        assertTrue(home.getFragmentManager().findFragmentById(R.id.fragment_layout) instanceof HomeFragment);
    }
}
