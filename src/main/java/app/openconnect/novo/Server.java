/*
 * An immutable record of a server's country, flag image URL, ovpn text, and the user name and
 * password that go with it. All five are set once in the constructor.
 */
package app.openconnect.novo;

/**
 * A server as SharedPreference saves it.
 */
public class Server {

    /**
     * Any of these may be null; the constructor checks none of them.
     */
    private final String country, flagUrl, ovpn, ovpnUserName, ovpnUserPassword;

    public Server(String country, String flagUrl, String ovpn, String ovpnUserName, String ovpnUserPassword) {
        this.country = country;
        this.flagUrl = flagUrl;
        this.ovpn = ovpn;
        this.ovpnUserName = ovpnUserName;
        this.ovpnUserPassword = ovpnUserPassword;
    }

    public String getCountry() {
        return country;
    }

    public String getFlagUrl() {
        return flagUrl;
    }

    public String getOvpn() {
        return ovpn;
    }

    public String getOvpnUserName() {
        return ovpnUserName;
    }

    public String getOvpnUserPassword() {
        return ovpnUserPassword;
    }
}
