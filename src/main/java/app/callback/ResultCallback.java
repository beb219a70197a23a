/*
 * Listener that receives one result as three strings: a value, a display text and a hint.
 */
package app.callback;

public interface ResultCallback {
    void onResult(String value, String text, String hint);
}
