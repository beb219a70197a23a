/*
 * Binds a list of CpBusiness records to list rows, each built from the item_business layout.
 * getView reuses a recycled row when the framework passes one. It finds the child views only once
 * and keeps them in a BusinessHolder stored as the view tag. Each call then writes the title,
 * price, short description and enroll count, and starts a Glide load of the cover through
 * ImageUrls.url5v3. The adapter keeps the caller's list itself rather than a copy, so later edits
 * to that list reach the rows the next time they are drawn.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpBusiness;

import java.util.List;

import app.util.ImageUrls;

public class BusinessAdapter extends BaseAdapter {

    public List<CpBusiness> items;

    public LayoutInflater inflater;

    public Context context;

    public BusinessAdapter(Context context, List<CpBusiness> items) {
        inflater = LayoutInflater.from(context);

        this.items = items;
        this.context = context;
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
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Only a newly inflated row gets a new holder; a recycled row already carries one in its
        // tag, so the cast below works in both cases.
        if (view == null) {
            view = inflater.inflate(R.layout.item_business, null);

            BusinessHolder holder = new BusinessHolder();

            holder.title = (TextView) view.findViewById(R.id.node_name);
            holder.description = (TextView) view.findViewById(R.id.tv_description);
            holder.invest = (TextView) view.findViewById(R.id.tv_invest);
            holder.askNum = (TextView) view.findViewById(R.id.tv_ask_num);
            holder.cover = (ImageView) view.findViewById(R.id.iv_cover);

            view.setTag(holder);
        }

        BusinessHolder holder = (BusinessHolder) view.getTag();

        holder.title.setText(items.get(i).getTitle());
        // The price gets a leading yuan sign, so a price that prints as 99 shows as "￥99".
        holder.invest.setText("￥" + items.get(i).getPrice());
        holder.description.setText(items.get(i).getShort_desc());
        // Adding an empty string turns the enroll count into its string form before it reaches
        // setText.
        holder.askNum.setText(items.get(i).getEnroll_num() + "");

        // Loading into holder.cover replaces any Glide request still pending on that view from the
        // row's earlier item.
        com.bumptech.glide.Glide.with(context).load(ImageUrls.url5v3(items.get(i).getCover_image())).into(holder.cover);

        return view;
    }

    public static class BusinessHolder {
        public TextView title;
        public TextView invest;
        public TextView description;
        public TextView askNum;
        public ImageView cover;
    }

}
