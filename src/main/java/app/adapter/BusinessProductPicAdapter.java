/*
 * Shows a list of product pictures, each row a full-size image with a download button. getView
 * loads each picture through Glide from ImageUrls.plainUrl, and the button's click passes the same
 * stored url to download, which fetches ImageUrls.originUrl of it with FileDownloader into the
 * cache directory. When the download completes, the file is opened with FileOpener and a toast is
 * shown; a failure shows only a toast. The progress methods share one ProgressDialog field, which
 * dismissProgress clears.
 */
package app.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.FileOpener;
import app.state.AppConfig;
import app.util.ImageUrls;
import app.util.ToastUtil;

import com.bumptech.glide.request.target.Target;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.BusinessProductPic;

import java.util.List;

public class BusinessProductPicAdapter extends BaseAdapter {

    public Context context;
    public List<BusinessProductPic> pictures = null;
    /**
     * Holds the single dialog that showProgress created; null means none is held, and
     * dismissProgress sets it back to null.
     */
    public ProgressDialog progressDialog = null;

    public BusinessProductPicAdapter(Context context, List<BusinessProductPic> pictures) {
        this.context = context;
        this.pictures = pictures;
    }

    @Override
    public int getCount() {
        return pictures.size();
    }

    @Override
    public Object getItem(int i) {
        // Rows read pictures by position directly, so no item object is exposed here.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        PicViewHolder holder;
        View view;
        // A fresh row is inflated and its views cached in the tag only when no recycled row is
        // offered; otherwise the holder stored in the recycled view's tag is reused.
        if (convertView == null) {
            holder = new PicViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_business_product_pic, null);
            holder.cover = (ImageView)view.findViewById(R.id.iv_cover);
            holder.downloadButton = (TextView)view.findViewById(R.id.btn_download);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (PicViewHolder)view.getTag();
        }
        // SIZE_ORIGINAL on both sides makes Glide decode the picture at its own pixel size instead
        // of the ImageView's size; white shows while loading and on failure, and dontAnimate skips
        // the fade so recycled rows swap images at once.
        com.bumptech.glide.Glide.with(context).load(ImageUrls.plainUrl(pictures.get(position).getImg_url())).apply(
                new com.bumptech.glide.request.RequestOptions().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).placeholder(R.color.white).error(R.color.white).dontAnimate()
        ).into(holder.cover);

        // The listener is replaced on every bind, so a recycled row downloads the picture of the
        // position it now shows, not the one it was first built for.
        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                download(pictures.get(position).getImg_url());
            }
        });

        return view;
    }

    public class PicViewHolder {
        public ImageView cover;
        public TextView downloadButton;
    }


    /**
     * Called only from the completion callback; it clears any held dialog before the toast.
     */
    private void showDownloadComplete(){
        dismissProgress();
        ToastUtil.show(context, "下载完毕");
    }

    /**
     * An empty or null message shows nothing. The message is set only when the dialog is first
     * made, so while a dialog is held, a later call with another message shows the old text; an
     * exception from show is swallowed.
     */
    public void showProgress(String progressMessage) {
        if (!TextUtils.isEmpty(progressMessage)) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
                progressDialog.setMessage(progressMessage);
            }

            try {
                progressDialog.show();
            } catch (Exception e) {
                return;
            }
        }
    }

    // Saves the picture in the cache directory under a time-based name, keeping its extension
    private void download(String url){
        // The last element of parts is the text after the last dot: "p/abc.jpg" gives "jpg" and the
        // file "<cachePath>/<millis>.jpg". A url with no dot yields the whole url as the
        // extension.
        final String[] parts = url.split("\\.");
        final String filename = AppConfig.cachePath + "/" + System.currentTimeMillis() + "." + parts[parts.length - 1];
        // Any dialog still held is dismissed before the new task starts.
        dismissProgress();
        // The file is fetched from ImageUrls.originUrl of the url, while the extension in filename
        // comes from the url as stored.
        com.liulishuo.filedownloader.FileDownloader.getImpl().create(ImageUrls.originUrl(url)).setPath(filename).setListener(new
                                                                                                        com.liulishuo.filedownloader.FileDownloadListener() {
             @Override
             public void completed(com.liulishuo.filedownloader.BaseDownloadTask task) {
                 // filename is final so this callback opens the exact path the task wrote to.
                 FileOpener.open(context, filename);
                 showDownloadComplete();
             }

             @Override
             public void error(com.liulishuo.filedownloader.BaseDownloadTask task, Throwable e) {
                 ToastUtil.show(context, "下载失败~");
             }

             @Override
             public void blockComplete(com.liulishuo.filedownloader.BaseDownloadTask task) {}

             @Override
             public void paused(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {}

             @Override
             public void pending(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {}

             @Override
             public void connected(com.liulishuo.filedownloader.BaseDownloadTask task, String filename, boolean isContinue, int soFarBytes, int
                     totalBytes) {}

             @Override
             public void retry(com.liulishuo.filedownloader.BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {

             }

             @Override
             public void progress(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {

             }

             @Override
             public void warn(com.liulishuo.filedownloader.BaseDownloadTask task) {}
         }
        ).start();
    }

    /**
     * Dismiss errors are ignored, and the finally block still drops the reference so the next
     * showProgress builds a new dialog.
     */
    public void dismissProgress() {
        if(progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            } finally {
                progressDialog = null;
            }
        }
    }
}
