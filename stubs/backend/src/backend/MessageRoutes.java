package backend;

import static backend.Backend.ok;
import static backend.Backend.route;

import com.google.gson.JsonObject;

/** Routes of the message area of the backend stand-in (see Backend). */
final class MessageRoutes {
    private MessageRoutes() {
    }

    static void register() {
        // Whether the session user has asked to_uid for their WeChat before (weixin_applies: uid asked to_uid).
        route("notification/WeixinApplyCheck", true, (b, p, uid) -> {
            JsonObject data = new JsonObject();
            boolean asked = b.related("weixin_applies", uid, "to_uid", p.getOrDefault("to_uid", "")) != null;
            data.addProperty("dialog_content", asked ? "你已向TA发送过微信申请，是否再次申请？" : "");
            return ok(data);
        });
    }
}
