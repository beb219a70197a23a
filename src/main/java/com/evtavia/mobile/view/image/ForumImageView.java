/*
 * Lays out the media attached to a forum post: either one video tile or one to four images in
 * fixed rows, and opens a photo viewer or video player when tapped. setData stores the file list,
 * hides everything, then picks a layout. extractVideo records the video's URL, cover and duration
 * in fields that setData and onClick read later. Image taps pass an index into the same list,
 * which showPhoto hands to the photo screen through the AppSettings singleton, so setData must run
 * before any tap.
 */
package com.evtavia.mobile.view.image;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import app.common.AppSettings;
import app.util.VideoUtils;
import app.util.Navigator;
import app.util.ImageUrls;
import app.util.StringUtils;

import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.common.PhotoShowActivity;
import com.evtavia.mobile.bean.NodeFile;

import java.util.ArrayList;
import java.util.List;

/**
 * 论坛帖子图片展示
 */
public class ForumImageView extends LinearLayout implements View.OnClickListener {
    public View rootView;

    public Context context;

    /**
     * setData shows lineOne for two or four images, adds lineTwo for four, and shows only
     * lineThree for three.
     */
    public LinearLayout lineOne;
    public LinearLayout lineTwo;
    public LinearLayout lineThree;

    /**
     * The slot used when there is exactly one image; it loads the full-size URL.
     */
    public ImageView image0;

    public ImageView image1;
    public ImageView image2;

    public ImageView image3;
    public ImageView image4;

    public ImageView image5;
    public ImageView image6;
    public ImageView image7;

    public RelativeLayout videoLayout;
    public ImageView videoCover;
    public TextView durationText;

    /**
     * Set by extractVideo; setData shows it in the duration label.
     */
    public String duration;

    /**
     * Also filled by extractVideo; the video tap opens videoUrl, and setData loads videoCoverUrl
     * into the tile.
     */
    public String videoUrl;
    public String videoCoverUrl;

    /**
     * The list last passed to setData; the indices used by loadImage, loadThumbnail and the taps
     * all refer to it.
     */
    public List<NodeFile> files = new ArrayList<>();

    /**
     * position must be below files.size(). The URL goes through plainUrl for the full-size
     * image.
     */
    private void loadImage(int position, ImageView imageView){
        Glide.with(context).load(ImageUrls.plainUrl(files.get(position).getFile_url())).into(imageView);
    }

    public ForumImageView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.view_forum_image, this);

        lineOne = (LinearLayout) rootView.findViewById(R.id.line_one);
        lineTwo = (LinearLayout) rootView.findViewById(R.id.line_two);
        lineThree = (LinearLayout) rootView.findViewById(R.id.line_three);

        image0 = (ImageView) rootView.findViewById(R.id.image_0);
        image1 = (ImageView) rootView.findViewById(R.id.image_1);
        image2 = (ImageView) rootView.findViewById(R.id.image_2);
        image3 = (ImageView) rootView.findViewById(R.id.image_3);
        image4 = (ImageView) rootView.findViewById(R.id.image_4);
        image5 = (ImageView) rootView.findViewById(R.id.image_5);
        image6 = (ImageView) rootView.findViewById(R.id.image_6);
        image7 = (ImageView) rootView.findViewById(R.id.image_7);

        videoLayout = (RelativeLayout) rootView.findViewById(R.id.rl_video);
        videoCover = (ImageView) rootView.findViewById(R.id.iv_video);
        durationText = (TextView) rootView.findViewById(R.id.tv_duration);

        image0.setOnClickListener(this);
        image1.setOnClickListener(this);
        image2.setOnClickListener(this);
        image3.setOnClickListener(this);
        image4.setOnClickListener(this);
        image5.setOnClickListener(this);
        image6.setOnClickListener(this);
        image7.setOnClickListener(this);
        // The eight image slots and the video tile share this one listener, and onClick tells them
        // apart by view id.
        videoLayout.setOnClickListener(this);
    }
    public ForumImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ForumImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @Override
    public void onClick(View v) {
        // Each id maps to the index setData loaded into that slot: image0 is file 0, image1 to
        // image4 are files 0 to 3 of the two- or four-image rows, and image5 to image7 are files 0
        // to 2 of the three-image row.
        switch (v.getId()) {
            case R.id.image_0:
                showPhoto(0);
                break;
            case R.id.image_1:
                showPhoto(0);
                break;
            case R.id.image_2:
                showPhoto(1);
                break;
            case R.id.image_3:
                showPhoto(2);
                break;
            case R.id.image_4:
                showPhoto(3);
                break;
            case R.id.image_5:
                showPhoto(0);
                break;
            case R.id.image_6:
                showPhoto(1);
                break;
            case R.id.image_7:
                showPhoto(2);
                break;
            case R.id.rl_video:
                // Uses the file URL that extractVideo stored during setData, in its plain form.
                Navigator.openVideoPlayer(context, ImageUrls.plainUrl(videoUrl));
                break;
            default:
                break;
        }
    }

    public void setData(List<NodeFile> nodeFiles){
        // Only the reference is stored, so showPhoto later passes on this same list object.
        files = nodeFiles;

        // Everything is hidden first, so a reused view shows only the layout chosen below.
        lineOne.setVisibility(View.GONE);
        lineTwo.setVisibility(View.GONE);
        lineThree.setVisibility(View.GONE);

        image0.setVisibility(GONE);
        videoLayout.setVisibility(GONE);

        if (nodeFiles.size()>0){
            // When a video is found it fills the whole area and no images are shown, even if the
            // list also holds pictures.
            if (extractVideo(nodeFiles)){
                videoLayout.setVisibility(VISIBLE);
                Glide.with(context).load(ImageUrls.plainUrl(videoCoverUrl)).into(videoCover);
                durationText.setText(duration);
            }else {

                // Only counts 1 to 4 have a layout; with five or more files and no video, every
                // slot stays hidden.
                if (nodeFiles.size() == 1){
                    image0.setVisibility(VISIBLE);
                    loadImage(0, image0);
                }else {
                    if (nodeFiles.size() == 2){
                        lineOne.setVisibility(View.VISIBLE);
                        loadThumbnail(0, image1);
                        loadThumbnail(1, image2);
                    }else if (nodeFiles.size()==4){
                        lineOne.setVisibility(View.VISIBLE);
                        lineTwo.setVisibility(View.VISIBLE);
                        loadThumbnail(0, image1);
                        loadThumbnail(1, image2);
                        loadThumbnail(2, image3);
                        loadThumbnail(3, image4);

                    }else if (nodeFiles.size()==3){
                        lineThree.setVisibility(View.VISIBLE);
                        // Like the single image, the first of three loads the full-size URL; the
                        // other two load thumbnails.
                        loadImage(0, image5);
                        loadThumbnail(1, image6);
                        loadThumbnail(2, image7);
                    }
                }
            }

        }

    }


    // 加载缩略图
    private void loadThumbnail(int position, ImageView imageView){
        Glide.with(context).load(ImageUrls.thumbnailUrl(files.get(position).getFile_url())).into(imageView);
    }

    private boolean extractVideo(List<NodeFile> files){
        boolean hasVideo = false;

        for (int i = 0; i < files.size(); i++){
            // Type 2 counts as video only when it has a non-empty cover URL; a video without one
            // leaves setData on the image path.
            if (files.get(i).getFile_type()==2) {
                // video
                if (!StringUtils.isEmpty(files.get(i).getVideo_img_url())) {
                    // The loop has no break, so when several files qualify, the last one's URL,
                    // cover and duration are kept.
                    hasVideo = true;
                    videoUrl = files.get(i).getFile_url();
                    videoCoverUrl = files.get(i).getVideo_img_url();
                    // The duration is turned into a long and formatted by VideoUtils for the
                    // duration label.
                    duration = VideoUtils.formatDuration(Long.valueOf(files.get(i).getDuration()));
                }
            }

        }
        return  hasVideo;
    }

    // 查看图片大图
    private void showPhoto(int position){
        Intent imageIntent = new Intent(context, PhotoShowActivity.class);
        imageIntent.putExtra("position", position);
        // AppSettings is initialised with the context before its singleton stores the list the
        // photo screen reads; the position extra picks the starting image.
        AppSettings.init(context);
        AppSettings.getInstance().setNodeImages(files);
        context.startActivity(imageIntent);
    }
}
