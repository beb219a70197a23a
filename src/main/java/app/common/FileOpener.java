package app.common;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import java.io.File;

/**
 * Puts saved pictures (QR codes, posters) where the user finds them: open and openFile copy the
 * file into the system gallery, scanFile has the media scanner index it.
 */
public class FileOpener {

    public static void open(Context context, String path) {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(), path, file.getName(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        scanFile(context, path);
    }

    public static void openFile(Context context, String path) {
        open(context, path);
    }

    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
