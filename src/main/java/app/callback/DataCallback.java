/*
 * Single-method listener that receives one untyped object, which the implementer must cast.
 */
package app.callback;

public interface DataCallback {
    public void onData(Object object);
}
