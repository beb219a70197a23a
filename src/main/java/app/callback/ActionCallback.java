/*
 * Single no-argument method that callers implement to be told an action happened.
 */
package app.callback;

public interface ActionCallback {
    public void onAction();
}
