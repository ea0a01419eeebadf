/*
 * Two package-visible strings read through getters; nothing here assigns them.
 */
package app.openconnect.novo;

/**
 * One entry of the server list: the server's name and its flag's URL.
 */
public class ModelOVPN {

    String server, image;

    public String getServer() {
        return server;
    }

    public String getImage() {
        return image;
    }
}
