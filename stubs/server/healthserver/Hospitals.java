// Stand-in for the app's servers (s.healthserver.example:7072 main and report server,
// fx.healthserver.example information server, bbs.healthserver.example circle/BBS server):
// hospitals, departments, doctors and the user's collections.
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
import static healthserver.Store.page;
import static healthserver.Store.pick;
import static healthserver.Store.s;

/**
 * Answers the hospital, department, doctor, search and collection endpoints from the Store's
 * hospitals (each holding its departments), doctors, layouts, menus and users. Lists go through
 * paged, which slices one page and adds TotalPage; Mall's gift list uses it as well. The per-user
 * collections are a JSON object of id arrays keyed by CollectionType. collected adds any missing
 * object or array to the user record before returning it, and both CollectManager and the
 * isCollected flag of the hospital and doctor details read those arrays. A CollectManager Insert
 * or Delete therefore changes what later detail calls report.
 */
final class Hospitals {

    static final String DEPARTMENT = "depId depName depTag hasDocSch hasNorSch reCom msg";

    private final Store store;

    Hospitals(Store store) {
        this.store = store;
    }

    void register(Map<String, BackendStandIn.Handler> routes) {
        routes.put(MAIN + "GetDbHospital", this::hospitals);
        routes.put(MAIN + "GetDbLngLat", this::hospitals);
        routes.put(MAIN + "GetDbDepartment", this::departments);
        routes.put(MAIN + "GetDbDoctor", this::doctors);
        routes.put(MAIN + "SearchDbDoctor", this::searchDoctors);
        routes.put(MAIN + "CollectManager", this::collect);
        routes.put(MAIN + "GetDbHospitalDetail", this::hospitalDetail);
        routes.put(MAIN + "GetDbDoctorDetail", this::doctorDetail);
        routes.put(MAIN + "GetHosBuilding", this::buildings);
        routes.put(MAIN + "GetHosFloor", this::floors);
        routes.put(MAIN + "SearchDbMulti", this::searchMulti);
        routes.put(MAIN + "SearchDbHospital", this::searchHospitals);
        routes.put(MAIN + "SearchDbDepartment", this::searchDepartments);
    }

    /** Answers one page of the list under listName, with TotalPage. */
    static JsonObject paged(String listName, List<JsonObject> all, Map<String, String> p) {
        int size = Math.max(1, Store.num(p.getOrDefault("PageSize", ""), 20));
        JsonObject r = ok();
        r.add(listName, page(all, p, size));
        r.addProperty("TotalPage", String.valueOf((all.size() + size - 1) / size));
        return r;
    }

    /** GetDbHospital and GetDbLngLat: every hospital, one page. */
    JsonObject hospitals(Map<String, String> p) {
        return paged("HospitalList", store.list("hospitals").stream().map(h -> pick(h, HOSPITAL))
                .collect(Collectors.toList()), p);
    }

    /** A department as the app's DepartmentEntity, with its hospital. */
    static JsonObject department(JsonObject h, JsonObject d) {
        JsonObject e = pick(d, DEPARTMENT);
        e.addProperty("hosCode", s(h, "hosCode"));
        e.addProperty("hosName", s(h, "hosName"));
        return e;
    }

    /** GetDbDepartment: the hospital's departments. */
    JsonObject departments(Map<String, String> p) {
        JsonObject h = store.find("hospitals", "hosCode", p.get("HosCode"));
        if (h == null) {
            return fail("40004", "医院不存在");
        }
        return paged("DepartmentList", list(h.getAsJsonArray("departments")).stream().map(d -> department(h, d))
                .collect(Collectors.toList()), p);
    }

    /** GetDbDoctor: the department's doctors. */
    JsonObject doctors(Map<String, String> p) {
        return paged("DoctorList", store.doctors().stream()
                .filter(d -> s(d, "hosCode").equals(p.get("HosCode")) && s(d, "depId").equals(p.get("DepId")))
                .map(d -> pick(d, DOCTOR)).collect(Collectors.toList()), p);
    }

    /** SearchDbDoctor: doctors whose name holds DocName. */
    JsonObject searchDoctors(Map<String, String> p) {
        String name = p.getOrDefault("DocName", "");
        return paged("DoctorList", store.doctors().stream().filter(d -> s(d, "docName").contains(name))
                .map(d -> pick(d, DOCTOR)).collect(Collectors.toList()), p);
    }

    /** "1" when the user (by Uid) collected the id under the CollectionType, else "". */
    private String isCollected(String uid, String type, String id) {
        JsonObject user = store.find("users", "Uid", uid == null ? "" : uid);
        if (user == null) {
            return "";
        }
        for (JsonElement e : collected(user, type)) {
            if (e.getAsString().equals(id)) {
                return "1";
            }
        }
        return "";
    }

    /** GetDbHospitalDetail: the hospital, whether the user collected it and its menu entries (seed hospitalMenus). */
    JsonObject hospitalDetail(Map<String, String> p) {
        JsonObject h = store.find("hospitals", "hosCode", p.get("HosCode"));
        if (h == null) {
            return fail("40004", "医院不存在");
        }
        JsonObject r = ok();
        pick(h, "imgUrl hosName hosType hosTraffic areaCode hosTelephone lngLat hosIntroEx hasReport").entrySet()
                .forEach(e -> r.add(e.getKey(), e.getValue()));
        r.addProperty("isCollected", isCollected(p.get("Uid"), "1", s(h, "hosCode")));
        JsonArray conf = new JsonArray();
        store.list("hospitalMenus").stream().filter(m -> s(m, "hosCode").equals(s(h, "hosCode")))
                .forEach(m -> conf.add(pick(m, "C A Url")));
        r.add("conf", conf);
        return r;
    }

    /** GetDbDoctorDetail: the doctor of the hospital and department, and whether the user collected it. */
    JsonObject doctorDetail(Map<String, String> p) {
        for (JsonObject d : store.doctors()) {
            if (s(d, "docId").equals(p.get("DocId")) && s(d, "hosCode").equals(p.get("HosCode"))
                    && s(d, "depId").equals(p.get("DepId"))) {
                JsonObject r = ok();
                r.add("Doctor", pick(d, DOCTOR));
                r.addProperty("isCollected", isCollected(p.get("Uid"), "3", s(d, "docId")));
                return r;
            }
        }
        return fail("40004", "医生不存在");
    }

    /** GetHosBuilding: the hospital's panorama image and buildings (seed hospitalLayouts). */
    JsonObject buildings(Map<String, String> p) {
        JsonObject layout = store.find("hospitalLayouts", "hosCode", p.getOrDefault("HosCode", ""));
        if (layout == null) {
            return fail("40004", "暂无医院布局");
        }
        JsonObject r = ok();
        r.addProperty("BuildingMapUrl", s(layout, "BuildingMapUrl"));
        JsonArray list = new JsonArray();
        list(layout.getAsJsonArray("buildings")).forEach(b -> list.add(pick(b, "buildingId buildingName")));
        r.add("BuildingList", list);
        return r;
    }

    /** GetHosFloor: the building's floors, each with the names of the departments on it. */
    JsonObject floors(Map<String, String> p) {
        for (JsonObject layout : store.list("hospitalLayouts")) {
            JsonObject h = store.find("hospitals", "hosCode", s(layout, "hosCode"));
            for (JsonObject b : list(layout.getAsJsonArray("buildings"))) {
                if (!s(b, "buildingId").equals(p.get("BuildingId"))) {
                    continue;
                }
                JsonArray floors = new JsonArray();
                for (JsonObject f : list(b.getAsJsonArray("floors"))) {
                    JsonObject floor = pick(f, "floorName defaultSort");
                    JsonArray deps = new JsonArray();
                    List<String> ids = List.of(s(f, "depIds").split(","));
                    list(h.getAsJsonArray("departments")).stream().filter(d -> ids.contains(s(d, "depId")))
                            .forEach(d -> deps.add(department(h, d)));
                    floor.add("DepartmentList", deps);
                    floors.add(floor);
                }
                JsonObject r = ok();
                r.add("FloorList", floors);
                return r;
            }
        }
        return fail("40004", "楼宇不存在");
    }

    private List<JsonObject> hospitalsNamed(String name) {
        return store.list("hospitals").stream().filter(h -> s(h, "hosName").contains(name))
                .map(h -> pick(h, HOSPITAL)).collect(Collectors.toList());
    }

    private List<JsonObject> departmentsNamed(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject h : store.list("hospitals")) {
            list(h.getAsJsonArray("departments")).stream().filter(d -> s(d, "depName").contains(name))
                    .forEach(d -> out.add(department(h, d)));
        }
        return out;
    }

    private List<JsonObject> doctorsNamed(String name) {
        return store.doctors().stream().filter(d -> s(d, "docName").contains(name))
                .map(d -> pick(d, DOCTOR)).collect(Collectors.toList());
    }

    private static JsonArray array(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    /** SearchDbMulti: hospitals, departments and doctors whose name holds SearchString. */
    JsonObject searchMulti(Map<String, String> p) {
        String text = p.getOrDefault("SearchString", "").trim();
        if (text.isEmpty()) {
            return fail("40001", "搜索内容不能为空");
        }
        JsonObject r = ok();
        r.add("HospitalList", array(hospitalsNamed(text)));
        r.add("DepartmentList", array(departmentsNamed(text)));
        r.add("DoctorList", array(doctorsNamed(text)));
        return r;
    }

    /** SearchDbHospital: hospitals whose name holds HosName, one page. */
    JsonObject searchHospitals(Map<String, String> p) {
        return paged("HospitalList", hospitalsNamed(p.getOrDefault("HosName", "")), p);
    }

    /** SearchDbDepartment: departments whose name holds DepName, one page. */
    JsonObject searchDepartments(Map<String, String> p) {
        return paged("DepartmentList", departmentsNamed(p.getOrDefault("DepName", "")), p);
    }

    /** The ids the user collected of one CollectionType ("1" hospital, "2" department, "3" doctor, "4" circle, "5" topic). */
    static JsonArray collected(JsonObject user, String type) {
        if (!user.has("collections")) {
            user.add("collections", new JsonObject());
        }
        JsonObject all = user.getAsJsonObject("collections");
        if (!all.has(type)) {
            all.add(type, new JsonArray());
        }
        return all.getAsJsonArray(type);
    }

    /** CollectManager: Insert, Delete or Query the user's collections of a type. */
    JsonObject collect(Map<String, String> p) {
        JsonObject user = store.find("users", "Uid", p.getOrDefault("Uid", ""));
        if (user == null) {
            return fail("40003", "用户不存在");
        }
        String type = p.getOrDefault("CollectionType", "");
        JsonArray ids = collected(user, type);
        String id = p.getOrDefault("CollectionData", "");
        List<String> have = new ArrayList<>();
        ids.forEach(e -> have.add(e.getAsString()));
        switch (p.getOrDefault("Type", "")) {
            case "Insert":
                if (have.contains(id)) {
                    JsonObject r = ok();
                    r.addProperty("State", "2");
                    r.addProperty("TraceMessage", "已经收藏过该信息！");
                    return r;
                }
                ids.add(id);
                return ok();
            case "Delete":
                for (JsonElement e : ids) {
                    if (e.getAsString().equals(id)) {
                        ids.remove(e);
                        return ok();
                    }
                }
                return fail("40004", "没有收藏该信息");
            case "Query":
                return query(type, have);
            default:
                return fail("40001", "参数错误");
        }
    }

    private JsonObject query(String type, List<String> have) {
        JsonArray hospitals = new JsonArray();
        JsonArray departments = new JsonArray();
        JsonArray doctors = new JsonArray();
        for (JsonObject h : store.list("hospitals")) {
            if ("1".equals(type) && have.contains(s(h, "hosCode"))) {
                hospitals.add(pick(h, HOSPITAL));
            }
            for (JsonObject d : list(h.getAsJsonArray("departments"))) {
                if ("2".equals(type) && have.contains(s(d, "depId"))) {
                    departments.add(department(h, d));
                }
            }
        }
        if ("3".equals(type)) {
            store.doctors().stream().filter(d -> have.contains(s(d, "docId"))).forEach(d -> doctors.add(pick(d, DOCTOR)));
        }
        JsonObject r = ok();
        r.add("Hospitals", hospitals);
        r.add("Departments", departments);
        r.add("Doctors", doctors);
        return r;
    }
}
