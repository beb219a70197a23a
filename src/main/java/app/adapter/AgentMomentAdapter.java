/*
 * Shows a list of moment pictures in a RecyclerView and can download those pictures in bulk. Each
 * row shows a cover image and an optional bottom bar that holds a generated QR code and a wx
 * image. Each bind registers a one-shot layout listener that records the row container under its
 * position in layoutsByPosition. downloadAll reads the keys of that map and starts one
 * FileDownloader task per key, counting them in pendingCount. The completed and error callbacks
 * count pendingCount down until the progress dialog is dismissed and a finish toast appears.
 */
package app.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpMomentPic;

import android.support.annotation.NonNull;

import app.common.FileOpener;
import app.state.AppConfig;
import app.util.DensityUtil;
import app.util.ImageScaleTarget;
import app.util.ImageUrls;
import app.util.QrCodeUtils;
import app.util.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class: AgentMomentAdapter
 */
public class AgentMomentAdapter extends RecyclerView.Adapter<AgentMomentAdapter.AgentMomentViewHolder> {

    // 上下文
    public Context context = null;

    // pics列表
    public List<CpMomentPic> pics = null;

    // 保存的layout Map
    public HashMap<Integer, LinearLayout> layoutsByPosition;

    /**
     * Created lazily by showProgress and set back to null by dismissProgress, so each download
     * round can build a fresh dialog.
     */
    public ProgressDialog progressDialog = null;

    /**
     * Counts downloads started by downloadAll that have not yet reported completed or error;
     * checkDownloadComplete treats zero as finished.
     */
    public int pendingCount;

    /**
     * AgentMomentAdapter 构建
     *
     * @param context
     * @param pics
     */
    public AgentMomentAdapter(Context context, List<CpMomentPic> pics) {
        this.context = context;
        // getItemCount and every bind read this list directly, so changes to it appear only after
        // the adapter is notified.
        this.pics = pics;
    }

    @Override
    public AgentMomentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent with false gives the row the parent's layout params without attaching it;
        // RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_agent_moment, parent, false);
        return new AgentMomentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final AgentMomentViewHolder holder, final int position) {
        // The cover loads as a bitmap, first as a half-size thumbnail, with the launcher icon as
        // placeholder, and is cached on disk in both original and transformed form.
        com.bumptech.glide.Glide.with(context).asBitmap().load(ImageUrls.plainUrl(pics.get(position).getUrl())).placeholder(R.drawable.ic_launcher).thumbnail(0.5f).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(new ImageScaleTarget(holder.coverView));

        //如果二维码和微信都没有，则隐藏底边栏
        if (pics.get(position).getQr_link().equals("") && pics.get(position).getWx_url().equals("")) {
            // The bar is hidden only when the QR link and the wx URL are both empty strings.
            holder.bottomLayout.setVisibility(View.GONE);
        } else {
            holder.bottomLayout.setVisibility(View.VISIBLE);

            //加入左下角二维码
            if (pics.get(position).getQr_link().equals("")) {
                holder.qrLayout.setVisibility(View.GONE);
            } else {
                holder.qrLayout.setVisibility(View.VISIBLE);
                // Both sides use the same 120 dp value converted to pixels, so the QR bitmap is
                // square.
                Bitmap bitmap = QrCodeUtils.createQrCode(pics.get(position).getQr_link(), DensityUtil.dip2px(context, 120.0f), DensityUtil.dip2px(context, 120.0f));
                holder.qrView.setImageBitmap(bitmap);
            }

            //加入侧边微信二维码
            if (pics.get(position).getWx_url().equals("")) {
                holder.wxLayout.setVisibility(View.GONE);
            } else {
                // Unlike the cover, the wx URL is passed to Glide as it is, without
                // ImageUrls.plainUrl.
                com.bumptech.glide.Glide.with(context).load(pics.get(position).getWx_url()).into(holder.wxView);
                holder.wxLayout.setVisibility(View.VISIBLE);
            }
        }

        ViewTreeObserver vto = holder.containerLayout.getViewTreeObserver();
        // The position travels in the tag rather than in the closure, so if the holder is rebound
        // before layout runs, the listener stores the newest position.
        holder.containerLayout.setTag(position);
        // The first global layout after each bind stores this container under its position, and
        // later binds overwrite the same key.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes it fire once per bind instead of on every
                // later layout pass.
                holder.containerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                storeLayout((int) holder.containerLayout.getTag(), holder.containerLayout);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Row count follows the pics list size.
        return pics.size();
    }

    /**
     * 存储pics对应的layout
     *
     * @param position
     * @param layout
     */
    private void storeLayout(int position, LinearLayout layout) {
        // The map stays null until some row has been laid out, and downloadAll treats null the
        // same as an empty map.
        if (layoutsByPosition == null) {
            layoutsByPosition = new HashMap<>();
        }
        // Keys are never removed here, so the map ends up with one entry for every position laid
        // out so far; a later layout of the same position replaces the stored container.
        layoutsByPosition.put(position, layout);
    }

    // 将视图绘制为位图
    private Bitmap captureView(View v) {
        // RGB_565 stores 2 bytes per pixel and has no alpha channel; for example, a 1080×1920 view
        // takes 1080×1920×2 = 4,147,200 bytes. A zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Bitmap screenshot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.RGB_565);
        Canvas c = new Canvas(screenshot);
        // Draws the view and its children onto the bitmap at their current size.
        v.draw(c);
        return screenshot;
    }

    public void downloadAll() {
        showProgress("开始下载");
        pendingCount = 0;
        // Only positions that have been laid out are downloaded, not the whole pics list, and
        // HashMap iteration order is unspecified.
        if (layoutsByPosition != null && layoutsByPosition.size() > 0) {
            for (Map.Entry<Integer, LinearLayout> entry : layoutsByPosition.entrySet()) {
                int position = entry.getKey();
                pendingCount++;
                // Only the key is used: the download takes the original picture URL for that
                // position, and the stored layout itself is not read.
                downloadImage(pics.get(position).getUrl());
                try {
                    // This pause blocks the calling thread for 50 ms per picture. It also keeps
                    // apart the millisecond timestamps that downloadImage uses as file names.
                    Thread.sleep(50L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // With nothing laid out, a toast is shown and the method returns before
            // checkDownloadComplete.
            ToastUtil.showToast(context, "暂时没有文案");
            return;
        }

        // Tasks normally finish asynchronously, so pendingCount is usually still above zero here
        // and the finish is reported from a task callback.
        checkDownloadComplete();
    }

    private void checkDownloadComplete() {
        // Zero means every started download has reported either completed or error.
        if (pendingCount == 0) {
            dismissProgress();
            ToastUtil.showToast(context, "下载完毕");
        }
    }

    /**
     * 显示进度框
     *
     * @param message
     */
    public void showProgress(String message) {
        // An empty or null message shows nothing.
        if (TextUtils.isEmpty(message)) return;
        // The message is set only when a new dialog is built; an existing dialog keeps its earlier
        // text.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context,
                    ProgressDialog.THEME_HOLO_LIGHT);
            progressDialog.setMessage(message);
        }
        try {
            // Exceptions from show, such as one thrown when the window can no longer show a
            // dialog, are swallowed.
            progressDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * 关闭进度框
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            } finally {
                // Clearing the reference even when dismiss throws lets the next showProgress build
                // a new dialog.
                progressDialog = null;
            }
        }
    }

    // 下载图片
    private void downloadImage(String url) {
        // The extension is the piece after the last dot. For example, "a/b.jpg" gives "jpg".
        String[] picUrlSplit = url.split("\\.");
        // A URL with no dot yields the whole URL as the extension; for example, "img" splits to
        // ["img"].
        String ext = picUrlSplit[picUrlSplit.length - 1];

        // The file name is the current millisecond count plus the extension, for example cachePath
        // + "/<millis>.jpg".
        final String path = AppConfig.cachePath + "/" + System.currentTimeMillis() + "." + ext;

        Log.e("doImageFromServer", "originUrl = " + ImageUrls.plainUrl(url));
        // One download task per URL writes to the path above; its callbacks below are the only
        // places that count pendingCount down.
        com.liulishuo.filedownloader.FileDownloader.getImpl()
                .create(ImageUrls.plainUrl(url))
                .setPath(path)
                .setListener(new com.liulishuo.filedownloader.FileDownloadListener() {
                    @Override
                    public void blockComplete(com.liulishuo.filedownloader.BaseDownloadTask task) {
                    }

                    @Override
                    public void paused(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    public void connected(com.liulishuo.filedownloader.BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    public void pending(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    public void retry(com.liulishuo.filedownloader.BaseDownloadTask task, Throwable e, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    public void completed(com.liulishuo.filedownloader.BaseDownloadTask task) {
                        // The saved file is handed to FileOpener before the count drops, so the
                        // last file is opened before the finish toast appears.
                        FileOpener.open(context, path);
                        pendingCount--;
                        checkDownloadComplete();
                    }

                    @Override
                    public void progress(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    public void warn(com.liulishuo.filedownloader.BaseDownloadTask task) {
                    }

                    @Override
                    public void error(com.liulishuo.filedownloader.BaseDownloadTask task, Throwable e) {
                        // A failed task counts toward the finish just as a completed one does, so
                        // one error does not leave the dialog waiting forever.
                        pendingCount--;
                        checkDownloadComplete();
                        ToastUtil.showToast(context, "下载失败~");
                    }

                }).start();
    }

    /**
     * Class: AgentMomentViewHolder
     */
    public class AgentMomentViewHolder extends RecyclerView.ViewHolder {
        // 文案封面
        public ImageView coverView;
        // 二维码view
        public ImageView qrView;
        // 容器布局
        public LinearLayout containerLayout;
        // 底部布局
        public LinearLayout bottomLayout;
        // 二维码布局
        public RelativeLayout qrLayout;
        // 微信布局
        public RelativeLayout wxLayout;
        // 微信二维码
        public ImageView wxView;


        /**
         * 构造方法
         *
         * @param view
         */
        public AgentMomentViewHolder(@NonNull View view) {
            super(view);
            // Each child view is looked up once per holder, so onBindViewHolder only sets content.
            coverView = view.findViewById(R.id.iv_cover);
            qrView = view.findViewById(R.id.iv_qr);
            containerLayout = view.findViewById(R.id.ll_container);
            wxLayout = view.findViewById(R.id.ll_wx);
            qrLayout = view.findViewById(R.id.ll_qr);
            wxView = view.findViewById(R.id.iv_wx);
            bottomLayout = view.findViewById(R.id.ll_bottom);
        }
    }

}
