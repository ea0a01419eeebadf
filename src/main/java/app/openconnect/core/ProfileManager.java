/*
 * init() must run first, as App.onCreate does, because every other method uses the stored context.
 * A profile counts as existing exactly when its file holds SERVER_ADDRESS.
 */
package app.openconnect.core;

import android.content.Context;
import android.content.SharedPreferences;

import app.openconnect.VpnProfile;

import java.util.UUID;

/**
 * Stores each VPN profile in a preferences file of its own, named after the profile's UUID.
 */
public class ProfileManager {

    public static final String SERVER_ADDRESS = "server_address";

    private static Context mContext;

    public static void init(Context context) {
        mContext = context;
    }

    public static String getPrefsName(String uuid) {
        return "profile-" + uuid;
    }

    /**
     * Makes and stores a profile whose gateway is the given host.
     */
    public static VpnProfile create(String host) {
        UUID uuid = UUID.randomUUID();
        SharedPreferences prefs = prefs(uuid.toString());
        // commit() writes synchronously, so get() finds the profile as soon as create returns.
        prefs.edit().putString(SERVER_ADDRESS, host).commit();
        return new VpnProfile(prefs, uuid);
    }

    /**
     * Returns the stored profile, or null when none is stored under that UUID.
     */
    public static VpnProfile get(String uuid) {
        SharedPreferences prefs = prefs(uuid);
        // A file without the address counts as absent. UUID.fromString is reached, and can throw
        // on a malformed uuid, only when the address is present.
        return prefs.contains(SERVER_ADDRESS) ? new VpnProfile(prefs, UUID.fromString(uuid)) : null;
    }

    public static void delete(String uuid) {
        // Removes the whole file, after which get() returns null for this uuid.
        mContext.deleteSharedPreferences(getPrefsName(uuid));
    }

    private static SharedPreferences prefs(String uuid) {
        return mContext.getSharedPreferences(getPrefsName(uuid), Context.MODE_PRIVATE);
    }
}
