/*
 * Single no-argument method implemented to receive a completion signal, with no result passed.
 */
package app.callback;

public interface CompleteCallback {
    public void onComplete();
}
