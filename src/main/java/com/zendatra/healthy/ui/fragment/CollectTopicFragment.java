/*
 * Shows the user's collected topics in a pull-to-refresh list, one page of 20 at a time. Creating
 * the view wires the list and its adapter, builds the request objects, then loads page 1. Each
 * successful response either replaces the list (page 1) or appends to it, then decides whether a
 * pull-up may load another page. pageIndex is shared between the pull listeners, the event handler
 * and the response handler. The fragment is registered on the default EventBus from onCreate to
 * onDestroy so a CollectRefreshEvent can force a reload.
 */
package com.zendatra.healthy.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zendatra.healthy.R;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.entity.UserInfoEntityNew;
import com.zendatra.healthy.entity.base.ResponseEntity;
import com.zendatra.healthy.eventbus.event.CollectRefreshEvent;
import com.zendatra.healthy.healthcircle.CollectTopicListResponse;
import com.zendatra.healthy.healthcircle.TopicEntity;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.ui.adapter.CollectTopicListAdapter;
import com.zendatra.healthy.ui.widget.EmptyView;
import com.zendatra.healthy.utils.DialogUtils;
import com.zendatra.healthy.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏健康圈
 */

public class CollectTopicFragment extends Fragment {
    private View mView;
    private PullToRefreshListView pl_CollectTopic;
    private Activity mActivity;
    /**
     * Handed to the adapter at creation; the response handler changes this list in place and then
     * notifies the adapter, so it must not be reassigned.
     */
    private List<TopicEntity> topicEntities;
    private CollectTopicListAdapter collectTopicListAdapter;
    BaseRequest<CollectTopicListResponse> rq_collect_topic;
    BaseRequest<ResponseEntity> rq_cancel_collect;
    /**
     * The next page to ask for, not the last one loaded: success only increments it while the
     * server reports more pages, so a pull-up requests the following page. For example, with
     * totalPage "3", loading page 1 leaves it at 2.
     */
    int pageIndex = 1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; onEventMainThread receives events between the
        // two.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView=inflater.inflate(R.layout.fragment_item_collection,container,false);
        findview();
        return mView;
    }

    /**
     * Must run after the layout is inflated. The adapter and list are created before the first
     * request is posted because the response handler clears and fills topicEntities and notifies
     * the adapter.
     */
    private void findview(){
        pl_CollectTopic=(PullToRefreshListView) mView.findViewById(R.id.plv_item_collect);

        pl_CollectTopic.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to 1 makes the success handler clear the list before adding, so a
                // pull-down replaces rather than duplicates.
                pageIndex = 1;
                requestCollectTopic();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Uses pageIndex as the last successful response left it, which is already the
                // next page.
                requestCollectTopic();
            }
        });
        topicEntities=new ArrayList<TopicEntity>();
        topicEntities.clear();
        collectTopicListAdapter=new CollectTopicListAdapter(getActivity(),topicEntities);
        pl_CollectTopic.setAdapter(collectTopicListAdapter);
        initRequests();
        pageIndex = 1;
        requestCollectTopic();
    }

    /**
     * Ends the refresh animation and tells the adapter its data changed; the message's contents
     * are ignored.
     */
    private Handler udpateUIHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            pl_CollectTopic.onRefreshComplete();
            collectTopicListAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Builds both requests once with their listeners. requestCollectTopic and cancelCollect call
     * it again only when their request object is still null.
     */
    public void initRequests() {
        rq_collect_topic = new BaseRequest<CollectTopicListResponse>(CollectTopicListResponse.class, URLs.getGetcollectbbstopic());
        rq_collect_topic.setOnResponse(new SimpleResponseListener<CollectTopicListResponse>(getActivity()) {
            @Override
            public void onResponseSuccess(CollectTopicListResponse response) {
                super.onResponseSuccess(response);
                DialogUtils.hideProgressDialog(mActivity);

                // Any state other than "1" leaves the list and the pull mode as they were; the
                // dialog is hidden and the refresh ends.
                if ("1".equals(response.getState())) {
                    // Page 1 replaces the list; any later page is appended.
                    if (pageIndex == 1){
                        topicEntities.clear();
                    }

                    topicEntities.addAll(response.getTopicList());
                    // The empty view is set only when the combined list is empty, not when a later
                    // page comes back empty.
                    if (topicEntities.size() == 0) {
                        pl_CollectTopic.setEmptyView(EmptyView.getInstance(mActivity.getLayoutInflater(), "当前没有记录", R.drawable.no_topic));
                    }
                    // A zero delay still queues the adapter notification on the handler, so it
                    // runs after this callback returns instead of inline.
                    udpateUIHandler.sendEmptyMessageDelayed(0, 0);
                    pl_CollectTopic.onRefreshComplete();
                    // A missing totalPage leaves 0, which falls to the PULL_FROM_START branch; a
                    // non-numeric value makes Integer.valueOf throw NumberFormatException.
                    int totalPage = 0;
                    if (!StringUtils.isEmpty(response.getTotalPage())) {
                        totalPage = Integer.valueOf(response.getTotalPage());
                    }
                    // With totalPage 3 and pageIndex 1, the mode becomes BOTH and pageIndex 2.
                    // After page 3 loads, 3 > 3 fails and only pull-down stays enabled.
                    if (totalPage > pageIndex) {
                        pl_CollectTopic.setMode(PullToRefreshBase.Mode.BOTH);
                        pageIndex++;
                    } else {
                        pl_CollectTopic.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                } else {
                    pl_CollectTopic.onRefreshComplete();
                }
            }

            @Override
            public void onResponseError(String errorMessage) {
                super.onResponseError(errorMessage);
                DialogUtils.hideProgressDialog(mActivity);
                pl_CollectTopic.onRefreshComplete();
            }
        });

        rq_cancel_collect = new BaseRequest<ResponseEntity>(ResponseEntity.class, URLs.getCollecZX());
        rq_cancel_collect.setOnResponse(new SimpleResponseListener<ResponseEntity>(getActivity()) {
            @Override
            public void onResponseSuccess(ResponseEntity response) {
                super.onResponseSuccess(response);
                DialogUtils.hideProgressDialog(mActivity);

                if ("1".equals(response.getState())) {
                }
            }

            @Override
            public void onResponseError(String errorMessage) {
                super.onResponseError(errorMessage);
                DialogUtils.hideProgressDialog(mActivity);
            }
        });
    }
    /**
     * Cancels any pending call on the same request object before reusing it. The ids are packed
     * into one JSON object sent as the single form field "P", with Type "2".
     */
    private void cancelCollect(String info_id) {
        DialogUtils.showProgressDialog(getActivity(), false, "请稍等...");
        if (rq_cancel_collect != null) {
            rq_cancel_collect.cancel();
        } else {
            initRequests();
        }

        UserInfoEntityNew user = UserInfoManager.getInstance().getCurrentUser(getActivity());
        JSONObject json = new JSONObject();
        try {
            json.put("Uid", user.getUid());
            json.put("InfoId", info_id);
            json.put("Type", "2");

            Map<String, String> params = new HashMap<String, String>();
            params.put("P", json.toString());
            rq_cancel_collect.post(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Cancels a pending list request before posting, so only the newest page request is
     * outstanding. Unlike cancelCollect, the parameters go as plain form fields, with PageSize
     * fixed at 20 and CollectionType "5".
     */
    private void requestCollectTopic() {
        DialogUtils.showProgressDialog(getActivity(), false, "请稍等...");
        if (rq_collect_topic == null) {
            initRequests();
        } else {
            rq_collect_topic.cancel();
        }

        UserInfoEntityNew user = UserInfoManager.getInstance().getCurrentUser(mActivity);
        Map<String, String> params = new HashMap<String, String>();
        params.put("PageSize", "20");
        params.put("PageIndex", pageIndex + "");
        params.put("CollectionType", "5");
        params.put("Uid", user.getUid());
        rq_collect_topic.post(params);
    }
    public void onEventMainThread(CollectRefreshEvent event) {
        // Only type "4" reloads here. pageIndex is reset, so the request reloads from page 1.
        if ("4".equals(event.getType())) {
            pageIndex = 1;
            requestCollectTopic();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Stops the pending list request when the fragment is destroyed.
        if (rq_collect_topic != null) {
            rq_collect_topic.cancel();
        }
    }
}
