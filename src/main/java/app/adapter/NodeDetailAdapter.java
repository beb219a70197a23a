/*
 * Lays out NodeDetail content as a vertical run of blocks, where each row is plain text, bold
 * text, an image or a video. Every row inflates the same item_product_detail layout, which holds
 * all the widgets, and getView shows the ones the row's type needs and hides the rest. A video row
 * shows its cover with a play icon and length label, and tapping it opens Navigator's video
 * player. An image row loads at original size with a white placeholder. On first inflation the
 * holder records the layout's image height, so an image row can restore the height a video row set
 * on the same recycled view.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.target.Target;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.NodeDetail;

import java.util.List;

import app.state.AppState;
import app.util.DensityUtil;
import app.util.ImageUrls;
import app.util.Navigator;

public class NodeDetailAdapter extends BaseAdapter {

    /**
     * Type codes compared against NodeDetail.getType(). A type that matches none of the four
     * changes only the play icon and the length label, and every other view keeps the visibility
     * it had before.
     */
    public static int TYPE_TEXT = 1;
    public static int TYPE_IMAGE = 2;

    public static int TYPE_VIDEO = 3;

    public static int TYPE_BOLD_TEXT = 4;

    public Context context;

    public Activity activity;

    public boolean expanded = false;

    public List<NodeDetail> items = null;

    public NodeDetailAdapter(Context context, List<NodeDetail> items, Activity activity) {
        this.context = context;
        this.items = items;
        this.activity = activity;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final DetailHolder holder;

        if (convertView == null) {
            holder = new DetailHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_product_detail, null);

            holder.text = (TextView) convertView.findViewById(R.id.tv_content);
            holder.videoLength = (TextView) convertView.findViewById(R.id.tv_video_length);
            holder.bold = (TextView) convertView.findViewById(R.id.tv_bold);
            holder.image = (ImageView) convertView.findViewById(R.id.iv_img);
            holder.playIcon = (ImageView) convertView.findViewById(R.id.iv_player);
            holder.videoLayout = (RelativeLayout) convertView.findViewById(R.id.rl_video);
            // Read before any bind changes it, so it records the height from the layout; video
            // rows overwrite params.height later and image rows put this value back.
            holder.imageHeight = holder.image.getLayoutParams().height;

            convertView.setTag(holder);
        } else {
            holder = (DetailHolder) convertView.getTag();
        }

        // Reset on every bind; only the video branch turns them back on.
        holder.playIcon.setVisibility(View.GONE);
        holder.videoLength.setVisibility(View.GONE);

        // Text and bold rows hide both media views and show exactly one of the two TextViews.
        if (items.get(position).getType() == TYPE_TEXT || items.get(position).getType() == TYPE_BOLD_TEXT) {
            holder.image.setVisibility(View.GONE);
            holder.videoLayout.setVisibility(View.GONE);
            if (items.get(position).getType() == TYPE_BOLD_TEXT) {
                holder.text.setVisibility(View.GONE);
                holder.bold.setVisibility(View.VISIBLE);
                holder.bold.setText(items.get(position).getContent());
            } else {
                holder.bold.setVisibility(View.GONE);
                holder.text.setVisibility(View.VISIBLE);
                holder.text.setText(items.get(position).getContent());
            }
        } else if (items.get(position).getType() == TYPE_IMAGE || items.get(position).getType() == TYPE_VIDEO) {
            // Image and video rows both show the image inside videoLayout; only videos add the
            // play icon and the length label.
            holder.text.setVisibility(View.GONE);
            holder.bold.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);
            holder.videoLayout.setVisibility(View.VISIBLE);

            if (items.get(position).getType() == TYPE_VIDEO) {
                holder.playIcon.setVisibility(View.VISIBLE);
                holder.videoLength.setVisibility(View.VISIBLE);
                // The image height is AppState.screenWidth minus 20dp converted to pixels. Image
                // rows restore the inflated height.
                int width = AppState.screenWidth - DensityUtil.dp2px(context, 20.0f);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
                // With a 1080 px screen width and 20dp mapping to 60 px, the height becomes 1020
                // px; only the height is changed and the width stays as the layout sets it.
                params.height = width;
                holder.image.setLayoutParams(params);
                // The cover URL passes through ImageUrls.normalUrl, while a tap passes the video
                // URL through ImageUrls.staticUrl.
                com.bumptech.glide.Glide.with(context).load(ImageUrls.normalUrl(items.get(position).getImg_url())).into(holder.image);
                holder.videoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads items at click time using the captured row position.
                        Navigator.openVideoPlayer(context, ImageUrls.staticUrl(items.get(position).getVideo_url()));
                    }
                });
            } else {
                ViewGroup.LayoutParams imageParams = holder.image.getLayoutParams();
                imageParams.height = holder.imageHeight;
                holder.image.setLayoutParams(imageParams);
                // Clearing the listener stops a recycled former video row from opening a player
                // now that it shows an image.
                holder.videoLayout.setOnClickListener(null);
                // Loads at original size instead of the view's bounds, caches on disk with
                // DiskCacheStrategy.ALL, shows white while loading and on error, and skips the
                // cross-fade.
                com.bumptech.glide.Glide.with(context).load(ImageUrls.normalUrl(items.get(position).getImg_url())).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).apply(new com.bumptech.glide.request.RequestOptions().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).placeholder(R.color.white).error(R.color.white).dontAnimate()).into(holder.image);
            }

        }

        return convertView;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * imageHeight belongs to the inflated view, not to any item, since it comes from the layout.
     */
    public class DetailHolder {
        public TextView text;
        public TextView bold;
        public TextView videoLength;
        public ImageView image;
        public ImageView playIcon;
        public RelativeLayout videoLayout;
        public int imageHeight;
    }

}
