/*
 * Fills a company card from a CpCompany and opens that company's detail page on click. setData
 * stores the company, writes the name, a joined info line and the score text, and loads the cover
 * through Glide. onClick reads the stored company, so clicks before setData do nothing.
 */
package com.evtavia.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.ImageUrls;
import app.util.Navigator;
import com.bumptech.glide.Glide;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpCompany;

/**
 * 岗位详情里的单位卡片，点击进入单位详情
 */
public class JobCompanyView extends LinearLayout implements View.OnClickListener {
    public View rootView;

    public Context context;

    public ImageView coverImage;
    public TextView nameText;
    public TextView infoText;
    public TextView scoreText;

    public CpCompany company;

    public JobCompanyView(Context context) {
        super(context);
        initViews(context);
    }

    public JobCompanyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public JobCompanyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.view_job_company, this);

        coverImage = (ImageView) rootView.findViewById(R.id.iv_cover);
        nameText = (TextView) rootView.findViewById(R.id.tv_name);
        infoText = (TextView) rootView.findViewById(R.id.tv_info);
        scoreText = (TextView) rootView.findViewById(R.id.tv_score);
        setOnClickListener(this);
    }

    /**
     * company must be non-null, since its getters are called straight away. Calling setData again
     * replaces every shown field and the stored company.
     */
    public void setData(CpCompany company) {
        this.company = company;
        nameText.setText(company.getName());
        infoText.setText(joinInfo(company));
        // A null score_des is shown as an empty string.
        scoreText.setText(company.getScore_des() == null ? "" : company.getScore_des());
        Glide.with(context).load(ImageUrls.smallThumbUrl(company.getCover_image())).into(coverImage);
    }

    /**
     * City, scale and industry joined with " | ", leaving out the ones that are empty.
     */
    private String joinInfo(CpCompany company) {
        // Each part is tested for null or empty. For example, city "A", scale null and industry
        // "B" give "A | B", and three empty parts give "".
        String[] parts = {company.getCity_name(), company.getScale(), company.getIndustry()};
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (part == null || part.length() == 0) {
                continue;
            }
            // The separator goes before every kept part except the first, so the result never has
            // a leading or trailing " | ".
            if (builder.length() > 0) {
                builder.append(" | ");
            }
            builder.append(part);
        }
        return builder.toString();
    }

    @Override
    public void onClick(View v) {
        // Nothing to open until setData has given a company.
        if (company != null && company.getCid() > 0) {
            // cid must also be positive, so a company with cid 0 is shown but does not open
            // anything.
            Navigator.openCompanyDetail(context, company.getCid());
        }
    }
}
