/*
 * Shows a price with a separate currency label, in preset sizes and an optional colour. initViews,
 * run by each constructor, finds the row and both texts. Each setter makes the row visible and
 * writes the text; they differ only in the text sizes they set and in whether the input is a
 * number or ready-made text.
 */
package com.evtavia.mobile.view.price;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.PriceFormatter;

import com.evtavia.mobile.R;

/**
 * 价格
 */
public class PriceView extends LinearLayout {
    public View rootView;

    public Context context;

    public LinearLayout priceLayout;

    public TextView priceText;

    public TextView yuanText;


    private void initViews(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.view_price, this);

        priceLayout = (LinearLayout) rootView.findViewById(R.id.rl_price_16);
        priceText = (TextView) rootView.findViewById(R.id.tv_price_16);
        yuanText = (TextView) rootView.findViewById(R.id.txt_yuan_16);
    }

    public PriceView(Context context) {
        super(context);
        initViews(context);
    }

    public PriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PriceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    // 传入颜色
    public void setPrice(double price, int textColor){
        // textColor is a colour resource id, not a colour value; 0 leaves both texts in their
        // current colour.
        priceLayout.setVisibility(View.VISIBLE);
        priceText.setText(PriceFormatter.format(price));
        // setTextSize with a bare number uses sp, so this gives 14 sp for the price and 10 sp for
        // the currency label.
        priceText.setTextSize(14);
        yuanText.setTextSize(10);
        if (textColor!=0){
            priceText.setTextColor(getResources().getColor(textColor));
            yuanText.setTextColor(getResources().getColor(textColor));
        }

    }

    /**
     * Leaves the text sizes alone, so the texts keep whatever size the layout or an earlier setter
     * gave them.
     */
    public void setPriceWithColor(double price, int textColor){
        priceLayout.setVisibility(View.VISIBLE);
        priceText.setText(PriceFormatter.format(price));

        if (textColor!=0){
            priceText.setTextColor(getResources().getColor(textColor));
            yuanText.setTextColor(getResources().getColor(textColor));
        }

    }

    public void setLargePrice(double price, int textColor){
        priceLayout.setVisibility(View.VISIBLE);
        priceText.setText(PriceFormatter.format(price));
        // The larger preset: 18 sp for the price and 12 sp for the currency label.
        priceText.setTextSize(18);
        yuanText.setTextSize(12);

        if (textColor!=0){
            priceText.setTextColor(getResources().getColor(textColor));
            yuanText.setTextColor(getResources().getColor(textColor));
        }
    }

    // 显示文字
    public void setPriceText(String priceStr, int textColor){
        priceLayout.setVisibility(View.VISIBLE);
        // The string is shown as given, without PriceFormatter, so callers can pass text that is
        // not a number.
        priceText.setText(priceStr);
        priceText.setTextSize(14);
        yuanText.setTextSize(10);
        if (textColor!=0){
            priceText.setTextColor(getResources().getColor(textColor));
            yuanText.setTextColor(getResources().getColor(textColor));
        }
    }
}
