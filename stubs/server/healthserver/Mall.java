// Stand-in for the app's servers (s.healthserver.example:7072 main and report server,
// fx.healthserver.example information server, bbs.healthserver.example circle/BBS server):
// score, coins, the gift mall, shipping addresses and orders.
package healthserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static healthserver.BackendStandIn.badPassword;
import static healthserver.BackendStandIn.fail;
import static healthserver.BackendStandIn.ok;
import static healthserver.Store.num;
import static healthserver.Store.pick;
import static healthserver.Store.s;

final class Mall {

    /** Field names of the app's GiftEntity, AddressEntity and GiftOrderEntity. */
    static final String GIFT = "id name price imgUrl count";
    static final String ADDRESS = "id name telephone province city county address zipcode";
    static final String ORDER = "id uid gid dealstate imgurl goodname price address name telephone ordertime outtime";
    /** The request keys of an address and the entity keys they fill. */
    private static final String[][] ADDRESS_PARAMS = {{"Name", "name"}, {"Telephone", "telephone"},
            {"Province", "province"}, {"City", "city"}, {"County", "county"}, {"Address", "address"},
            {"Zipcode", "zipcode"}};

    private final Store store;

    Mall(Store store) {
        this.store = store;
    }

    void register(Map<String, BackendStandIn.Handler> routes) {
        routes.put(BackendStandIn.MAIN + "QueryGift", this::gifts);
        routes.put(BackendStandIn.MAIN + "QueryShippingAddress", this::addresses);
        routes.put(BackendStandIn.MAIN + "InsertShippingAddress", this::insertAddress);
        routes.put(BackendStandIn.MAIN + "UpdateShippingAddress", this::updateAddress);
        routes.put(BackendStandIn.MAIN + "DeleteShippingAddress", this::deleteAddress);
        routes.put(BackendStandIn.MAIN + "BuyGift", this::buy);
        routes.put(BackendStandIn.MAIN + "QueryAllGiftOrder", this::orders);
        routes.put(BackendStandIn.MAIN + "QuerySingleGiftOrder", this::order);
        routes.put(BackendStandIn.MAIN + "DeleteGiftOrder", this::deleteOrder);
    }

    /** One more than the largest numeric id in the list. */
    private String nextId(String list) {
        int max = 0;
        for (JsonObject o : store.list(list)) {
            max = Math.max(max, num(s(o, "id"), 0));
        }
        return String.valueOf(max + 1);
    }

    /** The entry of the list with this id that belongs to the user, or null. */
    private JsonObject owned(String list, String id, String uid) {
        JsonObject o = store.find(list, "id", id == null ? "" : id);
        return o != null && s(o, "uid").equals(uid) ? o : null;
    }

    /** QueryGift: the gifts, a page at a time, with price (coins) and stock. */
    JsonObject gifts(Map<String, String> p) {
        return Hospitals.paged("gifts", store.list("gifts").stream().map(g -> pick(g, GIFT))
                .collect(Collectors.toList()), p);
    }

    /** QueryShippingAddress: the user's addresses. */
    JsonObject addresses(Map<String, String> p) {
        JsonObject u = store.user(p.get("Uid"), p.get("Password"));
        if (u == null) {
            return badPassword();
        }
        JsonArray list = new JsonArray();
        store.list("shippingAddresses").stream().filter(a -> s(a, "uid").equals(s(u, "Uid")))
                .forEach(a -> list.add(pick(a, ADDRESS)));
        JsonObject r = ok();
        r.add("ShippingAddress", list);
        return r;
    }

    private static void fill(JsonObject address, Map<String, String> p) {
        for (String[] k : ADDRESS_PARAMS) {
            address.addProperty(k[1], p.getOrDefault(k[0], ""));
        }
    }

    /** InsertShippingAddress: a new address of the user. */
    JsonObject insertAddress(Map<String, String> p) {
        JsonObject u = store.user(p.get("Uid"), p.get("Password"));
        if (u == null) {
            return badPassword();
        }
        JsonObject a = new JsonObject();
        a.addProperty("id", nextId("shippingAddresses"));
        a.addProperty("uid", s(u, "Uid"));
        fill(a, p);
        store.data.getAsJsonArray("shippingAddresses").add(a);
        return ok();
    }

    /** UpdateShippingAddress: rewrites one of the user's addresses. */
    JsonObject updateAddress(Map<String, String> p) {
        JsonObject u = store.user(p.get("Uid"), p.get("Password"));
        if (u == null) {
            return badPassword();
        }
        JsonObject a = owned("shippingAddresses", p.get("Id"), s(u, "Uid"));
        if (a == null) {
            return fail("60001", "收货地址不存在");
        }
        fill(a, p);
        return ok();
    }

    /** DeleteShippingAddress: removes one of the user's addresses. */
    JsonObject deleteAddress(Map<String, String> p) {
        JsonObject u = store.user(p.get("Uid"), p.get("Password"));
        if (u == null) {
            return badPassword();
        }
        JsonObject a = owned("shippingAddresses", p.get("Id"), s(u, "Uid"));
        if (a == null) {
            return fail("60001", "收货地址不存在");
        }
        store.data.getAsJsonArray("shippingAddresses").remove(a);
        return ok();
    }

    /**
     * BuyGift: Gcount of the gift sent to one of the user's addresses. Takes price x count from the user's
     * coins and count from the gift's stock, and records the order; refuses when either falls short.
     */
    JsonObject buy(Map<String, String> p) {
        JsonObject u = store.user(p.get("Uid"), p.get("Password"));
        if (u == null) {
            return badPassword();
        }
        JsonObject gift = store.find("gifts", "id", p.getOrDefault("Gid", ""));
        if (gift == null) {
            return fail("60002", "礼品不存在");
        }
        if (owned("shippingAddresses", p.get("Addressid"), s(u, "Uid")) == null) {
            return fail("60001", "收货地址不存在");
        }
        int count = Math.max(1, num(p.getOrDefault("Gcount", ""), 1));
        int stock = num(s(gift, "count"), 0);
        int cost = num(s(gift, "price"), 0) * count;
        int coins = num(s(u, "UserCoin"), 0);
        if (stock < count) {
            return fail("60003", "礼品已兑完");
        }
        if (coins < cost) {
            return fail("60004", "健康币不足");
        }
        u.addProperty("UserCoin", String.valueOf(coins - cost));
        gift.addProperty("count", String.valueOf(stock - count));
        JsonObject o = new JsonObject();
        o.addProperty("id", nextId("giftOrders"));
        o.addProperty("uid", s(u, "Uid"));
        o.addProperty("gid", s(gift, "id"));
        o.addProperty("dealstate", 0);
        o.addProperty("imgurl", s(gift, "imgUrl"));
        o.addProperty("goodname", s(gift, "name"));
        o.addProperty("price", String.valueOf(cost));
        o.addProperty("address", p.getOrDefault("Address", ""));
        o.addProperty("name", p.getOrDefault("Name", ""));
        o.addProperty("telephone", p.getOrDefault("Telephone", ""));
        o.addProperty("zipcode", p.getOrDefault("Zipcode", ""));
        o.addProperty("ordertime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        o.addProperty("outtime", "");
        store.data.getAsJsonArray("giftOrders").add(o);
        return ok();
    }

    /** QueryAllGiftOrder: the user's orders, newest first, a page at a time. */
    JsonObject orders(Map<String, String> p) {
        String uid = p.getOrDefault("Uid", "");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject o : store.list("giftOrders")) {
            if (s(o, "uid").equals(uid)) {
                mine.add(pick(o, ORDER));
            }
        }
        Collections.reverse(mine);
        return Hospitals.paged("AllGiftOrder", mine, p);
    }

    /** QuerySingleGiftOrder: one of the user's orders. */
    JsonObject order(Map<String, String> p) {
        JsonObject o = owned("giftOrders", p.get("Id"), p.getOrDefault("Uid", ""));
        if (o == null) {
            return fail("60005", "订单不存在");
        }
        JsonObject r = ok();
        JsonArray list = new JsonArray();
        list.add(pick(o, ORDER));
        r.add("SingleGiftOrder", list);
        return r;
    }

    /** DeleteGiftOrder: removes one of the user's orders once it is shipped or finished (dealstate 3, 4). */
    JsonObject deleteOrder(Map<String, String> p) {
        JsonObject o = owned("giftOrders", p.get("Id"), p.getOrDefault("Uid", ""));
        if (o == null) {
            return fail("60005", "订单不存在");
        }
        int state = num(s(o, "dealstate"), 0);
        if (state != 3 && state != 4) {
            return fail("60006", "订单尚未完成, 不能删除");
        }
        store.data.getAsJsonArray("giftOrders").remove(o);
        return ok();
    }
}
