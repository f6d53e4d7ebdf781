// Stand-in for the app's servers (s.healthserver.example:7072 main and report server,
// fx.healthserver.example information server, bbs.healthserver.example circle/BBS server):
// the home screen's endpoints (splash, adverts, hot hospitals and doctors, diseases).
package healthserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.Map;
import java.util.stream.Collectors;

import static healthserver.BackendStandIn.fail;
import static healthserver.BackendStandIn.ok;
import static healthserver.Store.DISEASE;
import static healthserver.Store.DOCTOR;
import static healthserver.Store.HOSPITAL;
import static healthserver.Store.list;
import static healthserver.Store.num;
import static healthserver.Store.pick;
import static healthserver.Store.s;

/**
 * Serves the home screen from the shared Store: register puts each handler into the route map
 * under a server prefix and an endpoint name, and each handler reads the request's parameter map
 * and answers a JSON object built from ok or fail. queryHome starts from medicineHome's disease
 * section and adds the three hospitals and three doctors with the largest numeric hotFlag.
 * uploadHotFlag adds to a hospital's hotFlag in the Store, which changes what later queryHome
 * calls list.
 */
final class Home {

    private static final int HOT_COUNT = 3;
    private static final Comparator<JsonObject> HOTTEST =
            Comparator.comparingInt((JsonObject o) -> num(s(o, "hotFlag"), 0)).reversed();

    private final Store store;

    Home(Store store) {
        this.store = store;
    }

    void register(Map<String, BackendStandIn.Handler> routes) {
        routes.put(BackendStandIn.FX + "GetBlinkScreen", this::blinkScreen);
        routes.put(BackendStandIn.MAIN + "GetAdvertisement", this::advertisements);
        routes.put(BackendStandIn.MAIN + "QueryHome", this::queryHome);
        routes.put(BackendStandIn.MAIN + "QueryMedicineHome", this::medicineHome);
        routes.put(BackendStandIn.MAIN + "UploadHosHotFlag", this::uploadHotFlag);
    }

    /** GetBlinkScreen: the splash entry running now (the latest started), State "0" if none. */
    JsonObject blinkScreen(Map<String, String> p) {
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        JsonObject current = null;
        for (JsonObject b : store.list("blinks")) {
            String start = s(b, "StartTimer");
            if (start.compareTo(now) <= 0 && now.compareTo(s(b, "EndTimer")) <= 0
                    && (current == null || start.compareTo(s(current, "StartTimer")) > 0)) {
                current = b;
            }
        }
        if (current == null) {
            return fail("40004", "暂无启动画面");
        }
        JsonObject r = ok();
        pick(current, "ID URL EndTimer ActionType ActionURL IsOpen").entrySet().forEach(e -> r.add(e.getKey(), e.getValue()));
        return r;
    }

    /** GetAdvertisement: the adverts of SourceId ("1" home, "2" hospital list). */
    JsonObject advertisements(Map<String, String> p) {
        JsonArray ads = new JsonArray();
        for (JsonObject a : store.list("adverts")) {
            if (s(a, "SourceId").equals(p.get("SourceId"))) {
                ads.add(pick(a, "imgUrl urlPath info type"));
            }
        }
        JsonObject r = ok();
        r.add("Advertisements", ads);
        return r;
    }

    /** QueryHome: the hottest hospitals and doctors, and the diseases. */
    JsonObject queryHome(Map<String, String> p) {
        JsonArray hospitals = new JsonArray();
        store.list("hospitals").stream().sorted(HOTTEST).limit(HOT_COUNT).forEach(h -> {
            JsonObject e = pick(h, HOSPITAL);
            e.addProperty("department", list(h.getAsJsonArray("departments")).stream()
                    .map(d -> s(d, "depName")).collect(Collectors.joining("、")));
            hospitals.add(e);
        });
        JsonArray doctors = new JsonArray();
        store.doctors().stream().sorted(HOTTEST).limit(HOT_COUNT).forEach(d -> doctors.add(pick(d, DOCTOR + " sc")));
        JsonObject r = medicineHome(p);
        r.add("Hospital", section("热门医院", "HotHospitalList", hospitals));
        r.add("Doctor", section("名医推荐", "HotDoctorList", doctors));
        return r;
    }

    /** QueryMedicineHome: the diseases. */
    JsonObject medicineHome(Map<String, String> p) {
        JsonArray diseases = new JsonArray();
        store.list("diseases").forEach(d -> diseases.add(pick(d, DISEASE)));
        JsonObject r = ok();
        r.add("Disease", section("常见疾病", "DiseaseList", diseases));
        return r;
    }

    private static JsonObject section(String title, String listName, JsonArray items) {
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        o.add(listName, items);
        return o;
    }

    /** UploadHosHotFlag: adds the app's tap count to the hospital's hotFlag. */
    JsonObject uploadHotFlag(Map<String, String> p) {
        JsonObject h = store.find("hospitals", "hosCode", p.get("HosCode"));
        if (h == null) {
            return fail("40004", "医院不存在");
        }
        h.addProperty("hotFlag", String.valueOf(num(s(h, "hotFlag"), 0) + num(p.getOrDefault("HotFlag", ""), 0)));
        return ok();
    }
}
