package app.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Turns a picture path into a Uri Glide can load: http(s) addresses stay addresses, anything else
 * is a local file.
 */
public class ImageFiles {

    public static Uri toUri(Context context, String path) {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return Uri.parse(path);
        }
        return Uri.fromFile(new File(path));
    }

    public static Uri resolve(Context context, String path) {
        return toUri(context, path);
    }

    public static Uri getImageUri(Context context, String path) {
        return toUri(context, path);
    }
}
