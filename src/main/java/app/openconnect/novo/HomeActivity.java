/*
 * Hosts the main screen. On creation it fetches the server list JSON into the session, binds a
 * VPNConnector, and adds a HomeFragment tagged "home" to the fragment container. The click
 * handlers read the service's connection state from that connector. While a connection is in
 * progress they block opening the server list and the menu action. When ServerListActivity returns
 * a position, the stored JSON is parsed and the chosen entry's server and image are saved to the
 * session. The home fragment is then told to build and start a fresh VPN profile. The log button
 * adds the log fragment to the same container and removes it on the next tap.
 */
package app.openconnect.novo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.openconnect.R;
import app.openconnect.core.OpenVpnService;
import app.openconnect.core.VPNConnector;
import app.openconnect.fragments.LogFragment;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import es.dmoral.toasty.Toasty;

import java.util.List;

public class HomeActivity extends AppCompatActivity {

    // Connection state reported by the service while a connection is being set up
    private static final int STATE_CONNECTING = OpenVpnService.CONNECTING;

    /**
     * Request code passed to startActivityForResult, and checked in onActivityResult to recognise
     * the result of the server list.
     */
    int SERVER_SELECTION_CODE = 1001;
    /**
     * Bound in onCreate and unbound in onDestroy; the menu and logo click handlers read its
     * service's connection state.
     */
    private VPNConnector mConn;
    SessionManager session;
    ImageView menu;
    ImageView logo_image;
    LogFragment statusFragment;
    Button log;
    /**
     * Tracks whether the log fragment is currently added. Each log tap flips it, so adds and
     * removes alternate.
     */
    Boolean log_flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView adds content, so the title bar and
        // fullscreen flags are set first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Fresco is initialised before any layout is inflated, because HomeFragment's layout
        // contains a SimpleDraweeView.
        Fresco.initialize(this);
        setContentView(R.layout.activity_main);

        session = new SessionManager(this);
        // The server list is the JSON at the ovpn url that the voucher check stored.
        LoginActivity.requestQueue(this).add(new StringRequest(new SharedPreference(this).getOvpnUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The raw response is kept as a string; onActivityResult parses it into a list of
                // ModelOVPN when a server is picked.
                session.setVPNDetails(response);
            }
        }, null));
        menu = findViewById(R.id.menu);
        logo_image = findViewById(R.id.logo_image);

        // onUpdate is empty because this activity only queries the state on click; HomeFragment
        // has its own connector that redraws the UI.
        mConn = new VPNConnector(this, true) {
            @Override
            public void onUpdate(OpenVpnService service) {

            }
        };


        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a connection is being set up, a tap only shows a toast. In any other state
                // it calls closeOpenDrawer.
                if (mConn.service.getConnectionState() == STATE_CONNECTING) {
                    Toast.makeText(getApplicationContext(), "Connection is in progress", Toast.LENGTH_SHORT).show();
                } else {
                    closeOpenDrawer();
                }
            }
        });

        logo_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Picking a server while connecting is refused, so the profile that is starting is
                // not replaced midway.
                if (mConn.service.getConnectionState() != STATE_CONNECTING) {
                    Intent intent = new Intent(HomeActivity.this, ServerListActivity.class);
                    startActivityForResult(intent, SERVER_SELECTION_CODE);
                } else {
                    Toasty.warning(getApplicationContext(), "Connection is in progress", Toast.LENGTH_SHORT, true).show();
                }
            }
        });

        log = findViewById(R.id.log);
        statusFragment = new LogFragment();
        log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // First tap adds the log fragment over the container; the next tap removes that
                // same instance.
                if (!log_flag) {
                    getFragmentManager().beginTransaction().add(R.id.fragment_layout, statusFragment).commit();
                } else {
                    getFragmentManager().beginTransaction().remove(statusFragment).commit();
                }
                log_flag = !log_flag;
            }
        });


        // onActivityResult finds this fragment by its tag, as the log fragment shares the container.
        // A recreated activity gets it back from the saved state.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.fragment_layout, new HomeFragment(), "home").commit();
        }
        // Writes "usesystemproxy" = true into the default preferences on every creation. commit
        // writes it synchronously before onCreate returns.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("usesystemproxy", true);
        editor.commit();

    }

    @Override
    protected void onResume() {
        super.onResume();
        checkConnectivity();
    }

    void checkConnectivity() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when there is no active network.
        // isConnectedOrConnecting also counts a network that is still coming up as connected.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();

        if (!isConnected) {
            // Reuses the shared alert_box layout as a single-button notice: the "no" button and
            // the ad view are hidden, and "yes" becomes "Okay".
            final View alertView = LayoutInflater.from(HomeActivity.this).inflate(R.layout.alert_box, null);
            AdView mAdView = alertView.findViewById(R.id.adView);
            final AlertDialog alertDialog = new AlertDialog.Builder(HomeActivity.this).create();
            alertDialog.setView(alertView);
            final Button yesButton = alertView.findViewById(R.id.yes);
            final Button noButton = alertView.findViewById(R.id.no);
            final TextView content = alertView.findViewById(R.id.content);
            noButton.setVisibility(View.GONE);
            yesButton.setText("Okay");
            content.setText("Not connected to network");
            mAdView.setVisibility(View.GONE);
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SERVER_SELECTION_CODE && resultCode == RESULT_OK) {
            // Falls back to position 0, the first server, if the extra is absent.
            int resultValue = data.getIntExtra("selected_position", 0);
            Gson gson = new Gson();
            // Parses the JSON saved by the request in onCreate and indexes it with the returned
            // position. For example, selected_position 2 takes the third entry's server and image.
            List<ModelOVPN> ovpnList =
                    gson.fromJson(session.getVPNDetails(), new TypeToken<List<ModelOVPN>>() {
                    }.getType());
            session.setServer(ovpnList.get(resultValue).server);
            session.setImageurl(ovpnList.get(resultValue).image);
            // Looked up by the "home" tag given when it was added, since the log fragment can
            // share fragment_layout.
            HomeFragment frag = (HomeFragment) getFragmentManager().findFragmentByTag("home");
            // Builds a new profile for the newly selected server and starts it.
            frag.addVpnProfile();
        }


    }

    @Override
    protected void onDestroy() {
        // Unbinds from the service before the activity is torn down, pairing with the bind in
        // onCreate.
        mConn.unbind();
        super.onDestroy();
    }

    /**
     * Has an empty body, so a menu tap outside the connecting state has no visible effect.
     */
    public void closeOpenDrawer() {
    }


}
