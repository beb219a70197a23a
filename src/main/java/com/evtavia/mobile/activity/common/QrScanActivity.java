/*
 * Scans QR codes either with the live camera or from an image picked from the gallery. onCreate
 * sets up a CaptureManager on the barcode view and starts decoding, and the lifecycle callbacks
 * forward pause, resume, state saving and destroy to it. The gallery path first secures camera and
 * then storage permission, calling openGallery again after each grant. It then decodes the first
 * chosen image with decodeQrCode and returns the text to the caller in the result intent.
 */
package com.evtavia.mobile.activity.common;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;

import app.activity.MainActivity2;
import app.util.PermissionUtils;
import app.util.PhotoPicker;
import app.util.ScanHints;
import app.util.ToastUtil;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.evtavia.mobile.R;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.List;

public class QrScanActivity extends MainActivity2{
    public Context context;
    public DecoratedBarcodeView barcodeView;
    public CaptureManager scanner;
    /**
     * Ends the screen without setting a result, so the caller receives RESULT_CANCELED.
     */
    public View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Checks camera permission before storage permission. A missing camera permission is requested
     * under 1004 and a missing storage permission under 1002. onRequestPermissionsResult calls
     * back here after a grant so the next check runs, and once both are held the picker opens.
     */
    private void openGallery() {
        if (PermissionUtils.hasCameraPermission(context)) {
            if (PermissionUtils.hasStoragePermission(context)) {
                PhotoPicker.pickImage(false, false, QrScanActivity.this);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1002);
            }
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1004);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a cancelled picker, is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PhotoPicker.REQUEST_PICK_IMAGE:
                    List<String> imagePaths = data.getStringArrayListExtra("result");
                    // An empty list does nothing; only the first path is decoded.
                    if (imagePaths.size() > 0) {
                        String yourFilePath = imagePaths.get(0);
                        // A 4000x3000 photo is decoded as 2000x1500, a quarter of the pixels,
                        // which keeps the scan's pixel array smaller.
                        BitmapFactory.Options options = createDecodeOptions(2);
                        Bitmap bitmap = BitmapFactory.decodeFile(yourFilePath, options);
                        Result result = decodeQrCode(bitmap);
                        if (result != null) {
                            Intent intent = new Intent();
                            // The caller reads is_scan and content from this intent.
                            intent.putExtra("is_scan", true);
                            intent.putExtra("content", result.getText());
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            ToastUtil.showToast(context, "扫码失败");
                        }
                    }
                    break;
            }
        }
    }

    private BitmapFactory.Options createDecodeOptions(int sampleSize) {
        System.gc();

        //Create a new Options object which will hold our decoding configuration
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inPurgeable = true;

        //Decrease the quality of the bitmap which is loaded into memory
        //A value of '1' will load the full-size image
        //A value of '2' will load it at half width and height
        options.inSampleSize = sampleSize;

        //Return our options as the configuration which we can use to load bitmaps
        return options;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_scan);
        context = this;
        barcodeView = findViewById(R.id.dbv);
        scanner = new CaptureManager(this, barcodeView);
        Intent i = getIntent();
        // Reads scan settings from the launching intent and any saved state before decode starts
        // scanning.
        scanner.initializeFromIntent(i, savedInstanceState);
        scanner.decode();
        View galleryView = findViewById(R.id.rl_gallery);
        galleryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // CaptureManager also receives onPause, onResume and onSaveInstanceState through the
        // overrides below.
        scanner.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Other request codes are ignored, and a denial only shows a toast while the camera
        // scanner keeps running.
        switch (requestCode) {
            case 1002:
                if (PermissionUtils.isGranted(grantResults)) {
                    openGallery();
                } else {
                    ToastUtil.showToast(context, "需要授予存储权限");
                }
                break;
            case 1004:
                if (PermissionUtils.isGranted(grantResults)) {
                    openGallery();
                } else {
                    ToastUtil.showToast(context, "需要授予摄像机权限");
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        scanner.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        scanner.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        scanner.onSaveInstanceState(outState);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The barcode view gets each key first; only keys it does not consume reach the default
        // handling.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    /**
     * Returns null for a null bitmap or when no readable QR code is found. The bitmap's ARGB
     * pixels are copied row by row into one array, so a 2000x1500 image needs 3,000,000 ints. They
     * are turned into luminance, binarized with HybridBinarizer, and read by QRCodeReader using
     * the shared hints.
     */
    public static Result decodeQrCode(Bitmap bitmap) {
        if (null != bitmap) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);

            QRCodeReader reader = new QRCodeReader();

            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
            try {
                // NotFound, Checksum and Format failures are printed and end in null; any other
                // exception propagates to the caller.
                return reader.decode(binaryBitmap, ScanHints.getDefaultHints());
            } catch (NotFoundException e) {
                e.printStackTrace();
            } catch (ChecksumException e) {
                e.printStackTrace();
            } catch (FormatException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
