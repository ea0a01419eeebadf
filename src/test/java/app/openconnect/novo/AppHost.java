/*
 * Test helpers that do, under Robolectric, what the Android host would do. They build activities
 * from intents, register a service for binding, deliver GrantPermissionsActivity's result and the
 * service start by hand, and run the main looper while the worker thread talks to the local
 * Backend. A connection test calls acceptedCheck, then bindService, then connect, which taps
 * CONNECT, grants consent and waits in that order.
 */
package app.openconnect.novo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import app.openconnect.R;
import app.openconnect.api.GrantPermissionsActivity;
import app.openconnect.core.OpenVpnService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.BooleanSupplier;

import stubserver.Backend;

/**
 * Does the host's part that Robolectric leaves to the test: launching, binding the service,
 * delivering the service's start, and running the main looper while the network answers.
 */
final class AppHost {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the manifest's launcher activity, as Android does. */
    static Activity launch() throws ClassNotFoundException {
        // Uses the manifest's launcher intent, so the test starts whatever activity the manifest
        // declares as the launcher.
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent);
    }

    static Activity start(Intent intent) throws ClassNotFoundException {
        // Works only for explicit intents, because getComponent() must name the class to build.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible, so the returned activity is
        // on screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity that the given one started, which must be of the given class. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        // If nothing was started, the name compared is null and the assertion fails, showing the
        // expected class.
        assertEquals(expected.getName(), next == null ? null : next.getComponent().getClassName());
        return expected.cast(start(next));
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Sleeps 20 ms between passes so the worker thread can progress, then idles the looper so
        // its posted steps run before the condition is checked.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("timed out");
    }

    /** Stores what an accepted voucher check stores; the check itself always refuses. */
    static void acceptedCheck() {
        // HomeTest checks the voucher and expiry text that home shows against these values.
        SharedPreference preference = new SharedPreference(app());
        preference.setOvpnUrl(Backend.URL + "/servers.json");
        preference.setVoucherNumber("AB12CD");
        preference.setVoucher("AB12CD");
        preference.setActivationDate("2026-12-01");
        preference.setExpiryDate("2027-12-01");
        SessionManager session = new SessionManager(app());
        session.setUsername("alice");
        session.setPassword("s3cret");
        // Points the session at the local Backend, which accepts these credentials. ConnectTest
        // changes the password or host to make an attempt fail.
        session.setHost("127.0.0.1:" + Backend.PORT);
        session.setServer("Frankfurt");
    }

    /** Makes the service that the app's connectors bind to. */
    static OpenVpnService bindService() {
        OpenVpnService service = Robolectric.setupService(OpenVpnService.class);
        // Registering the binder makes every bindService for OpenVpnService deliver this one
        // instance, so tests and screens share it. An intent without an action gets the local
        // binder.
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), OpenVpnService.class), service.onBind(new Intent()));
        return service;
    }

    /** Taps CONNECT and follows the connection through to CONNECTED or DISCONNECTED. */
    static void connect(Activity home, OpenVpnService service) throws Exception {
        home.findViewById(R.id.vpnBtn).performClick();
        grantAndStart(home, service);
    }

    /** Grants the VPN permission that home's GrantPermissionsActivity asks for and starts the service. */
    static void grant(Activity home, OpenVpnService service) throws Exception {
        ShadowActivity grant = shadowOf(follow(home, GrantPermissionsActivity.class));
        // Clears earlier starts so that the next started service is the one this grant sends.
        shadowOf(app()).clearStartedServices();
        // Delivers RESULT_OK to onActivityResult, which sends the start intent carrying the UUID.
        grant.receiveResult(grant.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // The start is only recorded, not run, so onStartCommand is called here with that intent.
        service.onStartCommand(shadowOf(app()).getNextStartedService(), 0, 1);
    }

    /** Grants and starts as grant() does and follows the connection through. */
    static void grantAndStart(Activity home, final OpenVpnService service) throws Exception {
        grant(home, service);
        // Waits for either end state, so tests expecting a failure use the same path.
        idleUntil(() -> service.getConnectionState() == OpenVpnService.CONNECTED
                || service.getConnectionState() == OpenVpnService.DISCONNECTED);
    }
}
