/*
 * Robolectric tests that drive the health circle from the app's home screen. They cover circle
 * lists and collecting, a circle's pinned topics, label filter and paging, and releasing topics
 * with pictures. They also cover replies with quotes, topic collections, search and following
 * users, plus plain checks of the topic markup parser and label paging. Views are found by their
 * shown text, then by an id within the same list row, since rows repeat ids. A 1600dp-tall screen
 * is configured so that lists lay out more rows as child views. The home field is set by
 * launching, so circles() and any later return to home's tabs need an opening helper to have run
 * first. Some checks post to the server directly to confirm what it stored.
 */
package com.zendatra.healthy.healthcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zendatra.healthy.AppHost;
import com.zendatra.healthy.R;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.entity.UserInfoEntityNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.List;
import java.util.Map;

/** The health circle from the app's start: circles, topics, releasing, replies, collections, search and follows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CircleTest extends AppHost {
    /**
     * The launched home activity of the current test, reused to return to its tabs from other
     * screens.
     */
    private Activity home;

    /** Signs in the seed user 10001, whose forum identity is BBSUid 201 (健康小王). */
    private static void signInForumUser() {
        signIn("10001", "13812345678", "e14fcd72fc01736928c70c08a0328de5");
        Context context = RuntimeEnvironment.getApplication();
        UserInfoEntityNew user = UserInfoManager.getInstance().getCurrentUser(context);
        // Forum id 201 and its nickname are saved on the stored user, and that user is made main.
        // Screens that read the current user then act as this forum user.
        user.setBBSUid("201");
        user.setNickName("健康小王");
        UserInfoManager.getInstance().saveLoginInfo(context, user);
        UserInfoManager.getInstance().setMainUser(context, user);
    }

    /** Waits as waitFor does, up to 30 s: the shared build machine can be slow. */
    private static boolean await(java.util.function.BooleanSupplier condition) {
        // Up to two failed waits are retried, then the last wait's result is returned. That makes
        // three waits at most, and the check passes if the condition holds during any of them.
        for (int i = 0; i < 2 && !waitFor(condition); i++) {
        }
        return waitFor(condition);
    }

    private static TextView find(Activity activity, String text) {
        // Waits for the text, then looks it up again; the result is null if the text never
        // appeared.
        await(() -> find(activity.getWindow().getDecorView(), text) != null);
        return find(activity.getWindow().getDecorView(), text);
    }

    /** The shown TextView whose text holds this (a topic row's title follows its picture mark). */
    private static TextView findHaving(Activity activity, String text) {
        // Matches text that contains the string rather than equals it.
        await(() -> texts(activity).stream().anyMatch(t -> t.contains(text)));
        return having(activity.getWindow().getDecorView(), text);
    }

    /** The view with this id in the nearest row (ancestor) of the view. */
    private static View inRow(View view, int id) {
        // Climbs from the view through its parents, searching each ancestor's subtree. The first
        // hit lies in the nearest enclosing row, so a row's own control is found, not another
        // row's with the same id. The climb stops at the first parent that is not a View, and the
        // result is then null.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            View found = v.findViewById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View popup() {
        // The application's latest popup window; the caller must have opened one just before.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return window.getContentView();
    }

    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private Activity circlesTab() throws Exception {
        home = launch();
        home.findViewById(R.id.navigation_circle).performClick();
        // The circle tab's content appears after the tab switch, so its toggle is awaited before
        // the click.
        await(() -> home.findViewById(R.id.lay_circle) != null);
        // lay_circle switches the tab from topics to the circle list.
        home.findViewById(R.id.lay_circle).performClick();
        assertTrue(shows(home, "所有圈子"));
        return home;
    }

    /** The circle list of the circle tab. */
    private View circles() {
        // Valid only after a launch has set home.
        return home.findViewById(R.id.plv_circles);
    }

    private TextView findCircle(String name) {
        await(() -> find(circles(), name) != null);
        return find(circles(), name);
    }

    private Activity openCircle(String name) throws Exception {
        circlesTab();
        // Clicks the named circle's whole row and returns the activity that the click started.
        inRow(findCircle(name), R.id.lay_item).performClick();
        return open(home);
    }

    private static CircleDetailFragment circlePage(Activity detail) {
        // The circle page's content lives in a fragment tagged "fragment", whose fields the tests
        // read directly.
        return (CircleDetailFragment) ((android.support.v4.app.FragmentActivity) detail).getSupportFragmentManager()
                .findFragmentByTag("fragment");
    }

    private Activity openTopic(String circle, String title) throws Exception {
        Activity detail = openCircle(circle);
        inRow(findHaving(detail, title), R.id.lay_item).performClick();
        return open(detail);
    }

    @Test
    public void circleTabShowsTopicsAndCirclesCollectedFirstAndCollectsAndUncollects() throws Exception {
        signInForumUser();
        home = launch();
        home.findViewById(R.id.navigation_circle).performClick();
        // The circle tab opens on topics, so a seeded topic title shows before the switch to
        // circles.
        assertTrue(shows(home, "一周低脂午餐食谱"));
        home.findViewById(R.id.lay_circle).performClick();
        assertTrue(shows(home, "所有圈子"));
        List<String> t = texts(circles());
        // Order check: the my-circles header, then a collected circle, then the all-circles
        // header, then an uncollected circle.
        assertTrue(t.indexOf("我的圈子") < t.indexOf("高血压之家") && t.indexOf("高血压之家") < t.indexOf("所有圈子")
                && t.indexOf("所有圈子") < t.indexOf("宝妈育儿"));

        // Collecting an uncollected circle moves it above the all-circles header.
        inRow(findCircle("宝妈育儿"), R.id.iv_collect).performClick();
        assertTrue(toasted("收藏成功"));
        assertTrue(await(() -> texts(circles()).indexOf("宝妈育儿") >= 0
                && texts(circles()).indexOf("宝妈育儿") < texts(circles()).indexOf("所有圈子")));

        inRow(findCircle("宝妈育儿"), R.id.lay_item).performClick();
        Activity detail = open(home);
        CircleDetailFragment page = circlePage(detail);
        // The page's circle flag loads asynchronously; once it reads "0", tapping the collect icon
        // uncollects.
        assertTrue(await(() -> "0".equals(page.mCircleEntity.getFlag())));
        detail.findViewById(R.id.iv_collect).performClick();
        assertTrue(toasted("已取消收藏"));
        // The home list updates as well: the circle drops back below the all-circles header.
        assertTrue(await(() -> texts(circles()).indexOf("宝妈育儿") > texts(circles()).indexOf("所有圈子")));
        // The server is asked directly for user 10001 and forum 2, and must report Status "0"
        // after the uncollect.
        assertEquals("0", post(MAIN + "IsExistsCollectBBSCategory", new Gson().toJson(Map.of("Uid", "10001", "forumid", "2")))
                .get("Status").getAsString());
    }

    @Test
    public void circlePageShowsPinnedTopicsAndPagesTheChosenLabel() throws Exception {
        // Posts 21 topics with label 2 from forum user 202 in forum 1, plus one topic with label
        // 1, so label 2 has more than one page.
        for (int i = 1; i <= 21; i++) {
            post("http://bbs.healthserver.example/api/m_save.jspx", new Gson().toJson(Map.of("bbsuid", "202", "forumId", "1",
                    "postTypeId", "2", "title", "求助第" + i + "帖", "topictext", "内容" + i)));
        }
        post("http://bbs.healthserver.example/api/m_save.jspx", new Gson().toJson(Map.of("bbsuid", "201", "forumId", "1",
                "postTypeId", "1", "title", "晨练打卡", "topictext", "今天走了八千步")));
        Activity detail = openCircle("高血压之家");
        CircleDetailFragment page = circlePage(detail);
        // One pinned topic and a first page of 20 topics.
        assertTrue(await(() -> page.lay_top_topics.getChildCount() == 1 && page.mDatas.size() == 20));
        assertTrue(texts(page.lay_top_topics).contains("坚持晨练半年，血压稳定了"));

        detail.findViewById(R.id.lay_show_labels).performClick();
        find(detail, "求助").performClick();
        // Choosing the label shown as 求助 reloads the list with label 2 only, and pageIndex reads 2
        // after the first page.
        assertTrue(await(() -> page.mDatas.size() == 20 && page.mDatas.get(0).getLabelid().equals("2")
                && page.pageIndex == 2));
        // The pull-up listener is read from PullToRefreshBase's private field by reflection, so
        // paging is triggered without a gesture.
        Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        listener.setAccessible(true);
        @SuppressWarnings("unchecked")
        PullToRefreshBase.OnRefreshListener2<ListView> pull =
                (PullToRefreshBase.OnRefreshListener2<ListView>) listener.get(page.plv_circle_detail);
        pull.onPullUpToRefresh(page.plv_circle_detail);
        // 20 on the first page plus 2 on the second make 22 label-2 topics: the 21 posted here and
        // one already in the circle.
        assertTrue(await(() -> page.mDatas.size() == 22));
        for (TopicEntity topic : page.mDatas) {
            assertEquals("2", topic.getLabelid());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void releasedTopicWithAPictureShowsInTheCircleAndInMyTopics() throws Exception {
        signInForumUser();
        Activity detail = openCircle("高血压之家");
        detail.findViewById(R.id.iv_top_right).performClick();
        ReleaseTopicActivity release = (ReleaseTopicActivity) open(detail);
        ((EditText) release.findViewById(R.id.et_topictitle)).setText("家庭血压记录表");
        ((EditText) release.findViewById(R.id.et_topictext)).setText("每天早晚各测一次，记在表里。");
        release.findViewById(R.id.choose_label).performClick();
        // The label popup fills asynchronously, so the label is awaited before it is clicked.
        await(() -> find(popup(), "求助") != null);
        find(popup(), "求助").performClick();
        popup().findViewById(R.id.save_label_confirm).performClick();

        release.findViewById(R.id.photograph).performClick();
        popup().findViewById(R.id.get_photo_from_gallery).performClick();
        // The document picker's request is answered with a generated 500×300 picture.
        shadowOf(release).receiveResult(shadowOf(release).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(pickedPicture("bp.png", 500, 300, Color.RED)));
        // The photograph button hides once the picture is attached, so publishing waits for that.
        await(() -> release.findViewById(R.id.photograph).getVisibility() == View.GONE);
        release.findViewById(R.id.iv_top_right).performClick();
        assertTrue(toasted("发布成功"));
        assertTrue(release.isFinishing());

        // A new circle page built from the same intent loads the list afresh, with the new topic
        // first.
        Activity again = Robolectric.buildActivity(CircleDetailActivity.class, detail.getIntent()).setup().get();
        CircleDetailFragment page = circlePage(again);
        assertTrue(await(() -> !page.mDatas.isEmpty() && page.mDatas.get(0).getTopicName().equals("家庭血压记录表")));
        TopicEntity topic = page.mDatas.get(0);
        // One picture is counted, and the label is 2, the one chosen in the popup.
        assertEquals("1", topic.getImgCount());
        assertEquals("2", topic.getLabelid());
        // The topic's content URL must serve a non-empty body.
        assertTrue(get(topic.getContenturl()).length > 0);

        inRow(findHaving(again, "家庭血压记录表"), R.id.lay_item).performClick();
        Activity topicPage = open(again);
        assertTrue(shows(topicPage, "每天早晚各测一次，记在表里。"));
        // The opening post's row shows its picture.
        assertEquals(View.VISIBLE, inRow(find(topicPage, "每天早晚各测一次，记在表里。"), R.id.iv_reply_img).getVisibility());

        // Back on the home activity, the mine tab's my-topics entry opens a list that holds the
        // new topic.
        home.findViewById(R.id.navigation_mine).performClick();
        find(home, "我的话题").performClick();
        Activity mine = open(home);
        assertTrue(mine instanceof MineTopicListActivity);
        assertTrue(shows(mine, "家庭血压记录表"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void topicPageRepliesQuotesCollectsAndReports() throws Exception {
        signInForumUser();
        Activity topic = openTopic("高血压之家", "降压药需要终身吃吗？");
        assertTrue(shows(topic, "刚确诊一级高血压，医生让吃药，有点担心。"));

        // a reply with a picture picked through the document picker
        ImageView camera = topic.findViewById(R.id.iv_camera);
        camera.performClick();
        popup().findViewById(R.id.get_photo_from_gallery).performClick();
        shadowOf(topic).receiveResult(shadowOf(topic).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(pickedPicture("ask.png", 300, 300, Color.MAGENTA)));
        // the uploaded picture takes the camera icon's place
        assertTrue(await(() -> ((BitmapDrawable) camera.getDrawable()).getBitmap().getWidth() == 300));
        EditText reply = topic.findViewById(R.id.et_reply);
        reply.setText("我也想知道");
        topic.findViewById(R.id.tv_send).performClick();
        // Sending adds the reply to the page, with its picture shown.
        assertTrue(toasted("回帖成功!"));
        assertTrue(shows(topic, "我也想知道"));
        assertEquals(View.VISIBLE, inRow(find(topic, "我也想知道"), R.id.iv_reply_img).getVisibility());

        // Tapping a reply row makes the box quote that reply; the hint shows @ and the author's
        // nickname.
        inRow(find(topic, "我也想知道"), R.id.lay_reply).performClick();
        assertEquals("@ 健康小王:", reply.getHint().toString());
        reply.setText("同问，等医生解答");
        topic.findViewById(R.id.tv_send).performClick();
        assertTrue(shows(topic, "同问，等医生解答"));
        View quoted = find(topic, "同问，等医生解答");
        // The quoted reply shows its author and text; the text is trimmed before comparing.
        assertEquals("健康小王", ((TextView) inRow(quoted, R.id.tv_reference_username)).getText().toString());
        assertEquals("我也想知道", ((TextView) inRow(quoted, R.id.tv_reference_title)).getText().toString().trim());

        topic.findViewById(R.id.lay_collect).performClick();
        assertTrue(toasted("收藏成功"));
        TextView collected = topic.findViewById(R.id.tv_collect);
        assertEquals("已收藏", collected.getText().toString());
        // A new page built from the same intent gets its collect state from the server.
        Activity again = Robolectric.buildActivity(TopicDetailActivity.class, topic.getIntent()).setup().get();
        assertTrue(await(() -> "已收藏".equals(((TextView) again.findViewById(R.id.tv_collect)).getText().toString())));

        again.findViewById(R.id.iv_top_right).performClick();
        // The top-right menu holds the share entries and the report entry.
        assertTrue(popup().findViewById(R.id.lay_share_wechat) != null);
        popup().findViewById(R.id.lay_report_topic).performClick();
        TextView reason = popup().findViewById(R.id.reason_1);
        // The reason text is read before the click.
        String why = reason.getText().toString();
        reason.performClick();
        assertTrue(toasted("谢谢支持，帮帮会尽快处理您的举报哦"));
        assertFalse(why.isEmpty());
        // a platform of the same popup shares the topic
        again.findViewById(R.id.iv_top_right).performClick();
        // The same menu, opened again, shares the topic.
        popup().findViewById(R.id.lay_share_wechat).performClick();
        assertTrue(toasted("分享成功!"));
    }

    @Test
    public void collectedTopicShowsInMyCollectionsAndLeavesWhenUncollected() throws Exception {
        signInForumUser();
        Activity topic = openTopic("高血压之家", "降压药需要终身吃吗？");
        topic.findViewById(R.id.lay_collect).performClick();
        assertTrue(toasted("收藏成功"));

        home.findViewById(R.id.navigation_mine).performClick();
        // Opens the mine tab's collections screen; c_topic_ll switches it to topics.
        find(home, "我的收藏").performClick();
        Activity mine = open(home);
        assertTrue(mine instanceof com.zendatra.healthy.ui.MineCollectActivity);
        mine.findViewById(R.id.c_topic_ll).performClick();
        assertTrue(shows(mine, "降压药需要终身吃吗？"));
        // The collected topic's row shows its author.
        assertTrue(texts(mine).contains("小雨"));

        inRow(find(mine, "降压药需要终身吃吗？"), R.id.lay_item).performClick();
        Activity again = open(mine);
        // Opened from collections, the topic gets collectAction "1" and starts out collected.
        assertEquals("1", again.getIntent().getStringExtra("collectAction"));
        assertEquals("已收藏", ((TextView) again.findViewById(R.id.tv_collect)).getText().toString());
        again.findViewById(R.id.lay_collect).performClick();
        assertTrue(toasted("已取消收藏"));
        // After the uncollect, the collections list empties and shows its no-record text.
        assertTrue(shows(mine, "当前没有记录"));
        assertFalse(texts(mine).contains("降压药需要终身吃吗？"));
    }

    @Test
    public void searchInACircleFindsMatchingTopics() throws Exception {
        Activity detail = openCircle("高血压之家");
        detail.findViewById(R.id.lay_search).performClick();
        Activity search = open(detail);
        EditText box = search.findViewById(R.id.et_search);
        // The search action on an empty box only shows a toast.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(toasted("搜索内容不能为空"));
        box.setText("降压");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A non-empty search opens the results screen.
        Activity results = open(search);
        assertTrue(results instanceof C_SearchShowActivity);
        assertTrue(shows(results, "降压药需要终身吃吗？"));
        // A topic without the word in its title is left out of the results.
        assertFalse(texts(results).contains("坚持晨练半年，血压稳定了"));
    }

    @Test
    public void followingAForumUserShowsThemInMyFollows() throws Exception {
        signInForumUser();
        Activity topic = openTopic("高血压之家", "降压药需要终身吃吗？");
        // The author's avatar in the topic row opens that user's page.
        inRow(find(topic, "小雨"), R.id.iv_user_img).performClick();
        Activity person = open(topic);
        assertTrue(person instanceof PersonInfoActivity);
        assertTrue(shows(person, "小雨"));
        assertTrue(shows(person, "降压药需要终身吃吗？"));
        // lay_info switches the user's page from their topics to their details.
        person.findViewById(R.id.lay_info).performClick();
        assertTrue(shows(person, "控压三年，每天记录血压"));
        TextView follow = person.findViewById(R.id.btn_collect);
        // The follow button gets its listener only after the page has loaded, so the test waits
        // for it.
        assertTrue(await(() -> follow.hasOnClickListeners()));
        follow.performClick();
        // Following changes the button text to 取消关注.
        assertTrue(await(() -> "取消关注".equals(follow.getText().toString())));

        home.findViewById(R.id.navigation_mine).performClick();
        find(home, "我的关注").performClick();
        Activity mine = open(home);
        assertTrue(mine instanceof MineCircleListActivity);
        assertTrue(shows(mine, "小雨"));
        // The server is asked directly about forum users 201 and 202 and must answer Flag "0".
        assertEquals("0", post("http://bbs.healthserver.example/api/getIsBBSMyConcerner.jspx",
                new Gson().toJson(Map.of("Uid", "201", "Cid", "202"))).get("Flag").getAsString());
    }

    @Test
    public void topicMarkupGivesTextPictureAndQuote() {
        // The body is text followed by an [img] tag. The text keeps its CRLF, the URL is the tag's
        // content, and with no [mob] block referId is empty.
        Map<String, String> topic = TopicTextUtil.getValues("早晚各测一次\r\n[img]http://h/upload/1_a.png[/img]");
        assertEquals("早晚各测一次\r\n", topic.get("text"));
        assertEquals("http://h/upload/1_a.png", topic.get("imgURL"));
        assertEquals("", topic.get("referId"));

        // The [quote] block is dropped from the text. The JSON in [mob] supplies referId and
        // referText, and its referUserName comes back as referName.
        Map<String, String> reply = TopicTextUtil.getValues("[quote]原文[/quote]同意\r\n[img]p.png[/img]"
                + "[mob]{\"referId\":\"202\",\"referText\":\"原文\",\"referUserName\":\"小雨\"}[/mob]");
        assertEquals("同意\r\n", reply.get("text"));
        assertEquals("p.png", reply.get("imgURL"));
        assertEquals("202", reply.get("referId"));
        assertEquals("小雨", reply.get("referName"));
        assertEquals("原文", reply.get("referText"));

        // With empty JSON and no [img] tag, imgURL is empty.
        Map<String, String> plain = TopicTextUtil.getValues("只有文字\r\n[mob]{}[/mob]");
        assertEquals("只有文字\r\n", plain.get("text"));
        assertEquals("", plain.get("imgURL"));
    }

    @Test
    public void labelsPairByPositionAndPageByNine() {
        // Ids may be separated by ASCII or full-width commas and padded with spaces; both forms
        // parse, giving 10 pairs.
        CircleEntity circle = new Gson().fromJson("{\"typeid\":\"1, 2，3,4,5,6,7,8,9,10\","
                + "\"typename\":\"一,二,三,四,五,六,七,八,九,十\"}", CircleEntity.class);
        List<SelectInfo> labels = LabelUtils.getLabelStrById(circle);
        assertEquals(10, labels.size());
        // Ids and titles pair by position: the second id is 2, and the tenth title is 十.
        assertEquals("2", labels.get(1).id);
        assertEquals("十", labels.get(9).title);
        // Nine labels a page: 10 labels give 2 pages, with 9 on page 1 and 1 on page 2. Pages
        // count from 1.
        LabelUtils pages = new LabelUtils(labels, 9);
        assertEquals(2, pages.getTotalPages());
        assertEquals(9, pages.getObjects(1).size());
        assertEquals("十", pages.getObjects(2).get(0).title);
        assertEquals(1, pages.getObjects(2).size());

        CircleEntity uneven = new Gson().fromJson("{\"typeid\":\"1,2\",\"typename\":\"一\"}", CircleEntity.class);
        // Two ids but only one title give no pairs at all, and so 0 pages.
        assertTrue(LabelUtils.getLabelStrById(uneven).isEmpty());
        assertEquals(0, new LabelUtils(LabelUtils.getLabelStrById(uneven), 9).getTotalPages());
    }

    @Test
    public void releaseChecksTitleBodyLabelAndForumName() throws Exception {
        signInForumUser();
        Activity detail = openCircle("高血压之家");
        detail.findViewById(R.id.iv_top_right).performClick();
        ReleaseTopicActivity release = (ReleaseTopicActivity) open(detail);
        EditText title = release.findViewById(R.id.et_topictitle);
        EditText body = release.findViewById(R.id.et_topictext);
        View publish = release.findViewById(R.id.iv_top_right);

        // Three characters counting the spaces still fail the 2–120 rule, so the title is measured
        // without its surrounding spaces.
        title.setText(" 血 ");
        body.setText("内容");
        publish.performClick();
        assertTrue(toasted("标题只能输入2-120个字"));
        title.setText("血压");
        // 801 characters, one over the 800 limit.
        body.setText(new String(new char[801]).replace('\0', '测'));
        publish.performClick();
        assertTrue(toasted("正文只能输入800字以内"));
        // Text made only of spaces counts as empty.
        body.setText("   ");
        publish.performClick();
        assertTrue(toasted("正文不能为空"));
        body.setText("内容");
        publish.performClick();
        // All the text checks pass; without a label nothing is published, and the screen stays
        // open.
        assertTrue(toasted("请选择标签"));
        assertFalse(release.isFinishing());

        // Back with text asks whether to keep a draft instead of closing the screen.
        release.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertFalse(release.isFinishing());
        // The draft popup's save action finishes the screen. A new form built from the same intent
        // brings back the saved title.
        popup().findViewById(R.id.action_save).performClick();
        assertTrue(release.isFinishing());
        ReleaseTopicActivity reopened = Robolectric.buildActivity(ReleaseTopicActivity.class, release.getIntent()).setup().get();
        assertEquals("血压", ((EditText) reopened.findViewById(R.id.et_topictitle)).getText().toString());

        Context context = RuntimeEnvironment.getApplication();
        UserInfoEntityNew user = UserInfoManager.getInstance().getCurrentUser(context);
        // With the current user's forum id blank, publishing asks for a nickname and starts
        // EditNickNameActivity.
        user.setBBSUid("");
        reopened.findViewById(R.id.iv_top_right).performClick();
        assertTrue(toasted("您需要填写昵称后才能发布话题"));
        assertEquals("com.zendatra.healthy.personal.EditNickNameActivity",
                shadowOf(reopened).getNextStartedActivity().getComponent().getClassName());
    }
}
