/*
 * Wraps Android Base64: decode reads DEFAULT input, and encode writes one unbroken line (NO_WRAP).
 */
package app.common;

import android.util.Base64;

/**
 * Base64 for keys and signatures.
 */
public class ByteCodec {

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
