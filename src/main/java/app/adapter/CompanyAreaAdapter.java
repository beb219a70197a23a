/*
 * Lists branch companies, showing a name and an address for each. Row views are reused by storing
 * a holder in each view's tag, so each getView only sets the two texts.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpCompanyArea;

import java.util.List;

/**
 * Class: CompanyAreaAdapter 分公司列表
 */
public class CompanyAreaAdapter extends BaseAdapter {

    // 上下文
    public Context context = null;

    // 分公司列表
    public List<CpCompanyArea> areas = null;


    /**
     * CompanyAreaAdapter 构建
     *
     * @param context
     * @param areas
     */
    public CompanyAreaAdapter(Context context, List<CpCompanyArea> areas) {
        this.context = context;
        this.areas = areas;
    }

    @Override
    public int getCount() {
        // Row count follows the areas list size.
        return areas.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns null and getItemId returns 0, so click handlers must look up the area by
        // position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CompanyAreaViewHolder viewHolder;
        // 页面初始化
        if (convertView == null) {
            viewHolder = new CompanyAreaViewHolder();
            // Inflated with a null parent, so the root's layout params are not resolved against
            // the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_company_area_list, null);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.addressView = (TextView) convertView.findViewById(R.id.tv_address);
            // The tag keeps the holder so recycled rows skip the view lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CompanyAreaViewHolder) convertView.getTag();
        }

        // Name and address are both reset on every call, so recycled rows never show stale text.
        viewHolder.nameView.setText(areas.get(position).getName());
        viewHolder.addressView.setText(areas.get(position).getAddress());

        return convertView;
    }

    /**
     * Class: CompanyAreaViewHolder 分公司列表视图Holder
     */
    public class CompanyAreaViewHolder {

        // name
        public TextView nameView;

        // 地址
        public TextView addressView;

    }
}
