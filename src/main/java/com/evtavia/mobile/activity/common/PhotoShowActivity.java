/*
 * Shows a swipeable full-screen gallery of node images and can download the photo on screen.
 * onCreate runs initData, which reads the start index and the download flag from the intent and
 * takes the image list from AppSettings. It then runs initViews, which needs those values to build
 * the pager and the title. PhotoPagerAdapter loads each page's image with Glide from the shared
 * photoFiles list. PageChangeListener writes the selected index back into position, which both the
 * n/total title and downloadCurrent read.
 */
package com.evtavia.mobile.activity.common;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.common.AppSettings;
import app.common.FileOpener;
import app.state.AppConfig;
import app.util.ImageUrls;
import app.util.ToastUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.NodeFile;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.ArrayList;
import java.util.List;

public class PhotoShowActivity extends MainActivity2 {
    public ViewPager viewPager;
    public PhotoPagerAdapter pagerAdapter;
    public List<NodeFile> photoFiles = new ArrayList();
    public List<View> pageViews = new ArrayList();
    public TextView titleView;
    /**
     * Index of the photo on screen. It is set from the intent, updated on each page change, and
     * read by the title and the download.
     */
    public int position;
    public Context context;
    public ImageView downloadButton;
    /**
     * Taken from the is_download extra, which defaults to false; the download button is shown and
     * wired only when this is true.
     */
    public boolean isDownload;

    /**
     * Downloads the photo at position into the cache directory under a time-based name that keeps
     * the original extension, then opens it. Example: a URL ending in /img/a.b.png gives the name
     * a.b.png, the last dot gives the extension .png, and the file is saved as
     * cachePath/<millis>.png. A name with no dot gets no extension. The progress shown here is
     * dismissed only in error or completed, and the other callbacks do nothing.
     */
    private void downloadCurrent() {
        showProgress("下载中......");
        String uri = photoFiles.get(position).getFile_url();
        // If the URL has no slash, lastIndexOf returns -1, the start index becomes 0, and the
        // whole URL is used as the name.
        String name = uri.substring(uri.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        String ext = dot >= 0 ? "." + name.substring(dot + 1) : "";
        long timeMillis = System.currentTimeMillis();
        final String savePath = AppConfig.cachePath + "/" + timeMillis + ext;
        FileDownloader.getImpl().create(ImageUrls.plainUrl(uri)).setPath(savePath).setListener(new FileDownloadListener() {
            @Override
            public void blockComplete(BaseDownloadTask task) {
            }

            @Override
            public void paused(BaseDownloadTask task, int sofar, int total) {
            }

            @Override
            public void connected(BaseDownloadTask task, String etag, boolean isContinue, int sofar, int total) {
            }

            @Override
            public void error(BaseDownloadTask task, Throwable e) {
                ToastUtil.showToast(context, "下载失败~");
                dismissProgress();
            }

            @Override
            public void retry(BaseDownloadTask task, Throwable e, int retryingTimes, int sofar) {
            }

            @Override
            public void pending(BaseDownloadTask task, int sofar, int total) {
            }

            @Override
            public void completed(BaseDownloadTask task) {
                ToastUtil.showToast(context, "下载成功");
                FileOpener.open(context, savePath);
                dismissProgress();
            }

            @Override
            public void progress(BaseDownloadTask task, int sofar, int total) {
            }

            @Override
            public void warn(BaseDownloadTask task) {
            }
        }).start();
    }

    /**
     * Must run before initViews. AppSettings.init comes first so that getInstance has settings to
     * read. The extras default to no download button and the first photo.
     */
    private void initData() {
        AppSettings.init(this);
        isDownload = getIntent().getBooleanExtra("is_download",false);
        position = getIntent().getIntExtra("position", 0);
        photoFiles = AppSettings.getInstance().getNodeImages();
    }

    private void initViews() {
        context = this;
        viewPager = findViewById(R.id.photo_pages);
        titleView = findViewById(R.id.page_title);
        downloadButton = findViewById(R.id.iv_download);
        if (isDownload) {
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadCurrent();
                }
            });
        }
        updatePageTitle();
        // Each LinearLayout holds an ImageView, but the adapter uses this list only for its page
        // count; instantiateItem builds and loads its own ImageView for every page.
        for (int i = 0; i < photoFiles.size(); i++) {
            LinearLayout pageLayout = new LinearLayout(this);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            pageLayout.addView(imageView, lp);
            pageViews.add(pageLayout);
        }
        pagerAdapter = new PhotoPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        // The title already reflects position, so jumping to it before the listener is attached
        // needs no callback.
        viewPager.setCurrentItem(position);
        viewPager.setOnPageChangeListener(new PageChangeListener());
    }

    private void updatePageTitle() {
        // position is zero-based, so the first of 5 photos reads 1/5.
        titleView.setText((position + 1) + "/" + photoFiles.size());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_show);
        initData();
        initViews();
        ToastUtil.setStatusBarColor(this, "#192633", false);
    }

    /**
     * Creates page views on demand from photoFiles, while pages sets getCount. The two lists must
     * therefore stay the same size, or instantiateItem would index photoFiles past its end.
     */
    public class PhotoPagerAdapter extends PagerAdapter {
        public List<View> pages;
        /**
         * How many upcoming getItemPosition calls should still report POSITION_NONE.
         */
        public int pendingRefreshes = 0;

        public PhotoPagerAdapter(List<View> list) {
            this.pages = list;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // After notifyDataSetChanged with 3 pages, the next 3 calls return POSITION_NONE, so
            // ViewPager drops and rebuilds each live page instead of keeping it; later calls fall
            // back to the default answer.
            if (pendingRefreshes > 0) {
                pendingRefreshes--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        @Override
        public void notifyDataSetChanged() {
            pendingRefreshes = getCount();
            super.notifyDataSetChanged();
        }

        /**
         * Adds a fresh FIT_CENTER ImageView. Glide shows the placeholder, then a thumbnail at 10%
         * size, then the full image. The returned view is the page key, which isViewFromObject
         * matches by identity and destroyItem removes.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            RequestOptions options = new RequestOptions()
                    .fitCenter()
                    .placeholder(R.drawable.icon_image_placeholder);
            Glide.with(context)
                    .load(ImageUrls.plainUrl(photoFiles.get(position).getFile_url()))
                    .apply(options)
                    .thumbnail(0.1f)
                    .into(imageView);
            ViewPager viewPager = (ViewPager) container;
            viewPager.addView(imageView, 0);
            return imageView;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float pageOffset,
                                   int pageOffsetPixels) {
        }

        /**
         * Keeps the activity's position in step so the title and downloadCurrent both refer to the
         * visible photo.
         */
        @Override
        public void onPageSelected(int position) {
            PhotoShowActivity.this.position = position;
            updatePageTitle();
        }
    }
}
