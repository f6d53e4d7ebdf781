/*
 * Shows the current user's attention list in a pull-to-refresh list, loaded from the server 30
 * entries per page. onCreateView builds the list and adapter, sets up one reusable request, and
 * loads page 1. Pull-down resets to page 1 and pull-up loads the next page. Each response clears
 * the shared list on page 1, appends the entries, updates the empty view, advances curPage, and
 * enables pull-up only while pages remain. The fragment registers with EventBus in onCreate and
 * unregisters in onDestroy. An AttentionRefreshEvent, posted by MineAttentionListAdapter after a
 * successful unfollow, reloads from page 1.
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

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MineAttentionFragment extends Fragment {

	private View mView;
	private Activity mActivity;

	/**
	 * The next page to request: it is reset to 1 for a fresh load and incremented after each page
	 * that is applied.
	 */
	private int curPage = 1;
	private PullToRefreshListView plv_mind_topic;
	/**
	 * The same list object is handed to the adapter, so the response handlers change it in place
	 * and then notify the adapter.
	 */
	private List<AttentionEntity> attentionEntities;
	private MineAttentionListAdapter adapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		mView = inflater.inflate(R.layout.fragment_mind_topic, null);
		attentionEntities = new ArrayList<AttentionEntity>();

		plv_mind_topic = (PullToRefreshListView) mView.findViewById(R.id.plv_mind_topic);
		plv_mind_topic.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				curPage = 1;
				loadData();

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData();
			}

		});

		adapter = new MineAttentionListAdapter(getActivity(), attentionEntities);
		plv_mind_topic.setAdapter(adapter);
		// This must run before loadData, because loadData posts on the request without creating
		// it.
		initRequest();

		curPage = 1;
		loadData();

		return mView;
	}

	private BaseRequest<AttentionResponse> request;

	 /**
	  * Created when a page comes back empty and removed from the list's parent once a page has
	  * entries.
	  */
	 View empty_view;
	private void initRequest() {

		request = new BaseRequest<AttentionResponse>(AttentionResponse.class, URLs.getBbsconcernerstome());
		request.setOnResponse(new SimpleResponseListener<AttentionResponse>(mActivity) {

			@Override
			public void onResponseSuccess(AttentionResponse response) {
				super.onResponseSuccess(response);

				DialogUtils.hideProgressDialog(mActivity);
				// Only a state of "1" changes the list; any other state just stops the refresh
				// indicator.
				if (response.getState().equals("1")) {
					if (curPage == 1) {
						attentionEntities.clear();
					}
					if (response.getConcernerLists() != null) {
						attentionEntities.addAll(response.getConcernerLists());
						// An empty page installs the empty view, and a non-empty page removes an
						// empty view shown earlier.
						if (response.getConcernerLists().size() == 0) {
							empty_view = EmptyView.getInstance(getActivity().getLayoutInflater(),"你还没有关注的人", R.drawable.no_attention);
							plv_mind_topic.setEmptyView(empty_view);
						} else {
							if(empty_view!=null){
								ViewGroup vg = (ViewGroup)plv_mind_topic.getParent(); 
								  vg.removeView(empty_view); 
							}
						}
					}

					// A delay of zero queues the redraw on the handler instead of running it right
					// away.
					udpateUIHandler.sendEmptyMessageDelayed(0, 0);
					plv_mind_topic.onRefreshComplete();

					// Paging example: TotalPage "3" with curPage 1 allows both directions and
					// curPage becomes 2, while at curPage 3 only pull-down remains. An empty
					// TotalPage counts as 0, which turns pull-up off.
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
				} else {
					plv_mind_topic.onRefreshComplete();
				}

			}

			@Override
			public void onResponseError(String erroMessage) {
				super.onResponseError(erroMessage);
				DialogUtils.hideProgressDialog(mActivity);
				udpateUIHandler.sendEmptyMessageDelayed(0, 0);

			}

			@Override
			public void onResponseLocal(AttentionResponse response) {
				super.onResponseLocal(response);
				DialogUtils.hideProgressDialog(mActivity);

				if (response.getState().equals("1")) {
					if (curPage == 1) {
						attentionEntities.clear();
					}

					if (response.getConcernerLists() != null) {
						attentionEntities.addAll(response.getConcernerLists());
						if (response.getConcernerLists().size() == 0) {
							empty_view = EmptyView.getInstance(getActivity().getLayoutInflater(),"你还没有关注的人", R.drawable.no_attention);
							plv_mind_topic.setEmptyView(empty_view);
						} else {
							if(empty_view!=null){
								ViewGroup vg = (ViewGroup)plv_mind_topic.getParent(); 
								  vg.removeView(empty_view); 
							}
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
		if (request != null)
			request.cancel();
		UserInfoEntityNew user = UserInfoManager.getInstance().getCurrentUser(mActivity);

		Map<String, String> params = new HashMap<String, String>();
		params.put("PageSize", "30");
		// The page index comes from curPage and the page size is fixed at 30, matched to the
		// current user's forum id.
		params.put("PageIndex", curPage + "");
		params.put("Uid", user.getBBSUid());
		request.post(params);
	}

	/**
	 * @描述 刷新页面
	 */
	private Handler udpateUIHandler = new Handler() {
		// Stops the refresh indicator and redraws the list from the shared entities.
		public void handleMessage(Message msg) {
			plv_mind_topic.onRefreshComplete();
			adapter.notifyDataSetChanged();
		}
	};
	/**
	 * EventBus calls this on the main thread for each posted AttentionRefreshEvent, and it reloads
	 * from page 1.
	 */
	public void onEventMainThread(AttentionRefreshEvent event){
		 curPage = 1;
		 loadData();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (request != null)
			request.cancel();
		// Matches the register call in onCreate, so no events are delivered after the fragment is
		// destroyed.
		EventBus.getDefault().unregister(this);
	}
}
