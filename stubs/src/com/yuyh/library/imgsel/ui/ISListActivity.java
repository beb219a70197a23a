// Stand-in for com.yuyh.library.imgsel.ui.ISListActivity: runs the system image picker or camera and returns the images as local file paths.
package com.yuyh.library.imgsel.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Started by ISNav for the caller's request code. It finishes with RESULT_OK and the "result" extra,
 * an ArrayList of file paths: the picked images copied under the cache dir (at most maxNum when
 * multiSelect, else one), or the photo the camera wrote there. RESULT_CANCELED when nothing came.
 * The camera takes the app's FileProvider (package name + ".fileprovider") from Android 7 on.
 */
public class ISListActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /** Camera only, as ISNav.toCameraActivity. */
    public static final String EXTRA_CAMERA = "camera";
    public static final String EXTRA_MULTI_SELECT = "multiSelect";
    public static final String EXTRA_MAX_NUM = "maxNum";
    /** Offers the camera beside the picker when the camera permission is granted. */
    public static final String EXTRA_NEED_CAMERA = "needCamera";
    public static final String EXTRA_TITLE = "title";

    private static final int REQUEST_PICK = 1;
    private static final int REQUEST_PERMISSION = 2;
    private static final String STATE_CAMERA_FILE = "cameraFile";

    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The picker or camera is already running; its result comes to onActivityResult.
            String path = savedInstanceState.getString(STATE_CAMERA_FILE);
            cameraFile = path != null ? new File(path) : null;
            return;
        }
        if (!getIntent().getBooleanExtra(EXTRA_CAMERA, false)) {
            startPick(getIntent().getBooleanExtra(EXTRA_NEED_CAMERA, false) && cameraGranted());
        } else if (cameraGranted()) {
            startPick(true);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION);
        }
    }

    private boolean cameraGranted() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSION) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startPick(true);
        } else {
            finishWith(null);
        }
    }

    private void startPick(boolean withCamera) {
        Intent intent;
        try {
            Intent capture = withCamera ? captureIntent() : null;
            if (getIntent().getBooleanExtra(EXTRA_CAMERA, false)) {
                intent = capture;
            } else {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                if (getIntent().getBooleanExtra(EXTRA_MULTI_SELECT, false)) {
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                }
                if (capture != null) {
                    intent = Intent.createChooser(intent, getIntent().getStringExtra(EXTRA_TITLE));
                    intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{capture});
                }
            }
            startActivityForResult(intent, REQUEST_PICK);
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            // No app to pick with, or no FileProvider for the camera file.
            finishWith(null);
        }
    }

    /** The camera writes into a new file under the cache dir, which onActivityResult then returns. */
    private Intent captureIntent() {
        cameraFile = new File(dir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraFile);
        } else {
            uri = Uri.fromFile(cameraFile);
        }
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        capture.setClipData(ClipData.newRawUri("", uri));
        capture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return capture;
    }

    /** imgsel under the external cache dir, or the internal one without external storage. */
    private File dir() {
        File dir = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(), "imgsel");
        dir.mkdirs();
        return dir;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) {
            outState.putString(STATE_CAMERA_FILE, cameraFile.getPath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK) {
            return;
        }
        if (resultCode == RESULT_OK && cameraFile != null && cameraFile.length() > 0) {
            ArrayList<String> paths = new ArrayList<>();
            paths.add(cameraFile.getPath());
            finishWith(paths);
            return;
        }
        if (cameraFile != null) {
            cameraFile.delete();
        }
        final List<Uri> uris = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    if (clip.getItemAt(i).getUri() != null) {
                        uris.add(clip.getItemAt(i).getUri());
                    }
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        if (uris.isEmpty()) {
            finishWith(null);
            return;
        }
        // maxNum counts only with multiSelect; a config without one (0) takes all.
        final int max = getIntent().getBooleanExtra(EXTRA_MULTI_SELECT, false) ? getIntent().getIntExtra(EXTRA_MAX_NUM, 0) : 1;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<String> paths = new ArrayList<>();
                for (int i = 0; i < uris.size() && (max <= 0 || paths.size() < max); i++) {
                    String path = copy(uris.get(i), i);
                    if (path != null) {
                        paths.add(path);
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finishWith(paths);
                    }
                });
            }
        }).start();
    }

    /** Copies the picked image into the cache dir; null when it cannot be read. */
    private String copy(Uri uri, int index) {
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
        File file = new File(dir(), "IMG_" + System.currentTimeMillis() + "_" + index + "." + (ext != null ? ext : "jpg"));
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.close();
            return file.getPath();
        } catch (IOException | SecurityException e) {
            file.delete();
            return null;
        } finally {
            close(in);
            close(out);
        }
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void finishWith(ArrayList<String> paths) {
        if (paths != null && !paths.isEmpty()) {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("result", paths));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
