// Stand-in for the app's servers (s.healthserver.example:7072 main and report server,
// fx.healthserver.example information server, bbs.healthserver.example circle/BBS server):
// medicine and disease search.
package healthserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static healthserver.BackendStandIn.MAIN;
import static healthserver.BackendStandIn.fail;
import static healthserver.BackendStandIn.ok;
import static healthserver.Store.DOCTOR;
import static healthserver.Store.HOSPITAL;
import static healthserver.Store.list;
import static healthserver.Store.pick;
import static healthserver.Store.s;

final class Medicine {

    /** Field names of the app's MedicineListEntity. */
    static final String MEDICINE = "id medname imgurl cureinfo";

    private final Store store;

    Medicine(Store store) {
        this.store = store;
    }

    void register(Map<String, BackendStandIn.Handler> routes) {
        routes.put(MAIN + "QueryHomeDisease", this::diseaseHome);
    }

    /** QueryHomeDisease: the doctors, hospitals and medicines that go with the disease (id). */
    JsonObject diseaseHome(Map<String, String> p) {
        JsonObject disease = store.find("diseases", "id", p.get("id"));
        if (disease == null) {
            return fail("40004", "疾病不存在");
        }
        List<String> doctorIds = ids(disease, "doctors");
        JsonArray doctors = new JsonArray();
        store.doctors().stream().filter(d -> doctorIds.contains(s(d, "docId")))
                .forEach(d -> doctors.add(pick(d, DOCTOR + " sc")));
        JsonArray hospitals = new JsonArray();
        for (String code : ids(disease, "hospitals")) {
            JsonObject h = store.find("hospitals", "hosCode", code);
            if (h != null) {
                JsonObject e = pick(h, HOSPITAL);
                e.addProperty("department", list(h.getAsJsonArray("departments")).stream()
                        .map(d -> s(d, "depName")).collect(Collectors.joining("、")));
                hospitals.add(e);
            }
        }
        JsonArray medicines = new JsonArray();
        for (String id : ids(disease, "medicines")) {
            JsonObject m = store.find("medicines", "id", id);
            if (m != null) {
                medicines.add(pick(m, MEDICINE));
            }
        }
        JsonObject r = ok();
        r.add("Doctor", section("推荐医生", "HotDoctorList", doctors));
        r.add("Hospital", section("推荐医院", "HotHospitalList", hospitals));
        r.add("Medicine", section("常用药品", "MedicineList", medicines));
        return r;
    }

    private static List<String> ids(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        if (o.has(key)) {
            for (JsonElement e : o.getAsJsonArray(key)) {
                out.add(e.getAsString());
            }
        }
        return out;
    }

    private static JsonObject section(String title, String listName, JsonArray items) {
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        o.add(listName, items);
        return o;
    }

}
