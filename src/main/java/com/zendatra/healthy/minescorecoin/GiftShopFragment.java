/*
 * Shows a paged, pull-to-refresh list of gifts fetched from the server. View setup binds the
 * adapter to the shared mGifts list, and one reusable request with its response listener is built
 * before any page is asked for. onResume and pull-down reset pageIndex to 1 and fetch again.
 * Pull-up asks for the page after the last one loaded, because each successful response advances
 * pageIndex. Responses replace or extend mGifts, decide whether pull-up is allowed, and end the
 * refresh animation through udpateUIHandler.
 */
package com.zendatra.healthy.minescorecoin;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zendatra.healthy.R;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.entity.GiftEntity;
import com.zendatra.healthy.entity.response.QueryGiftResponse;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.ui.widget.EmptyView;

import java.util.ArrayList;
import java.util.HashMap;

public class GiftShopFragment extends Fragment {

	private BaseActivity baseActivity;

	PullToRefreshListView plv_gift_list;
	GiftMallListAdapter mGiftMallListAdapter;
	View empty_view;
	/**
	 * Next page to request, starting at 1. It advances only after a successful response, so after
	 * a failed load the next pull-up asks for the same page again.
	 */
	private int pageIndex = 1;
	private int pageSize = 20;

	BaseRequest<QueryGiftResponse> rq_gift_list;
	/**
	 * Backing list shared with the adapter. It is cleared and refilled in place, so the adapter
	 * must be notified after each change.
	 */
	ArrayList<GiftEntity> mGifts = new ArrayList<GiftEntity>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		// The cast requires the host to be a BaseActivity, whose progress dialog is shown and
		// hidden around each request.
		baseActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		// Returning to the fragment reloads from the first page, and that response drops any pages
		// that were appended.
		pageIndex = 1;
		requestGiftList(pageIndex, pageSize);

		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.widget_reservation_list, null);

		initViews(view);
		initGiftListRequest();
		return view;
	}

	private void initViews(View v) {
		plv_gift_list = (PullToRefreshListView) v.findViewById(R.id.plv_schedules);
		mGiftMallListAdapter = new GiftMallListAdapter(getActivity(), mGifts);
		plv_gift_list.setAdapter(mGiftMallListAdapter);

		// The first empty view shows a loading text until a response proves the list empty.
		empty_view = EmptyView.getInstance(getActivity().getLayoutInflater(), "正在加载中...", R.drawable.no_gift);
		plv_gift_list.setEmptyView(empty_view);

		plv_gift_list.setOnRefreshListener(new OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				pageIndex = 1;
				requestGiftList(pageIndex, pageSize);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// pageIndex already points past the last page loaded, so no increment is needed
				// here.
				requestGiftList(pageIndex, pageSize);
			}
		});
	}

	private void initGiftListRequest() {

		rq_gift_list = new BaseRequest<QueryGiftResponse>(QueryGiftResponse.class, URLs.getQueryGift());
		rq_gift_list.setOnResponse(new SimpleResponseListener<QueryGiftResponse>(getActivity()) {

			@Override
			public void onResponseSuccess(QueryGiftResponse response) {
				super.onResponseSuccess(response);
				onResponse(response);
			}

			@Override
			public void onResponseError(String errorMessage) {
				super.onResponseError(errorMessage);
				baseActivity.hideProgressDialog();
				// Posting to the handler ends the pull animation after this callback returns,
				// whether or not any gifts are loaded.
				udpateUIHandler.sendEmptyMessageDelayed(0, 0);

				// Only when nothing has been loaded is the loading placeholder taken out of its
				// parent and replaced with the no-gifts view; a failure while paging keeps the
				// current list.
				if (mGifts.size() == 0) {
					((ViewGroup) empty_view.getParent()).removeView(empty_view);
					empty_view = EmptyView.getInstance(baseActivity.getLayoutInflater(), "暂无可兑换的礼品", R.drawable.no_gift);
					plv_gift_list.setEmptyView(empty_view);
				}
			}

			// Success path: it hides the dialog, sets the pull mode, updates the list and then
			// advances pageIndex, in that order.
			private void onResponse(QueryGiftResponse response) {
				baseActivity.hideProgressDialog();
				int totalPage = Integer.valueOf(response.getTotalPage());

				// With totalPage 3 and pageIndex 1, more pages remain, so pull-up is enabled. Once
				// pageIndex reaches 3, only pull-down stays.
				if (totalPage > pageIndex)
					plv_gift_list.setMode(Mode.BOTH);
				else {
					plv_gift_list.onRefreshComplete();
					plv_gift_list.setMode(Mode.PULL_FROM_START);
				}

				// Page 1 replaces the list so a refresh does not duplicate gifts; later pages are
				// appended.
				if (pageIndex == 1)
					mGifts.clear();

				mGifts.addAll(response.getGifts());

				if (mGifts.size() == 0) {
					((ViewGroup) empty_view.getParent()).removeView(empty_view);
					empty_view = EmptyView.getInstance(baseActivity.getLayoutInflater(), "暂无可兑换的礼品", R.drawable.no_gift);
					plv_gift_list.setEmptyView(empty_view);
				}

				// This runs after the mode check, which must compare against the page just loaded.
				pageIndex = pageIndex + 1;
				mGiftMallListAdapter.notifyDataSetChanged();

				udpateUIHandler.sendEmptyMessageDelayed(0, 0);
			}

		});
	}

	/**
	 * The parameters shadow the fields. The page sent is the one passed in; pageIndex itself
	 * changes only in callers and on the success path.
	 */
	private void requestGiftList(int pageIndex, int pageSize) {
		baseActivity.showProgressDialog();

		// The request is created here if a call comes before onCreateView has built it. Otherwise
		// the single shared request is cancelled and reused with new parameters.
		if (rq_gift_list == null)
			initGiftListRequest();
		else
			rq_gift_list.cancel();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PageIndex", String.valueOf(pageIndex));
		params.put("PageSize", String.valueOf(pageSize));

		rq_gift_list.post(params);
	}

	/**
	 * Created on the thread that constructs the fragment. Every message, whatever its what value,
	 * just completes the pull-to-refresh.
	 */
	private Handler udpateUIHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			plv_gift_list.onRefreshComplete();
		}
	};

}
