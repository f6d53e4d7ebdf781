// Stand-in for the app's servers (s.healthserver.example:7072 main and report server,
// fx.healthserver.example information server, bbs.healthserver.example circle/BBS server):
// the health circle (BBS) endpoints: circles, topics and their floors, uploaded pictures, follows
// between forum users, reports, and the main server's circle and topic collections.
package healthserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static healthserver.BackendStandIn.BBS;
import static healthserver.BackendStandIn.MAIN;
import static healthserver.BackendStandIn.fail;
import static healthserver.BackendStandIn.ok;
import static healthserver.Store.page;
import static healthserver.Store.pick;
import static healthserver.Store.s;

/**
 * Answers the BBS host's circle, topic, reply, report and follow endpoints, plus the main host's
 * collection queries, from the Store's "circles", "topics", "replies" and "reports" lists and each
 * user's "follows" array. It adds the replies and reports lists, and a user's follows, when they
 * are missing. Uploaded pictures are kept only in this instance's map, from the client's file name
 * to the URL the upload got, and [img] markup in new topics and replies is rewritten through that
 * map. Topic lists are sorted by timer and then topicid, newest first.
 */
final class Circles {

    static final String CIRCLE = "id name description imgUrl top typeid typename";
    static final String TOPIC = "topicid forumid timer title content replyCount contenturl imgCount postid labelid";
    private static final Pattern IMG = Pattern.compile("\\[img\\](.*?)\\[/img\\]");

    private final Store store;
    /** Pictures uploaded to the BBS host: the client's file name -> the URL that serves them. */
    private final Map<String, String> pictures = new HashMap<>();

    Circles(Store store) {
        this.store = store;
    }

    void register(Map<String, BackendStandIn.Handler> routes) {
        routes.put(BBS + "api/getNewTopic.jspx", this::newTopics);
        routes.put(BBS + "api/getBBSCategory.jspx", this::categories);
        routes.put(BBS + "api/getBBSForumDetail.jspx", this::forumDetail);
        routes.put(BBS + "api/getBBSPostDetailTop.jspx", this::pinnedTopics);
        routes.put(BBS + "api/getBBSPostDetail.jspx", this::circleTopics);
        routes.put(BBS + "api/topic_search.jspx", this::search);
        routes.put(BBS + "api/getBBSForumPostDetail.jspx", this::floors);
        routes.put(BBS + "UploadFile", this::upload);
        routes.put(BBS + "api/m_save.jspx", this::release);
        routes.put(BBS + "api/m_reply.jspx", this::reply);
        routes.put(BBS + "api/report.jspx", this::report);
        routes.put(BBS + "api/getMyBBSTopicPost.jspx", this::userTopics);
        routes.put(BBS + "api/getMyBBSReplyPost.jspx", this::userReplied);
        routes.put(BBS + "api/GetUserInfoByBbsuId.jspx", this::forumUser);
        routes.put(BBS + "api/getBBSConcerner.jspx", p -> follow(p, true));
        routes.put(BBS + "api/getConcelBBSConcerner.jspx", p -> follow(p, false));
        routes.put(BBS + "api/getIsBBSMyConcerner.jspx", this::isFollowing);
        routes.put(BBS + "api/getBBSConcernersToMe.jspx", p -> follows(p, true));
        routes.put(BBS + "api/getBBSMyConcerners.jspx", p -> follows(p, false));
        routes.put(MAIN + "CollectBBSCategory", this::collectedCircles);
        routes.put(MAIN + "IsExistsCollectBBSCategory", this::isCircleCollected);
        routes.put(MAIN + "IsExistsCollectBBSTopic", this::isTopicCollected);
        routes.put(MAIN + "GetCollectBBSTopic", this::collectedTopics);
        routes.put(MAIN + "GetUserInfoByBbsId", this::forumUser);
    }

    /** getBBSCategory: every circle. */
    JsonObject categories(Map<String, String> p) {
        JsonArray circles = new JsonArray();
        store.list("circles").forEach(c -> circles.add(pick(c, CIRCLE)));
        JsonObject r = ok();
        r.add("commList", circles);
        return r;
    }

    /** getNewTopic: all topics, newest first, one page. */
    JsonObject newTopics(Map<String, String> p) {
        JsonObject r = ok();
        r.add("topicList", page(topics(t -> true), p, 20));
        return r;
    }

    /** The topics that pass the filter, newest first, as the app's TopicEntity. */
    private List<JsonObject> topics(java.util.function.Predicate<JsonObject> filter) {
        return store.list("topics").stream().filter(filter)
                .sorted(Comparator.comparing((JsonObject t) -> s(t, "timer"))
                        .thenComparing(t -> Store.num(s(t, "topicid"), 0)).reversed())
                .map(this::topic).collect(Collectors.toList());
    }

    /** A topic as the app's TopicEntity, with its circle's and author's fields. */
    JsonObject topic(JsonObject t) {
        JsonObject circle = store.find("circles", "id", s(t, "forumid"));
        JsonObject author = store.find("users", "BBSUid", s(t, "bbsuid"));
        JsonObject e = pick(t, TOPIC);
        e.addProperty("forumname", s(circle, "name"));
        e.addProperty("imgurl", s(circle, "imgUrl"));
        e.addProperty("username", s(author, "NickName"));
        e.addProperty("userimg", s(author, "ImgUrl"));
        List<String> ids = Arrays.asList(s(circle, "typeid").split(","));
        String[] names = s(circle, "typename").split(",");
        int i = ids.indexOf(s(t, "labelid"));
        e.addProperty("label", i >= 0 && i < names.length ? names[i] : "");
        return e;
    }

    /** getBBSForumDetail: one circle. */
    JsonObject forumDetail(Map<String, String> p) {
        JsonObject circle = store.find("circles", "id", p.getOrDefault("ForumId", ""));
        if (circle == null) {
            return fail("40004", "圈子不存在");
        }
        JsonObject r = ok();
        r.add("forumInfos", pick(circle, CIRCLE));
        return r;
    }

    /** getBBSPostDetailTop: the circle's pinned topics. */
    JsonObject pinnedTopics(Map<String, String> p) {
        String forum = p.getOrDefault("ForumId", "");
        JsonArray list = new JsonArray();
        topics(t -> s(t, "forumid").equals(forum) && Store.num(s(t, "top"), 0) > 0).forEach(list::add);
        JsonObject r = ok();
        r.add("postLists", list);
        return r;
    }

    /** getBBSPostDetail: the circle's topics of one label (TypeId, "" = all), one page. */
    JsonObject circleTopics(Map<String, String> p) {
        String forum = p.getOrDefault("ForumId", "");
        String type = p.getOrDefault("TypeId", "");
        return Hospitals.paged("postLists", topics(t -> s(t, "forumid").equals(forum)
                && (type.isEmpty() || s(t, "labelid").equals(type))), p);
    }

    /** topic_search: the circle's topics whose title or text holds the keywords, one page. */
    JsonObject search(Map<String, String> p) {
        String forum = p.getOrDefault("forumId", "");
        String words = p.getOrDefault("keywords", "").trim();
        return Hospitals.paged("topicList", topics(t -> s(t, "forumid").equals(forum)
                && (s(t, "title").contains(words) || s(t, "content").contains(words))), p);
    }

    /** getBBSForumPostDetail: the opening post and then the replies, oldest first, one page. */
    JsonObject floors(Map<String, String> p) {
        JsonObject t = store.find("topics", "topicid", p.getOrDefault("TopicId", ""));
        if (t == null) {
            return fail("40004", "话题不存在");
        }
        List<JsonObject> floors = new ArrayList<>();
        floors.add(floor(s(t, "bbsuid"), s(t, "content"), s(t, "timer")));
        for (JsonObject reply : list("replies")) {
            if (s(reply, "topicid").equals(s(t, "topicid"))) {
                floors.add(floor(s(reply, "bbsuid"), s(reply, "content"), s(reply, "timer")));
            }
        }
        return Hospitals.paged("postLists", floors, p);
    }

    /** A floor as the app's ReplyEntity. */
    private JsonObject floor(String bbsuid, String content, String timer) {
        JsonObject author = store.find("users", "BBSUid", bbsuid);
        JsonObject e = new JsonObject();
        e.addProperty("username", s(author, "NickName"));
        e.addProperty("creatername", s(author, "NickName"));
        e.addProperty("createid", bbsuid);
        e.addProperty("userimg", s(author, "ImgUrl"));
        e.addProperty("content", content);
        e.addProperty("timer", timer);
        return e;
    }

    /** UploadFile: keeps the picture under the client's file name. */
    JsonObject upload(Map<String, String> p) {
        JsonObject r = new JsonObject();
        if (p.get("file") == null || p.getOrDefault("filename", "").isEmpty()) {
            r.addProperty("status", 0);
            return r;
        }
        pictures.put(p.get("filename"), p.get("file"));
        r.addProperty("status", 1);
        r.addProperty("pic_name", p.get("filename"));
        return r;
    }

    /** The markup with each uploaded picture's name replaced by the URL that serves it. */
    private String pictureURLs(String markup) {
        Matcher m = IMG.matcher(markup);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String url = pictures.getOrDefault(m.group(1), m.group(1));
            m.appendReplacement(out, Matcher.quoteReplacement("[img]" + url + "[/img]"));
        }
        m.appendTail(out);
        return out.toString();
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
    }

    /** The named list of the seed, made when missing. */
    private List<JsonObject> list(String name) {
        if (!store.data.has(name)) {
            store.data.add(name, new JsonArray());
        }
        return store.list(name);
    }

    private int nextId(String name, String key) {
        return list(name).stream().mapToInt(o -> Store.num(s(o, key), 0)).max().orElse(0) + 1;
    }

    /** m_save: a new topic in the circle, by a forum user, with a label of the circle. */
    JsonObject release(Map<String, String> p) {
        JsonObject author = store.find("users", "BBSUid", p.getOrDefault("bbsuid", ""));
        JsonObject circle = store.find("circles", "id", p.getOrDefault("forumId", ""));
        String title = p.getOrDefault("title", "").trim();
        String label = p.getOrDefault("postTypeId", "");
        if (author == null || s(author, "BBSUid").isEmpty()) {
            return fail("40003", "用户不存在");
        }
        if (circle == null || !Arrays.asList(s(circle, "typeid").split(",")).contains(label)) {
            return fail("40001", "参数错误");
        }
        if (title.isEmpty() || p.getOrDefault("topictext", "").trim().isEmpty()) {
            return fail("40001", "标题和内容不能为空");
        }
        String content = pictureURLs(p.get("topictext"));
        Matcher img = IMG.matcher(content);
        JsonObject t = new JsonObject();
        t.addProperty("topicid", String.valueOf(nextId("topics", "topicid")));
        t.addProperty("forumid", s(circle, "id"));
        t.addProperty("bbsuid", s(author, "BBSUid"));
        t.addProperty("labelid", label);
        t.addProperty("timer", now());
        t.addProperty("title", p.get("title"));
        t.addProperty("content", content);
        t.addProperty("replyCount", "0");
        boolean picture = img.find();
        t.addProperty("contenturl", picture ? img.group(1) : "");
        t.addProperty("imgCount", picture ? "1" : "0");
        store.data.getAsJsonArray("topics").add(t);
        return ok();
    }

    /** m_reply: a new floor of the topic. */
    JsonObject reply(Map<String, String> p) {
        JsonObject author = store.find("users", "BBSUid", p.getOrDefault("bbsuid", ""));
        JsonObject t = store.find("topics", "topicid", p.getOrDefault("topicId", ""));
        if (author == null || s(author, "BBSUid").isEmpty()) {
            return fail("40003", "用户不存在");
        }
        if (t == null) {
            return fail("40004", "话题不存在");
        }
        if (p.getOrDefault("topictext", "").trim().isEmpty()) {
            return fail("40001", "回复内容不能为空");
        }
        list("replies");
        JsonObject reply = new JsonObject();
        String id = String.valueOf(nextId("replies", "postid"));
        reply.addProperty("postid", id);
        reply.addProperty("topicid", s(t, "topicid"));
        reply.addProperty("bbsuid", s(author, "BBSUid"));
        reply.addProperty("timer", now());
        reply.addProperty("content", pictureURLs(p.get("topictext")));
        store.data.getAsJsonArray("replies").add(reply);
        t.addProperty("replyCount", String.valueOf(Store.num(s(t, "replyCount"), 0) + 1));
        t.addProperty("postid", id);
        return ok();
    }

    /** report.jspx: keeps a forum user's report of a topic. */
    JsonObject report(Map<String, String> p) {
        JsonObject author = store.find("users", "BBSUid", p.getOrDefault("bbsuid", ""));
        JsonObject t = store.find("topics", "topicid", p.getOrDefault("topicid", ""));
        if (author == null || s(author, "BBSUid").isEmpty()) {
            return fail("40003", "用户不存在");
        }
        if (t == null || p.getOrDefault("reason", "").isEmpty()) {
            return fail("40001", "参数错误");
        }
        list("reports");
        JsonObject report = new JsonObject();
        for (String k : new String[] {"bbsuid", "topicid", "forumid", "postid", "reason"}) {
            report.addProperty(k, p.getOrDefault(k, ""));
        }
        report.addProperty("timer", now());
        store.data.getAsJsonArray("reports").add(report);
        return ok();
    }

    /** getMyBBSTopicPost: the forum user's topics, newest first, one page. */
    JsonObject userTopics(Map<String, String> p) {
        String bbsuid = p.getOrDefault("bbsuid", "");
        return Hospitals.paged("topicList", topics(t -> s(t, "bbsuid").equals(bbsuid)), p);
    }

    /** getMyBBSReplyPost: the topics the forum user replied to, latest reply first, one page. */
    JsonObject userReplied(Map<String, String> p) {
        String bbsuid = p.getOrDefault("bbsuid", "");
        Map<String, JsonObject> replied = new LinkedHashMap<>();
        list("replies").stream().filter(r -> s(r, "bbsuid").equals(bbsuid))
                .sorted(Comparator.comparing((JsonObject r) -> s(r, "timer")).thenComparing(r -> Store.num(s(r, "postid"), 0))
                        .reversed())
                .forEach(r -> replied.computeIfAbsent(s(r, "topicid"), id -> topic(store.find("topics", "topicid", id))));
        return Hospitals.paged("replyList", new ArrayList<>(replied.values()), p);
    }

    /** GetUserInfoByBbsuId (BBS) and GetUserInfoByBbsId (main): a forum user's public fields. */
    JsonObject forumUser(Map<String, String> p) {
        String bbsuid = p.getOrDefault("bbsuid", "");
        JsonObject u = bbsuid.isEmpty() ? null : store.find("users", "BBSUid", bbsuid);
        if (u == null) {
            return fail("40003", "用户不存在");
        }
        JsonObject r = ok();
        r.add("UserInfo", pick(u, "Uid NickName UserScore ImgUrl Introduction"));
        return r;
    }

    /** The forum users this one follows, by BBSUid. */
    private static JsonArray following(JsonObject user) {
        if (!user.has("follows")) {
            user.add("follows", new JsonArray());
        }
        return user.getAsJsonArray("follows");
    }

    private static boolean holds(JsonArray ids, String id) {
        for (JsonElement e : ids) {
            if (e.getAsString().equals(id)) {
                return true;
            }
        }
        return false;
    }

    /** getBBSConcerner / getConcelBBSConcerner: Uid follows or stops following Cid (both BBSUids). */
    JsonObject follow(Map<String, String> p, boolean on) {
        JsonObject me = store.find("users", "BBSUid", p.getOrDefault("Uid", ""));
        JsonObject other = store.find("users", "BBSUid", p.getOrDefault("Cid", ""));
        if (me == null || other == null || me == other || s(me, "BBSUid").isEmpty()) {
            return fail("40003", "用户不存在");
        }
        JsonArray ids = following(me);
        String id = s(other, "BBSUid");
        if (on && !holds(ids, id)) {
            ids.add(id);
        } else if (!on) {
            ids.remove(new com.google.gson.JsonPrimitive(id));
        }
        return ok();
    }

    /** getIsBBSMyConcerner: Flag "0" when Uid follows Cid, "1" when not. */
    JsonObject isFollowing(Map<String, String> p) {
        JsonObject me = store.find("users", "BBSUid", p.getOrDefault("Uid", ""));
        if (me == null || s(me, "BBSUid").isEmpty()) {
            return fail("40003", "用户不存在");
        }
        JsonObject r = ok();
        r.addProperty("Flag", holds(following(me), p.getOrDefault("Cid", "")) ? "0" : "1");
        return r;
    }

    /**
     * getBBSConcernersToMe (mine true: the users Uid follows) and getBBSMyConcerners (mine false: the
     * users who follow Uid), one page; concern "1" when the follow goes both ways.
     */
    JsonObject follows(Map<String, String> p, boolean mine) {
        JsonObject me = store.find("users", "BBSUid", p.getOrDefault("Uid", ""));
        if (me == null || s(me, "BBSUid").isEmpty()) {
            return fail("40003", "用户不存在");
        }
        String myId = s(me, "BBSUid");
        List<JsonObject> people = new ArrayList<>();
        for (JsonObject u : store.list("users")) {
            String id = s(u, "BBSUid");
            boolean iFollow = holds(following(me), id);
            boolean followsMe = holds(following(u), myId);
            if (!id.isEmpty() && (mine ? iFollow : followsMe)) {
                JsonObject e = new JsonObject();
                e.addProperty("bbsuid", id);
                e.addProperty("nickname", s(u, "NickName"));
                e.addProperty("imgurl", s(u, "ImgUrl"));
                e.addProperty("signed", s(u, "Introduction"));
                e.addProperty("concern", iFollow && followsMe ? "1" : "0");
                people.add(e);
            }
        }
        return Hospitals.paged("ConcernerLists", people, p);
    }

    /** CollectBBSCategory: the circles the user (main Uid) collected, marked as collected. */
    JsonObject collectedCircles(Map<String, String> p) {
        JsonObject user = store.find("users", "Uid", p.getOrDefault("Uid", ""));
        if (user == null) {
            return fail("40003", "用户不存在");
        }
        JsonArray ids = Hospitals.collected(user, "4");
        JsonArray circles = new JsonArray();
        for (JsonObject c : store.list("circles")) {
            if (holds(ids, s(c, "id"))) {
                JsonObject e = pick(c, CIRCLE);
                e.addProperty("flag", "0");
                circles.add(e);
            }
        }
        JsonObject r = ok();
        r.add("commList", circles);
        return r;
    }

    /** IsExistsCollectBBSCategory: Status "1" when the user collected the circle. */
    JsonObject isCircleCollected(Map<String, String> p) {
        JsonObject user = store.find("users", "Uid", p.getOrDefault("Uid", ""));
        if (user == null) {
            return fail("40003", "用户不存在");
        }
        JsonObject r = ok();
        r.addProperty("Status", holds(Hospitals.collected(user, "4"), p.getOrDefault("forumid", "")) ? "1" : "0");
        return r;
    }

    /** IsExistsCollectBBSTopic: Status "1" when the user has NOT collected the topic, "0" when it has. */
    JsonObject isTopicCollected(Map<String, String> p) {
        JsonObject user = store.find("users", "Uid", p.getOrDefault("Uid", ""));
        if (user == null) {
            return fail("40003", "用户不存在");
        }
        JsonObject r = ok();
        r.addProperty("Status", holds(Hospitals.collected(user, "5"), p.getOrDefault("topicid", "")) ? "0" : "1");
        return r;
    }

    /** GetCollectBBSTopic: the topics the user collected, newest first, one page. */
    JsonObject collectedTopics(Map<String, String> p) {
        JsonObject user = store.find("users", "Uid", p.getOrDefault("Uid", ""));
        if (user == null) {
            return fail("40003", "用户不存在");
        }
        JsonArray ids = Hospitals.collected(user, "5");
        return Hospitals.paged("topicList", topics(t -> holds(ids, s(t, "topicid"))), p);
    }
}
