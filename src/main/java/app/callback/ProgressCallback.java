/*
 * Listener that receives progress as a current/maximum pair of longs, plus a cancel notice.
 */
package app.callback;

public interface ProgressCallback {
    void onProgress(long progress, long max);
    void onCancel();
}
