/*
 * Backs a photo grid of path strings, where an empty string marks the "add photo" cell and any
 * other entry is a local file path or an image URL. Each cell chooses its image source by checking
 * whether the path exists as a file on disk. A tap on an image goes first to an ImageClickListener
 * if one is set, then to a full-screen preview in pick mode, and otherwise to the
 * PhotoActionListener for the add cell or to an option dialog. A tap on the delete badge always
 * reports to the PhotoActionListener. The setters only change flags that getView reads, so they
 * take effect on the next bind.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.common.PhotoShowActivity;

import app.common.AppSettings;
import app.state.AppState;
import app.ui.dialog.OptionDialog;
import app.util.CategoryData;
import app.util.DensityUtil;
import app.util.ImageFiles;
import app.util.ImageUrls;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

/**
 * 图册列表适配器类
 *
 */
public class PhotoGridAdapter extends BaseAdapter {

    public Context context;
    public List<String> paths;
    public PhotoActionListener actionListener;
    /**
     * At 4 the layout's own image height is kept; any other value makes getView compute the height
     * from the screen width.
     */
    public int columns = 4;
    public boolean showDelete = true;
    /**
     * When true and no ImageClickListener is set, tapping an image opens the full-screen preview
     * instead of the add action or the dialog.
     */
    public boolean pickMode = false;
    /**
     * When non-null, this takes priority over pickMode and actionListener for image taps.
     */
    public ImageClickListener listener;
    public LayoutInflater inflater;

    /**
     * The action listener must be non-null whenever the delete badge or the add cell can be
     * tapped, because their handlers call it without a check.
     */
    @SuppressLint("NewApi")
    public PhotoGridAdapter(Context context, List<String> paths, PhotoActionListener listener) {
        this.context = context;
        this.paths = paths;
        this.inflater = LayoutInflater.from(context);
        this.actionListener = listener;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the raw path; an empty string stands for the add cell.
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PhotoHolder holder = null;
        if(convertView==null) {
            holder = new PhotoHolder();
            convertView = inflater.inflate(R.layout.item_node_img, null);
            holder.imageView = (ImageView)convertView.findViewById(R.id.iv_image);
            holder.deleteView = (ImageView)convertView.findViewById(R.id.iv_delete);
            convertView.setTag(holder);
        } else {
            holder = (PhotoHolder)convertView.getTag();
        }
        if(columns!=4) {
            //调整高度
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
            // The height is (AppState.screenWidth - 10dp per column) / columns, using integer
            // division. For example, 1080 with 10dp = 30px and 3 columns gives (1080 - 90) / 3 =
            // 330.
            lp.height = (AppState.screenWidth - DensityUtil.dp2px(context, 10f) * columns) / columns;
            holder.imageView.setLayoutParams(lp);
        }
        // Entries must be non-null. An empty path is the add cell: it shows the add icon and never
        // a delete badge, whatever showDelete says.
        if(paths.get(position).equals("")) {
            Glide.with(context).load(R.drawable.icon_add_photo).into(holder.imageView);
            holder.deleteView.setVisibility(View.GONE);
        } else {
            // The badge is set in both directions because a recycled cell may carry the previous
            // item's state.
            if(showDelete) {
                holder.deleteView.setVisibility(View.VISIBLE);
            } else {
                holder.deleteView.setVisibility(View.GONE);
            }
            File file = new File(paths.get(position));
            // A path with no file on disk is treated as a URL and loaded as a small thumbnail. An
            // existing local file is loaded through ImageFiles.toUri.
            if(!file.exists()) {
                Glide.with(context).load(ImageUrls.smallThumbUrl(paths.get(position))).into(holder.imageView);
            } else {
                Glide.with(context).load(ImageFiles.toUri(context, paths.get(position))).into(holder.imageView);
            }
        }
        // The listeners are rebound on every bind so that a recycled cell reports its current
        // position, not the one it was created for.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onDeleteClick(position);
            }
        });
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Priority order is the explicit listener first, then the pick-mode preview, then
                // the add action or the option dialog.
                if(listener!=null) {
                    listener.onImageClick(position);
                } else if(pickMode) {
                    openPreview(position);
                } else {
                    if(paths.get(position).equals("")) {
                        // On the add cell, the owner is asked to add a photo.
                        actionListener.onAddClick();
                    } else {//本地路径或者图片网址都弹出此对话框
                        OptionDialog.showLocalOrUrlImageDialog(context, paths.get(position)).show();
                    }
                }
            }
        });
        return convertView;
    }

    public class PhotoHolder {
        public ImageView imageView;
        public ImageView deleteView;
    }

    public void setShowDelete(boolean isShow) {
        this.showDelete = isShow;
    }

    /**
     * getView reads columns on each bind, so set it before the grid is drawn or refresh
     * afterwards.
     */
    public void setColumns(int columns) {
        this.columns = columns;
    }

    public void enablePickMode() {
        this.pickMode = true;
    }

    public void setListener(ImageClickListener listener) {
        this.listener = listener;
    }

    public interface ImageClickListener {
        /**
         * 点击当前位置的图像
         * @param position
         */
        void onImageClick(int position);
    }

    /**
     * 图像操作事件监听器类
     *
     */
    public interface PhotoActionListener {
        /**
         * 当点击增加图像按钮时
         */
        void onAddClick();

        /**
         * 当点击图像删除按钮时
         * @param position
         */
        void onDeleteClick(int position);
    }

    /**
     * 直接打开浏览器大图
     * @param position
     */
    public void openPreview(int position) {
        // Passes every path to the viewer through AppSettings, including an empty add-cell entry
        // if there is one, with the position as the start index. init is called before
        // getInstance, and the list is stored before the activity starts.
        Intent intent = new Intent(context, PhotoShowActivity.class);
        intent.putExtra("position", position);
        //传递给大图浏览器
        AppSettings.init(context);
        AppSettings.getInstance().setNodeImages(CategoryData.listToNodeFiles(paths));
        context.startActivity(intent);
    }
}
