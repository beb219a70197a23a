/*
 * Turns a CpMatchInfo into up to four short tags. setData and setDataShort both route age and
 * height through showAge and showHeight, which hide a tag for values of 0 or less. setData also
 * maps education and income through showOption onto string arrays loaded once in initViews, while
 * setDataShort always hides those two. Every path sets visibility both ways, so a reused view
 * never keeps a tag from an earlier call.
 */
package com.evtavia.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpMatchInfo;

/**
 * 选手资料标签：年龄、身高、学历、收入
 */
public class MatchInfoTag extends LinearLayout {
    public View rootView;

    public Context context;

    public TextView ageText;
    public TextView heightText;
    public TextView educationText;
    public TextView incomeText;

    /**
     * The same option lists the profile form offers. education and income are stored 1-based
     * into these arrays, 0 meaning not chosen.
     */
    public String[] educationTypes;
    public String[] incomeTypes;

    public MatchInfoTag(Context context) {
        super(context);
        initViews(context);
    }

    public MatchInfoTag(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MatchInfoTag(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.view_match_info_tag, this);

        ageText = (TextView) rootView.findViewById(R.id.tv_age);
        heightText = (TextView) rootView.findViewById(R.id.tv_height);
        educationText = (TextView) rootView.findViewById(R.id.tv_education);
        incomeText = (TextView) rootView.findViewById(R.id.tv_income);

        // Both arrays are loaded once per view, so each must list its options in the same order as
        // the stored 1-based values.
        educationTypes = context.getResources().getStringArray(R.array.array_match_education_type);
        incomeTypes = context.getResources().getStringArray(R.array.array_match_income_type);
    }

    /**
     * Shows all four tags. A value that was never filled in (0) hides its tag.
     */
    public void setData(CpMatchInfo info) {
        // info must be non-null, since its getters are called without a check.
        showAge(info.getAge());
        showHeight(info.getHeight());
        showOption(educationText, educationTypes, info.getEducation());
        showOption(incomeText, incomeTypes, info.getIncome());
    }

    /**
     * The short form for small cards: only age and height.
     */
    public void setDataShort(CpMatchInfo info) {
        showAge(info.getAge());
        showHeight(info.getHeight());
        // These two are hidden unconditionally, so switching a view from setData to setDataShort
        // drops tags that were shown before.
        educationText.setVisibility(GONE);
        incomeText.setVisibility(GONE);
    }

    private void showAge(int age) {
        if (age > 0) {
            // For example, age 25 shows "25岁".
            ageText.setText(age + "岁");
            ageText.setVisibility(VISIBLE);
        } else {
            ageText.setVisibility(GONE);
        }
    }

    private void showHeight(int height) {
        if (height > 0) {
            heightText.setText(height + "cm");
            heightText.setVisibility(VISIBLE);
        } else {
            heightText.setVisibility(GONE);
        }
    }

    private void showOption(TextView view, String[] options, int value) {
        // value is 1-based; anything outside the list hides the tag.
        if (value > 0 && value <= options.length) {
            view.setText(options[value - 1]);
            view.setVisibility(VISIBLE);
        } else {
            view.setVisibility(GONE);
        }
    }
}
