// Stand-in for the app's servers (s.healthserver.example:7072 main and report server,
// fx.healthserver.example information server, bbs.healthserver.example circle/BBS server):
// the user endpoints of the main server.
package healthserver;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import static healthserver.BackendStandIn.fail;
import static healthserver.BackendStandIn.ok;
import static healthserver.Store.num;
import static healthserver.Store.s;

final class Accounts {

    private final Store store;

    Accounts(Store store) {
        this.store = store;
    }

    void register(Map<String, BackendStandIn.Handler> routes) {
        routes.put(BackendStandIn.MAIN + "Check", this::check);
        routes.put(BackendStandIn.MAIN + "DailySign", this::dailySign);
        routes.put(BackendStandIn.MAIN + "GetScoreCoinValue", this::scoreCoin);
        for (String award : new String[] {"ShareAppAddCoin", "ShareInfoAddCoin", "ClickBanner", "SubComment"}) {
            routes.put(BackendStandIn.MAIN + award, p -> award(award, p));
        }
    }

    private static JsonObject badPassword() {
        JsonObject r = fail("50004", "用户名或密码错误");
        r.addProperty("UserStat", "-1");
        return r;
    }

    /** Check: reports the user's previous login (its device only when it was another one), then records this one. */
    JsonObject check(Map<String, String> p) {
        JsonObject u = store.user(p.get("Uid"), p.get("Password"));
        if (u == null) {
            return badPassword();
        }
        JsonObject r = ok();
        r.addProperty("UserStat", s(u, "UserStat"));
        // Another device logged in last: the app warns the user.
        String lastDevice = s(u, "LastEquipId");
        boolean otherDevice = !lastDevice.isEmpty() && !lastDevice.equals(p.getOrDefault("EquipId", ""));
        r.addProperty("LastEquipInfo", otherDevice ? s(u, "LastEquipInfo") : "");
        for (String k : new String[] {"LastLogIp", "LastEquipId", "LastLogTime"}) {
            r.addProperty(k, s(u, k));
        }
        u.addProperty("LastEquipId", p.getOrDefault("EquipId", ""));
        u.addProperty("LastEquipInfo", p.getOrDefault("EquipInfo", ""));
        u.addProperty("LastLogTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        return r;
    }

    /** DailySign: once a day adds the seed's daily coins and score; answers the amounts added. */
    JsonObject dailySign(Map<String, String> p) {
        String today = LocalDate.now().toString();
        JsonObject u = store.user(p.get("uid"), p.get("password"));
        boolean again = u != null && today.equals(s(u, "signDate"));
        JsonObject r = add(u, again ? null : store.data.getAsJsonObject("dailySign"));
        if (u != null) {
            u.addProperty("signDate", today);
        }
        return r;
    }

    /** ShareAppAddCoin, ShareInfoAddCoin, ClickBanner, SubComment: add the seed's amounts for the action. */
    JsonObject award(String action, Map<String, String> p) {
        return add(store.user(p.get("uid"), p.get("password")), store.data.getAsJsonObject("awards").getAsJsonObject(action));
    }

    /** Adds the bonus (none when null) to the user's coins and score; answers the amounts added. */
    private JsonObject add(JsonObject u, JsonObject bonus) {
        if (u == null) {
            return badPassword();
        }
        JsonObject r = ok();
        for (String k : new String[] {"UserCoin", "UserScore"}) {
            int add = bonus == null ? 0 : bonus.get(k).getAsInt();
            u.addProperty(k, String.valueOf(num(s(u, k), 0) + add));
            r.addProperty(k, String.valueOf(add));
        }
        return r;
    }

    /** GetScoreCoinValue: the user's score and coin totals. */
    JsonObject scoreCoin(Map<String, String> p) {
        JsonObject u = store.user(p.get("uid"), p.get("password"));
        if (u == null) {
            return badPassword();
        }
        JsonObject r = ok();
        r.addProperty("UserScore", s(u, "UserScore"));
        r.addProperty("UserCoin", s(u, "UserCoin"));
        return r;
    }
}
