/*
 * Shows one circle's detail screen: a list header with the circle's image, name, description,
 * type-filter chips, pinned topics and a collect button, above a paged topic list with
 * pull-to-refresh. The circle comes from the hosting activity's intent in onCreate, and
 * onCreateView then builds the header and list and fires the requests. Pinned topics and topic
 * pages are fetched through RequestProxy objects whose listeners handle both network and locally
 * cached responses the same way; collect status, collect and uncollect go through BaseRequest
 * objects. State shared across callbacks is pageIndex, nowTypeId, mDatas and the circle entity's
 * flag, where "0" means collected and "1" means not collected.
 */
package com.zendatra.healthy.healthcircle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zendatra.healthy.R;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.application.author.IAuthority;
import com.zendatra.healthy.entity.UserInfoEntityNew;
import com.zendatra.healthy.entity.base.ResponseEntity;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.RequestProxy;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.ui.LoginActivity;
import com.zendatra.healthy.ui.widget.WrapViewLayout;
import com.zendatra.healthy.umeng.analysis.UmengAnalysis;
import com.zendatra.healthy.utils.DensityUtil;
import com.zendatra.healthy.utils.DialogUtils;
import com.zendatra.healthy.utils.DisplayTypeUtils;
import com.zendatra.healthy.utils.DrawableFactory;
import com.zendatra.healthy.utils.FastClick;
import com.zendatra.healthy.utils.TimeUtil;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CircleDetailFragment extends Fragment {
    View rootView;
    private Activity mActivity;
    /**
     * Read from the boolean intent extra "from" in onCreate; when true, initHeader hides the
     * collect button.
     */
    boolean isFromPersonInfo = false;
    /**
     * Deserialized from the "CircleEntity" intent extra in onCreate and used by nearly every
     * method, so onCreate must run before any of them. Its flag is rewritten by the status,
     * collect and uncollect responses and read by the collect click handler to choose between
     * insert and delete.
     */
    CircleEntity mCircleEntity;
    private ImageView iv_circle_img;
    TextView tv_topic_title;
    TextView tv_circle_des;
    PullToRefreshListView plv_circle_detail;
    RequestProxy<CircleTopTopicResponse> rq_circle_top;
    RequestProxy<CircleTopTopicResponse> rq_circle_detail;
    /**
     * Rows shown by DetailAdapter. A page-1 response clears it first; every later page is appended
     * to it.
     */
    ArrayList<TopicEntity> mDatas = new ArrayList<TopicEntity>();
    BaseAdapter mDetailAdapter;
    /**
     * Sent as PageSize with every topic-list request.
     */
    int PageSize = 20;
    /**
     * Page number for the next topic-list request. It starts at 1, is reset to 1 by pull-down,
     * chip clicks and onCreateView, and is incremented after a successful response only while more
     * pages remain.
     */
    int pageIndex = 1;
    /**
     * Type filter of the currently selected chip, empty for the all chip; pull-up reuses it so
     * later pages keep the same filter.
     */
    String nowTypeId = "";
    /**
     * Icons drawn inside topic titles via ImageSpan; onCreate gives them bounds because an
     * ImageSpan draws its drawable at those bounds.
     */
    Drawable drawable_pic;
    Drawable drawable_hot;
    /**
     * One shared guard used by both topic-row and pinned-topic clicks, so a rapid second tap on
     * either opens no second detail screen.
     */
    FastClick fastClick = FastClick.getInstance();
    WrapViewLayout lay_labels;
    LinearLayout lay_top_topics;
    View lay_labelss;
    private ImageView iv_collect;
    /**
     * Assigned in onCreateView from the attached activity; collect and uncollect successes add the
     * circle to it or remove it.
     */
    CircleCollectCacheManager cacheManager;
    BaseRequest<ResponseEntity> rq_forum_detail;
    private BaseRequest<ResponseEntity> requestDelectCollect;
    BaseRequest<ResponseEntity> rq_collect_circle;
    BaseRequest<CollectStatusRespone> rq_collect_status;
    
    /**
     * Rebuilds the collect-status request, cancelling any previous one first. A response with
     * state "1" maps status "1" to flag "0" with the cancel icon and any other status to flag "1"
     * with the add icon; any other state leaves flag and icon unchanged.
     */
    private void initCollectStatusRequest() {
        if (rq_collect_status != null) {
            rq_collect_status.cancel();
        }
        rq_collect_status = new BaseRequest<CollectStatusRespone>(
        CollectStatusRespone.class, URLs.getIsexistscollectbbscategory());
        rq_collect_status.setOnResponse(new SimpleResponseListener<CollectStatusRespone>(
        getActivity(), false) {
            @Override
            public void onResponseError(String errorMessage) {
                super.onResponseError(errorMessage);
            }
            
            @Override
            public void onResponseSuccess(CollectStatusRespone response) {
                super.onResponseSuccess(response);
                onResponse(response);
            }
            
            // Shared by the success and local-response callbacks, so a cached status and a fresh
            // one update the button the same way.
            private void onResponse(CollectStatusRespone response) {
                if ("1".equals(response.getState())) {
                    if ("1".equals(response.getStatus()))// 已收藏本圈子 显示删除按钮
                    {
                        mCircleEntity.setFlag("0");
                        iv_collect.setImageResource(
                            R.drawable.cancel_collect);
                    } else {
                        mCircleEntity.setFlag("1");
                        iv_collect.setImageResource(
                            R.drawable.account_add);
                    }
                }
            }
            
            public void onResponseLocal(CollectStatusRespone response) {
                super.onResponseLocal(response);
                onResponse(response);
            }
        });
    }
    
    /**
     * Posts the current user's Uid and the circle id as forumid. The request is created lazily if
     * missing; otherwise its pending call is cancelled before the new post.
     */
    private void sendRQCollectStatus() {
        if (rq_collect_status == null) {
            initCollectStatusRequest();
        } else {
            rq_collect_status.cancel();
        }
        
        UserInfoEntityNew entityNew = UserInfoManager.getInstance()
            .getCurrentUser(getActivity());
        Map<String, String> params = new HashMap<String, String>();
        params.put("Uid", entityNew.getUid());
        params.put("forumid", mCircleEntity.getId());
        
        rq_collect_status.post(params);
    }
    
    private void initRQForumDetail() {
        rq_forum_detail = new BaseRequest<ResponseEntity>(
        ResponseEntity.class, URLs.getForumDetail());
    }
    
    /**
     * Posts ForumId to the forum-detail URL, creating the request on first use and cancelling the
     * pending call on later ones.
     */
    private void sendForumDetail(String ForumId) {
        if (rq_forum_detail == null) {
            initRQForumDetail();
        } else {
            rq_forum_detail.cancel();
        }
        
        Map<String, String> params = new HashMap<String, String>();
        params.put("ForumId", ForumId);
        
        rq_forum_detail.post(params);
        Logger.e("mars", "sendForumDetail");
    }

    /**
     * Keeps the activity so the collect listener and the cache manager can be built with it in
     * onCreateView.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }
    
    /**
     * The cache key is built from pageIndex at construction time, which is 1 on the first call
     * from onCreateView; pull-up and pull-down later swap the key with setCacheKey so each page is
     * cached under its own number.
     */
    private void initCircleDetailRQ() {
        rq_circle_detail = new RequestProxy<CircleTopTopicResponse>(
            getActivity(), CircleTopTopicResponse.class,
            URLs.getBBS_CIRCLE_DETAIL(),
            "CIRCLE_DETAIL_TOPIC_" + pageIndex,
            "GET_CIRCLE_DETAIL_TOPIC_RQ");
        // Same 300-second value that the pinned-topic request uses.
        rq_circle_detail.setDiffSeconds(5 * 60);
        rq_circle_detail.setResponseListener(new SimpleResponseListener<CircleTopTopicResponse>(
        rq_circle_detail) {
            @Override
            public void onResponseSuccess(CircleTopTopicResponse response) {
                super.onResponseSuccess(response);
                onResponse(response);
            }
            
            public void onResponseLocal(CircleTopTopicResponse response) {
                super.onResponseLocal(response);
                onResponse(response);
            }
            
            // Runs for cached and network responses alike. Example: totalPage "3" with pageIndex 1
            // fills rows, raises pageIndex to 2 and enables pulling from both ends; after page 3
            // arrives, 3 <= 3 leaves only pull-down available.
            private void onResponse(CircleTopTopicResponse response) {
                // Ends the refresh spinner before the state check, so a response with a failing
                // state also stops it.
                plv_circle_detail.onRefreshComplete();
                if ("1".equals(response.getState())) {
                    // Only the first page replaces the list; this is why every full reload sets
                    // pageIndex to 1 before sending.
                    if (pageIndex == 1) {
                        mDatas.clear();
                    }
                    mDatas.addAll(response.getPostDetailLists());
                    mDetailAdapter.notifyDataSetChanged();
                    
                    // A missing or unparsable total stays 0, which the next check treats as the
                    // last page, disabling pull-up.
                    int totalPage = 0;
                    try {
                        totalPage = Integer.parseInt(response.getTotalPage());
                    } catch (Exception e) {
                        
                    }
                    if (totalPage <= pageIndex) {
                        plv_circle_detail.onRefreshComplete();
                        plv_circle_detail.setMode(
                            PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        pageIndex++;
                        plv_circle_detail
                            .setMode(PullToRefreshBase.Mode.BOTH);
                    }
                }
            }
            
            @Override
            public void onResponseError(String errorMessage) {
                super.onResponseError(errorMessage);
                plv_circle_detail.onRefreshComplete();
            }
        });
    }
    
    /**
     * Builds the pinned-topics request under one fixed cache key, with the same dual success/local
     * handling as the topic-list request.
     */
    private void initCircleTopRQ() {
        rq_circle_top = new RequestProxy<CircleTopTopicResponse>(
            getActivity(), CircleTopTopicResponse.class,
            URLs.getBBS_CIRCLE_TOP_TOPIC(), "CIRCLE_TOP_TOPIC",
            "GET_CIRCLE_TOP_TOPIC_RQ");
        rq_circle_top.setDiffSeconds(5 * 60);// 5分钟的刷新屏蔽时间
        rq_circle_top.setResponseListener(new SimpleResponseListener<CircleTopTopicResponse>(
        rq_circle_top) {
            @Override
            public void onResponseSuccess(CircleTopTopicResponse response) {
                super.onResponseSuccess(response);
                onResponse(response);
            }
            
            public void onResponseLocal(CircleTopTopicResponse response) {
                super.onResponseLocal(response);
                onResponse(response);
            }
            
            private void onResponse(CircleTopTopicResponse response) {
                if ("1".equals(response.getState())) {
                    Logger.e("top", "response.getPostDetailLists().isEmpty() "
                        + response.getPostDetailLists().isEmpty());
                    // An empty pinned list clears the header's pinned area instead of calling
                    // updateTopTopics, so pinned topics from an earlier response never linger.
                    if (!response.getPostDetailLists().isEmpty()) {
                        updateTopTopics(response.getPostDetailLists());
                    } else {
                        lay_top_topics.removeAllViews();
                    }
                }
                // Called whatever the state, so a pull-down that reloads only pinned topics still
                // ends its spinner.
                plv_circle_detail.onRefreshComplete();
            }
            
            @Override
            public void onResponseError(String errorMessage) {
                super.onResponseError(errorMessage);
                plv_circle_detail.onRefreshComplete();
            }
        });
    }
    
    /**
     * Sends ForumId, PageIndex, PageSize and TypeId (empty for no filter) to the topic-list URL,
     * creating the request lazily and otherwise cancelling its pending call first. The page sent
     * is the argument, not the field of the same name.
     */
    private void sendRQCircleDetail(String ForumId,
        int pageIndex, String TypeId, String KeyWord) {
        if (rq_circle_detail == null) {
            initCircleDetailRQ();
        } else {
            rq_circle_detail.cancel();
        }
        
        Map<String, String> params = new HashMap<String, String>();
        params.put("ForumId", ForumId);
        params.put("PageIndex", pageIndex + "");
        params.put("PageSize", PageSize + "");
        params.put("TypeId", TypeId + "");
        params.put("KeyWord", "");
        rq_circle_detail.sendRequest(params);
    }
    
    /**
     * Requests the pinned topics for the given circle id, creating the request lazily or
     * cancelling the pending call before reuse.
     */
    private void sendRQCircleTop(String ForumId) {
        if (rq_circle_top == null) {
            initCircleTopRQ();
        } else {
            rq_circle_top.cancel();
        }
        
        Map<String, String> params = new HashMap<String, String>();
        params.put("ForumId", ForumId);
        rq_circle_top.sendRequest(params);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras are read from the hosting activity's intent, so this fragment depends on
        // that activity having been started with them.
        isFromPersonInfo = getActivity().getIntent()
            .getBooleanExtra("from", false);
        mCircleEntity = (CircleEntity) getActivity().getIntent()
            .getSerializableExtra("CircleEntity");
        
        // Bounds are set once to the intrinsic size; every topic row then reuses these two
        // drawables.
        drawable_pic = getActivity().getResources()
            .getDrawable(R.drawable.topic_photo);
        drawable_pic.setBounds(0, 0, drawable_pic.getIntrinsicWidth(),
            drawable_pic.getIntrinsicHeight());
        drawable_hot = getActivity().getResources()
            .getDrawable(R.drawable.topic_hot);
        drawable_hot.setBounds(0, 0, drawable_hot.getIntrinsicWidth(),
            drawable_hot.getIntrinsicHeight());
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_circle_detail,
            container, false);
        // The list must exist before initList, and initList must run before the requests below,
        // because the response listeners use the list, the adapter and the header's pinned-topic
        // container that initList builds.
        plv_circle_detail = (PullToRefreshListView) rootView
            .findViewById(R.id.plv_circle_detail);
        initList();
        sendRQCircleTop(mCircleEntity.getId());
        // The field can still hold a later page when the view is recreated, so it is reset to make
        // the first response clear the list.
        pageIndex = 1;
        sendRQCircleDetail(mCircleEntity.getId(), pageIndex, "", "");
        // Both collect requests are created here; collectCircle has no lazy creation, so a collect
        // click relies on this having run.
        initCollectRequest();
        initDelectCollectRequest();
        cacheManager = CircleCollectCacheManager.getInstance(mActivity);
        sendForumDetail(mCircleEntity.getId());
        return rootView;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Only logged-in users on circles whose top value is 0 or less get a status check,
        // matching the case where initHeader shows the button. Running on each resume refreshes
        // the button after the user returns, for example from the login screen.
        if (UserInfoManager.hasAuthor(getActivity()) && mCircleEntity.getTop() <= 0) {
            initCollectStatusRequest(); // 获取收藏状态
            sendRQCollectStatus(); // 设置收藏状态
        }
    }
    
    /**
     * Builds the list header, attaches the adapter and wires pull-down to a full reload and
     * pull-up to the next page.
     */
    private void initList() {
        ListView listView = plv_circle_detail.getRefreshableView();
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
            AbsListView.LayoutParams.FILL_PARENT,
            AbsListView.LayoutParams.WRAP_CONTENT);
        // 添加listview 头
        View header = getActivity().getLayoutInflater()
            .inflate(R.layout.circle_detail_header1, null, false);
        initHeader(header);
        // The header is inflated without a parent, so list layout params are set explicitly to
        // make it fill the list's width.
        header.setLayoutParams(layoutParams);
        // The header is added before setAdapter, an order older ListView versions require.
        listView.addHeaderView(header);
        mDetailAdapter = new DetailAdapter();
        plv_circle_detail.setAdapter(mDetailAdapter);
        plv_circle_detail
            .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                    Logger.e("下拉刷新", "");
                    // Pull-down resets the filter, so every chip goes gray and the first chip, the
                    // all chip, is highlighted again.
                    resetAllLabels();
                    if (!labels_views.isEmpty()) {
                        labels_views.get(0)
                            .setTextColor(DrawableFactory.makeColorStateList(
                                getResources().getColor(
                                    R.color.public_main_color),
                                Color.WHITE));
                    }
                    
                    // The stored pinned-topic response is cleared before re-requesting, so the
                    // reload is not answered from the previous result.
                    rq_circle_top.clearCacheFile();
                    sendRQCircleTop(mCircleEntity.getId());
                    pageIndex = 1;
                    nowTypeId = "";
                    // Points the topic request back at the page-1 cache key and clears it, so the
                    // reload starts from the server's first page with no type filter.
                    rq_circle_detail.setCacheKey(
                        "CIRCLE_DETAIL_TOPIC_" + pageIndex);
                    rq_circle_detail.clearCacheFile();
                    sendRQCircleDetail(mCircleEntity.getId(), pageIndex, "", "");
                }
                
                @Override
                public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                    // pageIndex already names the next page after the last successful response, so
                    // the key and the request both target that page with the current filter.
                    rq_circle_detail.setCacheKey(
                        "CIRCLE_DETAIL_TOPIC_" + pageIndex);
                    sendRQCircleDetail(mCircleEntity.getId(), pageIndex, nowTypeId, "");
                }
            });
    }
    
    /**
     * Adapter over mDatas; positions match list indexes because the header is managed by the
     * ListView, not by this adapter.
     */
    private class DetailAdapter extends BaseAdapter {
        /**
         * Parses topic add times given as 14 digits of year, month, day, hour, minute and second.
         */
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        
        @Override
        public int getCount() {
            return mDatas.size();
        }
        
        @Override
        public Object getItem(int arg0) {
            return null;
        }
        
        @Override
        public long getItemId(int arg0) {
            return 0;
        }
        
        @Override
        public View getView(int pos, View convertView, ViewGroup arg2) {
            ViewHolder mViewHolder;
            // Standard holder reuse: a new row is inflated and tagged only when no recycled view
            // is supplied.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(
                    R.layout.circle_detail_topic_item, null);
                mViewHolder = new ViewHolder();
                mViewHolder.initViews(convertView);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            // Each call rebinds all fields, because a recycled view still shows the previous row's
            // data.
            mViewHolder.setData(pos, mDatas.get(pos));
            return convertView;
        }
        
        class ViewHolder {
            View margin_top;
            View lay_item;
            View margin_bottom;
            View lay_reply;
            TextView tv_topic_title;
            TextView tv_user_name;
            TextView tv_reply_time;
            TextView tv_reply_count;
            
            public void initViews(View convertView) {
                margin_top = convertView.findViewById(R.id.margin_top);
                lay_item = convertView.findViewById(R.id.lay_item);
                margin_bottom = convertView.findViewById(R.id.margin_bottom);
                lay_reply = convertView.findViewById(R.id.lay_reply);
                tv_topic_title = (TextView) convertView
                    .findViewById(R.id.tv_topic_title);
                tv_user_name = (TextView) convertView
                    .findViewById(R.id.tv_user_name);
                tv_reply_time = (TextView) convertView
                    .findViewById(R.id.tv_reply_time);
                tv_reply_count = (TextView) convertView
                    .findViewById(R.id.tv_reply_count);
            }
            
            /**
             * Builds the title, with the picture icon in front when the topic has an image, then
             * the author, relative time and reply count, and sets the row's click action.
             */
            public void setData(int pos, final TopicEntity entity) {
                String label1 = "[pic]";
                String label2 = "[hot]";
                SpannableString span_label1 = new SpannableString(
                    label1);
                // The ImageSpan covers all five characters of "[pic]", so the icon is drawn in
                // their place.
                span_label1.setSpan(
                    new ImageSpan(drawable_pic, ImageSpan.ALIGN_BOTTOM),
                    0, label1.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                SpannableString span_label2 = new SpannableString(
                    label2);
                span_label2.setSpan(
                    new ImageSpan(drawable_hot, ImageSpan.ALIGN_BOTTOM), 0,
                    label1.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                // Cleared first because the title is built with append and a recycled row would
                // otherwise keep its old text.
                tv_topic_title.setText("");
                TopicTextUtil.getValues(entity.getTopicContent());
                // The icon is added only when the image count is exactly the string "1".
                if ("1".equals(entity.getImgCount())) {
                    
                    tv_topic_title.append(span_label1);
                    
                    tv_topic_title.append(" ");
                }
                
                tv_topic_title.append(mDatas.get(pos).getTopicName());
                
                String addTime = entity.getAddTime();
                // A time that fails to parse leaves the field empty instead of showing stale text
                // from a recycled row.
                try {
                    tv_reply_time
                        .setText(TimeUtil.getDiffTime(sdf.parse(addTime)));
                } catch (ParseException e) {
                    e.printStackTrace();
                    tv_reply_time.setText("");
                }
                tv_user_name.setText(entity.getUserName());
                tv_reply_count.setText(entity.getReplyCount());
                // The bottom margin shows only under the last row; every other row hides it, since
                // recycled views may carry either state.
                if (pos == getCount() - 1) {
                    margin_bottom.setVisibility(View.VISIBLE);
                } else {
                    margin_bottom.setVisibility(View.GONE);
                }
                // A new listener is set on every bind so the click opens this row's topic rather
                // than the one the recycled view showed before.
                lay_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (fastClick.notFastClick()) {
                            Intent intent = new Intent(getActivity(),
                                TopicDetailActivity.class);
                            intent.putExtra("TopicEntity", entity);
                            // Topic rows pass collectAction "0" to the detail screen; pinned-topic
                            // clicks in updateTopTopics pass no such extra.
                            intent.putExtra("collectAction", "0");
                            startActivity(intent);
                        }
                    }
                });
            }
        }
    }
    
    /**
     * Rebuilds the pinned-topic area from scratch. Removing old views first keeps a cached
     * response followed by a network response from listing each topic twice.
     */
    private void updateTopTopics(ArrayList<TopicEntity> topTopics) {
        Logger.e("updateTopTopics", "updateTopTopics " + topTopics.size());
        lay_top_topics.removeAllViews();
        for (final TopicEntity entity : topTopics) {
            View top_view = getActivity().getLayoutInflater().inflate(
                R.layout.adapter_top_topic_item, null);
            TextView tv_topic_title = (TextView) top_view
                .findViewById(R.id.tv_topic_title);
            tv_topic_title.setText(entity.getTopicName());
            top_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (fastClick.notFastClick()) {
                        Intent intent = new Intent(getActivity(),
                            TopicDetailActivity.class);
                        intent.putExtra("TopicEntity", entity);
                        startActivity(intent);
                    }
                }
            });
            lay_top_topics.addView(top_view);
        }
    }
    
    /**
     * One filter chip: the type id sent as TypeId and the name shown on the chip.
     */
    private class Label {
        public String labelId;
        public String labelName;
    }
    
    /**
     * Rebuilds the chip row with an all chip first and one chip per label after it, recording each
     * in labels_views in the same order.
     */
    private void setLabels(ArrayList<Label> labels) {
        lay_labels.removeAllViews();
        labels_views.clear();
        // The all chip clears the type filter and reloads from page 1 without a TypeId.
        final TextView tv_all = (TextView) getActivity().getLayoutInflater()
            .inflate(R.layout.wvl_disease_item, null);
        tv_all.setText("全部");
        tv_all.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(
            DrawableFactory.makeStrokeGradientDrawable(getActivity(),
                Color.parseColor("#F0EEEF"), Color.parseColor("#A1A1A1")),
            DrawableFactory.makeNoStrokeGradientDrawable(
                Color.parseColor("#A1A1A1"), DensityUtil.radius)));
        tv_all.setTextColor(
            DrawableFactory.makeColorStateList(
                getResources().getColor(R.color.public_main_color),
                Color.WHITE));
        tv_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageIndex = 1;
                nowTypeId = "";
                // The stored page response is dropped before the filtered reload so the new
                // filter's results are fetched.
                rq_circle_detail.clearCacheFile();
                sendRQCircleDetail(mCircleEntity.getId(), pageIndex, "", "");
                resetAllLabels();
                tv_all.setTextColor(DrawableFactory.makeColorStateList(
                    getResources().getColor(R.color.public_main_color),
                    Color.WHITE));
            }
        });
        lay_labels.addView(tv_all);
        // After setLabels the all chip is always at index 0, which the pull-down handler
        // highlights.
        labels_views.add(tv_all);
        for (int i = 0; i < labels.size(); i++) {
            String labelName = labels.get(i).labelName;
            final TextView tv_label_item = (TextView) getActivity()
                .getLayoutInflater().inflate(R.layout.wvl_disease_item, null);
            
            tv_label_item.setText(labels.get(i).labelName);
            tv_label_item.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(
                DrawableFactory.makeStrokeGradientDrawable(getActivity(),
                    Color.parseColor("#F0EEEF"), Color.parseColor("#A1A1A1")),
                DrawableFactory.makeNoStrokeGradientDrawable(
                    Color.parseColor("#A1A1A1"),
                    DensityUtil.radius)));
            // Copied into finals so each chip's listener keeps its own id and name.
            final String typeId = labels.get(i).labelId;
            final String typeName = labels.get(i).labelName;
            tv_label_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pageIndex = 1;
                    // Storing the chip's id lets pull-up fetch later pages with the same filter.
                    nowTypeId = typeId;
                    rq_circle_detail.clearCacheFile();
                    sendRQCircleDetail(mCircleEntity.getId(), pageIndex, typeId,
                        typeName);
                    // Every chip is grayed first, then only the clicked chip gets the main color,
                    // so exactly one chip looks selected.
                    resetAllLabels();
                    
                    tv_label_item.setTextColor(DrawableFactory.makeColorStateList(
                        getResources().getColor(R.color.public_main_color),
                        Color.WHITE));
                }
            });
            lay_labels.addView(tv_label_item);
            labels_views.add(tv_label_item);
        }
    }
    
    /**
     * Chip views in the order setLabels added them; emptied and refilled on each setLabels call.
     */
    ArrayList<TextView> labels_views = new ArrayList<TextView>();
    
    /**
     * Sets the gray color state on every chip; callers then highlight the selected one.
     */
    private void resetAllLabels() {
        for (TextView tv : labels_views) {
            tv.setTextColor(DrawableFactory.makeColorStateList(
                getResources().getColor(R.color.gray), Color.WHITE));
        }
    }
    
    /**
     * 判断用户当前是否已登录
     */
    public boolean hasAuthor() {
        // Delegates the login check to the current user object as an IAuthority.
        IAuthority loginAuthor = UserInfoManager.getInstance()
            .getCurrentUser(getActivity());
        return loginAuthor.hasAuthor();
    }
    
    /**
     * Posts an Insert collection for this circle with CollectionType "4", the circle id and the
     * user's Uid; the request must already exist from onCreateView.
     */
    private void collectCircle() {
        rq_collect_circle.cancel();
        UserInfoEntityNew entityNew = UserInfoManager.getInstance()
            .getCurrentUser(getActivity());
        Map<String, String> params = new HashMap<String, String>();
        
        params.put("Token", "");
        params.put("Type", "Insert");
        params.put("CollectionType", "4");
        params.put("CollectionData", mCircleEntity.getId() + "");
        params.put("Uid", entityNew.getUid());
        rq_collect_circle.post(params);
    }
    
    /**
     * Posts the matching Delete for this circle with the same CollectionType and id, creating the
     * request lazily or cancelling its pending call first.
     */
    private void delectCollect() {
        if (requestDelectCollect == null) {
            initDelectCollectRequest();
        } else {
            requestDelectCollect.cancel();
        }
        UserInfoEntityNew entityNew = UserInfoManager.getInstance()
            .getCurrentUser(getActivity());
        Map<String, String> params = new HashMap<String, String>();
        
        params.put("Token", "");
        params.put("Type", "Delete");
        params.put("CollectionType", "4");
        params.put("CollectionData", mCircleEntity.getId() + "");
        params.put("Uid", entityNew.getUid());
        requestDelectCollect.post(params);
        
    }
    
    /**
     * On a response with state "1" the button switches to the collected state: toast, flag "0",
     * cancel icon, circle added to the local cache, and a CollectCircleRefreshEvent posted on the
     * default EventBus for other screens.
     */
    private void initCollectRequest() {
        rq_collect_circle = new BaseRequest<ResponseEntity>(
        ResponseEntity.class, URLs.getCollectmanager());
        rq_collect_circle.setOnResponse(new SimpleResponseListener<ResponseEntity>(
        mActivity) {
            @Override
            public void onResponseSuccess(ResponseEntity response1) {
                super.onResponseSuccess(response1);
                if (response1.getState().equals("1")) {
                    DialogUtils.showToastDialog(getActivity(), "收藏成功",
                        R.drawable.toast_finished, 500);
                    mCircleEntity.setFlag("0");
                    iv_collect.setImageResource(R.drawable.cancel_collect);
                    cacheManager.addNewMineCircle(mCircleEntity);
                    // Posted after the cache update, so any subscriber reacting to it sees the new
                    // circle already cached.
                    EventBus.getDefault().post(new CollectCircleRefreshEvent());
                    
                }
                
            }
            
            @Override
            public void onResponseError(String erroMessage) {
                super.onResponseError(erroMessage);
            }
        });
    }
    
    /**
     * Mirror of the collect request: on state "1" it sets flag "1" and the add icon, removes the
     * circle from the cache and posts the same refresh event.
     */
    private void initDelectCollectRequest() {
        requestDelectCollect = new BaseRequest<ResponseEntity>(
        ResponseEntity.class, URLs.getCollectmanager());
        requestDelectCollect.setOnResponse(new SimpleResponseListener<ResponseEntity>(
        getActivity()) {
            @Override
            public void onResponseSuccess(ResponseEntity response) {
                super.onResponseSuccess(response);
                if (response.getState().equals("1")) {
                    DialogUtils.showToastDialog(getActivity(), "已取消收藏",
                        R.drawable.toast_finished, 500);
                    mCircleEntity.setFlag("1");
                    iv_collect.setImageResource(R.drawable.account_add);
                    cacheManager.delMineCircle(mCircleEntity);
                    EventBus.getDefault().post(new CollectCircleRefreshEvent());
                }
            }
            
            @Override
            public void onResponseError(String erroMessage) {
                super.onResponseError(erroMessage);
            }
        });
    }
    
    /**
     * Binds the header views: chip row spacing, search and chip-toggle clicks, pinned-topic
     * container, chips parsed from the circle's type fields, collect button state, image, name and
     * description.
     */
    private void initHeader(View header) {
        lay_labelss = header.findViewById(R.id.lay_labelss);
        lay_labels = (WrapViewLayout) header
            .findViewById(R.id.WVL_labels);
        // Spacing values are given in dp and converted to pixels for the current screen density.
        lay_labels
            .setPaddingHor(DensityUtil.dip2px(getActivity(), 15));
        lay_labels
            .setPaddingVertical(DensityUtil.dip2px(getActivity(), 5));
        lay_labels
            .setSideMargin(DensityUtil.dip2px(getActivity(), 10));
        lay_labels
            .setTextMargin(DensityUtil.dip2px(getActivity(), 5));
        
        // One listener serves the search row, the chip-toggle row and the collect button, chosen
        // by view id.
        View.OnClickListener headerListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.lay_search:
                        Intent intent = new Intent(getActivity(),
                            CircleSearchActivity.class);
                        intent.putExtra("CircleEntity", mCircleEntity);
                        startActivity(intent);
                        break;
                    case R.id.lay_show_labels:
                        // Each tap toggles the chip area between visible and gone.
                        if (lay_labelss.getVisibility() == View.GONE) {
                            lay_labelss.setVisibility(View.VISIBLE);
                        } else {
                            lay_labelss.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.iv_collect: {
                        // Logged-in users uncollect when the flag is "0" and collect otherwise;
                        // anyone else is sent to the login screen.
                        if (hasAuthor()) {
                            if ("0".equals(mCircleEntity.getFlag())) {// 已收藏本圈子
                                // 显示删除按钮
                                delectCollect();
                                
                            } else {
                                collectCircle();
                                
                            }
                        } else {// 未登录
                            Intent intents = new Intent(getActivity(),
                                LoginActivity.class);
                            startActivity(intents);
                            // Records the login entry with the analytics helper before leaving the
                            // handler.
                            UmengAnalysis.LoginEnter(getActivity());
                            return;
                        }
                    }
                        break;
                    default:
                        break;
                }
            }
        };
        
        View lay_show_labels = header.findViewById(R.id.lay_show_labels);
        View lay_search = header.findViewById(R.id.lay_search);
        lay_show_labels.setOnClickListener(headerListener);
        lay_search.setOnClickListener(headerListener);
        lay_top_topics = (LinearLayout) header
            .findViewById(R.id.lay_top_topics);
        // Type ids and names arrive as parallel comma-separated strings. Example: ids "12, 15，18"
        // become "12,15,18" and split into three ids, which pair by position with three names.
        String typeId = mCircleEntity.getTypeid();
        String typeName = mCircleEntity.getTypename();
        // Chips are built only when both strings are non-empty; otherwise setLabels is never
        // called and only the header's own layout shows.
        if (!typeId.isEmpty() && !typeName.isEmpty()) {
            typeId = typeId.replace(" ", "");
            // Full-width commas are normalized to ASCII commas so either separator splits the same
            // way.
            typeId = typeId.replace("，", ",");
            String[] typeIds = typeId.split(",");
            typeName = typeName.replace(" ", "");
            typeName = typeName.replace("，", ",");
            String[] typeNames = typeName.split(",");
            // If the counts differ, no chips are built at all, because ids and names could no
            // longer be paired by position.
            if (typeIds.length == typeNames.length) {
                
                ArrayList<Label> labels = new ArrayList<CircleDetailFragment.Label>();
                try {
                    for (int i = 0; i < typeIds.length; i++) {
                        Label label = new Label();
                        label.labelId = typeIds[i];
                        label.labelName = typeNames[i];
                        labels.add(label);
                    }
                    setLabels(labels);
                    Logger.e("labels size " + labels.size());
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Logger.e("wrong data");
            }
            
        }
        
        // iv_collect
        iv_collect = (ImageView) header.findViewById(R.id.iv_collect);
        // The collect button is hidden when opened with the "from" extra or for a circle with a
        // positive top value; onResume skips the status request in the second case.
        if (isFromPersonInfo || mCircleEntity.getTop() > 0) {
            iv_collect.setVisibility(View.GONE);
        } else {
            iv_collect.setVisibility(View.VISIBLE);
        }
        // The initial icon follows the flag carried in the intent; the status response requested
        // in onResume can change it later.
        if ("0".equals(mCircleEntity.getFlag())) {// 已收藏本圈子
            // 显示删除按钮
            iv_collect.setImageResource(R.drawable.cancel_collect);
        } else {
            iv_collect.setImageResource(R.drawable.account_add);
        }
        iv_collect.setOnClickListener(headerListener);
        
        iv_circle_img = (ImageView) header.findViewById(R.id.iv_circle_img);
        // The same default image is passed for all three placeholder states of the image loader.
        DisplayTypeUtils.displayImage(mCircleEntity.getImgUrl(), iv_circle_img,
            new DisplayTypeUtils().getCommon(R.drawable.default_circle_img,
                R.drawable.default_circle_img,
                R.drawable.default_circle_img));
        tv_topic_title = (TextView) header.findViewById(R.id.tv_topic_title);
        tv_circle_des = (TextView) header.findViewById(R.id.tv_circle_des);
        tv_topic_title.setText(mCircleEntity.getName());
        tv_circle_des.setText(mCircleEntity.getDescription());
    }
    
}
