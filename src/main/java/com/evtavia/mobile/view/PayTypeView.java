/*
 * Lets the user choose between WeChat Pay and Alipay by tapping one of two rows, and can show the
 * amount due. The choice lives in payType: each tap sets it, and showPayType redraws both check
 * marks from it so exactly one is marked. Callers read the choice through getPayType when they
 * send the order.
 */
package com.evtavia.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.PriceFormatter;

import com.evtavia.mobile.R;

/**
 * 支付方式选择：微信支付或支付宝支付
 */
public class PayTypeView extends LinearLayout implements View.OnClickListener {
    /**
     * Values of payType; getPayType hands them out unchanged.
     */
    public static final int PAY_WEIXIN = 1;
    public static final int PAY_ALIPAY = 2;

    public View rootView;

    public Context context;

    public ImageView weixinCheck;
    public ImageView alipayCheck;
    public TextView priceText;

    /**
     * WeChat Pay is selected until the user taps Alipay.
     */
    public int payType = PAY_WEIXIN;

    public PayTypeView(Context context) {
        super(context);
        initViews(context);
    }

    public PayTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PayTypeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        // Inflated with this view as root, so rootView is this LinearLayout.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_pay_type, this);

        weixinCheck = (ImageView) rootView.findViewById(R.id.iv_check_weixin);
        alipayCheck = (ImageView) rootView.findViewById(R.id.iv_check_alipay);
        priceText = (TextView) rootView.findViewById(R.id.tv_pay_price);
        // Both rows go to onClick, which tells them apart by id.
        rootView.findViewById(R.id.rl_pay_weixin).setOnClickListener(this);
        rootView.findViewById(R.id.rl_pay_alipay).setOnClickListener(this);
        // Draws the marks for the starting WeChat Pay choice before any tap.
        showPayType();
    }

    /**
     * The pay type sent with the order: 1 for WeChat Pay, 2 for Alipay.
     */
    public int getPayType() {
        return payType;
    }

    /**
     * Shows the amount to pay under the options, or hides it when showPrice is false.
     */
    public void setPrice(boolean showPrice, double price) {
        if (showPrice) {
            priceText.setVisibility(VISIBLE);
            // PriceFormatter supplies the amount with its currency symbol, placed after the fixed
            // prefix.
            priceText.setText("需支付 " + PriceFormatter.formatPriceWithSymbol(price));
        } else {
            priceText.setVisibility(GONE);
        }
    }

    private void showPayType() {
        // Each image depends on payType alone, so the two marks can't both be selected.
        weixinCheck.setImageResource(payType == PAY_WEIXIN ? R.drawable.icon_check_select : R.drawable.icon_check_normal);
        alipayCheck.setImageResource(payType == PAY_ALIPAY ? R.drawable.icon_check_select : R.drawable.icon_check_normal);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_pay_weixin) {
            payType = PAY_WEIXIN;
        } else if (v.getId() == R.id.rl_pay_alipay) {
            payType = PAY_ALIPAY;
        }
        showPayType();
    }
}
