/*
 * Shows a shareable promotion poster made of a banner image and a QR code built from a share link.
 * Both are filled from the spreader/banner endpoint on create and on every pull, in either
 * direction. The download button renders the content layout to a bitmap, saves it through
 * FileUtils and opens the saved file with FileOpener. The permission-result handler for request
 * code 1006 repeats the save when the grant succeeds. Every network reply ends the pull-to-refresh
 * state, whether it succeeded or not.
 */
package com.evtavia.mobile.activity.spreader;

import android.support.annotation.NonNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.activity.MainActivity2;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.common.AppSettings;
import app.common.FileOpener;
import app.util.FileUtils;
import app.util.ImageUrls;
import app.util.PermissionUtils;
import app.util.QrCodeUtils;
import app.util.ToastUtil;

import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;

import java.util.HashMap;

import org.json.JSONObject;

public class SpreaderImageActivity extends MainActivity2 implements View.OnClickListener {
    public Context context;
    public ImageView qrImage;
    public ImageView bannerImage;
    public LinearLayout contentLayout;
    public PullToRefreshScrollView scrollView;

    /**
     * Static entry used by both refresh directions to call the private loadBanner.
     */
    public static void reloadBanner(SpreaderImageActivity spreaderImageActivity) {
        spreaderImageActivity.loadBanner();
    }

    private void generateQrCode(String shareLink) {
        // Encodes the link as a fixed 300 by 300 bitmap, whatever the ImageView's size.
        Bitmap qrBitmap = QrCodeUtils.createQrCode(shareLink, 300, 300);
        this.qrImage.setImageBitmap(qrBitmap);
    }

    // Renders the given view into a bitmap of its current size
    private Bitmap captureView(View view) {
        // The view must already be laid out, since a zero width or height makes createBitmap
        // throw. RGB_565 uses 2 bytes per pixel and keeps no alpha, so transparent areas come out
        // black; a 1080 by 1920 view takes about 4.1 MB.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    private void saveImage() {
        // Captures contentLayout as it is currently drawn, including whatever banner and QR code
        // have loaded so far, then passes the path returned by saveBitmap to FileOpener and shows
        // a success toast.
        Bitmap imageBitmap = this.captureView(this.contentLayout);
        String filePath = FileUtils.saveBitmap(imageBitmap);
        FileOpener.open(this.context, filePath);
        ToastUtil.show(this.context, "保存成功");
    }

    /**
     * Posts an empty parameter map. On return_code 1000 the data field is parsed again, and
     * banner_url, passed through ImageUrls.plainUrl, is handed to Glide before share_link becomes
     * the QR code. A missing share_link therefore still leaves the new banner request in place.
     */
    private void loadBanner() {
        ApiClient apiClient = new ApiClient(this.context);
        HashMap<String, String> params = new HashMap<>();
        String url = "https://www.app-host.example/API/index.php?r=spreader/banner";
        apiClient.postUrl(params, url, new ResultCallback<String>() {

            @Override
            public void onSuccess(final String content) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject rootObject = new JSONObject(content);
                            String return_info;

                            int return_code = rootObject.getInt("return_code");
                            if (return_code == 1000) {
                                JSONObject dataObject = new JSONObject(rootObject.getString("data"));
                                String banner_url = dataObject.getString("banner_url");
                                Glide.with(context).load(ImageUrls.plainUrl(banner_url)).into(bannerImage);
                                String share_link = dataObject.getString("share_link");
                                showQrCode(SpreaderImageActivity.this, share_link);
                            } else {

                                return_info = rootObject.getString("return_info");
                                ToastUtil.show(context, return_info);
                            }
                        } catch (Exception e) {
                            ToastUtil.show(context, "数据加载失败");
                        }
                        // Sits outside the try, so the refresh spinner stops after success, a
                        // server error and a parse failure alike.
                        scrollView.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onFailure(String code, final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(context, message);
                        // The failure path ends the refresh too, mirroring the success path.
                        scrollView.onRefreshComplete();
                    }
                });
            }
        });
    }

    private void initViews() {
        this.context = this;
        AppSettings.init(this.context);
        this.qrImage = (ImageView) this.findViewById(R.id.iv_qr);
        this.bannerImage = (ImageView) this.findViewById(R.id.iv_banner);
        this.contentLayout = (LinearLayout) this.findViewById(R.id.ll_content);
        this.scrollView = (PullToRefreshScrollView) this.findViewById(R.id.scroll_wrap);
        // Mode BOTH enables pull-down and pull-up; both handlers below do the same thing,
        // reloading the banner and the QR code.
        this.scrollView.setMode(PullToRefreshBase.Mode.BOTH);
        this.scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                SpreaderImageActivity.reloadBanner(SpreaderImageActivity.this);
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                SpreaderImageActivity.reloadBanner(SpreaderImageActivity.this);
            }
        });
        ToastUtil.setViewSize(this.context, this.bannerImage, 1, 1.33D);
        this.findViewById(R.id.btn_download).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_download) {
            this.saveImage();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_spreader_image);
        this.initViews();
        // Initial load. The views and scrollView must be bound first, because the callback updates
        // bannerImage, qrImage and scrollView.
        this.loadBanner();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 1006 is handled, and other codes are ignored. A grant reruns
        // saveImage, while a denial shows a toast.
        if (requestCode == 1006) {
            if (PermissionUtils.isGranted(grantResults)) {
                this.saveImage();
            } else {
                ToastUtil.show(this.context, "下载图片需要手机存储权限");
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Static bridge from the loadBanner callback to the private generateQrCode.
     */
    public static void showQrCode(SpreaderImageActivity spreaderImageActivity, String shareLink) {
        spreaderImageActivity.generateQrCode(shareLink);
    }
}
