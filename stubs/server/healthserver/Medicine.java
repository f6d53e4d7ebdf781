// Stand-in for the app's servers (s.healthserver.example:7072 main and report server,
// fx.healthserver.example information server, bbs.healthserver.example circle/BBS server):
// medicine and disease search.
package healthserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import static healthserver.BackendStandIn.MAIN;
import static healthserver.BackendStandIn.fail;
import static healthserver.BackendStandIn.ok;
import static healthserver.Store.DOCTOR;
import static healthserver.Store.HOSPITAL;
import static healthserver.Store.list;
import static healthserver.Store.num;
import static healthserver.Store.pick;
import static healthserver.Store.s;

/**
 * Answers the disease home, disease label, search and medicine and disease detail endpoints from
 * the Store. diseaseHome resolves the disease's stored doctor, hospital and medicine ids, and
 * skips hospital codes and medicine ids that have no entry. search lowercases Q and splits it on
 * whitespace. Within each Type entry, a name matches when it contains every word. highlight then
 * wraps each matched run in em and escapes the rest, and Start and Rows cut the combined list.
 */
final class Medicine {

    /** Field names of the app's MedicineListEntity. */
    static final String MEDICINE = "id medname imgurl cureinfo";

    private final Store store;

    Medicine(Store store) {
        this.store = store;
    }

    void register(Map<String, BackendStandIn.Handler> routes) {
        routes.put(MAIN + "QueryHomeDisease", this::diseaseHome);
        routes.put(MAIN + "GetCommonDiseaseLabel", this::commonDiseaseLabel);
        routes.put(MAIN + "Search", this::search);
        routes.put(MAIN + "GetMedicineDetailCMPDB", this::medicineDetail);
        routes.put(MAIN + "GetDiseaseDetailCMPDB", this::diseaseDetail);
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

    /** GetCommonDiseaseLabel: the names of the diseases, comma separated. */
    JsonObject commonDiseaseLabel(Map<String, String> p) {
        JsonObject r = ok();
        r.addProperty("Name", store.list("diseases").stream().map(d -> s(d, "disname")).collect(Collectors.joining(",")));
        return r;
    }

    /**
     * Search: names of medicines (MED) and diseases (DES), in the order Type names them, that hold every
     * word of Q (the app's Op AND), with the matches wrapped in em (its HighLight "1"). Each result carries
     * the entry's recommended order (sort, "" if none). Rows results from Start.
     */
    JsonObject search(Map<String, String> p) {
        List<String> words = Arrays.stream(p.getOrDefault("Q", "").trim().toLowerCase(Locale.ROOT).split("\\s+"))
                .filter(w -> !w.isEmpty()).collect(Collectors.toList());
        List<JsonObject> found = new ArrayList<>();
        for (String type : p.getOrDefault("Type", "DES-MED").split("-")) {
            String listName = "MED".equals(type) ? "medicines" : "DES".equals(type) ? "diseases" : null;
            String nameKey = "MED".equals(type) ? "medname" : "disname";
            if (listName == null || words.isEmpty()) {
                continue;
            }
            for (JsonObject o : store.list(listName)) {
                String name = s(o, nameKey);
                String lower = name.toLowerCase(Locale.ROOT);
                if (words.stream().allMatch(lower::contains)) {
                    JsonObject res = new JsonObject();
                    res.addProperty("id", s(o, "id"));
                    res.addProperty("name", highlight(name, words));
                    res.addProperty("type", type);
                    res.addProperty("sort", s(o, "sort"));
                    found.add(res);
                }
            }
        }
        int start = Math.max(0, num(p.getOrDefault("Start", ""), 0));
        int rows = Math.max(0, num(p.getOrDefault("Rows", ""), 10));
        JsonArray res = new JsonArray();
        found.stream().skip(start).limit(rows).forEach(res::add);
        JsonObject r = ok();
        r.add("res", res);
        return r;
    }

    /** The name as HTML with every occurrence of the words wrapped in em. */
    private static String highlight(String name, List<String> words) {
        String lower = name.toLowerCase(Locale.ROOT);
        boolean[] marked = new boolean[name.length()];
        for (String w : words) {
            for (int i = lower.indexOf(w); i >= 0; i = lower.indexOf(w, i + 1)) {
                Arrays.fill(marked, i, i + w.length(), true);
            }
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            if (marked[i] && (i == 0 || !marked[i - 1])) {
                out.append("<em>");
            }
            out.append(escape(name.substring(i, i + 1)));
            if (marked[i] && (i == name.length() - 1 || !marked[i + 1])) {
                out.append("</em>");
            }
        }
        return out.toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** GetMedicineDetailCMPDB: the medicine's name and HTML detail (Id). */
    JsonObject medicineDetail(Map<String, String> p) {
        JsonObject m = store.find("medicines", "id", p.get("Id"));
        if (m == null) {
            return fail("40004", "药品不存在");
        }
        JsonObject r = ok();
        r.add("Medicine", pick(m, "medname detail"));
        return r;
    }

    /** GetDiseaseDetailCMPDB: the disease's name and its symptoms as HTML (Id). */
    JsonObject diseaseDetail(Map<String, String> p) {
        JsonObject d = store.find("diseases", "id", p.get("Id"));
        if (d == null) {
            return fail("40004", "疾病不存在");
        }
        JsonObject e = pick(d, "disname");
        e.addProperty("symptom", s(d, "symptomHtml"));
        JsonObject r = ok();
        r.add("Disease", e);
        return r;
    }
}
