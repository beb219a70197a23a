/*
 * Shows a price in large type, plus a member price and savings line that appear only when the
 * member price is a real discount. Each constructor inflates the layout and looks up the texts,
 * and bindPrice fills them.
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
 * 大字号会员价格
 */

public class MemberPriceLargeView extends RelativeLayout {
    public View rootView;

    public Context context;

    public RelativeLayout memberLayout;
    public TextView priceText;
    public TextView memberPriceText;
    public TextView discountText;

    public MemberPriceLargeView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(this.context).inflate(R.layout.view_member_price_large, this);

        priceText = (TextView) rootView.findViewById(R.id.tv_price);
        memberPriceText = (TextView) rootView.findViewById(R.id.tv_price_member);
        discountText = (TextView) rootView.findViewById(R.id.tv_discount);

        memberLayout = (RelativeLayout) rootView.findViewById(R.id.rl_member);
    }

    public MemberPriceLargeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MemberPriceLargeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * The member row shows only when memberPrice is above 0 and below price; a member price of 0,
     * or one at or above the normal price, hides it. For price 100 and memberPrice 80, the savings
     * text is 会员节省, then the formatted 20, then 元.
     */
    public void bindPrice(double price, double memberPrice){
        priceText.setText(PriceFormatter.format(price));
        if ((memberPrice>0)&&(memberPrice<price)){
            memberLayout.setVisibility(VISIBLE);
            memberPriceText.setText(PriceFormatter.format(memberPrice));
            discountText.setText("会员节省"+ PriceFormatter.format(price-memberPrice)+"元");
        }else {
            memberLayout.setVisibility(GONE);
        }
    }
}
