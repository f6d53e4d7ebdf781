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
        JsonObject u = store.user(p.get("uid"), p.get("password"));
        if (u == null) {
            return badPassword();
        }
        String today = LocalDate.now().toString();
        JsonObject bonus = store.data.getAsJsonObject("dailySign");
        JsonObject r = ok();
        for (String k : new String[] {"UserCoin", "UserScore"}) {
            int add = today.equals(s(u, "signDate")) ? 0 : bonus.get(k).getAsInt();
            u.addProperty(k, String.valueOf(num(s(u, k), 0) + add));
            r.addProperty(k, String.valueOf(add));
        }
        u.addProperty("signDate", today);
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
