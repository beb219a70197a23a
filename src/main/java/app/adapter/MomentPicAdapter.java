/*
 * Feeds a list of CpMomentPic items into rows that show a Glide-loaded cover image, an optional
 * generated QR code and an optional wx image. Each time a row's container is laid out, it is
 * recorded in layoutCache under the position it currently shows. saveAllQr later walks those
 * recorded containers: items with a QR link are drawn to a bitmap, saved and opened, and the
 * others have their source image downloaded. pendingDownloads counts the downloads still running,
 * and checkDownloadsDone dismisses the progress dialog once that count reaches zero.
 */
package app.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.common.FileOpener;
import app.state.AppConfig;
import app.util.DensityUtil;
import app.util.FileUtils;
import app.util.ImageScaleTarget;
import app.util.ImageUrls;
import app.util.QrCodeUtils;
import app.util.ToastUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpMomentPic;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 招商文案数据展示adapter
 */

public class MomentPicAdapter extends BaseAdapter {
    public Context context;
    public List<CpMomentPic> pics = null;
    /**
     * Maps an adapter position to the container of the row last laid out for it; it stays null
     * until cacheLayout runs for the first time, so saveAllQr must handle the null case.
     */
    public HashMap<Integer,LinearLayout> layoutCache;
    public ProgressDialog progressDialog = null;
    /**
     * Number of downloads started by saveAllQr whose completed callback has not yet run; each
     * saveAllQr call resets it to zero.
     */
    public int pendingDownloads;

    /**
     * A null or empty message returns early; once built, the dialog keeps its first message until
     * dismissProgress clears the field, because later calls only re-show it.
     */
    public void showProgress(String progress) {
        if (TextUtils.isEmpty(progress)) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
            progressDialog.setMessage(progress);
        }
        // Any exception from show is swallowed, so a dialog that cannot be displayed never reaches
        // the caller.
        try {
            progressDialog.show();
        } catch (Exception e) {
        }
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {

            } finally {
                // Clearing the field in finally means the next showProgress builds a fresh dialog,
                // even if dismiss threw.
                progressDialog = null;
            }
        }
    }

    public MomentPicAdapter(Context context, List<CpMomentPic> pics) {
        this.context = context;
        this.pics = pics;
    }

    @Override
    public int getCount() {
        // The row count comes straight from pics, while getItem and getItemId return fixed values,
        // so the item for a position must be read from pics directly.
        return pics.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means a new row: its views are looked up once and kept in a
        // ViewHolder stored as the tag; a recycled row reuses that holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_agent_moment, null);
            holder.coverImage = (ImageView) convertView.findViewById(R.id.iv_cover);
            holder.qrImage = (ImageView) convertView.findViewById(R.id.iv_qr);
            holder.container = (LinearLayout) convertView.findViewById(R.id.ll_container);
            holder.qrLayout = (RelativeLayout) convertView.findViewById(R.id.ll_qr);
            holder.wxLayout = (RelativeLayout) convertView.findViewById(R.id.ll_wx);
            holder.wxImage = (ImageView) convertView.findViewById(R.id.iv_wx);
            holder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.ll_bottom);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The cover loads as a bitmap into ImageScaleTarget, with a half-size thumbnail first and
        // the launcher icon as placeholder.
        Glide.with(context)
                .asBitmap().load(ImageUrls.plainUrl(pics.get(position).getUrl()))
                .placeholder(R.drawable.ic_launcher)
                .thumbnail(0.5f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new ImageScaleTarget(holder.coverImage));

        // When both links are empty the whole bottom bar is hidden; otherwise the QR part and the
        // wx part are each shown or hidden on their own.
        if (pics.get(position).getQr_link().equals("") && pics.get(position).getWx_url().equals("")) {
            holder.bottomLayout.setVisibility(View.GONE);
        } else {
            if (pics.get(position).getQr_link().equals("")) {
                holder.qrLayout.setVisibility(View.GONE);
            } else {
                holder.qrLayout.setVisibility(View.VISIBLE);
                // A new QR bitmap is generated from the link on every getView call, 120 dp on each
                // side, converted to pixels by DensityUtil.
                Bitmap qrImg = QrCodeUtils.createQrCode(pics.get(position).getQr_link(),
                        DensityUtil.dp2px(context, 120),
                        DensityUtil.dp2px(context, 120)); // 生成二维码图片
                holder.qrImage.setImageBitmap(qrImg);
            }
            if (pics.get(position).getWx_url().equals("")) {
                holder.wxLayout.setVisibility(View.GONE);
            } else {
                Glide.with(context)
                        .load(pics.get(position).getWx_url())
                        .into(holder.wxImage);
                holder.wxLayout.setVisibility(View.VISIBLE);
            }

        }

        // A recycled row drops the listener of the position it showed before.
        holder.container.getViewTreeObserver().removeOnGlobalLayoutListener(holder.layoutListener);
        // The listener captures this call's position, so the container is cached under the
        // position the row shows now, not one from an earlier binding.
        holder.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                cacheLayout(position, holder.container);
            }
        };
        // A global layout listener fires on every layout pass, not once, so cacheLayout runs
        // repeatedly for the same row and has to tolerate repeats.
        holder.container.getViewTreeObserver().addOnGlobalLayoutListener(holder.layoutListener);

        return convertView;
    }

    /**
     * Removing the layout from the values first keeps each container under at most one key; for
     * example, a recycled row that showed position 2 and now shows 9 is dropped from key 2 before
     * being stored under 9.
     */
    private void cacheLayout(int position, LinearLayout layout) {
        if (layoutCache == null) {
            layoutCache = new HashMap<>();
        }
        layoutCache.values().remove(layout);
        layoutCache.put(position, layout);
    }

    public void saveAllQr() {
        showProgress("");
        pendingDownloads = 0;
        if (layoutCache != null && layoutCache.size() > 0) {
            for (Map.Entry<Integer, LinearLayout> item : layoutCache.entrySet()) {
                int key = item.getKey();
                // Rows with a QR link are captured as they appear on screen, which includes the
                // cover and the QR; other rows fetch their item's url through downloadImage.
                if (!pics.get(key).getQr_link().equals("")) {
                    Bitmap bitmap = viewToBitmap(item.getValue());
                    String filePath = FileUtils.saveBitmap(bitmap);
                    FileOpener.open(context, filePath);
                } else {
                    // The counter is raised before the download starts, so the count already
                    // includes it when its completed callback decrements.
                    pendingDownloads++;
                    downloadImage(pics.get(key).getUrl());
                }
            }
            // Called once after the loop: if every entry was a screen capture, the count is still
            // zero and the dialog closes at once; otherwise the last completed download closes it.
            checkDownloadsDone();

        } else {
            ToastUtil.show(context, "暂时没有文案");
        }
    }
    private void checkDownloadsDone() {
        if (pendingDownloads == 0) {
            dismissProgress();
            ToastUtil.show(context, "");
        }
    }

    private void downloadImage(String url) {
        // The suffix is the text after the last dot, and the file is named with the current
        // millisecond under AppConfig.cachePath; for example, a url ending in pic.jpg fetched at
        // millisecond t becomes cachePath/t.jpg.
        String[] fnameParts = url.split("\\.");
        final String path = AppConfig.cachePath + "/" + System.currentTimeMillis() + "." + fnameParts[fnameParts.length - 1];
        FileDownloader.getImpl().create(ImageUrls.originUrl(url)).setPath(path)
                .setListener(new FileDownloadListener() {
                    @Override
                    public void blockComplete(BaseDownloadTask task) {

                    }

                    @Override
                    public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    public void connected(BaseDownloadTask task, String savePath, boolean isFirst,
                                  int soFarBytes, int totalBytes) {

                    }

                    @Override
                    public void error(BaseDownloadTask task, Throwable e) {
                        ToastUtil.show(context, "");
                    }

                    @Override
                    public void retry(BaseDownloadTask task, Throwable ex, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    public void completed(BaseDownloadTask task) {
                        // Opens the file first, then lowers the count, so the final completion
                        // both opens its image and dismisses the dialog.
                        FileOpener.open(context, path);
                        pendingDownloads--;
                        checkDownloadsDone();
                    }

                    @Override
                    public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    public void warn(BaseDownloadTask task) {

                    }
                })
                .start();
    }

    /**
     * View转换为bitmap
     */
    private Bitmap viewToBitmap(View view) {
        // Uses the view's current size, and Bitmap.createBitmap throws if the width or height is
        // zero. RGB_565 has no alpha channel, so transparency in the view is not kept.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * layoutListener is kept on the holder so the next getView for a recycled row can remove the
     * old listener before adding its own.
     */
    public class ViewHolder {
        public LinearLayout container;
        public LinearLayout bottomLayout;
        public ImageView coverImage;
        public ImageView qrImage;
        public ImageView wxImage;
        public RelativeLayout qrLayout;
        public RelativeLayout wxLayout;
        public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    }
}
