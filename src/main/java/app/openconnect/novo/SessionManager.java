/*
 * Stores VPN session values (details list, UUID, host, credentials, server, image URL) and the API
 * base URL as strings in one private preference file. Each setter commits at once, so the value is
 * on disk when the setter returns. Getters fall back to an empty string, except the base URL,
 * which falls back to null.
 */
package app.openconnect.novo;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {
    // Shared Preferences
    SharedPreferences pref;

    /**
     * One editor per instance, reused by every setter; each put is followed by a commit, so
     * nothing stays pending between calls.
     */
    SharedPreferences.Editor editor;

    Context context;

    // Shared pref mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    /**
     * Preference keys
     */
    public static final String vpn_details = "vpn_details_value", uuid = "uudi_value", host = "host_value", username = "username_value", password = "password_value", server = "server_value", imageurl = "image_url";

    // Sharedpref file name
    private static final String PREF_NAME = "novo_vpn";

    /**
     * Unlike the public keys, this one is private, so the base URL is reached only through
     * setBaseUrl and getBaseUrl.
     */
    private static final String BASE_URL = "baseurl";

    // Constructor
    public SessionManager(Context context) {
        this.context = context;
        // Every instance opens the same file, so a value written
        // through one SessionManager is visible through the others.
        pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * API base URL string
     */
    public void setBaseUrl(String name) {
        editor.putString(BASE_URL, name);
        editor.commit();
    }

    public String getBaseUrl() {
        // Defaults to null rather than an empty string, so a caller can tell that no base URL was
        // ever stored.
        return pref.getString(BASE_URL, null);
    }

    /**
     * VPN json list string
     */
    public void setVPNDetails(String name) {
        editor.putString(vpn_details, name);
        editor.commit();
    }

    /**
     * Returns an empty string until something is stored; the launch screen writes a fixed non-JSON
     * value, and ServerListActivity parses only values starting with [.
     */
    public String getVPNDetails() {
        return pref.getString(vpn_details, "");
    }

    /**
     * VPN profile UUID String
     */
    public void setUuid(String name) {
        editor.putString(uuid, name);
        editor.commit();
    }

    public String getUuid() {
        return pref.getString(uuid, "");
    }

    /**
     * VPN host String
     */
    public void setHost(String name) {
        editor.putString(host, name);
        editor.commit();
    }

    public String getHost() {
        return pref.getString(host, "");
    }

    /**
     * VPN username String
     */
    public void setUsername(String name) {
        editor.putString(username, name);
        editor.commit();
    }

    public String getUsername() {
        return pref.getString(username, "");
    }

    /**
     * VPN password String
     */
    public void setPassword(String name) {
        editor.putString(password, name);
        editor.commit();
    }

    public String getPassword() {
        return pref.getString(password, "");
    }

    /**
     * VPN server String
     */
    public void setServer(String name) {
        editor.putString(server, name);
        editor.commit();
    }

    public String getServer() {
        return pref.getString(server, "");
    }

    public void setImageurl(String name) {
        editor.putString(imageurl, name);
        editor.commit();
    }

    public String getImageurl() {
        return pref.getString(imageurl, "");
    }
}
