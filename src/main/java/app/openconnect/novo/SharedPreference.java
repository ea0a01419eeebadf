/*
 * Keeps the app's persistent user settings in a second private preference file: the chosen server,
 * a from-server-list flag, a system proxy flag, and the voucher with its number, activation and
 * expiry dates and config URL. Every setter commits right away. Getters default to an empty string
 * for voucher fields, "no" for the server-list flag, false for the proxy flag and null for the
 * server fields. LoginActivity writes the voucher fields after a check and reads them to decide
 * whether to log in automatically.
 */
package app.openconnect.novo;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreference {

    private SharedPreferences mPreference;      // android shared preference used to save the object
    private SharedPreferences.Editor mPrefEditor;
    private Context context;       // Context

    // saved values
    private static final String APP_PREFS_NAME = "NovoVPNPreference";
    private static final String SERVER_COUNTRY = "server_country";
    private static final String SERVER_FLAG = "server_flag";
    private static final String SERVER_OVPN = "server_ovpn";
    private static final String SERVER_OVPN_USER = "server_ovpn_user";
    private static final String SERVER_OVPN_PASSWORD = "server_ovpn_password";
    private static final String FROM_SERVER_LIST = "connect";
    private static final String SYSTEM_PROXY = "usesystemproxy";

    private static final String VOUCHER = "voucher";

    private static final String VOUCHER_NUMBER = "voucherno";
    private static final String ACTIVATION_DATE = "activation_date";
    private static final String EXPIRY_DATE = "expiry_date";
    private static final String OVPN_URL = "ovpnurl";

    public SharedPreference(Context context) {
        // Each instance opens the same named file, so values written through one instance are read
        // by any other.
        this.mPreference = context.getSharedPreferences (APP_PREFS_NAME, Context.MODE_PRIVATE);
        this.mPrefEditor = mPreference.edit();
        this.context = context;
    }

    /**
     * Writes all five fields in one commit, so they are saved together.
     */
    public void saveServer(Server server) {
        mPrefEditor.putString(SERVER_COUNTRY, server.getCountry());
        mPrefEditor.putString(SERVER_FLAG, server.getFlagUrl());
        mPrefEditor.putString(SERVER_OVPN, server.getOvpn());
        mPrefEditor.putString(SERVER_OVPN_USER, server.getOvpnUserName());
        mPrefEditor.putString(SERVER_OVPN_PASSWORD, server.getOvpnUserPassword());
        mPrefEditor.commit();
    }

    /**
     * Rebuilds a Server from five separate keys; until saveServer has run, each field comes back
     * null.
     */
    public Server getServer() {
        String countryName    = mPreference.getString(SERVER_COUNTRY, null);
        String flagUrl        = mPreference.getString(SERVER_FLAG, null);
        String ovpn           = mPreference.getString(SERVER_OVPN, null);
        String ovpnUser       = mPreference.getString(SERVER_OVPN_USER, null);
        String ovpnPassword   = mPreference.getString(SERVER_OVPN_PASSWORD, null);

        return new Server(countryName, flagUrl, ovpn, ovpnUser, ovpnPassword);
    }

    public String getFromServerList() {
        // Stored as a string with the default "no"; setFromServerList accepts any text.
        return mPreference.getString(FROM_SERVER_LIST,"no");
    }

    public void setFromServerList(String state) {
        mPrefEditor.putString(FROM_SERVER_LIST, state);
        mPrefEditor.commit();
    }

    public Boolean getSystemProxy() {
        return mPreference.getBoolean(SYSTEM_PROXY,false);
    }

    public void setSystemProxy(Boolean state) {
        mPrefEditor.putBoolean(SYSTEM_PROXY, state);
        mPrefEditor.commit();
    }

    public String getVoucher() {
        // Holds the last accepted code for display and keeps it after a rejection.
        return mPreference.getString(VOUCHER, "");
    }

    public void setVoucher(String voucher) {
        mPrefEditor.putString(VOUCHER, voucher);
        mPrefEditor.commit();
    }

    public String getVoucherNo() {
        // Cleared on rejection; LoginActivity treats an empty value as no saved voucher and waits
        // for input.
        return mPreference.getString(VOUCHER_NUMBER, "");
    }

    public void setVoucherNumber(String voucherNo) {
        mPrefEditor.putString(VOUCHER_NUMBER, voucherNo);
        mPrefEditor.commit();
    }

    public String getActivationDate() {
        return mPreference.getString(ACTIVATION_DATE, "");
    }

    public void setActivationDate(String activationDate) {
        mPrefEditor.putString(ACTIVATION_DATE, activationDate);
        mPrefEditor.commit();
    }

    public String getExpiryDate() {
        return mPreference.getString(EXPIRY_DATE, "");
    }

    public void setExpiryDate(String expiryDate) {
        mPrefEditor.putString(EXPIRY_DATE, expiryDate);
        mPrefEditor.commit();
    }

    public String getOvpnUrl() {
        // Holds the url field from the last successful voucher check.
        return mPreference.getString(OVPN_URL, "");
    }

    public void setOvpnUrl(String ovpnUrl) {
        mPrefEditor.putString(OVPN_URL, ovpnUrl);
        mPrefEditor.commit();
    }
}
