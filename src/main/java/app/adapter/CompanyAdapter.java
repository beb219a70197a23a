/*
 * Binds CpCompany items into item_company rows: the name, an info line built by joinInfo, a
 * Glide-loaded thumbnail of the cover, and a score line. The showRank flag, switched on by
 * enableRank, changes every row to show its 1-based place and to prefer the rank description over
 * the score description. Rows are recycled through a CompanyHolder tag, so getView sets the rank
 * view's visibility and the score text on each bind rather than relying on what the recycled row
 * last showed.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.ImageUrls;
import com.bumptech.glide.Glide;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpCompany;

import java.util.List;

/**
 * 企业列表：封面、名称、城市/规模/行业和评分；排行模式下前面加名次
 */
public class CompanyAdapter extends BaseAdapter {
    public Context context;
    public List<CpCompany> companies = null;
    /**
     * Off by default. Once on, every row shows its 1-based place and the rank description.
     */
    public boolean showRank = false;

    public class CompanyHolder {
        public ImageView cover;
        public TextView rank;
        public TextView name;
        public TextView info;
        public TextView score;
    }

    public CompanyAdapter(Context context, List<CpCompany> companies) {
        this.context = context;
        this.companies = companies;
    }

    /**
     * Only rows bound after the call change; rows already on screen keep their look until the list
     * view redraws them.
     */
    public void enableRank() {
        showRank = true;
    }

    @Override
    public int getCount() {
        return companies.size();
    }

    @Override
    public Object getItem(int position) {
        return companies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CompanyHolder holder = null;
        if (convertView == null) {
            holder = new CompanyHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_company, null);
            holder.cover = (ImageView) convertView.findViewById(R.id.iv_cover);
            holder.rank = (TextView) convertView.findViewById(R.id.tv_rank);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.info = (TextView) convertView.findViewById(R.id.tv_info);
            holder.score = (TextView) convertView.findViewById(R.id.tv_score);
            convertView.setTag(holder);
        } else {
            holder = (CompanyHolder) convertView.getTag();
        }

        CpCompany company = companies.get(position);
        holder.name.setText(company.getName());
        holder.info.setText(joinInfo(company));
        // The cover is loaded again on every bind, so a recycled row's previous picture is
        // replaced by this company's thumbnail.
        Glide.with(context).load(ImageUrls.smallThumbUrl(company.getCover_image())).into(holder.cover);

        if (showRank) {
            // Visibility is set in both branches because a recycled row may come from either mode.
            holder.rank.setVisibility(View.VISIBLE);
            // The place is the position plus one, so the first row (position 0) shows 1 and the
            // tenth shows 10.
            holder.rank.setText(String.valueOf(position + 1));
            // The rank description replaces the score text when the rank gives one.
            holder.score.setText(!isEmpty(company.getRank_des()) ? company.getRank_des() : orEmpty(company.getScore_des()));
        } else {
            // GONE rather than INVISIBLE, so the name moves into the space the rank number took.
            holder.rank.setVisibility(View.GONE);
            holder.score.setText(orEmpty(company.getScore_des()));
        }
        return convertView;
    }

    /**
     * City, scale and industry joined with " | ", skipping empty ones.
     */
    private String joinInfo(CpCompany company) {
        // Example: city "苏州", scale null, industry "IT" gives "苏州 | IT"; all three empty gives "".
        // The separator goes only before the second and later kept parts, so no leading or
        // trailing " | " appears.
        String[] parts = {company.getCity_name(), company.getScale(), company.getIndustry()};
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (isEmpty(part)) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(" | ");
            }
            builder.append(part);
        }
        return builder.toString();
    }

    /**
     * Null and "" count as empty alike; a string of spaces counts as present and is shown.
     */
    private static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * Gives setText "" in place of null, so a missing score description shows as blank.
     */
    private static String orEmpty(String text) {
        return text == null ? "" : text;
    }
}
