/*
 * ZXing hint maps used for scanning and generating QR codes. Two shared static maps hold the
 * defaults: QR-only decoding and error correction level L for encoding. The getters return those
 * same maps, not copies, so a change made by one caller is seen by every caller. The two factory
 * methods build a new map on each call.
 */
package app.util;

import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ScanHints {

    public static Map<DecodeHintType, Object> defaultHints = new EnumMap<>(DecodeHintType.class);
    public static Map<EncodeHintType, Object> errorCorrectionHints = new EnumMap<>(EncodeHintType.class);

    static {
        List<BarcodeFormat> allFormats = new ArrayList<>();
        allFormats.add(BarcodeFormat.QR_CODE);

        // Restricts decoding to QR codes alone; the list holds a single format.
        defaultHints.put(DecodeHintType.POSSIBLE_FORMATS, allFormats);
        // default error correction level
        errorCorrectionHints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
    }

    /**
     * @return default decode hints
     */
    public static Map<DecodeHintType, Object> getDefaultHints() {
        return defaultHints;
    }

    public static Map<EncodeHintType, Object> getErrorCorrectionHints() {
        return errorCorrectionHints;
    }

    /**
     * Create a generic set of decode hints; the character set defaults to UTF-8.
     */
    public static Map<DecodeHintType, Object> createHints(String encodingName) {
        // A new map on each call, with QR-only formats and the given charset or UTF-8 when none is
        // given; changes to it stay local.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        List<BarcodeFormat> allFormats = new ArrayList<>();
        allFormats.add(BarcodeFormat.QR_CODE);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, allFormats);
        if (TextUtils.isEmpty(encodingName)) {
            encodingName = "UTF-8";
        }
        hints.put(DecodeHintType.CHARACTER_SET, encodingName);
        return hints;
    }

    /**
     * Create encode hints; the version is only used when it lies between 1 and 40.
     */
    public static Map<EncodeHintType, Object> createQrHints(ErrorCorrectionLevel ecLevel, Integer version, String encoding) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // A null level, an out-of-range version or an empty encoding is left out of the map, and
        // ZXing's own default then applies. Example: version 41 or null adds no QR_VERSION entry.
        if (ecLevel != null) {
            hints.put(EncodeHintType.ERROR_CORRECTION, ecLevel);
        }
        if (version != null && version >= 1 && version <= 40) {
            hints.put(EncodeHintType.QR_VERSION, version);
        }
        if (!TextUtils.isEmpty(encoding)) {
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        return hints;
    }
}
