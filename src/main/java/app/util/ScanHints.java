package app.util;

import android.text.TextUtils;

import c.e.b.a_2;
import c.e.b.e_2;
import c.e.b.g_2;
import c.e.b.g0.c.f_2;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ScanHints {

    /**
     * These maps are shared static instances, and the getters return them directly, so a change
     * made by one caller affects every caller.
     */
    public static Map<e_2, Object> defaultHints = new EnumMap<>(e_2.class);
    public static Map<g_2, Object> errorCorrectionHints = new EnumMap<>(g_2.class);

    static {
        List<a_2> allFormats = new ArrayList<>();
        // QR_CODE is the only format listed.
        allFormats.add(a_2.QR_CODE);

        defaultHints.put(e_2.POSSIBLE_FORMATS, allFormats);
        // default error correction level
        errorCorrectionHints.put(g_2.ERROR_CORRECTION, f_2.L);
    }

    /**
     * @return default decode hints
     */
    public static Map<e_2, Object> getDefaultHints() {
        return defaultHints;
    }

    public static Map<g_2, Object> getErrorCorrectionHints() {
        return errorCorrectionHints;
    }

    /**
     * Create a generic set of decode hints; the character set defaults to UTF-8.
     */
    public static Map<e_2, Object> createHints(String encodingName) {
        // This builds a new map on each call. An empty or null encodingName falls back to "UTF-8".
        Map<e_2, Object> hints = new EnumMap<>(e_2.class);
        List<a_2> allFormats = new ArrayList<>();
        allFormats.add(a_2.QR_CODE);
        hints.put(e_2.POSSIBLE_FORMATS, allFormats);
        if (TextUtils.isEmpty(encodingName)) {
            encodingName = "UTF-8";
        }
        hints.put(e_2.CHARACTER_SET, encodingName);
        return hints;
    }

    /**
     * Create encode hints; the version is only used when it lies between 1 and 40.
     */
    public static Map<g_2, Object> createQrHints(f_2 ecLevel, Integer version, String encoding) {
        Map<g_2, Object> hints = new EnumMap<>(g_2.class);
        if (ecLevel != null) {
            hints.put(g_2.ERROR_CORRECTION, ecLevel);
        }
        if (version >= 1 && version <= 40) {
            hints.put(g_2.QR_VERSION, version);
        }
        if (!TextUtils.isEmpty(encoding)) {
            hints.put(g_2.CHARACTER_SET, encoding);
        }
        return hints;
    }
}
