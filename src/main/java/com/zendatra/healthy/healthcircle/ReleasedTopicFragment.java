/*
 * Lists the topics the current user has posted, page by page. Pull-down reloads from page 1 and
 * pull-up loads the next page. initRequest builds one request object, and every loadData call
 * reuses it. The request callbacks merge each page into topicEntities, which is the list the
 * adapter reads, and then advance curPage. udpateUIHandler refreshes the UI after each response.
 * initRequest must run before loadData, because loadData posts on the request field without a null
 * check.
 */
package com.zendatra.healthy.healthcircle;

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
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.ui.widget.EmptyView;
import com.zendatra.healthy.utils.DialogUtils;
import com.zendatra.healthy.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReleasedTopicFragment extends Fragment {
	private Activity mActivity;
	private View mView;
	private PullToRefreshListView plv_mind_topic;
	private BaseRequest<MineReleasedTopicResponse> request;
	/**
	 * 1-based index of the next page to request; pull-down resets it to 1 and each successful
	 * response advances it by one.
	 */
	private int curPage = 1;
	
	private ReleasedTopicListAdapter adapter;
	private List<TopicEntity> topicEntities;

	// 异步线程回来，刷新ui
	private Handler udpateUIHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The Handler is built without an explicit Looper, so this runs on the thread that
			// constructed the fragment, after the callback that queued the message has returned.
			plv_mind_topic.onRefreshComplete();
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for the request callbacks, which need it for the progress dialog and the empty
		// view.
		mActivity = activity;		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_mind_topic, null);
		// Built again on each view creation and handed to the adapter below. The callbacks edit
		// this same list, so a notifyDataSetChanged call is enough to show new rows.
		topicEntities = new ArrayList<TopicEntity>();

		plv_mind_topic = (PullToRefreshListView) mView.findViewById(R.id.plv_mind_topic);
		plv_mind_topic.setOnRefreshListener( new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// With curPage at 1, the next successful response clears the list before adding,
				// so a refresh replaces the rows rather than appending to them.
				curPage = 1;
				loadData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Uses curPage as the last success left it, which already points at the following
				// page.
				loadData();
			}
		});
		adapter = new ReleasedTopicListAdapter(getActivity(), topicEntities);
		plv_mind_topic.setAdapter(adapter);

		initRequest();
		loadData();

		return mView;
	}
	
	
	private void initRequest() {
		request = new BaseRequest<MineReleasedTopicResponse>(
				MineReleasedTopicResponse.class, URLs.getMybbstopicpost());
		request.setOnResponse(new SimpleResponseListener<MineReleasedTopicResponse>(
				mActivity) {
			@Override
			public void onResponseSuccess(MineReleasedTopicResponse response) {
				super.onResponseSuccess(response);
				DialogUtils.hideProgressDialog(mActivity);
				// Only a state of "1" changes the data; any other state just ends the refresh
				// through the handler.
				if (response.getState().equals("1")) {
					if (curPage == 1) {
						topicEntities.clear();
					}
					if (response.getTopicList() != null) {
						topicEntities.addAll(response.getTopicList());
						// The empty view is set whenever a returned page is empty, whatever its
						// page number.
						if (response.getTopicList().size() == 0) {
							plv_mind_topic.setEmptyView(EmptyView.getInstance(
									mActivity.getLayoutInflater(), "您还没有发布的话题哦", R.drawable.no_topic));
						}
					}
					// Even with zero delay the message is queued, so onRefreshComplete and
					// notifyDataSetChanged run after this callback finishes.
					udpateUIHandler.sendEmptyMessageDelayed(0, 0);
					
					plv_mind_topic.onRefreshComplete();
					int totalPage = 0;
					if (!StringUtils.isEmpty(response.getTotalPage())) {
						totalPage = Integer.valueOf(response.getTotalPage());
					}
					// Example: with TotalPage "3", pages 1 and 2 keep pull-up enabled (3 > 1, 3 >
					// 2) and leave curPage at 3. After page 3 the test 3 > 3 fails, so only
					// pull-down remains and curPage becomes 4. A missing total counts as 0 and
					// turns pull-up off.
					if (totalPage > curPage) {
						plv_mind_topic.setMode(PullToRefreshBase.Mode.BOTH);
					} else {
						plv_mind_topic.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
					curPage++;
					
				} else {
					udpateUIHandler.sendEmptyMessageDelayed(0, 0);
				}
				
			}

			
			@Override
			public void onResponseError(String erroMessage) {
				super.onResponseError(erroMessage);
				DialogUtils.hideProgressDialog(mActivity);
				udpateUIHandler.sendEmptyMessageDelayed(0, 0);
			}

			@Override
			public void onResponseLocal(MineReleasedTopicResponse response) {
				super.onResponseLocal(response);
				DialogUtils.hideProgressDialog(mActivity);
				if (response.getState().equals("1")) {
					if (curPage == 1) {
						topicEntities.clear();
					}
					if (response.getTopicList() != null) {
						topicEntities.addAll(response.getTopicList());
						if (response.getTopicList().size() == 0) {
							plv_mind_topic.setEmptyView(EmptyView.getInstance(
									getActivity().getLayoutInflater(), "您还没有发布的话题", R.drawable.no_doc_list));
						}
					}
					udpateUIHandler.sendEmptyMessageDelayed(0, 0);
					
					plv_mind_topic.onRefreshComplete();
					int totalPage = 0;
					if (!StringUtils.isEmpty(response.getTotalPage())) {
						totalPage = Integer.valueOf(response.getTotalPage());
					}
					if (totalPage > curPage) {
						plv_mind_topic.setMode(PullToRefreshBase.Mode.BOTH);
					} else {
						plv_mind_topic.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
					curPage++;
				} 
			}

		});
	}

	private void loadData() {
		
		if (request != null) {
			// The one shared request object is cancelled before each new post.
			request.cancel();
		}
		UserInfoEntityNew user = UserInfoManager.getInstance().getCurrentUser(
				mActivity);
		Map<String, String> params = new HashMap<String, String>();
		// Asks for twenty topics per page. PageIndex carries curPage and bbsuid carries
		// getBBSUid() of the current user from UserInfoManager.
		params.put("PageSize", "20");
		params.put("PageIndex", curPage + "");
		params.put("bbsuid", user.getBBSUid());
		request.post(params);
	}

}
