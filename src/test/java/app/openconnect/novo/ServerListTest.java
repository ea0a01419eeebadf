package app.openconnect.novo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.openconnect.R;
import app.openconnect.core.OpenVpnService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.Backend;

@RunWith(RobolectricTestRunner.class)
public class ServerListTest {

    private final SessionManager session = new SessionManager(AppHost.app());
    private OpenVpnService service;
    private Activity home;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        AppHost.acceptedCheck();
        service = AppHost.bindService();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppHost.idleUntil(() -> session.getVPNDetails().startsWith("["));
    }

    @Test
    public void theChosenServerIsConnectedAndShown() throws Exception {
        home.findViewById(R.id.logo_image).performClick();
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        Activity list = Robolectric.buildActivity(ServerListActivity.class, request).setup().get();
        RecyclerView servers = list.findViewById(R.id.serverList);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < servers.getChildCount(); i++) {
            names.add(((TextView) servers.getChildAt(i).findViewById(R.id.content)).getText().toString());
        }
        assertEquals(Arrays.asList("Frankfurt", "Amsterdam", "New York"), names);

        servers.getChildAt(1).findViewById(R.id.content).performClick();
        ShadowActivity shadowList = shadowOf(list);
        assertEquals(Activity.RESULT_OK, shadowList.getResultCode());
        shadowOf(home).receiveResult(request, shadowList.getResultCode(), shadowList.getResultIntent());
        AppHost.grantAndStart(home, service);
        assertEquals(OpenVpnService.CONNECTED, service.getConnectionState());
        assertEquals("Amsterdam", ((TextView) home.findViewById(R.id.selected_country_name)).getText().toString());
    }

    @Test
    public void aServerChosenWithTheLogOpenIsConnected() throws Exception {
        home.findViewById(R.id.log).performClick();
        shadowOf(home.getMainLooper()).idle();
        home.findViewById(R.id.logo_image).performClick();
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("selected_position", 2));
        AppHost.grantAndStart(home, service);
        assertEquals(OpenVpnService.CONNECTED, service.getConnectionState());
        assertEquals("New York", session.getServer());
    }

    @Test
    public void beforeAnyListIsFetchedTheListIsEmpty() {
        for (String details : new String[] {"", "vpn_details"}) {
            session.setVPNDetails(details);
            Activity list = Robolectric.buildActivity(ServerListActivity.class).setup().get();
            assertEquals(0, ((RecyclerView) list.findViewById(R.id.serverList)).getChildCount());
        }
    }
}
