/*
 * Runs once when the process starts. ProfileManager therefore has a context before any activity or
 * service reads or writes a profile.
 */
package app.openconnect;

import android.app.Application;

import app.openconnect.core.ProfileManager;

/**
 * Gives the VPN core, whose ProfileManager methods are static, the application's context.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Uses the application context, not a screen's, because ProfileManager keeps it in a
        // static field for the life of the process.
        ProfileManager.init(getApplicationContext());
    }
}
