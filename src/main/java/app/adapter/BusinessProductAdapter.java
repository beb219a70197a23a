/*
 * Shows the products of one business as ListView rows with a title, description, cover, price and
 * share text, plus a detail button and a material button. The constructor takes a businessPath
 * that every row shares; each row joins it with its own pid to form the detail page URL. The
 * material button starts BusinessMaterialActivity with the pid. getView follows the view-holder
 * pattern: it inflates a new row and looks up its children once, then rebinds all content and
 * listeners on every call.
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
import com.evtavia.mobile.activity.business.BusinessMaterialActivity;
import com.evtavia.mobile.bean.BusinessProduct;

import java.util.List;

import app.util.ImageUrls;
import app.util.Navigator;
import app.util.ToastUtil;
import com.bumptech.glide.Glide;

/**
 * 业务产品列表
 */
public class BusinessProductAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<BusinessProduct> items;
    /**
     * This path segment is the same for every row; only the pid varies between detail URLs.
     */
    private String businessPath;

    private Context context;

    public BusinessProductAdapter(Context context, List<BusinessProduct> items, String businessPath) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.businessPath = businessPath;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflation and child lookups happen only for a new row; a recycled row reuses the holder
        // in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_business_product, null);
            BusinessProductViewHolder viewHolder = new BusinessProductViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.node_name);
            viewHolder.descView = (TextView) convertView.findViewById(R.id.tv_description);
            viewHolder.detailButton = (TextView) convertView.findViewById(R.id.btn_detail);
            viewHolder.materialButton = (TextView) convertView.findViewById(R.id.btn_material);
            viewHolder.investView = (TextView) convertView.findViewById(R.id.tv_invest);
            viewHolder.coverView = (ImageView) convertView.findViewById(R.id.iv_cover);
            viewHolder.shareView = (TextView) convertView.findViewById(R.id.tv_fencheng);
            convertView.setTag(viewHolder);
        }

        BusinessProductViewHolder viewHolder = (BusinessProductViewHolder) convertView.getTag();
        viewHolder.nameView.setText(items.get(position).getTitle());
        viewHolder.descView.setText(items.get(position).getDescription());
        // The cover URL goes through ImageUrls.plainUrl rather than url5v3, and Glide replaces any
        // earlier request on this ImageView.
        Glide.with(context).load(ImageUrls.plainUrl(items.get(position).getCover_image())).into(viewHolder.coverView);
        viewHolder.detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL is built at click time from the captured position; for example, path p
                // and pid 12 end in Business/p/pid/12.
                Navigator.openTokenWebPage(context, "产品详情", "https://www.portal.example/u.php/Business/" +
                        businessPath + "/pid/" + items.get(position).getPid());
            }
        });

        viewHolder.materialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pid is passed as an Intent extra. Setting a new listener on every bind keeps
                // a recycled row pointing at its current product.
                context.startActivity(new Intent(context, BusinessMaterialActivity.class)
                        .putExtra("pid", items.get(position).getPid()));
            }
        });
        // The price and share text are overwritten on each bind, so a recycled row shows the
        // current product's values.
        viewHolder.investView.setText(items.get(position).getPrice());
        ToastUtil.applyButtonStyle(viewHolder.detailButton);
        ToastUtil.applyButtonStyle(viewHolder.materialButton);
        // A fixed label is prepended to the money description.
        viewHolder.shareView.setText("分成：" + items.get(position).getMoney_desc());

        return convertView;

    }

    /**
     * Caches the seven child views of one product row.
     */
    class BusinessProductViewHolder {
        ImageView coverView;
        TextView nameView;
        TextView descView;
        TextView detailButton;
        TextView materialButton;
        TextView investView;
        TextView shareView;
    }
}
