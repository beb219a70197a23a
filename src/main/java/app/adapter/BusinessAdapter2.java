/*
 * Binds a list of CpBusiness records to ListView rows, each showing a title, a short description,
 * a cover image and up to four action buttons. getView inflates a row only once and caches its
 * child views in a BusinessViewHolder stored as the view tag. On every call it rebinds the text,
 * image, click listeners and button visibility for the given position. The order and training
 * buttons open web pages built from per-row path fragments and the bid, and the bill button opens
 * a page keyed only by bid. The product button starts BusinessProductActivity.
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
import com.evtavia.mobile.activity.business.BusinessProductActivity;
import com.evtavia.mobile.bean.CpBusiness;

import java.util.List;

import app.util.ImageUrls;
import app.util.Navigator;
import app.util.ToastUtil;
import com.bumptech.glide.Glide;

/**
 * 我的业务列表
 */
public class BusinessAdapter2 extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * The adapter keeps the caller's list reference and reads it on every getCount and getView, so
     * changes the caller makes through that reference appear once the ListView rebinds.
     */
    private List<CpBusiness> items;

    private Context context;

    public BusinessAdapter2(Context context, List<CpBusiness> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The row count follows the list size, so an empty list shows no rows.
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the row id.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // children are looked up once; a recycled row reuses the holder in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_business_my, null);
            BusinessViewHolder viewHolder = new BusinessViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.node_name);
            viewHolder.descView = (TextView) convertView.findViewById(R.id.tv_description);
            viewHolder.productButton = (TextView) convertView.findViewById(R.id.btn_product);
            viewHolder.billButton = (TextView) convertView.findViewById(R.id.btn_bill);
            viewHolder.orderButton = (TextView) convertView.findViewById(R.id.btn_order);
            viewHolder.trainButton = (TextView) convertView.findViewById(R.id.btn_train);

            viewHolder.coverView = (ImageView) convertView.findViewById(R.id.iv_cover);
            convertView.setTag(viewHolder);
        }

        // Every binding below runs for both new and recycled rows, so each field must be
        // overwritten here or it would keep the previous item's content.
        BusinessViewHolder viewHolder = (BusinessViewHolder) convertView.getTag();
        viewHolder.nameView.setText(items.get(position).getTitle());
        viewHolder.descView.setText(items.get(position).getShort_desc());
        // The cover URL goes through ImageUrls.url5v3 before loading, and Glide loads it
        // asynchronously; a new load into the same ImageView replaces the request left by the
        // row's previous position.
        Glide.with(context).load(ImageUrls.url5v3(items.get(position).getCover_image())).into(viewHolder.coverView);

       //订单列表
        viewHolder.orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener captures this call's position and is replaced on each bind, so a
                // recycled row never opens the page of the item it showed before. The URL joins a
                // fixed base, the row's order path and its bid; for example, order path x and bid
                // 7 end in Business/x/bid/7.
                Navigator.openTokenWebPage(context, "订单列表", "https://www.portal.example/u.php/Business/" +
                        items.get(position).getUrl_order() + "/bid/" + items.get(position).getBid());
            }
        });

        //工作培训
        viewHolder.trainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Navigator.openTokenWebPage(context, "工作培训", "https://www.portal.example/u.php/Business/" +
                        items.get(position).getUrl_train() + "/bid/" + items.get(position).getBid());
            }
        });

        //查看收入
        viewHolder.billButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the order and training pages, this URL uses a fixed path and varies only
                // by bid.
                Navigator.openTokenWebPage(context, "收入列表", "https://www.portal.example/u.php/Index/business/bill/" +
                        "bid/" + items.get(position).getBid());
            }
        });

        //产品列表
        viewHolder.productButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The business id and its product path travel as Intent extras to
                // BusinessProductActivity.
                context.startActivity(new Intent(context, BusinessProductActivity.class)
                        .putExtra("bid", items.get(position).getBid())
                        .putExtra("url_product", items.get(position).getUrl_product()));
            }
        });


        // Button styling is reapplied on every bind, for new and recycled rows alike.
        ToastUtil.applyButtonStyle(viewHolder.productButton);
        ToastUtil.applyButtonStyle(viewHolder.billButton);
        ToastUtil.applyButtonStyle(viewHolder.orderButton);
        ToastUtil.applyButtonStyle(viewHolder.trainButton);

        // Each visibility is set in both branches because a recycled row may still carry the state
        // left by its previous item. Only a has_product value of exactly 1 shows the product
        // button.
        if (items.get(position).getHas_product() == 1) {
            viewHolder.productButton.setVisibility(View.VISIBLE);
        } else {
            viewHolder.productButton.setVisibility(View.GONE);    //隐藏
        }
        // An empty order path hides the button, and the path must be non-null because equals is
        // called on it. The bill button's visibility is never changed here.
        if (!items.get(position).getUrl_order().equals("")) {
            viewHolder.orderButton.setVisibility(View.VISIBLE);
        } else {
            viewHolder.orderButton.setVisibility(View.GONE);    //隐藏
        }
        if (!items.get(position).getUrl_train().equals("")) {
            viewHolder.trainButton.setVisibility(View.VISIBLE);
        } else {
            viewHolder.trainButton.setVisibility(View.GONE);    //隐藏
        }

        return convertView;

    }

    /**
     * Holds a row's child views so that findViewById runs only when the row is first inflated.
     */
    class BusinessViewHolder {
        ImageView coverView;
        TextView nameView;
        TextView descView;
        TextView productButton;
        TextView billButton;
        TextView orderButton;
        TextView trainButton;

    }
}
