/*
 * Shows a normal price and a member price row in two text styles. bindPrice adds the amount saved,
 * while bindMemberPriceLabel shows only the word 会员 as a short label. Both use the same rule for
 * when the member row is visible. Each constructor inflates the layout and finds the texts before
 * either method can be called.
 */
package com.evtavia.mobile.view.price;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.PriceFormatter;

import com.evtavia.mobile.R;

/**
 * 会员价格
 */

public class MemberPriceView extends RelativeLayout {
    public View rootView;

    public Context context;

    public RelativeLayout memberLayout;
    public TextView priceText;
    public TextView memberPriceText;
    public TextView discountText;

    public MemberPriceView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(this.context).inflate(R.layout.view_member_price, this);

        priceText = (TextView) rootView.findViewById(R.id.tv_price);
        memberPriceText = (TextView) rootView.findViewById(R.id.tv_price_member);
        discountText = (TextView) rootView.findViewById(R.id.tv_discount);

        memberLayout = (RelativeLayout) rootView.findViewById(R.id.rl_member);
    }

    /**
     * 会员简写显示样式
     */
    public void bindMemberPriceLabel(double price, double memberPrice){
        priceText.setText(PriceFormatter.format(price));
        // Same test as bindPrice: the row shows only when the member price is above 0 and below
        // the normal price, so price 50 with memberPrice 50 hides it.
        if ((memberPrice>0)&&(memberPrice<price)){
            memberLayout.setVisibility(VISIBLE);
            memberPriceText.setText(PriceFormatter.format(memberPrice));
            discountText.setText("会员");
        }else {
            memberLayout.setVisibility(GONE);
        }
    }

    public MemberPriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MemberPriceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void bindPrice(double price, double memberPrice){
        priceText.setText(PriceFormatter.format(price));
        // For price 120 and memberPrice 99, the discount text becomes 会员节省, then the formatted 21,
        // then 元; a memberPrice of 0 hides the row.
        if ((memberPrice>0)&&(memberPrice<price)){
            memberLayout.setVisibility(VISIBLE);
            memberPriceText.setText(PriceFormatter.format(memberPrice));
            discountText.setText("会员节省"+ PriceFormatter.format(price-memberPrice)+"元");
        }else {
            memberLayout.setVisibility(GONE);
        }
    }
}
