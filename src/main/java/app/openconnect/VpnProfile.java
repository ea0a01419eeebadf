/*
 * Pairs a profile's UUID with the preferences it is stored in. ProfileManager builds these, and
 * the UUID's string form is both the lookup key and the tunnel's session name.
 */
package app.openconnect;

import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A VPN profile: its UUID and its own preferences file, which holds the gateway's server_address.
 */
public class VpnProfile {

    /**
     * Public so OpenVpnService can read SERVER_ADDRESS straight from the profile's own file.
     */
    public final SharedPreferences mPrefs;
    private final UUID mUuid;

    public VpnProfile(SharedPreferences prefs, UUID uuid) {
        mPrefs = prefs;
        mUuid = uuid;
    }

    public UUID getUUID() {
        return mUuid;
    }

    public String getUUIDString() {
        return mUuid.toString();
    }
}
