/*
 * Renders a detail page as a list of nodes, each drawn as plain text, bold text, an image or a
 * video cover according to its type code. Each getView first resets the video extras, then shows
 * only the views that match the node's type. Tapping a video cover opens a full-screen popup that
 * loads a player page in a WebView for the node's did and destroys that WebView when the popup
 * closes.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.target.Target;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.NodeDetail;

import app.state.AppState;
import app.util.ImageUrls;
import app.util.ToastUtil;

import java.util.List;

/**
 * Class: PetDetailAdapter 犬只详情
 */
public class PetDetailAdapter extends BaseAdapter {


    // 文本类型
    public static int TYPE_TEXT = 1;

    // 图片类型
    public static int TYPE_IMAGE = 2;

    // 视频类型
    public static int TYPE_VIDEO = 3;

    // 加粗字体
    public static int TYPE_BOLD = 4;

    // 上下文
    public Context context = null;
    /**
     * Needed for its window's decor view, which anchors the video popup.
     */
    public Activity activity = null;

    // 详情节点列表
    public List<NodeDetail> nodes = null;

    public boolean expanded = false;

    /**
     * PetDetailAdapter 构建
     *
     * @param context
     * @param nodes
     */
    public PetDetailAdapter(Context context, List<NodeDetail> nodes, Activity activity) {
        this.context = context;
        this.nodes = nodes;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Row count follows the nodes list size.
        return nodes.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns null and getItemId returns 0 for every row.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PetDetailViewHolder viewHolder;
        // 页面初始化
        if (convertView == null) {
            viewHolder = new PetDetailViewHolder();
            // Inflated with a null parent; the tag below keeps the holder for reuse.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pet_detail, null);
            viewHolder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.videoLengthView = (TextView) convertView.findViewById(R.id.tv_video_length);
            viewHolder.boldView = (TextView) convertView.findViewById(R.id.tv_bold);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv_img);
            viewHolder.playIconView = (ImageView) convertView.findViewById(R.id.iv_player);
            viewHolder.videoContainer = (RelativeLayout) convertView.findViewById(R.id.rl_video);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PetDetailViewHolder) convertView.getTag();
        }

        // Reset before branching so a row recycled from a video node does not keep the play icon
        // or the length label.
        viewHolder.playIconView.setVisibility(View.GONE);
        viewHolder.videoLengthView.setVisibility(View.GONE);
        // Types 1 and 4 are text nodes; the image and the video container are hidden for both.
        if (nodes.get(position).getType() == TYPE_TEXT || nodes.get(position).getType() == TYPE_BOLD) {
            viewHolder.imageView.setVisibility(View.GONE);
            viewHolder.videoContainer.setVisibility(View.GONE);
            // Bold and plain text use separate views, and only one of them is visible.
            if (nodes.get(position).getType() == TYPE_BOLD) {
                viewHolder.contentView.setVisibility(View.GONE);
                viewHolder.boldView.setVisibility(View.VISIBLE);
                viewHolder.boldView.setText(nodes.get(position).getContent());
            } else {
                viewHolder.boldView.setVisibility(View.GONE);
                viewHolder.contentView.setVisibility(View.VISIBLE);
                viewHolder.contentView.setText(nodes.get(position).getContent());
            }
        } else if (nodes.get(position).getType() == TYPE_IMAGE || nodes.get(position).getType() == TYPE_VIDEO) {
            // Image and video nodes share one image view inside the video container; both text
            // views are hidden.
            viewHolder.contentView.setVisibility(View.GONE);
            viewHolder.boldView.setVisibility(View.GONE);
            viewHolder.imageView.setVisibility(View.VISIBLE);
            // The container is shown for plain images too; only the play icon and length label set
            // a video apart.
            viewHolder.videoContainer.setVisibility(View.VISIBLE);

            // SIZE_ORIGINAL loads the image at full resolution, with a black placeholder, a black
            // error color and no fade-in.
            com.bumptech.glide.Glide.with(context).load(ImageUrls.plainUrl(nodes.get(position).getImg_url())).apply(new com.bumptech.glide.request.RequestOptions().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).placeholder(R.drawable.black_background).error(R.color.black).dontAnimate()).into(viewHolder.imageView);
            // Only type 3 gets the play icon, the length label and the click handler.
            if (nodes.get(position).getType() == TYPE_VIDEO) {
                viewHolder.playIconView.setVisibility(View.VISIBLE);
                viewHolder.videoLengthView.setVisibility(View.VISIBLE);

                viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A fresh popup and WebView are inflated on each tap.
                        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_video_player, null, false);
                        // The width comes from AppState.screenWidth and the height from
                        // AppState.screenHeight minus the status bar height. The final true makes
                        // the popup focusable.
                        PopupWindow popWindow = new PopupWindow(
                                contentView,
                                AppState.screenWidth,
                                AppState.screenHeight - ToastUtil.getStatusBarHeight(context),
                                true);

                        // The background is transparent, so only the player layout itself is
                        // visible.
                        popWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        // With a background drawable set, a touch outside the popup dismisses it.
                        popWindow.setOutsideTouchable(true);
                        popWindow.setTouchable(true);
                        // Centered over the activity's decor view, so the activity's window must
                        // be showing.
                        popWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);

                        // Captured as final so the dismiss listener can reach it.
                        final WebView webView = (WebView) contentView.findViewById(R.id.web_view);
                        // Stopping and destroying the WebView on dismiss releases the player each
                        // time the popup closes.
                        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                webView.stopLoading();
                                webView.destroy();
                            }
                        });
                        // The player page is chosen by the node's did passed as a query parameter.
                        webView.loadUrl("http://www.video-host.example/u.php/Index/mobile/videoPlayer?did=" + nodes.get(position).getDid());
                        // Links clicked inside the page are loaded in this same WebView instead of
                        // being handed to another app.
                        webView.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                view.loadUrl(url);
                                return true;
                            }
                        });
                    }
                });
            } else {
                // Clears the handler on plain images so a view recycled from a video row does not
                // open the player.
                viewHolder.imageView.setOnClickListener(null);
            }
        }

        return convertView;
    }

    public void setExpanded(boolean expand) {
        this.expanded = expand;
    }
    /**
     * Class: PetDetailViewHolder 犬只详情视图列表
     */
    public class PetDetailViewHolder {

        // 图文内容
        public TextView contentView;
        /**
         * Shown in place of contentView for bold nodes.
         */
        public TextView boldView;
        public ImageView imageView;
        public TextView videoLengthView;
        public ImageView playIconView;
        /**
         * Holds the image and the video extras; shown for image and video nodes and hidden for
         * text nodes.
         */
        public RelativeLayout videoContainer;
    }
}
