/*
 * Shows a paged pull-to-refresh list of AttentionEntity items fetched with a BaseRequest from
 * URLs.getBbsmyconcerners(). Pulling down or receiving an AttentionRefreshEvent resets curPage to
 * 1 and reloads, while pulling up requests curPage as it stands. loadData cancels the previous
 * request and posts page size, page index and the current user's BBS uid. The success and local
 * callbacks share curPage, attentionEntities and empty_view. On page 1 they clear the list, then
 * append, switch the empty view, choose the pull mode from the total page count and advance
 * curPage. A Handler then ends the refresh and notifies the adapter.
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
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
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

public class AttentionMineFragment extends Fragment {
	/**
	 * Stored in onAttach and used as the context for the request listener, the dialog calls and
	 * the user lookup.
	 */
	private Activity mActivity;
	private View mView;
	private PullToRefreshListView plv_mind_topic;
	private AttentionMineListAdapter adapter;
	private List<AttentionEntity> attentionEntities;
	/**
	 * The next page to request. It is reset to 1 by pull-down and by the refresh event, and
	 * advanced after each response whose state is "1".
	 */
	private int curPage = 1;
	private BaseRequest<AttentionResponse> request;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with unregister in onDestroy; while registered, onEventMainThread receives
		// AttentionRefreshEvent.
		EventBus.getDefault().register(this);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_mind_topic, null);
    	// The same list instance is given to the adapter, so the callbacks change it in place and
    	// then only need to notify the adapter.
    	attentionEntities = new ArrayList<AttentionEntity>();
		plv_mind_topic=(PullToRefreshListView) mView.findViewById(R.id.plv_mind_topic);
		plv_mind_topic.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				curPage=1;
				loadData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// No change to curPage: the last successful response has already advanced it to
				// the next page.
				loadData();
			}
		});
		adapter=new AttentionMineListAdapter(getActivity(), attentionEntities);
		plv_mind_topic.setAdapter(adapter);
		
		// Must come before loadData, which calls request.post on the object created here.
		initRequest();
		loadData();
		return mView;
	}
	
	/**
	 * Remembers the empty view that was set, so that a later non-empty page can remove it from the
	 * list's parent.
	 */
	View empty_view;
    private void initRequest() {
		  request = new BaseRequest<AttentionResponse>(
				  AttentionResponse.class, URLs.getBbsmyconcerners());
		  request.setOnResponse(new SimpleResponseListener<AttentionResponse>(mActivity) {

			@Override
			public void onResponseSuccess(AttentionResponse response) {
				super.onResponseSuccess(response);
				DialogUtils.hideProgressDialog(mActivity);
				// Only state "1" changes the data; any other state just ends the refresh through
				// the handler.
				if(response.getState().equals("1")){
					 if(curPage == 1){
						 attentionEntities.clear();
				      }
				      if(response.getConcernerLists() != null) {
				    	  attentionEntities.addAll(response.getConcernerLists());
				    	  // 判断是不是有为收听
				    	  if (response.getConcernerLists().size() == 0) {
				    			// 无关注
				    			empty_view = EmptyView.getInstance(mActivity.getLayoutInflater(), "还没有人关注你", R.drawable.no_attention);
				    			plv_mind_topic.setEmptyView(empty_view);
				    		} else {
				    			// 有关注追加
				    			if (empty_view != null)
				    				((ViewGroup) plv_mind_topic.getParent()).removeView(empty_view);
				    		}
						}
				      // A zero delay still defers onRefreshComplete and notifyDataSetChanged to a
				      // later pass of the handler's message loop.
				      udpateUIHandler.sendEmptyMessageDelayed(0, 0);
				      
				      plv_mind_topic.onRefreshComplete();
						int total_page=0;
						// For example, totalPage "3" with curPage 1 gives BOTH, which keeps
						// pull-up enabled. After page 3, curPage is 3 and the mode becomes
						// PULL_FROM_START. A missing totalPage counts as 0, which leaves only
						// pull-down.
						if(!StringUtils.isEmpty(response.getTotalPage())){
							total_page=Integer.valueOf(response.getTotalPage());
						}
						if(total_page>curPage){
							plv_mind_topic.setMode(Mode.BOTH);
						}else{
							plv_mind_topic.setMode(Mode.PULL_FROM_START);
						}
						curPage++;
				}else{
					udpateUIHandler.sendEmptyMessageDelayed(0, 0);
				}
			}

			@Override
			public void onResponseError(String erroMessage) {
				super.onResponseError(erroMessage);
				DialogUtils.hideProgressDialog(mActivity);
				// curPage is not advanced on error, so the next pull asks for the same page again.
				udpateUIHandler.sendEmptyMessageDelayed(0, 0);
			}

			@Override
			public void onResponseLocal(AttentionResponse response) {
				super.onResponseLocal(response);
				DialogUtils.hideProgressDialog(mActivity);
				// Same handling as a network success, except that a state other than "1" does not
				// post to the handler.
				if(response.getState().equals("1")){
					 if(curPage == 1){
						  attentionEntities.clear();
				      }
				      if(response.getConcernerLists() != null) {
				    	  attentionEntities.addAll(response.getConcernerLists());
				    	  // 判断是不是有为收听
				    	  if (response.getConcernerLists().size() == 0) {
				    			// 无关注
				    			empty_view = EmptyView.getInstance(getActivity().getLayoutInflater(), "还没有人关注你", R.drawable.no_attention);
				    			plv_mind_topic.setEmptyView(empty_view);
				    		} else {
				    			// 有关注追加
				    			if (empty_view != null)
				    				((ViewGroup) plv_mind_topic.getParent()).removeView(empty_view);
				    		}
						}
				      udpateUIHandler.sendEmptyMessageDelayed(0, 0);
				      
				      plv_mind_topic.onRefreshComplete();
						int total_page=0;
						if(!StringUtils.isEmpty(response.getTotalPage())){
							total_page=Integer.valueOf(response.getTotalPage());
						}
						if(total_page>curPage){
							plv_mind_topic.setMode(Mode.BOTH);
						}else{
							plv_mind_topic.setMode(Mode.PULL_FROM_START);
						}
						curPage++;
				}
			}
        	});
    }
    private void loadData(){
    	if(request!=null){
    		// Cancels any request still running before the same request object is posted again.
    		request.cancel();
    	}
    	// 获取个人中心账户信息
		UserInfoEntityNew user = UserInfoManager.getInstance().getCurrentUser(mActivity);
		Map<String, String> params=new HashMap<String, String>();
		// Pages hold 30 items; PageIndex comes from curPage, and Uid is the current user's BBS
		// uid.
		params.put("PageSize", "30");
		params.put("PageIndex", curPage+"");
		params.put("Uid", user.getBBSUid());
		
		request.post(params);
    }
    
    /**
     * By EventBus naming convention this runs on the main thread; it restarts paging from page 1.
     */
    public void onEventMainThread(AttentionRefreshEvent event) {	
		curPage=1;
		loadData();
    }
    
    /**
     * Created along with the fragment, so handleMessage runs on that thread's looper.
     */
    private Handler udpateUIHandler= new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		plv_mind_topic.onRefreshComplete();
    		adapter.notifyDataSetChanged();
    	}
    };
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Ends the EventBus registration made in onCreate.
    	EventBus.getDefault().unregister(this);
    }
}
