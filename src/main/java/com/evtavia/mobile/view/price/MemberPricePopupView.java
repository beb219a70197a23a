/*
 * Shows the same price and member-discount display as the large variant, but inflated from the
 * popup layout. The constructors find the texts, and bindPrice fills them.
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

public class MemberPricePopupView extends RelativeLayout {
    public View rootView;

    public Context context;

    public RelativeLayout memberLayout;
    public TextView priceText;
    public TextView memberPriceText;
    public TextView discountText;

    public MemberPricePopupView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        // Using this as the root attaches the layout's children here, so the lookups below find
        // them.
        rootView = LayoutInflater.from(this.context).inflate(R.layout.view_member_price_popup, this);

        priceText = (TextView) rootView.findViewById(R.id.tv_price);
        memberPriceText = (TextView) rootView.findViewById(R.id.tv_price_member);
        discountText = (TextView) rootView.findViewById(R.id.tv_discount);

        memberLayout = (RelativeLayout) rootView.findViewById(R.id.rl_member);
    }

    public MemberPricePopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MemberPricePopupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * The normal price is always written; the member row appears only when memberPrice is above 0
     * and below price.
     */
    public void bindPrice(double price, double memberPrice){
        priceText.setText(PriceFormatter.format(price));
        if ((memberPrice>0)&&(memberPrice<price)){
            memberLayout.setVisibility(VISIBLE);
            memberPriceText.setText(PriceFormatter.format(memberPrice));
            // For price 30 and memberPrice 25, this reads 会员节省, then the formatted 5, then 元.
            discountText.setText("会员节省"+ PriceFormatter.format(price-memberPrice)+"元");
        }else {
            memberLayout.setVisibility(GONE);
        }
    }
}
