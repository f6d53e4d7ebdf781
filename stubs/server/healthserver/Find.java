// Stand-in for the app's servers (s.healthserver.example:7072 main and report server,
// fx.healthserver.example information server, bbs.healthserver.example circle/BBS server):
// the find tab: mood, electronic cases, health reports, queue numbers, health information.
package healthserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import static healthserver.BackendStandIn.FX;
import static healthserver.BackendStandIn.MAIN;
import static healthserver.BackendStandIn.REPORT;
import static healthserver.BackendStandIn.UPLOADED;
import static healthserver.BackendStandIn.badPassword;
import static healthserver.BackendStandIn.fail;
import static healthserver.BackendStandIn.ok;
import static healthserver.Store.pick;
import static healthserver.Store.s;

final class Find {

    static final String MOOD = "status addtimer moodinfo";
    static final String REPORT_ENTRY = "id examinationNo name hospitalName sendTime cardNo nj_idNumber nj_lisDate nj_personalSex";
    static final String QUEUE = "ResDate ResOrder CurState DepName DocName ResPlace ResType";
    static final String INFO = "infoId infoTitle infoDesc imageUrl contentUrl readNum createTime sortId";
    /** Where uploads on the main host are served (BackendStandIn stores them under /upload/). */
    static final String MAIN_FILES = "http://" + MAIN.substring(0, MAIN.indexOf('/')) + UPLOADED;
    /** Collections key (Hospitals.collected) of the information items a user collected. */
    static final String COLLECTED_INFO = "info";

    private final Store store;

    Find(Store store) {
        this.store = store;
        // Each seeded report's pages, drawn once, served like uploads.
        for (JsonObject r : store.list("reports")) {
            int pages = Store.num(s(r, "pages"), 1);
            for (int i = 1; i <= pages; i++) {
                store.files.put(reportPage(r, i), drawPage(i));
            }
        }
    }

    void register(Map<String, BackendStandIn.Handler> routes) {
        routes.put(MAIN + "AddMoodSign", this::addMood);
        routes.put(MAIN + "GetMoodSign", this::getMood);
        routes.put(MAIN + "GetMoodSignDate", this::moodDates);
        routes.put(MAIN + "UploadFile", this::upload);
        routes.put(MAIN + "GetElecCaseList", this::cases);
        routes.put(MAIN + "AddElecCase", p -> saveCase(p, null));
        routes.put(MAIN + "UpdElecCase", p -> saveCase(p, p.get("id")));
        routes.put(MAIN + "DelElecCase", this::deleteCase);
        routes.put(MAIN + "GetQueue", this::queue);
        routes.put(REPORT + "QueryMedicalReport", this::reports);
        routes.put(REPORT + "QueryMedicalReport/ViewReport", this::viewReport);
        routes.put(FX + "GetInfomation", this::infos);
        routes.put(FX + "AddReadNum", this::addReadNum);
        routes.put(FX + "CollectZX", this::collectInfo);
        routes.put(FX + "GetCollectZXS", this::collectedInfos);
    }

    private JsonObject mood(String uid, String date) {
        for (JsonObject m : store.list("moodSigns")) {
            if (s(m, "uid").equals(uid) && s(m, "addtimer").equals(date)) {
                return m;
            }
        }
        return null;
    }

    /** AddMoodSign: one sign a user a day; a second one is refused. */
    JsonObject addMood(Map<String, String> p) {
        String uid = p.getOrDefault("uid", "");
        String date = p.getOrDefault("addtimer", "");
        if (store.find("users", "Uid", uid) == null) {
            return fail("40003", "用户不存在");
        }
        if (!date.matches("\\d{4}-\\d{2}-\\d{2}") || !p.getOrDefault("status", "").matches("[012]")) {
            return fail("40001", "参数错误");
        }
        if (mood(uid, date) != null) {
            return fail("40005", "今天已经签到过了");
        }
        JsonObject m = new JsonObject();
        m.addProperty("uid", uid);
        m.addProperty("status", p.get("status"));
        m.addProperty("addtimer", date);
        m.addProperty("moodinfo", p.getOrDefault("moodinfo", ""));
        store.data.getAsJsonArray("moodSigns").add(m);
        JsonObject r = ok();
        r.add("MoodSign", pick(m, MOOD));
        return r;
    }

    /** GetMoodSign: the user's sign of that day. */
    JsonObject getMood(Map<String, String> p) {
        JsonObject m = mood(p.getOrDefault("uid", ""), p.getOrDefault("addtimer", ""));
        if (m == null) {
            return fail("40004", "当天没有签到");
        }
        JsonObject r = ok();
        r.add("MoodSign", pick(m, MOOD));
        return r;
    }

    /** GetMoodSignDate: the user's signs from starttimer to endtimer, newest first. */
    JsonObject moodDates(Map<String, String> p) {
        String uid = p.getOrDefault("uid", "");
        String from = p.getOrDefault("starttimer", "");
        String to = p.getOrDefault("endtimer", "9999-12-31");
        JsonArray list = new JsonArray();
        store.list("moodSigns").stream()
                .filter(m -> s(m, "uid").equals(uid) && s(m, "addtimer").compareTo(from) >= 0
                        && s(m, "addtimer").compareTo(to) <= 0)
                .sorted(Comparator.comparing((JsonObject m) -> s(m, "addtimer")).reversed())
                .forEach(m -> list.add(pick(m, MOOD)));
        JsonObject r = ok();
        r.add("MoodSignList", list);
        return r;
    }

    /** UploadFile (main host): the stored file's name, which the case forms send back. */
    JsonObject upload(Map<String, String> p) {
        JsonObject r = new JsonObject();
        String url = p.get("file");
        r.addProperty("status", url == null ? 0 : 1);
        r.addProperty("pic_name", url == null ? "" : url.substring(url.lastIndexOf('/') + 1));
        return r;
    }

    /** A case as the app's ElectricCaseEntity: picture names become the URLs they are served at. */
    private static JsonObject caseEntity(JsonObject c) {
        JsonObject e = pick(c, "id name gender age detail");
        List<String> urls = new ArrayList<>();
        for (JsonElement name : c.getAsJsonArray("imgs")) {
            urls.add(MAIN_FILES + name.getAsString());
        }
        e.addProperty("img_urls", String.join(",", urls));
        return e;
    }

    /** GetElecCaseList: the user's cases, newest first, one page. */
    JsonObject cases(Map<String, String> p) {
        String uid = p.getOrDefault("uid", "");
        List<JsonObject> mine = store.list("elecCases").stream().filter(c -> s(c, "uid").equals(uid))
                .sorted(Comparator.comparing((JsonObject c) -> Store.num(s(c, "id"), 0)).reversed())
                .map(Find::caseEntity).collect(Collectors.toList());
        return Hospitals.paged("res", mine, p);
    }

    /** AddElecCase (id null) or UpdElecCase. */
    JsonObject saveCase(Map<String, String> p, String id) {
        String uid = p.getOrDefault("uid", "");
        if (store.find("users", "Uid", uid) == null) {
            return fail("40003", "用户不存在");
        }
        String name = p.getOrDefault("uname", "");
        String age = p.getOrDefault("age", "");
        if (name.isEmpty() || !age.matches("\\d+[岁月]") || !p.getOrDefault("sex", "").matches("[01]")
                || p.getOrDefault("casedes", "").length() > 400) {
            return fail("40001", "参数错误");
        }
        JsonArray imgs = new JsonArray();
        for (String img : p.getOrDefault("caseimgs", "").split(",")) {
            if (!img.isEmpty()) {
                imgs.add(img);
            }
        }
        if (imgs.size() > 5) {
            return fail("40001", "图片不能超过5张");
        }
        JsonObject c;
        if (id == null) {
            int next = store.list("elecCases").stream().mapToInt(o -> Store.num(s(o, "id"), 0)).max().orElse(0) + 1;
            c = new JsonObject();
            c.addProperty("id", String.valueOf(next));
            c.addProperty("uid", uid);
            store.data.getAsJsonArray("elecCases").add(c);
        } else {
            c = store.find("elecCases", "id", id);
            if (c == null || !s(c, "uid").equals(uid)) {
                return fail("40004", "病历不存在");
            }
        }
        c.addProperty("name", name);
        c.addProperty("gender", p.get("sex"));
        c.addProperty("age", age);
        c.addProperty("detail", p.getOrDefault("casedes", ""));
        c.add("imgs", imgs);
        return ok();
    }

    /** DelElecCase: by id. */
    JsonObject deleteCase(Map<String, String> p) {
        JsonObject c = store.find("elecCases", "id", p.getOrDefault("id", ""));
        if (c == null) {
            return fail("40004", "病历不存在");
        }
        store.data.getAsJsonArray("elecCases").remove(c);
        return ok();
    }

    /**
     * GetQueue: the patient's registrations at the hospital, each with the counts of its doctor's
     * queue that day: finished (state 2), waiting (1 queuing, -1 in consultation) and not yet
     * registered at the nurses' desk (0).
     */
    JsonObject queue(Map<String, String> p) {
        String hos = p.getOrDefault("HosCode", "");
        String patient = p.getOrDefault("PatientId", "");
        List<JsonObject> all = store.list("queues").stream().filter(q -> s(q, "hosCode").equals(hos))
                .collect(Collectors.toList());
        List<JsonObject> mine = all.stream().filter(q -> s(q, "patientId").equals(patient)).collect(Collectors.toList());
        if (mine.isEmpty()) {
            return fail("40004", "没有查询到排队信息");
        }
        JsonArray queues = new JsonArray();
        for (JsonObject q : mine) {
            List<JsonObject> same = all.stream().filter(o -> s(o, "DepName").equals(s(q, "DepName"))
                    && s(o, "DocName").equals(s(q, "DocName")) && s(o, "ResDate").equals(s(q, "ResDate")))
                    .collect(Collectors.toList());
            JsonObject e = pick(q, QUEUE);
            e.addProperty("FinishResNum", String.valueOf(same.stream().filter(o -> s(o, "CurState").equals("2")).count()));
            e.addProperty("WaitingResNum", String.valueOf(same.stream()
                    .filter(o -> s(o, "CurState").equals("1") || s(o, "CurState").equals("-1")).count()));
            e.addProperty("NotRegNum", String.valueOf(same.stream().filter(o -> s(o, "CurState").equals("0")).count()));
            queues.add(e);
        }
        JsonObject r = ok();
        r.addProperty("RealName", s(mine.get(0), "RealName"));
        r.addProperty("Sex", s(mine.get(0), "Sex"));
        r.add("Queues", queues);
        return r;
    }

    /**
     * QueryMedicalReport: by examination number and hospital, by physical-examination number, or
     * else by the card number; sent between StarTime and SendTime (days).
     */
    JsonObject reports(Map<String, String> p) {
        String no = p.getOrDefault("ExaminationNo", "");
        String nj = p.getOrDefault("NjIdNumber", "");
        String from = p.getOrDefault("StarTime", "").replace('-', '/');
        String to = p.getOrDefault("SendTime", "9999-12-31").replace('-', '/') + " 23:59:59";
        List<JsonObject> found = store.list("reports").stream().filter(r -> {
            if (!no.isEmpty()) {
                return s(r, "examinationNo").equals(no) && s(r, "hosCode").equals(p.getOrDefault("HosCode", ""));
            }
            if (!nj.isEmpty()) {
                return s(r, "nj_idNumber").equals(nj);
            }
            return s(r, "cardNo").equalsIgnoreCase(p.getOrDefault("CardId", "")) && !s(r, "cardNo").isEmpty();
        }).map(r -> {
            JsonObject e = pick(r, REPORT_ENTRY);
            e.addProperty("sendTime", sendTime(r));
            return e;
        }).filter(e -> s(e, "sendTime").compareTo(from) >= 0 && s(e, "sendTime").compareTo(to) <= 0)
                .sorted(Comparator.comparing((JsonObject e) -> s(e, "sendTime")).reversed())
                .collect(Collectors.toList());
        return Hospitals.paged("List", found, p);
    }

    /** A report's send time: its "day" (days from today) at its time of day ("sendTime"). */
    private static String sendTime(JsonObject report) {
        return LocalDate.now().plusDays(Store.num(s(report, "day"), 0)).format(DateTimeFormatter.ofPattern("yyyy/MM/dd"))
                + " " + s(report, "sendTime");
    }

    /** ViewReport: the report's pages, relative to the report host, for its signed-in owner. */
    JsonObject viewReport(Map<String, String> p) {
        JsonObject user = store.user(p.get("uid"), p.get("password"));
        if (user == null) {
            return badPassword();
        }
        JsonObject report = store.find("reports", "id", p.getOrDefault("id", ""));
        if (report == null || !s(report, "cardNo").equalsIgnoreCase(s(user, "IDCardNo"))) {
            return fail("40004", "报告不存在");
        }
        JsonArray urls = new JsonArray();
        for (int i = 1; i <= Store.num(s(report, "pages"), 1); i++) {
            urls.add(UPLOADED.substring(1) + reportPage(report, i));
        }
        JsonObject r = ok();
        r.add("Url", urls);
        return r;
    }

    private static String reportPage(JsonObject report, int page) {
        return "report_" + s(report, "id") + "_" + page + ".png";
    }

    /** A plain report sheet: white page, a coloured header band and ruled lines. */
    private static byte[] drawPage(int page) {
        BufferedImage img = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 160);
        g.setColor(new Color(0x43, 0xcd, 0x80));
        g.fillRect(0, 0, 120, 20);
        g.setColor(Color.GRAY);
        for (int y = 30 + page * 2; y < 160; y += 12) {
            g.drawLine(10, y, 110, y);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /**
     * GetInfomation: a category's newest big item and one page of its other items, newest first;
     * with LastReqDate only the items created after it.
     */
    JsonObject infos(Map<String, String> p) {
        String category = p.getOrDefault("Category", "");
        String since = p.getOrDefault("LastReqDate", "");
        List<JsonObject> all = store.list("infos").stream().filter(i -> s(i, "category").equals(category))
                .sorted(Comparator.comparing((JsonObject i) -> s(i, "createTime")).reversed())
                .collect(Collectors.toList());
        JsonArray big = new JsonArray();
        all.stream().filter(i -> s(i, "big").equals("1")).findFirst().ifPresent(i -> big.add(pick(i, INFO)));
        List<JsonObject> small = all.stream().filter(i -> !s(i, "big").equals("1") && s(i, "createTime").compareTo(since) > 0)
                .map(i -> {
                    JsonObject e = pick(i, INFO);
                    e.addProperty("bigImg", "0");
                    return e;
                }).collect(Collectors.toList());
        JsonObject r = Hospitals.paged("smallInfos", small, p);
        r.add("bigInfos", big);
        return r;
    }

    /** AddReadNum: one more reading of the item. */
    JsonObject addReadNum(Map<String, String> p) {
        JsonObject info = store.find("infos", "infoId", p.getOrDefault("Id", ""));
        if (info == null) {
            return fail("40004", "资讯不存在");
        }
        info.addProperty("readNum", String.valueOf(Store.num(s(info, "readNum"), 0) + 1));
        return ok();
    }

    /** CollectZX: Type "1" collects the item for the user, "2" cancels it. */
    JsonObject collectInfo(Map<String, String> p) {
        JsonObject user = store.find("users", "Uid", p.getOrDefault("Uid", ""));
        String id = p.getOrDefault("InfoId", "");
        if (user == null) {
            return fail("40003", "用户不存在");
        }
        if (store.find("infos", "infoId", id) == null) {
            return fail("40004", "资讯不存在");
        }
        JsonArray ids = Hospitals.collected(user, COLLECTED_INFO);
        JsonElement have = null;
        for (JsonElement e : ids) {
            if (e.getAsString().equals(id)) {
                have = e;
            }
        }
        if ("2".equals(p.get("Type"))) {
            if (have == null) {
                return fail("40004", "没有收藏该资讯");
            }
            ids.remove(have);
            return ok();
        }
        if (have != null) {
            JsonObject r = ok();
            r.addProperty("State", "2");
            r.addProperty("WarningCode", "20001");
            r.addProperty("WarningMessage", "已经收藏过该资讯");
            return r;
        }
        ids.add(id);
        return ok();
    }

    /** GetCollectZXS: the user's collected items, last collected first, one page. */
    JsonObject collectedInfos(Map<String, String> p) {
        JsonObject user = store.find("users", "Uid", p.getOrDefault("Uid", ""));
        if (user == null) {
            return fail("40003", "用户不存在");
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement id : Hospitals.collected(user, COLLECTED_INFO)) {
            JsonObject info = store.find("infos", "infoId", id.getAsString());
            if (info != null) {
                JsonObject e = pick(info, INFO);
                e.addProperty("bigImg", "0");
                items.add(0, e);
            }
        }
        return Hospitals.paged("smallInfos", items, p);
    }
}
