/*
 * Shows the launch screen, seeds the session preferences with fixed starting values, and hands off
 * to the login screen after a two-second delay. While the delay runs, it checks network
 * connectivity and shows a dismissible alert when offline. It also subscribes to the Firebase
 * database root so that the base URL read there is stored in the session for later API calls. The
 * delayed hand-off and the Firebase read run independently, and neither waits for the other.
 */
package app.openconnect.novo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.openconnect.R;
import app.openconnect.Typewriter;

import com.google.android.gms.ads.AdView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class LaunchingActivity extends AppCompatActivity {

    SessionManager session;
    Typewriter app_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launching);

        app_name = findViewById(R.id.app_name);

        // Every value below overwrites what the session file held, so each launch resets the VPN
        // details, credentials, host, server and image URL; the stored base URL is not touched
        // here.
        session = new SessionManager(this);
        session.setVPNDetails("vpn_details");
        session.setUsername("ovo");
        session.setHost("test");
        session.setPassword("password");
        session.setServer("test");
        session.setImageurl("no Image");


        // Runs on the main thread after 2000 ms; finish() removes this screen from the back stack
        // so that pressing Back on the login screen does not return here.
        new Handler().postDelayed( new Runnable() {
            @Override
            public void run()
            {
                /* Move on to the login screen. */
                Intent Intent_Launch_App = new Intent(LaunchingActivity.this, LoginActivity.class);
                    startActivity(Intent_Launch_App);
                    finish();
            }
        }, 2000);

        // Runs right after the hand-off is scheduled, so an offline alert appears over the launch
        // screen during the delay; the alert does not stop the hand-off.
        checkConnectivity();


        FirebaseApp.initializeApp(this);
        // Listening on the database root makes onDataChange fire once with the current data and
        // again on each change while the listener stays attached; each call rewrites the stored
        // base URL.
        FirebaseDatabase.getInstance().getReference().addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.e("firebasedata: ", dataSnapshot+" **");
                // Firebase maps the root snapshot's children onto ModelFireBase properties by
                // name.
                ModelFireBase modelFireBase =  dataSnapshot.getValue(ModelFireBase.class);
                Log.e("firebasedata: ", modelFireBase.getBase_url() +" **");

                session.setBaseUrl(modelFireBase.getBase_url());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e("errorf, ", databaseError.getMessage());
            }
        });
    }



    /**
     * Treats the device as online when there is an active network that is connected or still
     * connecting; only when that test fails does it build and show the alert.
     */
    void checkConnectivity() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        boolean isconnect = activeNetwork != null
                && activeNetwork.isConnectedOrConnecting();

        if (!isconnect) {
            // Reuses the shared alert layout: the No button and ad banner are hidden, so only an
            // Okay button and the message remain.
            final View alertView = LayoutInflater.from(LaunchingActivity.this).inflate(R.layout.alert_box, null);
            final AlertDialog alertDialog = new AlertDialog.Builder(LaunchingActivity.this).create();
            alertDialog.setView(alertView);
            final Button yes = alertView.findViewById(R.id.yes);
            Button no = alertView.findViewById(R.id.no);
            final TextView content = alertView.findViewById(R.id.content);
            AdView banner = alertView.findViewById(R.id.adView);
            no.setVisibility(View.GONE);
            yes.setText("Okay");
            content.setText("Not connected to network");
            banner.setVisibility(View.GONE);


            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
        }
    }
}
