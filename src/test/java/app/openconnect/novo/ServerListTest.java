package app.openconnect.novo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.openconnect.R;
import app.openconnect.core.OpenVpnService;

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

    @Test
    public void theChosenServerIsConnectedAndShown() throws Exception {
        Backend.start();
        AppHost.acceptedCheck();
        final SessionManager session = new SessionManager(AppHost.app());
        OpenVpnService service = AppHost.bindService();
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppHost.idleUntil(() -> session.getVPNDetails().startsWith("["));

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
}
