/*
 * Listener for selection, scroll and deletion events, each identified by an int index or position.
 */
package app.callback;

public interface PositionCallback {
    void onSelected(int index);
    void onScrolled(int position, int offset, int offsetTop);
    void onDeleted(int index);
}
