/*
 * Drives the main VPN screen. It shows the voucher and expiry from SharedPreference, loads ads,
 * and maps the service's connection state to the buttons, spinner, progress line and selected
 * server flag and name. A VPNConnector is created in onResume and unbound in onPause, and every
 * service update goes through updateUI. Connecting runs through addVpnProfile: it deletes the
 * profile whose UUID the session holds and creates one for the session host. It then loads the
 * OpenConnect preference screen into that profile's private preferences and refreshes each stored
 * entry's summary. Finally it launches GrantPermissionsActivity with the profile UUID.
 * Disconnecting asks for confirmation in a dialog before stopping the service.
 */
package app.openconnect.novo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.openconnect.R;
import app.openconnect.VpnProfile;
import app.openconnect.api.GrantPermissionsActivity;
import app.openconnect.core.OpenVpnService;
import app.openconnect.core.ProfileManager;
import app.openconnect.core.VPNConnector;
import app.openconnect.fragments.FeedbackFragment;

import com.app.progresviews.ProgressLine;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Extends PreferenceFragment so addVpnProfile can inflate the preference XML into a profile's own
 * preferences file and look entries up with findPreference; the deprecation warnings from these
 * framework classes are suppressed.
 */
@SuppressWarnings("deprecation")
public class HomeFragment extends PreferenceFragment {

    // Connection states reported by OpenVpnService.getConnectionState()
    private static final int STATE_AUTHENTICATING = OpenVpnService.AUTHENTICATING;
    /**
     * These mirror the service's state values. They are usable as switch case labels in updateUI
     * only because they are compile-time constants.
     */
    private static final int STATE_AUTHENTICATED = OpenVpnService.AUTHENTICATED;
    private static final int STATE_CONNECTING = OpenVpnService.CONNECTING;
    private static final int STATE_CONNECTED = OpenVpnService.CONNECTED;
    private static final int STATE_DISCONNECTED = OpenVpnService.DISCONNECTED;

    TextView expirity;
    ProgressLine progress_line;
    SessionManager session;
    AlertDialog alertDialog;
    public AlertDialog alertDialog2;
    private VPNConnector mConn;
    Button vpnBtn;
    ImageView stopBtn;
    ImageView terminateButtton;
    TextView status, tap_above, selected_country_name;
    ImageView logo_image;
    InterstitialAd mInterstitialAd;
    SpinKitView spin_kit;
    RelativeLayout selected_country;
    SimpleDraweeView selected_country_flag;
    Context context;
    boolean flg = false;
    Handler handler;
    Runnable r;
    AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_main, container, false);
        // context is set here and later used by onResume's connector, the dialogs and updateUI, so
        // this method has to run before those.
        context = getActivity();
        session = new SessionManager(getActivity());

        spin_kit = mainView.findViewById(R.id.spin_kit);
        vpnBtn = mainView.findViewById(R.id.vpnBtn);
        stopBtn = mainView.findViewById(R.id.stopBtn);
        terminateButtton = mainView.findViewById(R.id.terminateButtton);
        adView = mainView.findViewById(R.id.adView);
        progress_line = mainView.findViewById(R.id.progress_line);
        // The view with id status is held as tap_above. The field called status is bound to
        // my_voucher below and shows the voucher.
        tap_above = mainView.findViewById(R.id.status);
        selected_country = mainView.findViewById(R.id.selected_country);
        selected_country_flag = mainView.findViewById(R.id.selected_country_flag);
        selected_country_name = mainView.findViewById(R.id.selected_country_name);
        logo_image = mainView.findViewById(R.id.logo_image);

        // The Mobile Ads SDK is initialised before the banner loads its first request.
        MobileAds.initialize(context, "ca-app-pub-0000000000000000~0000000000");
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        status = mainView.findViewById(R.id.my_voucher);
        expirity = mainView.findViewById(R.id.expirity);
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        SharedPreference preference = new SharedPreference(getActivity());
        // Voucher and expiry are read once, when the view is created; later changes show only
        // after the view is rebuilt.
        status.setText("Voucher: " + preference.getVoucher());
        expirity.setText("Expires on " + preference.getExpiryDate());
        // Builds the disconnect dialog once, after context is set, so the connect button can show
        // it repeatedly.
        makeDisconnectAlert();

        logo_image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra("from","list");
                startActivity(intent);
            }
        });


        vpnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When connected, a tap asks to disconnect; when disconnected, it creates and
                // starts a new profile. In any other state it only clears the cache.
                flg = true;
                deleteCache(getActivity());
                if (mConn.service.getConnectionState() == STATE_CONNECTED) {
                    alertDialog.show();
                } else if (mConn.service.getConnectionState() == STATE_DISCONNECTED) {
                    addVpnProfile();
                }
            }
        });

        terminateButtton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Builds a fresh dialog on each tap. Unlike the dialog from makeDisconnectAlert,
                // confirming here stops the VPN without deleting the stored profile.
                final View alertView = LayoutInflater.from(context).inflate(R.layout.alert_box, null);
                AdView mAdView = alertView.findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
                alertDialog2 = new AlertDialog.Builder(context).create();
                alertDialog2.setView(alertView);
                final Button yesButton = alertView.findViewById(R.id.yes);
                final Button noButton = alertView.findViewById(R.id.no);
                final TextView content = alertView.findViewById(R.id.content);
                content.setText("Disconnect from this server?");
                yesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog2.dismiss();
                        mConn.service.stopVPN();
                    }
                });
                noButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog2.dismiss();
                    }
                });
                alertDialog2.show();
            }
        });
        stopBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Visible while a connection is being set up; it stops the attempt at any stage.
                if (mConn.service.getConnectionState() != STATE_DISCONNECTED) {
                    mConn.service.stopVPN();
                }
            }
        });

        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new connector is created on each resume because onPause unbinds the previous one; its
        // updates redraw the screen through updateUI.
        mConn = new VPNConnector(context, false) {
            @Override
            public void onUpdate(OpenVpnService service) {
                updateUI(service);
            }
        };
        // A voucher number shorter than three characters, such as "" or "12", is treated as not
        // logged in. The user is sent to LoginActivity and the host activity finishes.
        if (new SharedPreference(getActivity()).getVoucherNo().length() < 3) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            getActivity().finish();
        }
        deleteCache(getActivity());

    }

    @Override
    public void onPause() {
        // Closes the dialog that updateUI opened with startActiveDialog, then unbinds so no
        // further updates reach this fragment while paused.
        mConn.stopActiveDialog();
        mConn.unbind();
        super.onPause();
    }

    public void makeDisconnectAlert() {

        final View alertView = LayoutInflater.from(context).inflate(R.layout.alert_box, null);
        AdView mAdView = alertView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setView(alertView);
        final Button yesButton = alertView.findViewById(R.id.yes);
        final Button noButton = alertView.findViewById(R.id.no);
        final TextView content = alertView.findViewById(R.id.content);
        content.setText("Disconnect from this server?");
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                mConn.service.stopVPN();
                // An empty UUID means no profile has been stored yet, so there is nothing to
                // delete.
                if (!session.getUuid().equals("")) {
                    ProfileManager.delete(session.getUuid());
                }
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

    }

    private void updateUI(OpenVpnService service) {
        // The state is read once per update and drives every view change below; startActiveDialog
        // is called on each update regardless of state.
        int state = service.getConnectionState();
        service.startActiveDialog(context);
        switch (state) {
            // Any state not listed resets the screen to its connect look, but unlike DISCONNECTED
            // it leaves the hint text hidden.
            default:
                vpnBtn.setText("CONNECT");
                tap_above.setText("Tap connect to browse privately");
                spin_kit.setVisibility(View.INVISIBLE);
                stopBtn.setVisibility(View.GONE);
                progress_line.setVisibility(View.GONE);
                tap_above.setVisibility(View.GONE);
                selected_country_flag.setVisibility(View.GONE);
                selected_country_name.setVisibility(View.GONE);
                progress_line.setmPercentage(0);
                break;
            // The progress line advances through the handshake: 0 while connecting, 25 while
            // authenticating, 50 once authenticated.
            case STATE_CONNECTING:
                vpnBtn.setText("CONNECTING");
                terminateButtton.setVisibility(View.VISIBLE);
                spin_kit.setVisibility(View.VISIBLE);
                stopBtn.setVisibility(View.VISIBLE);
                progress_line.setVisibility(View.VISIBLE);
                selected_country_flag.setVisibility(View.GONE);
                selected_country_name.setVisibility(View.GONE);
                progress_line.setmPercentage(0);
                break;
            case STATE_AUTHENTICATING:
                progress_line.setmPercentage(25);
                selected_country_name.setVisibility(View.GONE);
                selected_country_flag.setVisibility(View.GONE);
                selected_country_name.setVisibility(View.GONE);
                break;
            case STATE_DISCONNECTED:
                vpnBtn.setText("CONNECT");
                tap_above.setText("Tap connect to browse privately");
                spin_kit.setVisibility(View.INVISIBLE);
                terminateButtton.setVisibility(View.INVISIBLE);
                stopBtn.setVisibility(View.GONE);
                progress_line.setVisibility(View.GONE);
                tap_above.setVisibility(View.VISIBLE);
                selected_country_flag.setVisibility(View.GONE);
                selected_country_name.setVisibility(View.GONE);
                progress_line.setmPercentage(0);
                break;
            case STATE_CONNECTED:
                spin_kit.setVisibility(View.INVISIBLE);
                terminateButtton.setVisibility(View.INVISIBLE);
                vpnBtn.setText("DISCONNECT");
                stopBtn.setVisibility(View.GONE);
                tap_above.setText("Now you can browse privately");
                tap_above.setVisibility(View.VISIBLE);
                progress_line.setmPercentage(100);
                // The server name was saved to the session when it was picked in HomeActivity.
                selected_country_name.setText(session.getServer());
                progress_line.setVisibility(View.GONE);
                selected_country_flag.setVisibility(View.VISIBLE);
                selected_country_name.setVisibility(View.VISIBLE);
                progress_line.setmPercentage(0);
                try {
                    handler.removeCallbacks(r);
                } catch (Exception e) {

                }
                try {
                    // The flag comes from the saved image URL. Any exception while parsing or
                    // setting it is ignored and leaves the flag as it was.
                    Uri uri = Uri.parse(session.getImageurl());
                    selected_country_flag.setImageURI(uri);
                } catch (Exception e) {

                }
                break;
            case STATE_AUTHENTICATED:
                progress_line.setmPercentage(50);
                selected_country_flag.setVisibility(View.GONE);
                selected_country_name.setVisibility(View.GONE);

                break;

        }
    }

    /**
     * Called from the connect button and from HomeActivity after a server is chosen. It deletes
     * the previous profile before creating the new one, so the session only ever records the
     * latest UUID.
     */
    void addVpnProfile() {
        if (!session.getUuid().equals("")) {
            ProfileManager.delete(session.getUuid());
        }
        String host = session.getHost();

        FeedbackFragment.recordProfileAdd(context);

        // The profile is created for the session's host, and its UUID is saved so the next call or
        // a disconnect can delete it.
        VpnProfile vp = ProfileManager.create(host);
        String uuid = vp.getUUIDString();
        session.setUuid(uuid);


        PreferenceManager pref = getPreferenceManager();
        // The name and mode must be set before addPreferencesFromResource, so the inflated
        // preferences read and write this profile's private file instead of the default
        // preferences.
        pref.setSharedPreferencesName(ProfileManager.getPrefsName(uuid));
        pref.setSharedPreferencesMode(Context.MODE_PRIVATE);
        addPreferencesFromResource(R.xml.pref_openconnect);


        SharedPreferences sp = pref.getSharedPreferences();
        // Takes a snapshot of every stored key and refreshes the matching preference's summary and
        // dependent enabled states.
        Map<String, ?> old = sp.getAll();


        for (Map.Entry<String, ?> e : old.entrySet()) {
            String key = e.getKey();
            updatePref(sp, key);
        }
        startVPN(vp);
    }

    private void startVPN(VpnProfile profile) {

        Intent intent = new Intent(context, GrantPermissionsActivity.class);
        // The UUID extra's key is the package name followed by ".UUID".
        String uuidExtra = context.getPackageName() + ".UUID";
        Log.e("profuuid: ",profile.getUUID().toString());
        intent.putExtra(uuidExtra, profile.getUUID().toString());
        intent.setAction(Intent.ACTION_MAIN);
        startActivity(intent);
    }

    private void updatePref(SharedPreferences sp, String key) {
        HashMap<String, String> entryValuePairs = new HashMap<>();
        String value;
        try {
            // Non-string values, such as booleans, throw ClassCastException, and such keys are
            // skipped entirely.
            value = sp.getString(key, "");
        } catch (ClassCastException e) {
            return;
        }

        Preference pref = findPreference(key);
        if (pref != null) {
            // A list preference shows the label of its selected entry as the summary instead of
            // the raw stored value.
            if (pref instanceof ListPreference) {
                ListPreference listPref = (ListPreference) pref;
                listPref.setValue(value);
                pref.setSummary(listPref.getEntry());
            } else {
                if (entryValuePairs.containsKey(key) && !value.equals("")) {
                    pref.setSummary(getString(R.string.stored));
                } else {
                    pref.setSummary(value);
                }
            }
            if (pref instanceof EditTextPreference) {
                final EditTextPreference etpref = (EditTextPreference) pref;
                // Pressing Done, or a key-down of Enter, confirms the text dialog as if its
                // positive button were pressed and then dismisses it.
                etpref.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if ((actionId == EditorInfo.IME_ACTION_DONE) ||
                                ((event != null)
                                        && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                                        && (event.getAction() == KeyEvent.ACTION_DOWN))) {
                            etpref.onClick(etpref.getDialog(), DialogInterface.BUTTON_POSITIVE);
                            etpref.getDialog().dismiss();
                            return true;
                        }

                        return false;
                    }
                });
            }
        }

        // The token string can be edited only when the software token mode is anything other than
        // "disabled".
        if (key.equals("software_token")) {
            Preference token_string = findPreference("token_string");
            if (token_string != null) {
                token_string.setEnabled(!value.equals("disabled"));
            }
        }
        if (key.equals("split_tunnel_mode")) {
            Preference split_tunnel_networks = this.findPreference("split_tunnel_networks");
            if (split_tunnel_networks != null) {
                // Networks are editable only when the split tunnel mode is not the all-addresses
                // route.
                split_tunnel_networks.setEnabled(!value.equals("0.0.0.0/0"));
            }
        }
    }

    /**
     * Removes the app's cache directory together with all its contents. Any exception is printed
     * and then swallowed.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth-first and returns at the first failure, leaving later entries in place. A null
     * path, or one that is neither a file nor a directory, returns false. For example, a dir
     * holding a.txt and sub/b.txt loses a.txt, b.txt and sub in that order, then itself.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }
}
