/*
 * Builds list rows for agent banners. Each row shows a cover image sized from the screen width, an
 * optional image loaded from wx_url, and a QR code generated from app_url. Each row also has a
 * download button that draws the row's container into a bitmap, saves it to a file and opens that
 * file. getView reuses inflated rows through a holder kept in the view's tag. The progress helpers
 * share one dialog field: showProgress creates the dialog when the field is null, and hideProgress
 * dismisses it and clears the field, so the next show builds a new dialog.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.FileOpener;
import app.state.AppState;
import app.util.DensityUtil;
import app.util.FileUtils;
import app.util.ImageUrls;
import app.util.QrCodeUtils;
import app.util.ToastUtil;
import com.bumptech.glide.Glide;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpAgentBanner;

import java.util.List;

public class AgentBannerAdapter extends BaseAdapter {
    public Context context;
    /**
     * Must be non-null, because getCount calls size() on it directly, and getView reads each row's
     * data by position.
     */
    public List<CpAgentBanner> banners = null;
    /**
     * Stays null until showProgress creates a dialog, and hideProgress sets it back to null.
     */
    public ProgressDialog progressDialog = null;

    public AgentBannerAdapter(Context context, List<CpAgentBanner> banners) {
        this.context = context;
        this.banners = banners;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null. getView reads the row data straight from banners by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AgentBannerHolder holderView = null;
        // A new row inflates item_agent_banner and keeps its seven views in a holder set as the
        // tag, so a recycled row skips the findViewById lookups.
        if (convertView == null) {

            holderView = new AgentBannerHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_agent_banner, null);
            holderView.coverImage = (ImageView) convertView.findViewById(R.id.iv_cover);
            holderView.qrImage = (ImageView) convertView.findViewById(R.id.iv_qr);
            holderView.containerLayout = (RelativeLayout) convertView.findViewById(R.id.ll_container);
            holderView.qrLayout = (RelativeLayout) convertView.findViewById(R.id.ll_qr);
            holderView.wxLayout = (RelativeLayout) convertView.findViewById(R.id.ll_wx);
            holderView.wxImage = (ImageView) convertView.findViewById(R.id.iv_wx);
            holderView.downloadButton = (TextView) convertView.findViewById(R.id.btn_download);
            convertView.setTag(holderView);
        } else {
            holderView = (AgentBannerHolder) convertView.getTag();
        }

        //设置高度
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holderView.coverImage.getLayoutParams();
        // The height is AppState.screenWidth * 1.42, truncated (500 gives 710). The cover and the
        // container get the same height, so the saved capture matches the cover.
        params.height = (int)(AppState.screenWidth * 1.42);
        holderView.coverImage.setLayoutParams(params);

        RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) holderView.containerLayout.getLayoutParams();
        containerParams.height = (int)(AppState.screenWidth * 1.42);
        holderView.containerLayout.setLayoutParams(containerParams);

        // The cover address goes through ImageUrls.plainUrl before Glide loads it into the cover.
        Glide.with(context).load(ImageUrls.plainUrl(banners.get(position).getImg_url())).into(holderView.coverImage);

        // wx_url must be non-null for equals to run, and an empty string hides the block. Both
        // branches set the visibility, so a recycled row never keeps the previous banner's state.
        if (!banners.get(position).getWx_url().equals("")) {
            holderView.wxLayout.setVisibility(View.VISIBLE);
            Glide.with(context).load(banners.get(position).getWx_url()).into(holderView.wxImage);
        } else {
            holderView.wxLayout.setVisibility(View.GONE);
        }

        //生成二维码
        if (!banners.get(position).getApp_url().equals("")) {
            holderView.qrLayout.setVisibility(View.VISIBLE);
            Bitmap qrbBitmap = QrCodeUtils.createQrCode(banners.get(position).getApp_url(), DensityUtil.dp2px(context, 200), DensityUtil.dp2px(context, 200));
            holderView.qrImage.setImageBitmap(qrbBitmap);
        } else {
            holderView.qrLayout.setVisibility(View.GONE);
        }

        // The listener is replaced on every bind, and this final copy makes it capture the holder
        // of the row being bound.
        final AgentBannerHolder finalHolderView = holderView;
        holderView.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captures the container at its current laid-out size, writes it through
                // FileUtils.saveBitmap, opens the returned path, and then shows the toast.
                Bitmap bitmap = captureView(finalHolderView.containerLayout);
                String path = FileUtils.saveBitmap(bitmap);
                FileOpener.open(context, path);
                ToastUtil.show(context, "下载成功~");
            }
        });


        return convertView;
    }

    private Bitmap captureView(View view) {
        // RGB_565 keeps no alpha and uses 2 bytes per pixel. A 1080-wide screen gives a container
        // height of (int)(1080 * 1.42) = 1533, so the bitmap takes 1080 * 1533 * 2 = 3,311,280
        // bytes.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    public void showProgress(String tip) {
        // A null or empty tip returns without creating or showing anything.
        if (TextUtils.isEmpty(tip)) {
            return;
        }
        // The message is set only when the dialog is created. If a dialog already exists, it keeps
        // its first tip.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
            progressDialog.setMessage(tip);
        }


        // Any exception thrown by show() is caught and ignored.
        try {
            progressDialog.show();
        } catch (Exception e) {

        }

    }

    public void hideProgress() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {

            } finally {
                // Runs even when dismiss throws, so the next showProgress always creates a new
                // dialog with its own tip.
                progressDialog = null;
            }

        }
    }


    public class AgentBannerHolder {
        public ImageView coverImage;
        public ImageView wxImage;
        public ImageView qrImage;
        public RelativeLayout containerLayout;
        public RelativeLayout qrLayout;
        public RelativeLayout wxLayout;

        public TextView downloadButton;
    }


}
