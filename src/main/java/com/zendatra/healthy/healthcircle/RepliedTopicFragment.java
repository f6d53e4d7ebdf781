/*
 * Lists the current user's replied forum topics in a pull-to-refresh list, fetched from the server
 * twenty per page. onCreateView wires the list and adapter over the shared topicEntities list,
 * then calls initRequest before the first loadData, because loadData posts through the request
 * that initRequest builds. Each usable response merges its page into topicEntities, turns pull-up
 * on or off from the reported page total and advances curPage. udpateUIHandler then ends the
 * refresh and redraws the list.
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

public class RepliedTopicFragment extends Fragment {

	private Activity mActivity;
	private View mView;

	private PullToRefreshListView plv_mind_topic;

	private List<TopicEntity> topicEntities;
	private RepliedTopicListAdapter adapter;

	/**
	 * The next page to request, counting from 1. Pull-down resets it to 1 and each state "1"
	 * response increments it, so pull-up asks for the following page.
	 */
	private int curPage = 1;

	private BaseRequest<MineRepliedTopicResponse> request;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_mind_topic, null);

		topicEntities = new ArrayList<TopicEntity>();

		plv_mind_topic = (PullToRefreshListView) mView.findViewById(R.id.plv_mind_topic);
		plv_mind_topic.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				curPage = 1;
				loadData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				loadData();
			}
		});

		adapter = new RepliedTopicListAdapter(getActivity(), topicEntities);
		plv_mind_topic.setAdapter(adapter);

		initRequest();
		loadData();

		return mView;
	}

	/**
	 * Posting an empty message with zero delay moves the refresh-complete call and the adapter
	 * redraw to a later pass of the looper of the thread that created the fragment.
	 */
	private Handler udpateUIHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			plv_mind_topic.onRefreshComplete();
			adapter.notifyDataSetChanged();
		}
	};
	
	private void initRequest(){
		request = new BaseRequest<MineRepliedTopicResponse>(MineRepliedTopicResponse.class, URLs.getMybbsreplypost());
		request.setOnResponse(new SimpleResponseListener<MineRepliedTopicResponse>(mActivity){
			@Override
			public void onResponseSuccess(MineRepliedTopicResponse response) {
				super.onResponseSuccess(response);
				DialogUtils.hideProgressDialog(mActivity);
				// Only state "1" counts as a usable page. Any other state just stops the refresh
				// and leaves the list and curPage unchanged.
				if (response.getState().equals("1")){
					if (curPage == 1) {
						topicEntities.clear();
					}
					if (response.getReplyList()!=null) {
						topicEntities.addAll(response.getReplyList());
						// The empty-state view is set whenever a page returns zero items,
						// whichever page it is.
						if(response.getReplyList().size()==0){
							plv_mind_topic.setEmptyView(EmptyView.getInstance(mActivity.getLayoutInflater(), "您还没有回复的话题哦", R.drawable.no_topic));
						}
					}
					udpateUIHandler.sendEmptyMessageDelayed(0, 0);
					plv_mind_topic.onRefreshComplete();
					// Example: with TotalPage "3" and curPage 2, 3 > 2 keeps both pull directions
					// and curPage becomes 3. After page 3 loads, 3 > 3 fails and pull-up turns
					// off. An empty TotalPage counts as 0, so pull-up turns off.
					int totalPage = 0;
					if (!StringUtils.isEmpty(response.getTotalPage()))
						totalPage = Integer.valueOf(response.getTotalPage());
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
			public void onResponseLocal(MineRepliedTopicResponse response) {
				super.onResponseLocal(response);
				DialogUtils.hideProgressDialog(mActivity);
				if (response.getState().equals("1")){
					if (curPage == 1) {
						topicEntities.clear();
					}
					if (response.getReplyList()!=null) {
						topicEntities.addAll(response.getReplyList());
						if(response.getReplyList().size()==0){
							plv_mind_topic.setEmptyView(EmptyView.getInstance(getActivity().getLayoutInflater(), "您还没有回复的话题", R.drawable.no_doc_list));
						}
					}
					udpateUIHandler.sendEmptyMessageDelayed(0, 0);
					plv_mind_topic.onRefreshComplete();
					int totalPage = 0;
					if (!StringUtils.isEmpty(response.getTotalPage()))
						totalPage = Integer.valueOf(response.getTotalPage());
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

	private void loadData(){
		// Any call still in flight on the single shared request object is cancelled before that
		// object is reused for the new page.
		if (request!= null){
			request.cancel();
		}
		UserInfoEntityNew user = UserInfoManager.getInstance().getCurrentUser(mActivity);
		Map<String,String> params = new HashMap<String, String>();
		// The server pages with a fixed size of 20, takes the 1-based curPage as the index, and
		// takes the current user's forum uid.
		params.put("PageSize", "20");
		params.put("PageIndex", String.valueOf(curPage));
		params.put("bbsuid", user.getBBSUid());
		request.post(params);
	}

}
