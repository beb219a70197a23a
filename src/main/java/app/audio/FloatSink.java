/*
 * Callback that receives float values one at a time.
 */
package app.audio;

public interface FloatSink {
    void accept(float f);
}
