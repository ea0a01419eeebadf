/*
 * A connection runs in two halves. onStartCommand finds the profile and connect() starts a worker
 * thread for the blocking sign-in and interface setup, while every change to state, log, error and
 * descriptor is posted back to the main thread. Each posted step first checks that mWorker is
 * still its own thread, so stopVPN() or a newer start cancels an older worker's effects without
 * interrupting it. Screens read the service through getConnectionState and getLog and receive
 * onUpdate calls through VPNConnector, which registers itself with addListener.
 */
package app.openconnect.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import app.openconnect.VpnProfile;
import app.openconnect.novo.SessionManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connects to the gateway that a profile names: signs in there with the session's username and
 * password, sets the VPN interface up from the gateway's answer and holds it until stopVPN().
 * State changes and log lines happen on the main thread, and bound connectors hear of each.
 */
public class OpenVpnService extends VpnService {

    /**
     * A good connection moves through DISCONNECTED, CONNECTING, AUTHENTICATING, AUTHENTICATED and
     * CONNECTED, that is 6, 4, 1, 3, 5.
     */
    public static final int AUTHENTICATING = 1;
    public static final int AUTHENTICATED = 3;
    public static final int CONNECTING = 4;
    public static final int CONNECTED = 5;
    public static final int DISCONNECTED = 6;

    private final IBinder mBinder = new LocalBinder();
    /**
     * The worker thread changes service state only by posting runnables to this main-looper
     * handler.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Filled by addListener. notifyListeners iterates over a copy, so a connector may remove
     * itself during onUpdate.
     */
    private final List<VPNConnector> mListeners = new ArrayList<>();
    /**
     * Cleared at the start of every connect, so it holds the latest attempt's lines and anything
     * logged after them.
     */
    private final List<String> mLog = new ArrayList<>();
    private int mState = DISCONNECTED;
    /** The connection under way; a worker whose thread is no longer this one has been stopped. */
    private Thread mWorker;
    private ParcelFileDescriptor mTun;
    /**
     * Set by fail() and consumed by startActiveDialog, which shows it once and then clears it.
     */
    private String mError;
    private AlertDialog mDialog;

    public class LocalBinder extends Binder {
        public OpenVpnService getService() {
            return OpenVpnService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The system binds with the VpnService action; the app's screens bind to the local binder.
        return SERVICE_INTERFACE.equals(intent.getAction()) ? super.onBind(intent) : mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing extra gives a null uuid, which only logs "No stored profile
        // null".
        String uuid = intent == null ? null : intent.getStringExtra(getPackageName() + ".UUID");
        VpnProfile profile = uuid == null ? null : ProfileManager.get(uuid);
        if (profile == null) {
            log("No stored profile " + uuid);
        } else {
            // Ends any earlier attempt first: its worker is disowned and its descriptor closed.
            // Any "Disconnected" line logged here is wiped by connect's mLog.clear().
            stopVPN();
            // get() returns only profiles whose file holds SERVER_ADDRESS, so the empty default is
            // not reached through this path.
            connect(profile.mPrefs.getString(ProfileManager.SERVER_ADDRESS, ""), profile.getUUIDString());
        }
        // Not sticky: if the process is killed, the system does not restart the service on its
        // own.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopVPN();
        super.onDestroy();
    }

    private void connect(final String host, final String session) {
        // Credentials are read once on the calling thread and captured by the worker. Changing
        // them mid-attempt affects only the next connect.
        SessionManager sessionManager = new SessionManager(this);
        final String username = sessionManager.getUsername();
        final String password = sessionManager.getPassword();
        mLog.clear();
        mError = null;
        log("Connecting to " + host);
        setState(CONNECTING);
        // The worker keeps a reference to itself as self. Every post compares mWorker with it to
        // find out whether this attempt has been superseded.
        mWorker = new Thread() {
            @Override
            public void run() {
                final Thread self = this;
                try {
                    step(self, AUTHENTICATING, "Signing in as " + username);
                    JSONObject answer = signIn(host, username, password);
                    // If the answer lacks address or prefix, a JSONException is thrown and the
                    // attempt ends in fail(), just as a network error does.
                    String address = answer.getString("address");
                    int prefix = answer.getInt("prefix");
                    step(self, AUTHENTICATED, "Signed in; tunnel address " + address + "/" + prefix);

                    Builder builder = new Builder()
                            .setSession(session)
                            .addAddress(InetAddress.getByName(address), prefix)
                            .addRoute(InetAddress.getByName("0.0.0.0"), 0);
                    // DNS is optional in the answer; without it no DNS server is added.
                    if (answer.has("dns")) {
                        builder.addDnsServer(InetAddress.getByName(answer.getString("dns")));
                    }
                    // establish() runs on the worker. The descriptor is handed to the main thread,
                    // which owns it from then on; a null result is still reported as connected,
                    // with its own log line.
                    final ParcelFileDescriptor tun = builder.establish();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The attempt was stopped or superseded while the interface was being
                            // set up, so nobody owns this descriptor and it is closed here.
                            if (mWorker != self) {
                                closeTun(tun);
                                return;
                            }
                            mTun = tun;
                            log(tun == null ? "The device gave no tunnel descriptor" : "Tunnel interface is up");
                            log("Connected");
                            setState(CONNECTED);
                        }
                    });
                } catch (IOException | JSONException e) {
                    fail(self, "Unable to connect to " + host + ": " + e.getMessage());
                }
            }
        };
        mWorker.start();
    }

    /**
     * Posts the gateway the credentials; returns its answer, or throws with its refusal.
     */
    private static JSONObject signIn(String host, String username, String password) throws IOException, JSONException {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://" + host + "/vpn/login").openConnection();
        // Ten seconds each for connect and read, so an unreachable gateway fails the attempt
        // instead of blocking the worker indefinitely.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json");
        // Enabling output makes this a POST. Closing the stream sends the JSON body before the
        // response code is read.
        try (OutputStream out = conn.getOutputStream()) {
            out.write(new JSONObject().put("username", username).put("password", password).toString()
                    .getBytes(StandardCharsets.UTF_8));
        }
        int code = conn.getResponseCode();
        // Codes of 400 and above use the error stream, which may be null; a null stream is read as
        // "{}".
        InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
        // With the \A delimiter, next() returns the whole stream as one token.
        String body = in == null ? "{}" : new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        conn.disconnect();
        JSONObject answer = new JSONObject(body);
        // Any code other than 200 fails. The gateway's "message" text is used when present;
        // otherwise a 500 becomes "the gateway answered 500".
        if (code != HttpURLConnection.HTTP_OK) {
            throw new IOException(answer.optString("message", "the gateway answered " + code));
        }
        return answer;
    }

    /**
     * Runs later on the main thread. A disowned worker's step is dropped, so a late AUTHENTICATED
     * cannot bring a stopped connection back.
     */
    private void step(final Thread worker, final int state, final String line) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mWorker == worker) {
                    log(line);
                    setState(state);
                }
            }
        });
    }

    /**
     * Clearing mWorker marks the attempt as finished, and DISCONNECTED means a later stopVPN logs
     * nothing further.
     */
    private void fail(final Thread worker, final String error) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mWorker == worker) {
                    mWorker = null;
                    mError = error;
                    log(error);
                    setState(DISCONNECTED);
                }
            }
        });
    }

    public void stopVPN() {
        // Disowns any running worker. Its thread is not interrupted and may still finish its
        // network call, but nothing it posts takes effect.
        mWorker = null;
        closeTun(mTun);
        mTun = null;
        // When already disconnected there is no log line and no notification, so repeated stops
        // stay quiet.
        if (mState != DISCONNECTED) {
            log("Disconnected");
            setState(DISCONNECTED);
        }
    }

    /**
     * Accepts null, so callers need not check whether a descriptor was ever set up.
     */
    private static void closeTun(ParcelFileDescriptor tun) {
        try {
            if (tun != null) {
                tun.close();
            }
        } catch (IOException e) {
            // The descriptor is gone either way.
        }
    }

    public int getConnectionState() {
        return mState;
    }

    public List<String> getLog() {
        // Returns a copy, so a caller such as LogFragment's adapter never holds the live list.
        return new ArrayList<>(mLog);
    }

    /**
     * Shows the last connection error, once, in a dialog on the given context.
     */
    public void startActiveDialog(Context context) {
        // Does nothing while an earlier dialog is still showing; the error then stays pending for
        // the next call.
        if (mError != null && (mDialog == null || !mDialog.isShowing())) {
            mDialog = new AlertDialog.Builder(context).setMessage(mError)
                    .setPositiveButton(android.R.string.ok, null).show();
            // Cleared once shown, so screens that bind again do not show the same error twice.
            mError = null;
        }
    }

    /**
     * Does nothing when no dialog is held.
     */
    public void stopActiveDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * Duplicates are not checked, so each add needs exactly one matching removeListener.
     */
    void addListener(VPNConnector connector) {
        mListeners.add(connector);
    }

    void removeListener(VPNConnector connector) {
        mListeners.remove(connector);
    }

    /**
     * Both state changes and log lines notify, so one state can reach a connector in several
     * updates; ConnectTest collapses the repeats.
     */
    private void setState(int state) {
        mState = state;
        notifyListeners();
    }

    private void log(String line) {
        mLog.add(line);
        notifyListeners();
    }

    private void notifyListeners() {
        for (VPNConnector connector : new ArrayList<>(mListeners)) {
            connector.onUpdate(this);
        }
    }
}
