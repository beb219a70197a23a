/*
 * Turns a double price into a plain string rounded half-up to two decimals with trailing zeros
 * dropped, so 12.50 gives 12.5; the other two methods pass through format, one prefixing ¥.
 */
package app.common;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Prices in yuan with at most two decimals and no trailing zeros: 15, 12.5, 9.99.
 */
public class PriceFormatter {

    public static String format(double price) {
        BigDecimal value = new BigDecimal(Double.toString(price)).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
        // Anything that rounds to zero, such as 0.004, comes back as a bare "0".
        if (value.signum() == 0) {
            return "0";
        }
        return value.toPlainString();
    }

    public static String formatPrice(double price) {
        return format(price);
    }

    public static String formatPriceWithSymbol(double price) {
        return "¥" + format(price);
    }
}
