package app.state;

import android.content.Context;
import android.content.res.Resources;

import com.evtavia.mobile.bean.ProductAttachment;
import com.evtavia.mobile.bean.ProductInfo;
import com.evtavia.mobile.bean.UserAddress;

import org.joda.time.LocalDate;

import java.util.List;

/**
 * State shared between screens for the life of the process.
 */
public class AppState {

    // The application context, set by YMApplication.onCreate.
    public static Context appContext;

    // Screen width and height in pixels. SplashActivity measures them; until then they hold the
    // display size of the system resources.
    public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    public static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

    // While set, MainActivity2 ignores the back key.
    public static boolean backDisabled = false;

    // Set after a paid checkout so the cart list opens the success screen once.
    public static boolean networkReady = false;

    public static int mode = 0;
    public static int orderStatus = 0;

    // The address chosen or edited last; the checkout and address screens read it.
    public static UserAddress defaultAddress;

    // The product the checkout page orders when it is not ordering the cart.
    public static ProductInfo selectedProduct;

    // The attachment chosen on ProductAttachActivity.
    public static ProductAttachment selectedAttachment;

    // The dates chosen on CalendarActivity.
    public static List<LocalDate> selectedDates;
}
