package backend;

import static backend.Backend.create;
import static backend.Backend.envelope;
import static backend.Backend.nextId;
import static backend.Backend.now;
import static backend.Backend.ok;
import static backend.Backend.pageAfter;
import static backend.Backend.record;
import static backend.Backend.route;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes of the message area of the backend stand-in (see Backend). Chat messages are the rows of
 * "messages" (cid, uid = sender, to_uid, from_type 0 user/1 match/2 job, type 0 text/1 image/3 node,
 * txt_content, file_url, node_*, is_read, created_time); a conversation is computed from the messages
 * between the session user and one peer. "notifications" (nid, uid = to_uid = the receiver, from_uid,
 * type 0 system, node_type/node_id/node_id_sel/param: what it opens) and "weixin_applies" (aid, uid
 * asked to_uid to add them on WeChat, content, weixin) are read by their receiver. Reading a chat or
 * the notification list marks its rows read, which message/unreadNum counts.
 */
final class MessageRoutes {
    /** The chat history's page size, the app's own. */
    static final int HISTORY_PAGE = 20;

    private MessageRoutes() {
    }

    static void register() {
        // The session user's conversations, newest first, paged by last_send_time.
        route("conversation/index", true, (b, p, uid) -> {
            Map<Integer, JsonObject> byPeer = new LinkedHashMap<>();
            for (JsonObject m : sorted(b.table("messages"), "cid")) {
                int from = m.get("uid").getAsInt(), to = m.get("to_uid").getAsInt();
                if (from != uid && to != uid) continue;
                JsonObject c = byPeer.computeIfAbsent(from == uid ? to : from, peer -> {
                    JsonObject row = new JsonObject();
                    row.addProperty("uid", peer);
                    row.add("user_info", b.userRow(peer));
                    row.addProperty("unread_num", 0);
                    return row;
                });
                c.add("from_type", m.get("from_type"));
                c.add("last_send_time", m.get("created_time"));
                int type = m.get("type").getAsInt();
                c.addProperty("last_send_message", type == 1 ? "[图片]" : type == 3 ? "[" + m.get("node_title").getAsString() + "]" : m.get("txt_content").getAsString());
                if (to == uid && m.get("is_read").getAsInt() == 0) c.addProperty("unread_num", c.get("unread_num").getAsInt() + 1);
            }
            List<JsonObject> rows = new ArrayList<>(byPeer.values());
            rows.sort(Comparator.comparingInt((JsonObject c) -> c.get("last_send_time").getAsInt()).reversed());
            return ok("conversation_list", pageAfter(rows, p.get("last_id"), "last_send_time"));
        });
        // The peer of a chat, and whether the peer has blocked the session user (blacklist: uid blocked b_uid).
        route("userInfo/chat", true, (b, p, uid) -> {
            JsonObject peer = b.userRow(Integer.valueOf(p.getOrDefault("p_uid", "0")));
            if (peer == null) return envelope(1001, "用户不存在", null);
            JsonObject data = new JsonObject();
            data.add("user_info", peer);
            data.addProperty("is_user_black", b.related("blacklist", peer.get("uid").getAsInt(), "b_uid", String.valueOf(uid)) == null ? 0 : 1);
            return ok(data);
        });
        // One page of a chat in ascending order: the newest 20 messages older than cid last_id (0: the
        // newest). Reading the chat marks the peer's messages to the session user read.
        route("message/history", true, (b, p, uid) -> {
            int before = Integer.parseInt(p.getOrDefault("last_id", "0"));
            List<JsonObject> chat = new ArrayList<>();
            for (JsonObject m : chat(b, uid, p)) {
                if (m.get("to_uid").getAsInt() == uid) m.addProperty("is_read", 1);
                if (before == 0 || m.get("cid").getAsInt() < before) chat.add(m);
            }
            JsonArray page = new JsonArray();
            chat.subList(Math.max(0, chat.size() - HISTORY_PAGE), chat.size()).forEach(page::add);
            return ok("message_list", page);
        });
        // The peer's messages after cid last_cid (now read), and how far the peer has read the session user's.
        route("message/readNew", true, (b, p, uid) -> {
            int after = Integer.parseInt(p.getOrDefault("last_cid", "0")), lastRead = 0;
            JsonArray fresh = new JsonArray();
            for (JsonObject m : chat(b, uid, p)) {
                int cid = m.get("cid").getAsInt();
                if (m.get("uid").getAsInt() == uid) {
                    if (m.get("is_read").getAsInt() == 1) lastRead = cid;
                } else if (cid > after) {
                    m.addProperty("is_read", 1);
                    fresh.add(m);
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("last_read_cid", lastRead);
            data.add("message_list", fresh);
            return ok(data);
        });
        // A message from the session user; the peer must exist, must not have blocked the sender, and
        // must have answered before a second message (the chat's rule).
        route("message/create", true, (b, p, uid) -> {
            int to = Integer.parseInt(p.getOrDefault("to_uid", "0"));
            List<JsonObject> chat = chat(b, uid, p);
            if (b.userRow(to) == null) return envelope(1001, "用户不存在", null);
            if (b.related("blacklist", to, "b_uid", String.valueOf(uid)) != null) return envelope(1001, "已经被对方拉黑，不能发送消息", null);
            if (!chat.isEmpty() && chat.stream().noneMatch(m -> m.get("uid").getAsInt() == to)) {
                return envelope(1001, "对方回复前只能发送一条消息", null);
            }
            JsonObject m = record(p);
            m.addProperty("cid", nextId(b.table("messages"), "cid"));
            m.addProperty("uid", uid);
            m.addProperty("is_read", 0);
            m.addProperty("created_time", now());
            b.table("messages").add(m);
            JsonObject data = new JsonObject();
            data.add("cid", m.get("cid"));
            data.add("created_time", m.get("created_time"));
            return ok(data);
        });
        // The session user's notifications, newest first, paged by nid; reading them marks them read.
        route("notification/system", true, (b, p, uid) -> {
            List<JsonObject> rows = inbox(b, "notifications", "nid", uid, "from_uid", "from_user_info");
            b.table("notifications").forEach(n -> {
                if (n.get("to_uid").getAsInt() == uid) n.addProperty("is_read", 1);
            });
            return ok("noti_list", pageAfter(rows, p.get("last_id"), "nid"));
        });
        // The WeChat id the session user gave last.
        route("notification/weixin", true, (b, p, uid) -> {
            JsonObject data = new JsonObject();
            data.addProperty("weixin", "");
            for (JsonObject a : sorted(b.table("weixin_applies"), "aid")) {
                if (a.get("uid").getAsInt() == uid) data.add("weixin", a.get("weixin"));
            }
            return ok(data);
        });
        // Asks to_uid to add the session user on WeChat; to_uid gets a notification (node_type 4).
        route("notification/weixinApply", true, (b, p, uid) -> {
            int to = Integer.parseInt(p.getOrDefault("to_uid", "0"));
            if (b.userRow(to) == null) return envelope(1001, "用户不存在", null);
            int aid = nextId(b.table("weixin_applies"), "aid");
            JsonObject answer = create("weixin_applies", "aid").answer(b, p, uid);
            JsonObject n = new JsonObject();
            n.addProperty("nid", nextId(b.table("notifications"), "nid"));
            n.addProperty("uid", to);
            n.addProperty("to_uid", to);
            n.addProperty("from_uid", uid);
            n.addProperty("type", 1);
            n.addProperty("content", b.userRow(uid).get("nickname").getAsString() + "想加你的微信");
            n.addProperty("quote", p.getOrDefault("content", ""));
            n.addProperty("node_type", 4);
            n.addProperty("node_id", aid);
            n.addProperty("node_id_sel", 0);
            n.addProperty("param", "");
            n.addProperty("is_read", 0);
            n.addProperty("created_time", now());
            b.table("notifications").add(n);
            return answer;
        });
        // Whether the session user has asked to_uid for their WeChat before (weixin_applies: uid asked to_uid).
        route("notification/WeixinApplyCheck", true, (b, p, uid) -> {
            JsonObject data = new JsonObject();
            boolean asked = b.related("weixin_applies", uid, "to_uid", p.getOrDefault("to_uid", "")) != null;
            data.addProperty("dialog_content", asked ? "你已向TA发送过微信申请，是否再次申请？" : "");
            return ok(data);
        });
        // The WeChat requests the session user received, newest first, paged by aid.
        route("notification/weixinApplyList", true, (b, p, uid) ->
                ok("apply_list", pageAfter(inbox(b, "weixin_applies", "aid", uid, "uid", "author_info"), p.get("last_id"), "aid")));
    }

    /** Copies of the set's rows to the user (to_uid), newest (highest id) first, with the record of the user in field under key. */
    static List<JsonObject> inbox(Backend b, String table, String id, int uid, String field, String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : sorted(b.table(table), id)) {
            if (row.get("to_uid").getAsInt() != uid) continue;
            JsonObject copy = row.deepCopy();
            copy.add(key, b.userRow(row.get(field).getAsInt()));
            out.add(0, copy);
        }
        return out;
    }

    /** The messages between the session user and the request's to_uid, by cid. */
    static List<JsonObject> chat(Backend b, int uid, Map<String, String> p) {
        int peer = Integer.parseInt(p.getOrDefault("to_uid", "0"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : sorted(b.table("messages"), "cid")) {
            int from = m.get("uid").getAsInt(), to = m.get("to_uid").getAsInt();
            if (from == uid && to == peer || from == peer && to == uid) out.add(m);
        }
        return out;
    }

    static List<JsonObject> sorted(List<JsonObject> rows, String field) {
        List<JsonObject> out = new ArrayList<>(rows);
        out.sort(Comparator.comparingInt(r -> r.get(field).getAsInt()));
        return out;
    }
}
