/*
 * Callback for reporting that the item at a position was clicked.
 */
package app.openconnect.novo;

public interface NavItemClickListener {
    public void clickedItem(int position);
}
