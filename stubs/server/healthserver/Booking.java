// Stand-in for the app's servers (s.healthserver.example:7072 main and report server,
// fx.healthserver.example information server, bbs.healthserver.example circle/BBS server):
// booking: schedules, reservations and delegations.
package healthserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static healthserver.BackendStandIn.MAIN;
import static healthserver.BackendStandIn.badPassword;
import static healthserver.BackendStandIn.fail;
import static healthserver.BackendStandIn.ok;
import static healthserver.Store.list;
import static healthserver.Store.num;
import static healthserver.Store.pick;
import static healthserver.Store.s;

/**
 * Schedules live in the seed: expert ones inside each doctor, normal ones in "normalSchedules" (per
 * hospital and department). A schedule's "day" is days from today; "left" is how many numbers are
 * still free (1 when the seed gives none): a booking takes one, a cancellation gives it back, and a
 * bookable schedule with none left answers as full ("3"). The hospital's hosFlag is in "hosFlags",
 * its canPay on the hospital. Bookings are kept in "reservations", delegations in "delegations",
 * each under the user's Telephone.
 */
final class Booking {

    static final String SCHEDULE = "schCode workTime charge reserveType canDelegate canReservate";
    static final String RESERVATION = "reservCode verifyCode reservedDate reservedTime fetchTime hosCode hosName depId"
            + " depName docId docName charge state cancel buildingName floorName";
    static final String DELEGATION = "taskId succeed hoscode hosname depid depname docid docname price reservedTime"
            + " fetchTime verifyCode floorName buildingName addtime cureDate delegateExecuteTime";
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    private final Store store;

    Booking(Store store) {
        this.store = store;
    }

    void register(Map<String, BackendStandIn.Handler> routes) {
        routes.put(MAIN + "GetDoctorSch", this::doctorSchedules);
        routes.put(MAIN + "GetNormalSch", this::normalSchedules);
        routes.put(MAIN + "CreateReservationTryReg", this::reserve);
        routes.put(MAIN + "GetReserveList", this::reservations);
        routes.put(MAIN + "CancelReservation", this::cancel);
        routes.put(MAIN + "QueryDelegateTask", this::delegations);
        routes.put(MAIN + "CancelDelegateTask", this::cancelDelegation);
    }

    /** The user with this Telephone and password (MD5 hex), or null. */
    private JsonObject user(Map<String, String> p) {
        JsonObject u = store.find("users", "Telephone", p.getOrDefault("Telephone", ""));
        return u != null && s(u, "Password").equalsIgnoreCase(p.getOrDefault("Password", "")) ? u : null;
    }

    private JsonArray array(String name) {
        if (!store.data.has(name)) {
            store.data.add(name, new JsonArray());
        }
        return store.data.getAsJsonArray(name);
    }

    private String hosFlag(String hosCode) {
        JsonObject flags = store.data.getAsJsonObject("hosFlags");
        return flags != null && flags.has(hosCode) ? flags.get(hosCode).getAsString() : "0";
    }

    private static String date(JsonObject sch) {
        return LocalDate.now().plusDays(num(s(sch, "day"), 0)).toString();
    }

    /** The state the app sees: a bookable schedule with no numbers left is full. */
    private static String state(JsonObject sch) {
        String state = s(sch, "schState");
        return "0".equals(state) && num(s(sch, "left"), 1) <= 0 ? "3" : state;
    }

    /** A schedule as the app's DoctorScheduleEntity or NormalSchEntity. */
    private JsonObject schedule(JsonObject h, JsonObject d, JsonObject doc, JsonObject sch) {
        JsonObject e = pick(sch, SCHEDULE);
        e.addProperty("workDate", date(sch));
        e.addProperty("schState", state(sch));
        e.addProperty("hosCode", s(h, "hosCode"));
        e.addProperty("hosName", s(h, "hosName"));
        e.addProperty("depId", s(d, "depId"));
        e.addProperty("docId", s(doc, "docId"));
        e.addProperty("hosFlag", hosFlag(s(h, "hosCode")));
        if ("1".equals(s(sch, "canDelegate"))) {
            // The delegation runs the day before the visit, when the hospital releases its numbers.
            e.addProperty("delegateDate", LocalDate.now().plusDays(num(s(sch, "day"), 0) - 1).atTime(7, 0).format(STAMP));
        }
        return e;
    }

    /** One schedule found by code, with where it belongs. */
    private static final class Found {
        JsonObject h;
        JsonObject d;
        JsonObject doc;
        JsonObject sch;
    }

    private Found find(String hosCode, String depId, String docId, String schCode) {
        JsonObject h = store.find("hospitals", "hosCode", hosCode);
        if (h == null) {
            return null;
        }
        for (JsonObject d : list(h.getAsJsonArray("departments"))) {
            if (!s(d, "depId").equals(depId)) {
                continue;
            }
            List<JsonObject[]> candidates = new ArrayList<>();
            if (docId == null || docId.isEmpty()) {
                for (JsonObject sch : store.list("normalSchedules")) {
                    if (s(sch, "hosCode").equals(hosCode) && s(sch, "depId").equals(depId)) {
                        candidates.add(new JsonObject[] {null, sch});
                    }
                }
            } else {
                for (JsonObject doc : list(d.getAsJsonArray("doctors"))) {
                    if (s(doc, "docId").equals(docId)) {
                        for (JsonObject sch : list(doc.getAsJsonArray("schedules"))) {
                            candidates.add(new JsonObject[] {doc, sch});
                        }
                    }
                }
            }
            for (JsonObject[] c : candidates) {
                if (s(c[1], "schCode").equals(schCode)) {
                    Found f = new Found();
                    f.h = h;
                    f.d = d;
                    f.doc = c[0];
                    f.sch = c[1];
                    return f;
                }
            }
        }
        return null;
    }

    /** GetDoctorSch: all the doctor's schedules (the app's ReserveType "0"), with the hospital's flags. */
    JsonObject doctorSchedules(Map<String, String> p) {
        JsonObject h = store.find("hospitals", "hosCode", p.getOrDefault("HosCode", ""));
        if (h == null) {
            return fail("40004", "医院不存在");
        }
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject d : list(h.getAsJsonArray("departments"))) {
            if (!s(d, "depId").equals(p.get("DepId"))) {
                continue;
            }
            for (JsonObject doc : list(d.getAsJsonArray("doctors"))) {
                if (!s(doc, "docId").equals(p.get("DocId"))) {
                    continue;
                }
                for (JsonObject sch : list(doc.getAsJsonArray("schedules"))) {
                    all.add(schedule(h, d, doc, sch));
                }
            }
        }
        JsonObject r = Hospitals.paged("ScheduleList", all, p);
        r.addProperty("canPay", s(h, "canPay"));
        r.addProperty("hosFlag", hosFlag(s(h, "hosCode")));
        return r;
    }

    /** GetNormalSch: the department's normal (no doctor) schedules, with the hospital's flags. */
    JsonObject normalSchedules(Map<String, String> p) {
        JsonObject h = store.find("hospitals", "hosCode", p.getOrDefault("HosCode", ""));
        if (h == null) {
            return fail("40004", "医院不存在");
        }
        JsonArray out = new JsonArray();
        for (JsonObject sch : store.list("normalSchedules")) {
            if (s(sch, "hosCode").equals(s(h, "hosCode")) && s(sch, "depId").equals(p.get("DepId"))) {
                JsonObject e = pick(sch, "schCode workTime charge");
                e.addProperty("workDate", date(sch));
                e.addProperty("schState", state(sch));
                e.addProperty("hosFlag", hosFlag(s(h, "hosCode")));
                out.add(e);
            }
        }
        JsonObject r = ok();
        r.add("NormalSchList", out);
        r.addProperty("canPay", s(h, "canPay"));
        r.addProperty("hosFlag", hosFlag(s(h, "hosCode")));
        return r;
    }

    /** The hour before which the number must be fetched: the slot's start, or 09:30 / 14:30 for a half day. */
    private static String fetchTime(String date, String workTime) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d{1,2}):(\\d{2})").matcher(workTime);
        if (m.find()) {
            return date + " " + String.format("%02d:%s", Integer.parseInt(m.group(1)), m.group(2));
        }
        return date + (workTime.contains("下午") ? " 14:30" : " 09:30");
    }

    /**
     * CreateReservationTryReg: books a number, or (with DelegateTime) records a delegation. A user without a
     * real name is told UserStat "0" until RealName and IDCardNo come along; a user without the 12320
     * binding is told UserStat "1" until Password12320 comes along.
     */
    JsonObject reserve(Map<String, String> p) {
        JsonObject u = user(p);
        if (u == null) {
            return badPassword();
        }
        if ("0".equals(s(u, "UserStat"))) {
            String name = p.getOrDefault("RealName", "").trim();
            String id = p.getOrDefault("IDCardNo", "").trim();
            if (name.isEmpty() || id.length() != 18) {
                return userStat(fail("50011", "请先完善就诊人实名信息"), "0");
            }
            u.addProperty("RealName", name);
            u.addProperty("IDCardNo", id);
            u.addProperty("UserStat", "1");
        }
        if ("1".equals(s(u, "UserStat"))) {
            if (p.getOrDefault("Password12320", "").isEmpty()) {
                return userStat(fail("50012", "请先绑定12320账户"), "1");
            }
            u.addProperty("PWD12320", p.get("Password12320"));
            u.addProperty("UserStat", "2");
        }
        Found f = find(p.getOrDefault("HosCode", ""), p.getOrDefault("DepId", ""), p.getOrDefault("DocId", ""),
                p.getOrDefault("SchCode", ""));
        if (f == null) {
            return userStat(fail("50030", "排班不存在"), s(u, "UserStat"));
        }
        String hosFlag = hosFlag(s(f.h, "hosCode"));
        if ("1".equals(hosFlag) && p.getOrDefault("CardNo", "").length() != 10) {
            return userStat(fail("50021", "请输入正确的就诊卡号"), s(u, "UserStat"));
        }
        if (p.containsKey("DelegateTime")) {
            return delegate(u, f, p);
        }
        if (!"1".equals(s(f.sch, "canReservate")) && f.doc != null || !"0".equals(state(f.sch))) {
            return userStat(fail("50031", "该号源已约满或不可预约"), s(u, "UserStat"));
        }
        f.sch.addProperty("left", num(s(f.sch, "left"), 1) - 1);
        JsonArray all = array("reservations");
        String code = String.format("R%s%04d", LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE), all.size() + 1);
        boolean payNow = "1".equals(p.get("PayDirect")) && !"0".equals(s(f.h, "canPay"));
        JsonObject res = new JsonObject();
        res.addProperty("Telephone", s(u, "Telephone"));
        res.addProperty("reservCode", code);
        res.addProperty("verifyCode", String.format("%06d", Math.floorMod((code + s(u, "Telephone")).hashCode(), 1000000)));
        res.addProperty("reservedDate", date(f.sch));
        res.addProperty("reservedTime", s(f.sch, "workTime"));
        res.addProperty("fetchTime", fetchTime(date(f.sch), s(f.sch, "workTime")));
        res.addProperty("hosCode", s(f.h, "hosCode"));
        res.addProperty("hosName", s(f.h, "hosName"));
        res.addProperty("depId", s(f.d, "depId"));
        res.addProperty("depName", s(f.d, "depName"));
        res.addProperty("docId", s(f.doc, "docId"));
        res.addProperty("docName", s(f.doc, "docName"));
        res.addProperty("charge", s(f.sch, "charge"));
        res.addProperty("schCode", s(f.sch, "schCode"));
        res.addProperty("cardNo", p.getOrDefault("CardNo", ""));
        res.addProperty("payDirect", payNow ? "1" : "0");
        // 1 booked, 2 booked and paid online; 0 visited, 3 not fetched in time, 4 cancelled. Online
        // payment is a billing service that is not here: a pay-now booking stays unpaid at its payUrl.
        res.addProperty("state", "1");
        res.addProperty("cancel", "0");
        all.add(res);

        JsonObject r = userStat(ok(), s(u, "UserStat"));
        JsonObject info = new JsonObject();
        info.addProperty("reserveCode", code);
        info.addProperty("verifyCode", s(res, "verifyCode"));
        info.addProperty("fetchTime", s(res, "fetchTime"));
        info.addProperty("hosNo", s(f.h, "hosCode"));
        String payUrl = payNow ? "http://" + MAIN + "Pay?ReserveCode=" + code : "";
        info.addProperty("payUrl", payUrl);
        r.add("ReservationInfo", info);
        r.addProperty("payUrl", payUrl);
        r.add("UserInfo", pick(u, "Uid Telephone RealName IDCardNo NickName UserStat"));
        return r;
    }

    private static JsonObject userStat(JsonObject r, String stat) {
        r.addProperty("UserStat", stat);
        return r;
    }

    /** A delegation: the slot must take delegations; the task waits ("succeed" 0) for the number to be released. */
    private JsonObject delegate(JsonObject u, Found f, Map<String, String> p) {
        if (!"1".equals(s(f.sch, "canDelegate")) || !"0".equals(s(f.sch, "schState"))) {
            return userStat(fail("50032", "该排班不支持委托预约"), s(u, "UserStat"));
        }
        JsonArray all = array("delegations");
        JsonObject t = new JsonObject();
        t.addProperty("Telephone", s(u, "Telephone"));
        t.addProperty("taskId", String.valueOf(9001 + all.size()));
        t.addProperty("succeed", "0");
        t.addProperty("hoscode", s(f.h, "hosCode"));
        t.addProperty("hosname", s(f.h, "hosName"));
        t.addProperty("depid", s(f.d, "depId"));
        t.addProperty("depname", s(f.d, "depName"));
        t.addProperty("docid", s(f.doc, "docId"));
        t.addProperty("docname", s(f.doc, "docName"));
        t.addProperty("price", p.getOrDefault("Price", s(f.sch, "charge")));
        t.addProperty("reservedTime", p.getOrDefault("ReservedTime", ""));
        t.addProperty("delegateExecuteTime", p.getOrDefault("DelegateTime", ""));
        t.addProperty("cureDate", date(f.sch));
        t.addProperty("addtime", LocalDateTime.now().format(STAMP));
        t.addProperty("fetchTime", "");
        t.addProperty("verifyCode", "");
        all.add(t);
        return userStat(ok(), s(u, "UserStat"));
    }

    /** The user's entries of a list, newest first. */
    private List<JsonObject> mine(String listName, JsonObject u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list(array(listName))) {
            if (s(o, "Telephone").equals(s(u, "Telephone"))) {
                out.add(0, o);
            }
        }
        return out;
    }

    /** GetReserveList: the user's bookings (State "" all, else that state), one page. */
    JsonObject reservations(Map<String, String> p) {
        JsonObject u = user(p);
        if (u == null) {
            return badPassword();
        }
        String state = p.getOrDefault("State", "");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject res : mine("reservations", u)) {
            if (state.isEmpty() || state.equals(s(res, "state"))) {
                JsonObject e = pick(res, RESERVATION);
                if (res.has("day")) {
                    e.addProperty("reservedDate", date(res));
                }
                out.add(e);
            }
        }
        return Hospitals.paged("ReservationList", out, p);
    }

    /** CancelReservation: cancels a pending booking of the user's and gives its number back. */
    JsonObject cancel(Map<String, String> p) {
        JsonObject u = user(p);
        if (u == null) {
            return badPassword();
        }
        for (JsonObject res : mine("reservations", u)) {
            if (s(res, "reservCode").equals(p.get("Reservecode"))) {
                if (!("1".equals(s(res, "state")) || "2".equals(s(res, "state"))) || !"0".equals(s(res, "cancel"))) {
                    return fail("50041", "该预约不能取消");
                }
                res.addProperty("state", "4");
                res.addProperty("cancel", "1");
                Found f = find(s(res, "hosCode"), s(res, "depId"), s(res, "docId"), s(res, "schCode"));
                if (f != null) {
                    f.sch.addProperty("left", num(s(f.sch, "left"), 1) + 1);
                }
                return ok();
            }
        }
        return fail("50040", "预约不存在");
    }

    /** QueryDelegateTask: the user's delegations, one page. */
    JsonObject delegations(Map<String, String> p) {
        JsonObject u = user(p);
        if (u == null) {
            return badPassword();
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : mine("delegations", u)) {
            out.add(pick(t, DELEGATION));
        }
        return Hospitals.paged("Json", out, p);
    }

    /** CancelDelegateTask: cancels a delegation still waiting ("succeed" 0 becomes 3). */
    JsonObject cancelDelegation(Map<String, String> p) {
        JsonObject u = user(p);
        if (u == null) {
            return badPassword();
        }
        for (JsonObject t : mine("delegations", u)) {
            if (s(t, "taskId").equals(p.get("TaskId"))) {
                if (!"0".equals(s(t, "succeed"))) {
                    return fail("50051", "该委托已处理，不能取消");
                }
                t.addProperty("succeed", "3");
                return ok();
            }
        }
        return fail("50050", "委托不存在");
    }
}
