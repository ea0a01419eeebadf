/*
 * Callback interface whose single method receives an int server position.
 */
package app.openconnect.novo;

public interface ChangeServer {

    public void serverPosition(int position);
}
