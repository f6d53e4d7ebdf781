// Stand-in for the app's servers (s.healthserver.example:7072 main and report server,
// fx.healthserver.example information server, bbs.healthserver.example circle/BBS server):
// the health circle (BBS) endpoints.
package healthserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static healthserver.BackendStandIn.ok;
import static healthserver.Store.page;
import static healthserver.Store.pick;
import static healthserver.Store.s;

final class Circles {

    static final String CIRCLE = "id name description imgUrl top typeid typename";
    static final String TOPIC = "topicid forumid timer title content replyCount contenturl imgCount postid labelid";

    private final Store store;

    Circles(Store store) {
        this.store = store;
    }

    void register(Map<String, BackendStandIn.Handler> routes) {
        routes.put(BackendStandIn.BBS + "api/getNewTopic.jspx", this::newTopics);
        routes.put(BackendStandIn.BBS + "api/getBBSCategory.jspx", this::categories);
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
        List<JsonObject> topics = store.list("topics").stream()
                .sorted(Comparator.comparing((JsonObject t) -> s(t, "timer")).reversed())
                .map(this::topic).collect(Collectors.toList());
        JsonObject r = ok();
        r.add("topicList", page(topics, p, 20));
        return r;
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
}
