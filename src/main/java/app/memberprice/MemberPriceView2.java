/*
 * A vertical price block that inflates its layout into itself and shows a list price, adding a
 * member price row only when the member price is a real discount. Every constructor runs initView,
 * so the four child view fields are set before either setter is called. setPriceWithMember adds a
 * savings line. setSimplePrice formats with a currency symbol and hides the discount text.
 */
package app.memberprice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.PriceFormatter;

import com.evtavia.mobile.R;

/**
 * 会员价格-纵向
 */

public class MemberPriceView2 extends RelativeLayout {
    public View rootView;

    public Context context;

    public TextView price;
    public TextView memberPrice;

    public TextView discount;

    public RelativeLayout memberLayout;

    public MemberPriceView2(Context context) {
        super(context);
        initView(context);
    }

    public MemberPriceView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MemberPriceView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflating with this as the root attaches the layout's children directly to this
     * RelativeLayout, which is why findViewById on rootView finds them.
     */
    private void initView(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.view_member_price_vt, this);

        price = rootView.findViewById(R.id.tv_price);
        memberPrice = rootView.findViewById(R.id.tv_price_member);
        discount = rootView.findViewById(R.id.tv_discount);
        memberLayout = rootView.findViewById(R.id.rl_member);
    }

    public void setPriceWithMember(double priceAmount, double memberPriceAmount) {
        price.setText(PriceFormatter.formatPrice(priceAmount));
        // Both checks must pass. Price 100 with member 80 shows the row and a savings text built
        // from the formatted 20. A member price of 0, or of 100 or more, hides the row.
        if (memberPriceAmount > 0 && memberPriceAmount < priceAmount) {
            memberLayout.setVisibility(VISIBLE);
            discount.setVisibility(VISIBLE);
            memberPrice.setText(PriceFormatter.formatPrice(memberPriceAmount));
            discount.setText("会员节省" + PriceFormatter.formatPrice((priceAmount - memberPriceAmount)) + "元");
        } else {
            memberLayout.setVisibility(GONE);
        }
    }

    /**
     * 设置简单的价格（不显示折扣）
     */
    public void setSimplePrice(double priceAmount, double memberPriceAmount) {
        price.setText(PriceFormatter.formatPriceWithSymbol(priceAmount));
        // The discount stays hidden until a later setPriceWithMember call shows the member row
        // on this view.
        discount.setVisibility(GONE);

        // Same rule as setPriceWithMember: price 50 with member 45 shows the row, while member 50
        // hides it.
        if (memberPriceAmount > 0 && memberPriceAmount < priceAmount) {
            memberLayout.setVisibility(VISIBLE);
            memberPrice.setText(PriceFormatter.formatPriceWithSymbol(memberPriceAmount));
        } else {
            memberLayout.setVisibility(GONE);
        }
    }
}
