/*
 * RecyclerView adapter for a grid of local videos. Each cell loads a thumbnail from the video's
 * path through Glide, shows a formatted duration, and sends clicks to an optional
 * OnItemClickListener with the position and the model. setVideos swaps in a new list and refreshes
 * every cell.
 */
package app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.state.AppState;
import app.util.VideoUtils;
import com.bumptech.glide.Glide;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.LocalVideoModel;

import java.util.List;

public class LocalVideoAdapter extends RecyclerView.Adapter<LocalVideoAdapter.VideoHolder> {
    public Context context;
    public List<LocalVideoModel> videos;
    /**
     * May be null, and clicks are then ignored. It is read at click time, so a listener set after
     * binding still receives clicks.
     */
    public OnItemClickListener listener;

    public LocalVideoAdapter(Context context, List<LocalVideoModel> videos) {
        this.context = context;
        this.videos = videos;
    }

    @Override
    public LocalVideoAdapter.VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoHolder(LayoutInflater.from(context).inflate(R.layout.item_grid_video, null, false));
    }

    @Override
    public void onBindViewHolder(LocalVideoAdapter.VideoHolder holder, final int position) {
        LocalVideoModel model = videos.get(position);
        // The stored path goes through VideoUtils.toPlayableUrl before Glide loads the thumbnail
        // from it.
        Glide.with(context).load(VideoUtils.toPlayableUrl(model.getVideoPath())).into(holder.thumbnail);
        // Integer division truncates the value before formatting, so getDuration() of 65900
        // becomes 65.
        holder.durationText.setText(VideoUtils.formatDuration(model.getDuration() / 1000L));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position was fixed when the cell was bound, and videos is read only when the
                // click happens.
                if (null != listener) {
                    listener.onItemClick(position, videos.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items, so setVideos(null) empties the grid without any
        // binding.
        return null == videos ? 0 : videos.size();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the list reference and rebinds every cell, with no per-item change notices.
     */
    public void setVideos(List<LocalVideoModel> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    public class VideoHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;
        public TextView durationText;

        /**
         * The size is computed once, when the holder is created. A later change to
         * AppState.screenWidth affects only holders created after it.
         */
        public VideoHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.iv);
            durationText = (TextView) itemView.findViewById(R.id.tv_duration);
            // The thumbnail is square with side AppState.screenWidth / 3, using integer division
            // (1080 gives 360). The cast requires iv to sit inside a FrameLayout in
            // item_grid_video.
            int size = AppState.screenWidth / 3;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) thumbnail.getLayoutParams();
            params.width = size;
            params.height = size;
            thumbnail.setLayoutParams(params);
        }
    }

    /**
     * Receives the clicked position together with the model read from videos at click time.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, LocalVideoModel video);
    }

}
