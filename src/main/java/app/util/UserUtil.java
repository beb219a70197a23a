package app.util;

import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.bean.UserInfo;

public class UserUtil {

    /**
     * Whether uid is the logged-in user.
     */
    public static boolean isSelf(int uid) {
        UserInfo user = YMApplication.getInstance().getUserInfo();
        return user != null && user.getUid() == uid;
    }
}
