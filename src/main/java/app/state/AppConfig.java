package app.state;

/**
 * Paths and constants. The paths are set by YMApplication.onCreate under the app's own storage.
 */
public class AppConfig {

    // Values of "btn_click" in detail replies: MODE_NONE shows the assistant dialog, MODE_ONE the
    // consult form.
    public static final int MODE_NONE = 0;
    public static final int MODE_ONE = 1;

    public static String cachePath;
    public static String downloadPath;
    public static String DOWNLOAD_DIR;

    // Seconds timestamp of the last finished avatar upload.
    public static int lastUploadTime = 0;
}
