package app.common;

import com.evtavia.mobile.bean.MessageContent;

import java.util.List;

/**
 * Applies the peer's read position to a chat.
 */
public class MessageMarker {

    /**
     * Marks every sent message (cid above 0) up to and including upToCid as read. Returns whether
     * any flag changed.
     */
    public static boolean markReadUpTo(List<MessageContent> messages, int upToCid) {
        boolean changed = false;
        for (MessageContent message : messages) {
            if (message.getCid() > 0 && message.getCid() <= upToCid && message.getIs_read() == 0) {
                message.setIs_read(1);
                changed = true;
            }
        }
        return changed;
    }
}
