/*
 * Shows categories as a RecyclerView row of buttons and highlights the one whose cid equals
 * selectedCid. A click only reports the tapped cid through OnCategoryClickListener; the owner must
 * call setSelectedCid and refresh the adapter for the highlight to move.
 */
package app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.DonghangCate;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Class: HdCateAdapter 东航分类适配器
 */
public class HdCateAdapter extends RecyclerView.Adapter<HdCateAdapter.HdCateViewHolder> {
    // 上下文
    public Context context = null;

    /**
     * Receives the cid of a tapped category.
     */
    public interface OnCategoryClickListener {
        public void onCategoryClick(int cid);
    }

    /**
     * Called on every click with no null check, so the constructor should receive a non-null
     * listener.
     */
    public OnCategoryClickListener listener;

    /**
     * Replaced by the constructor argument, so the empty list only matters if that argument is
     * itself empty.
     */
    public List<DonghangCate> categories = new ArrayList<>();

    /**
     * Starts at 0, so a category whose cid is 0 shows as selected until setSelectedCid is called.
     */
    public int selectedCid = 0;

    /**
     * HdCateAdapter 构建
     *
     * @param context
     * @param categories
     */
    public HdCateAdapter(Context context, List<DonghangCate> categories, OnCategoryClickListener listener) {
        this.context = context;
        this.categories = categories;
        this.listener = listener;
    }

    public void setSelectedCid(int cid) {
        // Only stores the value; rows redraw after the caller notifies the adapter of a change.
        this.selectedCid = cid;
    }

    @Override
    public HdCateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the parent for layout params but not attached; RecyclerView attaches it.
        View view = LayoutInflater.from(context).inflate(R.layout.item_hd_cate_top, parent, false);
        return new HdCateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HdCateViewHolder viewHolder, int position) {
        viewHolder.nameView.setText(categories.get(position).getName());
        // Background and text color are set in both branches, so a recycled holder never keeps the
        // previous highlight.
        if (selectedCid == categories.get(position).getCid()) {
            viewHolder.nameView.setBackgroundResource(R.drawable.btn_full_dh);
            viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            viewHolder.nameView.setBackgroundResource(R.drawable.btn_full_grey_light);
            viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.font));
        }

        // 点击时回调该分类的cid
        final int cid = categories.get(position).getCid();
        // A new listener is set on each bind, replacing the one left by the holder's previous
        // position.
        viewHolder.containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the cid is reported; selectedCid is left unchanged here.
                listener.onCategoryClick(cid);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Row count follows the categories list size.
        return categories.size();
    }


    // 内部类，定义你的ViewHolder，并让它继承自RecyclerView.ViewHolder
    public class HdCateViewHolder extends RecyclerView.ViewHolder {

        // name
        public TextView nameView;

        //容器布局
        public LinearLayout containerView;


        /**
         * 构造方法
         *
         * @param view
         */
        public HdCateViewHolder(@NonNull View view) {
            super(view);
            // The click target is the container, not only the name text.
            nameView = view.findViewById(R.id.tv_name);
            containerView = view.findViewById(R.id.rl_container);
        }
    }
}
