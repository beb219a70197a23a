/*
 * Shows share entries as cards with a title, description and thumbnail, plus two buttons per card.
 * The link button opens the entry's link in an in-app web page with a fixed title. The share
 * button builds a ShareHelper for the entry and opens its share board. Listeners are attached on
 * every bind, so a recycled row's buttons always act on the position it was last bound to.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.ShareBean;

import java.util.List;

import app.common.ShareHelper;
import app.util.ImageUrls;
import app.util.Navigator;
import com.bumptech.glide.Glide;

/**
 * sp专属分享
 */
public class SpreaderShareAdapter extends BaseAdapter{
    /**
     * Read by reference when binding and again inside the click handlers, so the list's contents
     * at click time decide what is opened or shared.
     */
    public List<ShareBean> items = null;
    public Context context;

    public class SpreaderShareHolder{
        public TextView title;
        public TextView description;
        public TextView link;
        public TextView share;
        public ImageView image;
    }

    public SpreaderShareAdapter(Context context, List<ShareBean> items){
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * position is final because the anonymous click listeners below capture it.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SpreaderShareHolder holder = null;
        View view = convertView;
        if (view == null){
            holder = new SpreaderShareHolder();

            view = LayoutInflater.from(context).inflate(R.layout.item_spreader_share, null);

            holder.title = (TextView) view.findViewById(R.id.tv_title);
            holder.description = (TextView) view.findViewById(R.id.tv_description);
            holder.link = (TextView) view.findViewById(R.id.btn_link);
            holder.share = (TextView) view.findViewById(R.id.btn_share);
            holder.image = (ImageView) view.findViewById(R.id.iv_image);

            view.setTag(holder);
        }else{
            holder = (SpreaderShareHolder)view.getTag();
        }

        holder.title.setText(items.get(position).getTitle());
        holder.description.setText(items.get(position).getContent());
        Glide.with(context).load(ImageUrls.smallThumbUrl(items.get(position).getImage())).into(holder.image);

        holder.link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openTokenWebPage(context, "链接预览", items.get(position).getLink());
            }
        });

        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context is cast to Activity here, so this adapter must be created with an
                // Activity context; otherwise a share click throws ClassCastException.
                ShareHelper shareHelper = new ShareHelper((Activity)context, items.get(position));
                shareHelper.openShareBoard();
            }
        });
        return view;
    }
}
