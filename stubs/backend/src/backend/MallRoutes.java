package backend;

import static backend.Backend.create;
import static backend.Backend.envelope;
import static backend.Backend.filter;
import static backend.Backend.find;
import static backend.Backend.newest;
import static backend.Backend.first;
import static backend.Backend.nextId;
import static backend.Backend.now;
import static backend.Backend.ok;
import static backend.Backend.pageAfter;
import static backend.Backend.record;
import static backend.Backend.route;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Routes of the mall area of the backend stand-in (see Backend). Products (set "products", keyed
 * pid) carry their param, specs, details, options and colours; "mall_config" holds the hot words,
 * the express fee rule, the packs' top text and the service QR; banners, bargains and packs are sets
 * of their own. Checkout writes "orders" (unpaid: the payment service is absent), the period-pack
 * and material routes write "period_orders" and "product_attachments".
 */
final class MallRoutes {
    /** The fields of a product that its nested parts leave out of lists. */
    private static final List<String> NESTED = Arrays.asList("param", "specs", "details", "options", "colors", "youpin");

    private MallRoutes() {
    }

    static void register() {
        route("mall/index", false, MallRoutes::index);
        route("mall/productList", false, (b, params, uid) -> {
            String keyword = params.getOrDefault("keyword", "");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject row : newest(filter(b.table("products"), params), "weight")) {
                if (row.get("name").getAsString().contains(keyword)) rows.add(brief(row));
            }
            JsonObject data = new JsonObject();
            data.add("product_list", pageAfter(rows, params.get("last_id"), "weight"));
            return ok(data);
        });
        route("product/info", false, MallRoutes::info);
        route("orderPeriod/create", true, create("period_orders", "period_id"));
        route("product/attachInfo", true, (b, params, uid) -> {
            JsonObject product = find(b.table("products"), "pid", params.get("pid"));
            if (product == null) return envelope(1001, "商品不存在", null);
            JsonObject data = new JsonObject();
            data.add("product_param", product.get("param"));
            if (!"0".equals(params.getOrDefault("attach_id", "0"))) {
                JsonObject attachment = b.related("product_attachments", uid, "aid", params.get("attach_id"));
                if (attachment == null) return envelope(1001, "素材不存在", null);
                data.add("attachment", attachment);
            }
            return ok(data);
        });
        route("product/attachUpdate", true, (b, params, uid) -> {
            List<JsonObject> rows = b.table("product_attachments");
            JsonObject row;
            if (params.containsKey("attach_id")) {
                row = b.related("product_attachments", uid, "aid", params.get("attach_id"));
                if (row == null) return envelope(1001, "素材不存在", null);
            } else {
                row = new JsonObject();
                row.addProperty("aid", nextId(rows, "aid"));
                row.addProperty("uid", uid);
                row.addProperty("created_time", now());
                rows.add(row);
            }
            row.addProperty("pid", params.get("pid"));
            row.addProperty("count", params.get("count"));
            row.addProperty("attachment", params.getOrDefault("attachment", ""));
            JsonObject data = new JsonObject();
            data.add("attachment", row);
            return ok(data);
        });
        route("mall/checkoutBefore", true, (b, params, uid) -> {
            JsonObject address = b.related("addresses", uid);
            if (address == null) {
                address = new JsonObject();
                for (String k : new String[]{"district_name", "address_detail", "contact_name", "contact_tel", "city_code", "district_code"}) {
                    address.addProperty(k, "");
                }
                address.addProperty("aid", 0);
                address.addProperty("uid", 0);
            }
            JsonObject config = first(b.table("mall_config"));
            double goods = Double.parseDouble(params.getOrDefault("price_product", "0"));
            JsonObject express = new JsonObject();
            express.addProperty("price", goods >= config.get("express_free").getAsDouble() ? 0 : config.get("express_price").getAsInt());
            express.addProperty("desc", config.get("express_desc").getAsString());
            JsonObject data = new JsonObject();
            data.add("address", address);
            data.add("express_info", express);
            return ok(data);
        });
        route("mall/checkout", true, (b, params, uid) -> {
            if (params.getOrDefault("product_ids", "").isEmpty()) return envelope(1001, "请选择商品", null);
            if (b.related("addresses", uid, "aid", params.get("aid")) == null) return envelope(1001, "请填写收货地址", null);
            List<JsonObject> orders = b.table("orders");
            JsonObject order = record(params);
            order.addProperty("oid", nextId(orders, "oid"));
            order.addProperty("uid", uid);
            order.addProperty("pay_status", 0);
            order.addProperty("created_time", now());
            orders.add(order);
            JsonObject data = new JsonObject();
            data.add("oid", order.get("oid"));
            return ok(data);
        });
        route("mall/bargainList", false, (b, params, uid) -> {
            JsonArray list = new JsonArray();
            for (JsonObject row : b.table("bargains")) {
                JsonObject item = new JsonObject();
                item.add("product_info", brief(find(b.table("products"), "pid", row.get("pid").getAsString())));
                item.add("bargain_list", row.get("bargain_list"));
                list.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("bargain_list", list);
            data.addProperty("today_date", today());
            return ok(data);
        });
        route("mall/packIndex", false, (b, params, uid) -> {
            JsonArray list = new JsonArray();
            for (JsonObject pack : b.table("packs")) {
                list.add(without(pack, "product_list", "pack_mark"));
            }
            JsonObject data = new JsonObject();
            data.add("pack_list", list);
            data.add("top_des", first(b.table("mall_config")).get("top_des"));
            return ok(data);
        });
        route("mall/packInfo", false, (b, params, uid) -> {
            JsonObject pack = params.containsKey("product_id") ? find(b.table("packs"), "product_id", params.get("product_id"))
                    : find(b.table("packs"), "pack_mark", params.get("pack_mark"));
            if (pack == null) return envelope(1001, "套餐不存在", null);
            String pid = pack.get("product_id").getAsString();
            // Only a paid order counts; the stand-in's checkout leaves orders unpaid.
            boolean bought = b.related("orders", uid, "is_pack", "1", "product_ids", pid, "pay_status", "1") != null;
            JsonObject data = new JsonObject();
            data.add("product_list", pack.get("product_list"));
            data.add("product_info", brief(find(b.table("products"), "pid", pid)));
            data.add("pack_info", without(pack, "product_list", "pack_mark"));
            data.addProperty("is_has_buy", bought ? 1 : 0);
            return ok(data);
        });
        route("setting/weixinKefu", Backend.Op.CONFIG, "mall_config", null, false);
    }

    /**
     * The home page: the liked products, the banners, each home section with its products, the
     * bargain entry (null without bargains), the hot words and the products picked as youpin.
     */
    private static JsonObject index(Backend b, Map<String, String> params, Integer uid) {
        List<JsonObject> products = newest(b.table("products"), "weight");
        JsonArray like = new JsonArray();
        JsonArray youpin = new JsonArray();
        for (JsonObject row : products) {
            if (row.has("is_like") && row.get("is_like").getAsInt() == 1) like.add(brief(row));
            if (row.has("youpin")) {
                JsonObject item = row.getAsJsonObject("youpin").deepCopy();
                for (String k : new String[]{"pid", "cover_image", "price", "price_member"}) item.add(k, row.get(k));
                item.addProperty("title", row.get("name").getAsString());
                item.addProperty("sell_des", row.get("sell_num").getAsString());
                youpin.add(item);
            }
        }
        JsonArray sections = new JsonArray();
        for (JsonObject section : b.table("mall_sections")) {
            JsonObject item = section.deepCopy();
            JsonArray list = new JsonArray();
            for (JsonObject row : products) {
                if (row.get("cate_id").getAsString().equals(section.get("cate_id").getAsString())) list.add(brief(row));
            }
            item.add("product_list", list);
            sections.add(item);
        }
        List<JsonObject> bargains = b.table("bargains");
        JsonElement bargain = JsonNull.INSTANCE;
        if (!bargains.isEmpty()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("title", today() + "特价");
            entry.addProperty("description", bargains.size() + "件商品比价");
            entry.add("cover_image", find(b.table("products"), "pid", bargains.get(0).get("pid").getAsString()).get("cover_image"));
            bargain = entry;
        }
        JsonObject data = new JsonObject();
        data.add("like_list", like);
        JsonArray banners = new JsonArray();
        for (JsonObject row : b.table("mall_banners")) banners.add(row);
        data.add("banner_list", banners);
        data.add("category_list", sections);
        data.add("bargain_info", bargain);
        data.add("hot_search", first(b.table("mall_config")).get("hot_search"));
        data.add("youpin_list", youpin);
        // The envelope's Gson drops null members; the page needs bargain_info's null to hide the entry.
        JsonObject answer = ok(data);
        answer.addProperty("data", data.toString());
        return answer;
    }

    /** A product with its parts: share text made from it, and the session user's collect of it. */
    private static JsonObject info(Backend b, Map<String, String> params, Integer uid) {
        JsonObject row = find(b.table("products"), "pid", params.get("pid"));
        if (row == null) return envelope(1001, "商品不存在", null);
        JsonObject share = new JsonObject();
        share.addProperty("title", row.get("name").getAsString());
        share.addProperty("content", "已售" + row.get("sell_num").getAsInt() + "件");
        share.add("image", row.get("cover_image"));
        share.addProperty("link", "https://www.app.example/product/" + row.get("pid").getAsInt());
        JsonObject data = new JsonObject();
        data.add("product", brief(row));
        data.add("product_param", row.get("param"));
        data.add("share", share);
        data.add("product_spec", row.get("specs"));
        data.add("detail_list", row.get("details"));
        data.add("product_option", row.get("options"));
        data.add("product_color", row.get("colors"));
        data.addProperty("is_collect", b.related("collects", uid, "node_id", row.get("pid").getAsString(), "type", "0") == null ? 0 : 1);
        return ok(data);
    }


    private static JsonObject brief(JsonObject product) {
        return without(product, NESTED.toArray(new String[0]));
    }

    private static JsonObject without(JsonObject row, String... fields) {
        JsonObject copy = row.deepCopy();
        for (String f : fields) copy.remove(f);
        return copy;
    }

    private static String today() {
        LocalDate day = LocalDate.now();
        return day.getMonthValue() + "月" + day.getDayOfMonth() + "日";
    }
}
