/*
 * A row of four image slots that shows thumbnails for a list of NodeFile entries, filled left to
 * right from the start of the list. setData accepts either a comma-separated url string, which it
 * turns into NodeFile objects, or a list. Tapping a slot stores the current list in the
 * AppSettings singleton and opens PhotoShowActivity with that slot's index as the start position.
 */
package app.ui.image;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import app.common.AppSettings;
import app.util.ImageUrls;

import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.common.PhotoShowActivity;
import com.evtavia.mobile.bean.NodeFile;

import java.util.ArrayList;
import java.util.List;

public class LineImageView extends LinearLayout implements View.OnClickListener {
    public Context context;
    public View rootView;
    public ImageView imageView0;
    public ImageView imageView1;
    public ImageView imageView2;
    public ImageView imageView3;
    /**
     * Replaced by reference in setData, not copied, and handed as-is to AppSettings when a photo
     * is opened.
     */
    public List<NodeFile> files = new ArrayList<NodeFile>();

    public LineImageView(Context context) {
        super(context);
        initViews(context);
    }

    public LineImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LineImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        // Inflating with this as the parent attaches the layout's views directly into this
        // LinearLayout.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_line_image, this);
        imageView0 = rootView.findViewById(R.id.image_0);
        imageView1 = rootView.findViewById(R.id.image_1);
        imageView2 = rootView.findViewById(R.id.image_2);
        imageView3 = rootView.findViewById(R.id.image_3);
        imageView0.setOnClickListener(this);
        imageView1.setOnClickListener(this);
        imageView2.setOnClickListener(this);
        imageView3.setOnClickListener(this);
    }

    private void loadImage(int index, ImageView imageView) {
        Glide.with(context)
                .load(ImageUrls.smallThumbUrl(files.get(index).getFile_url()))
                .into(imageView);

    }

    public void setData(String fileString) {
        // String.split drops trailing empty pieces: "a,b," gives two urls, while an empty string
        // gives one empty url.
        String[] urls = fileString.split(",");
        List<NodeFile> list = new ArrayList<NodeFile>();
        for (int i = 0; i < urls.length; i++) {
            list.add(new NodeFile(urls[i]));
        }
        setData(list);
    }

    /**
     * Only the first four files are loaded; five or more load the same four as exactly four. An
     * empty list loads nothing, and slots past the list size are not cleared, so they keep any
     * image from an earlier call.
     */
    public void setData(List<NodeFile> files) {
        this.files = files;
        if (this.files.size() > 0) {
            if (this.files.size() == 1) {
                loadImage(0, imageView0);
            } else if (this.files.size() == 2) {
                loadImage(0, imageView0);
                loadImage(1, imageView1);
            } else if (this.files.size() == 3) {
                loadImage(0, imageView0);
                loadImage(1, imageView1);
                loadImage(2, imageView2);
            } else {
                loadImage(0, imageView0);
                loadImage(1, imageView1);
                loadImage(2, imageView2);
                loadImage(3, imageView3);
            }
        }
    }

    private void openPhoto(int position) {
        Intent intent = new Intent(context, PhotoShowActivity.class);
        intent.putExtra("position", position);
        // init runs before getInstance on every tap, so the singleton holds the current list when
        // the activity starts.
        AppSettings.init(context);
        AppSettings.getInstance().setNodeImages(files);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // Maps each slot's view id to its index in files; the index becomes the position extra.
        switch (view.getId()) {
            case R.id.image_0: {
                openPhoto(0);
                break;
            }
            case R.id.image_1: {
                openPhoto(1);
                break;
            }
            case R.id.image_2: {
                openPhoto(2);
                break;
            }
            case R.id.image_3: {
                openPhoto(3);
                break;
            }
        }
    }
}
