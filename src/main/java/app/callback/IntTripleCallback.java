/*
 * Single-method listener that receives three int values together in one call.
 */
package app.callback;

public interface IntTripleCallback {
    public void onValues(int x, int y, int z);
}
