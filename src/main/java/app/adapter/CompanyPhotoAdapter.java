/*
 * Shows company photos in a grid and opens either a full-screen viewer or the album screen when a
 * photo is tapped. In preview mode every photo is listed; otherwise only the first two are. The
 * urls list always holds every photo URL whatever the mode. A tap in preview mode stores urls in
 * AppSettings and starts PhotoShowActivity with the tapped position; a tap in any other mode
 * starts CompanyAlbumActivity with the company id under "cid".
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.common.PhotoShowActivity;
import com.evtavia.mobile.activity.company.CompanyAlbumActivity;
import com.evtavia.mobile.bean.CpCompanyPhoto;

import app.common.AppSettings;
import app.util.CategoryData;
import app.util.ImageUrls;
import app.util.ToastUtil;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 公司照片适配器类
 *
 */
public class CompanyPhotoAdapter extends BaseAdapter {

    public Context context;
    public List<CpCompanyPhoto> photos;
    public List<String> urls;
    public LayoutInflater inflater;
    public PhotoHolder holder;
    public boolean previewable;
    /**
     * Passed as the "cid" extra when a tap opens the album screen outside preview mode.
     */
    public int companyId;

    public CompanyPhotoAdapter(Context context, List<CpCompanyPhoto> allPhotos, boolean previewable, int companyId) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.companyId = companyId;
        this.previewable = previewable;
        // In preview mode the caller's list is used by reference, so later changes to it change
        // these rows. Otherwise a new list of at most two items is built.
        if(previewable) {
            //可以预览相册
            photos = allPhotos;
        } else {
            photos = new ArrayList<>();
            //只有两个
            for(int i=0; i<allPhotos.size(); i++) {
                // Only indices 0 and 1 are copied, so five photos yield two rows and one photo
                // yields one row.
                if(i<2) {
                    photos.add(allPhotos.get(i));
                }
            }
        }
        //所有图片网址
        urls = new ArrayList<>();
        // urls is built from allPhotos rather than photos, so the viewer always receives the full
        // set.
        for(int i=0; i<allPhotos.size(); i++) {
            urls.add(allPhotos.get(i).getFile_url());
        }
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView==null) {
            convertView = inflater.inflate(R.layout.item_company_photo, null);
            PhotoHolder holder = new PhotoHolder();
            holder.titleView = (TextView)convertView.findViewById(R.id.tv_title);
            holder.photoView = (ImageView)convertView.findViewById(R.id.iv_photo);
            convertView.setTag(holder);
        }
        PhotoHolder holder = (PhotoHolder)convertView.getTag();
        //显示宽为屏幕一半，显示高为宽度的3/4
        ToastUtil.setRatio(context, holder.photoView, 2, 0.75);
        // getTitle() must not be null. An empty title hides the title view and any other title
        // shows it; both branches set visibility because rows are recycled.
        if(!photos.get(position).getTitle().equals("")) {
            holder.titleView.setText(photos.get(position).getTitle());
            holder.titleView.setVisibility(View.VISIBLE);
        } else {
            holder.titleView.setVisibility(View.GONE);
        }
        // Glide loads the 4:3 URL variant of the photo's file into the image view.
        Glide.with(context).load(ImageUrls.url4v3(photos.get(position).getFile_url())).into(holder.photoView);
        holder.photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In preview mode photos is allPhotos, so the tapped position indexes the same
                // item in urls that the viewer receives.
                if(previewable) {
                    Intent intent = new Intent(context, PhotoShowActivity.class);
                    intent.putExtra("position", position);
                    //传递给大图浏览器
                    AppSettings.init(context);
                    // AppSettings.init runs before getInstance on each tap, and the image list is
                    // stored before startActivity, so it is already in place when the new activity
                    // starts.
                    AppSettings.getInstance().setNodeImages(CategoryData.listToNodeFiles(urls));
                    context.startActivity(intent);
                } else {
                    // Outside preview mode every photo opens the same album screen for companyId,
                    // whichever one was tapped.
                    context.startActivity(new Intent(context, CompanyAlbumActivity.class).putExtra("cid", companyId));
                }
            }
        });
        return convertView;
    }

    public static class PhotoHolder {
        public TextView titleView;
        public ImageView photoView;
    }
}
