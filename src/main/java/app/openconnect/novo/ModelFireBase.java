/*
 * Holds one base_url string, read through its getter; nothing here assigns it.
 */
package app.openconnect.novo;

/**
 * The remote database's root.
 */
public class ModelFireBase {

    private String base_url;

    public String getBase_url() {
        return base_url;
    }
}
