// Stand-in for the app's servers (s.healthserver.example:7072 main and report server,
// fx.healthserver.example information server, bbs.healthserver.example circle/BBS server):
// the in-memory state, loaded from seed.json, and the helpers the endpoints share.
package healthserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Store {

    /** Field names of the app's entities, for pick(). */
    static final String HOSPITAL = "hosCode hosName hosType imgUrl hosTraffic defaultSort canPay hasReport hotFlag reCom"
            + " areaCode hosTelephone lngLat supplyTime cancelTime resCycle fetchTime stopTime";
    static final String DOCTOR = "docId docName hosCode hosName depId depName imgUrl principalship docIntro hasSch reCom";
    static final String DISEASE = "id disname imgurl symptom support";

    final JsonObject data;
    /** Uploaded files by stored name (BackendStandIn serves them under /upload/). */
    final Map<String, byte[]> files = new HashMap<>();

    Store(Path seedJson) {
        try {
            data = JsonParser.parseString(Files.readString(seedJson, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    List<JsonObject> list(String name) {
        return list(data.getAsJsonArray(name));
    }

    static List<JsonObject> list(JsonArray array) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** The first entry of the named list whose key has the value, or null. */
    JsonObject find(String name, String key, String value) {
        for (JsonObject o : list(name)) {
            if (s(o, key).equals(value)) {
                return o;
            }
        }
        return null;
    }

    /** The user with this Uid and password (MD5 hex), or null. */
    JsonObject user(String uid, String password) {
        JsonObject u = uid == null ? null : find("users", "Uid", uid);
        return u != null && s(u, "Password").equalsIgnoreCase(password == null ? "" : password) ? u : null;
    }

    /** Every doctor, copied with the hospital and department it belongs to. */
    List<JsonObject> doctors() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject h : list("hospitals")) {
            for (JsonObject d : list(h.getAsJsonArray("departments"))) {
                for (JsonObject doc : list(d.getAsJsonArray("doctors"))) {
                    JsonObject c = doc.deepCopy();
                    c.addProperty("hosCode", s(h, "hosCode"));
                    c.addProperty("hosName", s(h, "hosName"));
                    c.addProperty("depId", s(d, "depId"));
                    c.addProperty("depName", s(d, "depName"));
                    out.add(c);
                }
            }
        }
        return out;
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int num(String value, int fallback) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** A copy holding only the given keys (space separated): the field names of an app entity. */
    static JsonObject pick(JsonObject src, String keys) {
        JsonObject out = new JsonObject();
        for (String k : keys.split(" ")) {
            if (src.has(k)) {
                out.add(k, src.get(k).deepCopy());
            }
        }
        return out;
    }

    /** Page PageIndex (from 1) of PageSize entries. */
    static JsonArray page(List<JsonObject> all, Map<String, String> p, int defaultSize) {
        int size = Math.max(1, num(p.getOrDefault("PageSize", ""), defaultSize));
        int index = Math.max(1, num(p.getOrDefault("PageIndex", ""), 1));
        JsonArray out = new JsonArray();
        all.stream().skip((long) (index - 1) * size).limit(size).forEach(out::add);
        return out;
    }
}
