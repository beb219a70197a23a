/*
 * Feeds a list of cart products into a ListView, one row per ProductInfo, and turns taps on each
 * row into calls on a CartActionListener supplied by the owning screen. getView recycles rows
 * through a CartViewHolder stored as the row's tag. It then rebinds the name, price, count, option
 * text, selection icon, attachment link and thumbnail from the item at that position. Delete, add,
 * reduce and select only report the position to the listener. Taps on the image, name and price
 * open product detail, and the attachment link opens an edit screen for that attachment.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.mall.ProductAttachActivity;
import com.evtavia.mobile.bean.ProductInfo;
import com.evtavia.mobile.view.price.MemberPriceView;

import app.util.ImageUrls;
import app.util.Navigator;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class CartAdapter extends BaseAdapter {
    /**
     * Each callback receives the row position of the tapped item; nothing in this adapter changes
     * the list or the counts in response.
     */
    public interface CartActionListener {
        void onDelete(int postion);
        void onAdd(int postion);
        void onReduce(int postion);
        void onSelect(int postion);
    }

    private Context context;
    /**
     * The constructor and setItems replace this empty list with the caller's list, held by
     * reference, so changes the caller makes to it are read on the next getView.
     */
    private List<ProductInfo> items = new ArrayList<>();
    private CartActionListener listener;

    public  CartAdapter(Context context, List<ProductInfo> items, CartActionListener listener){
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Each call rebinds every view and reattaches every listener, because a recycled row still
     * carries the values and click handlers of the position it showed before.
     */
    public View getView(final int position, View view, ViewGroup viewGroup) {
        CartViewHolder holder;
        View rowView = view;
        // A null view means no row is available for reuse. The code inflates one, looks up its
        // children once, and keeps them in a holder tagged on the row so later reuse skips
        // findViewById.
        if (rowView == null) {
            holder = new CartViewHolder();
            rowView = LayoutInflater.from(context).inflate(R.layout.item_mall_cart, null);
            holder.nameView = rowView.findViewById(R.id.tv_name);
            holder.priceView = rowView.findViewById(R.id.mp_price);
            holder.countView = rowView.findViewById(R.id.tv_count);
            holder.reduceButton = rowView.findViewById(R.id.btn_reduce);
            holder.addButton = rowView.findViewById(R.id.btn_add);
            holder.optionView = rowView.findViewById(R.id.tv_option);
            holder.deleteButton = rowView.findViewById(R.id.btn_delete);
            holder.productImageView = rowView.findViewById(R.id.iv_product);
            holder.selectButton = rowView.findViewById(R.id.iv_select);
            holder.attachView = rowView.findViewById(R.id.tv_attach_edit);
            rowView.setTag(holder);
        } else {
            holder = (CartViewHolder) rowView.getTag();
        }

        holder.nameView.setText(items.get(position).getName());
        holder.priceView.bindPrice(items.get(position).getPrice(), items.get(position).getPrice_member());
        holder.countView.setText("" + items.get(position).getCount());
        // The option line is shown only for a non-null, non-empty selection; both null and "" hide
        // it, so a recycled row does not keep the previous item's option.
        if (items.get(position).getOptionSelect() != null && !items.get(position).getOptionSelect().equals("")) {
            holder.optionView.setVisibility(View.VISIBLE);
            holder.optionView.setText(items.get(position).getOptionSelect());
        } else {
            holder.optionView.setVisibility(View.GONE);
        }
        if (items.get(position).isCart_select()) {
            holder.selectButton.setImageResource(R.drawable.icon_check_select);
        } else {
            holder.selectButton.setImageResource(R.drawable.icon_check_normal);
        }
        // An attach_id above zero shows the attachment edit link; zero or a negative value hides
        // it.
        if (items.get(position).getAttach_id() > 0) {
            holder.attachView.setVisibility(View.VISIBLE);
        } else {
            holder.attachView.setVisibility(View.GONE);
        }
        Glide.with(context).load(ImageUrls.smallThumbUrl(items.get(position).getCover_image())).into(holder.productImageView);

        // The handlers capture position and read items when tapped, so they act on whatever
        // element sits at that index in the current list.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDelete(position);
            }
        });

        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAdd(position);
            }
        });

        holder.reduceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reduce is ignored at a count of exactly 1, so this button never asks for a count
                // below one: at 3 onReduce fires, at 1 nothing happens.
                if (items.get(position).getCount() == 1) {
                    return;
                }
                listener.onReduce(position);
            }
        });
        holder.selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSelect(position);
            }
        });
        holder.productImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Navigator.openProductDetail(context, items.get(position).getPid());
            }
        });
        holder.attachView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the attachment screen in edit mode, passing the product's pid and
                // attach_id with is_edit set to true.
                Intent intent = new Intent(context, ProductAttachActivity.class).putExtra("pid", items.get(position).getPid())
                        .putExtra("attach_id", items.get(position).getAttach_id()).putExtra("is_edit", true);
                context.startActivity(intent);

            }
        });
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Navigator.openProductDetail(context, items.get(position).getPid());
            }
        });
        holder.priceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Navigator.openProductDetail(context, items.get(position).getPid());
            }
        });



        return rowView;
    }

    /**
     * Holds the child views, which are looked up once per inflated row and reused on every rebind.
     */
    public class CartViewHolder {
        public TextView nameView;
        public TextView countView;
        public Button reduceButton;
        public Button addButton;
        public TextView optionView;
        public TextView attachView;
        public ImageView deleteButton;
        public ImageView productImageView;
        public ImageView selectButton;
        public MemberPriceView priceView;
    }

    /**
     * Swaps the list reference; getCount and getView read the new list from their next call
     * onward.
     */
    public void setItems(List<ProductInfo> items) {
        this.items = items;
    }
}
