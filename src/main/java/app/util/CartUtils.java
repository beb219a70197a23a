/*
 * Static helpers that act in place on a cart held as a list of ProductInfo. They merge or add
 * items, remove them, change counts, toggle selection, refresh prices and compute totals. Methods
 * that change the cart alter the passed list and its elements, then return that same list. The two
 * price totals include only selected rows; totalCount includes every row. The conversions to and
 * from ProductSimple carry only pid, name, count and price.
 */
package app.util;

import android.text.TextUtils;

import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.bean.ProductInfo;
import com.evtavia.mobile.bean.ProductSimple;
import com.evtavia.mobile.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class CartUtils {
    /**
     * A row matches only when pid, attach_id and option all match. Every matching row gets count
     * added. If no row matches, pd itself is appended with its count overwritten, so the caller's
     * object becomes part of the cart. Example: the cart holds pid 5, option "L", count 2; adding
     * pid 5, option "L" with count 3 leaves that row at 5.
     */
    public static List<ProductInfo> addToCart(List<ProductInfo> cartItems, ProductInfo pd, int count) {
        int flag = 0;
        for (int i = 0; i < cartItems.size(); i++) {
            // Products without options (and material items) have no option name: null matches null.
            if (cartItems.get(i).getPid() == pd.getPid() && TextUtils.equals(cartItems.get(i).getOptionSelect(), pd.getOptionSelect()) && cartItems.get(i).getAttach_id()==pd.getAttach_id()) {
                cartItems.get(i).setCount(cartItems.get(i).getCount() + count);
                flag = 1;
            }
        }
        if (flag == 0) {
            pd.setCount(count);
            cartItems.add(pd);
        }
        return cartItems;
    }

    /**
     * Removes the row at index. An index outside the list makes List.remove throw.
     */
    public static List<ProductInfo> removeFromCart(List<ProductInfo> cartItems, int index) {
        cartItems.remove(index);
        return cartItems;
    }

    /**
     * Counts have no lower bound, so repeated calls take a count to 0 and below; the index must be
     * in range.
     */
    public static List<ProductInfo> decreaseCount(List<ProductInfo> cartItems, int index) {
        cartItems.get(index).setCount(cartItems.get(index).getCount() - 1);
        return cartItems;
    }

    public static List<ProductInfo> increaseCount(List<ProductInfo> cartItems, int index) {
        cartItems.get(index).setCount(cartItems.get(index).getCount() + 1);
        return cartItems;
    }

    /**
     * Matching uses pid and attach_id but not the option. Every row of that product therefore gets
     * the same prices and the same option, even rows that held different options before.
     */
    public static void updatePriceAndOption(List<ProductInfo> cartItems, ProductInfo p) {
        for (int i = 0; i < cartItems.size(); i++) {
            if (cartItems.get(i).getPid() == p.getPid() && cartItems.get(i).getAttach_id()==p.getAttach_id()) {
                cartItems.get(i).setPrice_member(p.getPrice_member());
                cartItems.get(i).setPrice(p.getPrice());
                cartItems.get(i).setOptionSelect(p.getOptionSelect());
            }
        }
    }

    public static List<ProductInfo> toggleSelect(List<ProductInfo> cartItems, int index) {
        cartItems.get(index).setCart_select(!cartItems.get(index).isCart_select());
        return cartItems;
    }

    /**
     * Sums the counts of all rows, whether selected or not.
     */
    public static int totalCount(List<ProductInfo> cartItems) {
        int total = 0;
        for(int i=0;i<cartItems.size();i++)  {
            total +=cartItems.get(i).getCount();
        }
        return total;
    }

    /**
     * Only selected rows count. The member price is used when the user's customer_role_type is 1
     * and the member price is above 0; otherwise the regular price is used. Example: count 2,
     * price 10, member price 8 gives 16 for role 1 and 20 for any other role. The current user
     * info must be non-null.
     */
    public static double calculateTotal(List<ProductInfo> cartItems) {
        double total = 0;
        UserInfo user = YMApplication.getInstance().getUserInfo();
        for(int i=0;i<cartItems.size();i++)
        if(cartItems.get(i).isCart_select()) {
            if(user.getCustomer_role_type() == 1 && cartItems.get(i).getPrice_member()>0) {
                total += cartItems.get(i).getCount() * cartItems.get(i).getPrice_member();
            }
            else {
                total += cartItems.get(i).getCount() * cartItems.get(i).getPrice();
            }
        }
        return total;
    }

    /**
     * Uses any positive member price whatever the user's role, and falls back to the regular price
     * when the member price is 0 or less.
     */
    public static double calculateTotalWithMemberPrice(List<ProductInfo> cartItems) {
        double total = 0;
        for(int i=0;i<cartItems.size();i++)
            if(cartItems.get(i).isCart_select()) {
                if(cartItems.get(i).getPrice_member()>0) {
                    total += cartItems.get(i).getCount() * cartItems.get(i).getPrice_member();
                }
                else {
                    total += cartItems.get(i).getCount() * cartItems.get(i).getPrice();
                }
            }
        return total;
    }

    /**
     * Option, attach_id, member price and selection are not copied, so a round trip through
     * simpleToCartItems does not bring them back.
     */
    public static List<ProductSimple> toSimpleList(List<ProductInfo> cartItems) {
        List<ProductSimple> simpleCarts = new ArrayList<>();
        for(int i=0;i<cartItems.size();i++) {
            ProductSimple ps = new ProductSimple();
            ps.setPid(cartItems.get(i).getPid());
            ps.setName(cartItems.get(i).getName());
            ps.setCount(cartItems.get(i).getCount());
            ps.setPrice(cartItems.get(i).getPrice());
            simpleCarts.add(ps);
        }
        return simpleCarts;
    }

    public static List<ProductInfo> simpleToCartItems(List<ProductSimple> carts) {
        List<ProductInfo> cartItems = new ArrayList<>();
        for(int i=0;i<carts.size();i++) {
            ProductInfo pd = new ProductInfo();
            pd.setPid(carts.get(i).getPid());
            pd.setName(carts.get(i).getName());
            pd.setCount(carts.get(i).getCount());
            pd.setPrice(carts.get(i).getPrice());
            cartItems.add(pd);
        }
        return cartItems;
    }
}
