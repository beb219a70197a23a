/*
 * Shows one AgentCrm per item_crm row: WeChat name, phone, source, an optional note, registration
 * time and consult count. The six text views are cached in a CrmHolder tag, and getView rebinds
 * every one of them. Null strings pass through orEmpty, and the note view is switched both ways on
 * each bind, because a recycled row may come from a customer with or without a note.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.util.DateUtils2;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.AgentCrm;

import java.util.List;

/**
 * 经纪人客户列表：微信名、电话、来源、备注、注册时间和咨询次数
 */
public class CrmAdapter extends BaseAdapter {
    public Context context;
    /**
     * Kept by reference and read on each call, so it must be non-null and match what the list view
     * was last told.
     */
    public List<AgentCrm> users = null;

    public class CrmHolder {
        public TextView name;
        public TextView phone;
        public TextView source;
        public TextView description;
        public TextView time;
        public TextView consult;
    }

    public CrmAdapter(Context context, List<AgentCrm> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CrmHolder holder = null;
        if (convertView == null) {
            holder = new CrmHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_crm, null);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.phone = (TextView) convertView.findViewById(R.id.tv_phone);
            holder.source = (TextView) convertView.findViewById(R.id.tv_source);
            holder.description = (TextView) convertView.findViewById(R.id.tv_description);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.consult = (TextView) convertView.findViewById(R.id.tv_consult);
            convertView.setTag(holder);
        } else {
            holder = (CrmHolder) convertView.getTag();
        }
        AgentCrm user = users.get(position);
        // Each of these three fields becomes "" when null, so a recycled row never keeps the
        // previous customer's value.
        holder.name.setText(orEmpty(user.getWeixin_name()));
        holder.phone.setText(orEmpty(user.getTelphone()));
        holder.source.setText(orEmpty(user.getSource()));
        // The note line is hidden when the customer has none, so rows without it stay short.
        if (user.getUser_desc() == null || user.getUser_desc().length() == 0) {
            holder.description.setVisibility(View.GONE);
        } else {
            // VISIBLE is set again here because the recycled row may have been hidden for a
            // customer with no note.
            holder.description.setVisibility(View.VISIBLE);
            holder.description.setText(user.getUser_desc());
        }
        // The registration time is formatted by DateUtils2 and prefixed with "注册 ".
        holder.time.setText("注册 " + DateUtils2.formatTime(user.getReg_time()));
        // The count is concatenated as returned, so 3 gives "咨询 3次".
        holder.consult.setText("咨询 " + user.getConsult_click() + "次");
        return convertView;
    }

    private static String orEmpty(String text) {
        return text == null ? "" : text;
    }
}
