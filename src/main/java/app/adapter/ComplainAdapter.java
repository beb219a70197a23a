/*
 * Shows CpComplain entries, each with a title, content and up to three optional target fields:
 * company, number and weixin. Each optional field sits in its own LinearLayout. That layout is
 * shown with its text when the value is non-empty and hidden otherwise, so a row shows only the
 * fields it has. When a ComplainActionListener has been set through setListener, the row's action
 * bar is shown and its delete and edit buttons report the row position to that listener. Rows
 * already bound change only when getView runs for them again, so the listener should be set before
 * the list is drawn.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpComplain;

import java.util.List;

public class ComplainAdapter extends BaseAdapter {

    /**
     * Holds the caller's list itself; getCount reads its size, so it must be non-null before the
     * adapter is attached.
     */
    public List<CpComplain> items = null;

    public ComplainActionListener listener;

    public Context context;

    public ComplainAdapter(Context context, List<CpComplain> items) {
        this.context = context;
        this.items = items;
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
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ComplainAdapter.ComplainHolder holder;

        if (convertView == null) {
            holder = new ComplainAdapter.ComplainHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_complain_list, null);

            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.company = (TextView) convertView.findViewById(R.id.tv_company);
            holder.number = (TextView) convertView.findViewById(R.id.tv_number);
            holder.weixin = (TextView) convertView.findViewById(R.id.tv_weixin);
            holder.companyLayout = (LinearLayout) convertView.findViewById(R.id.rl_company);
            holder.numberLayout = (LinearLayout) convertView.findViewById(R.id.rl_number);
            holder.weixinLayout = (LinearLayout) convertView.findViewById(R.id.rl_weixin);
            holder.deleteButton = (TextView) convertView.findViewById(R.id.btn_delete);
            holder.editButton = (TextView) convertView.findViewById(R.id.btn_edit);
            holder.actionLayout = (LinearLayout) convertView.findViewById(R.id.ll_action);

            convertView.setTag(holder);
        } else {
            holder = (ComplainAdapter.ComplainHolder) convertView.getTag();
        }

        // Fetched once per bind so that every field below reads from the same record.
        final CpComplain model = items.get(position);

        holder.title.setText(model.getTitle());
        holder.content.setText(model.getContent());

        // TextUtils.isEmpty treats null and "" alike, so a missing company and an empty company
        // both hide its row; the number and weixin checks below work the same way.
        if (!TextUtils.isEmpty(model.getTo_company())) {
            holder.companyLayout.setVisibility(View.VISIBLE);
            holder.company.setText(model.getTo_company());
        } else {
            holder.companyLayout.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(model.getTo_number())) {
            holder.numberLayout.setVisibility(View.VISIBLE);
            holder.number.setText(model.getTo_number());
        } else {
            holder.numberLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(model.getTo_weixin())) {
            holder.weixinLayout.setVisibility(View.VISIBLE);
            holder.weixin.setText(model.getTo_weixin());
        } else {
            holder.weixinLayout.setVisibility(View.GONE);
        }


        // The click listeners are replaced on every bind, so a recycled row reports its current
        // position rather than the position it was created for.
        if (listener != null) {
            holder.actionLayout.setVisibility(View.VISIBLE);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position passed is this row's index into items.
                    listener.onDelete(position);
                }
            });
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onEdit(position);
                }
            });
        }

        return convertView;
    }

    public void setListener(ComplainActionListener listener) {
        this.listener = listener;
    }

    /**
     * A non-static inner class, so each holder keeps a reference to its adapter.
     */
    public class ComplainHolder {
        public TextView title;
        public TextView content;
        public TextView company;
        public TextView number;
        public TextView weixin;
        public TextView deleteButton;
        public TextView editButton;
        public LinearLayout weixinLayout;
        public LinearLayout numberLayout;
        public LinearLayout companyLayout;
        public LinearLayout actionLayout;
    }

    /**
     * Callback for the row's two buttons; both methods receive the row's index into items.
     */
    public interface ComplainActionListener {
        void onDelete(int position);

        void onEdit(int position);
    }

}
