/*
 * Loads the signed-in user's gift exchange orders into a pull-to-refresh list, one page at a time,
 * through a single POST request that is built once and reused. onCreateView builds the list,
 * adapter, placeholder and request; onResume and pull-down reset pageIndex to 1 and reload, while
 * pull-up asks for whatever page pageIndex now names. On success, page 1 replaces the contents of
 * mGifts, later pages append to it, pageIndex advances, and the pull mode depends on whether more
 * pages remain. The adapter holds the same list instance, so the fragment edits it in place and
 * then notifies the adapter. Both success and error post to udpateUIHandler to end the refresh,
 * and an empty result swaps the loading placeholder for a hint.
 */
package com.zendatra.healthy.minescorecoin;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zendatra.healthy.R;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.entity.GiftOrderEntity;
import com.zendatra.healthy.entity.response.GiftAllOrderResponse;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.ui.widget.EmptyView;

import java.util.ArrayList;
import java.util.HashMap;

public class MyExchangeFragment extends Fragment {

	/**
	 * Next page to ask for: reset to 1 on resume and pull-down, and raised by one after each
	 * successful response.
	 */
	private int pageIndex = 1;
	private int pageSize = 20;
	PullToRefreshListView plv_gift_list;
	private BaseActivity baseActivity;
	/**
	 * Shared by reference with MyExchangeListAdapter, so it must be cleared or filled in place,
	 * never reassigned.
	 */
	ArrayList<GiftOrderEntity> mGifts = new ArrayList<GiftOrderEntity>();
	MyExchangeListAdapter myExchangeListAdapter;
	BaseRequest<GiftAllOrderResponse> rq_gift_list;
	/**
	 * Begins as the loading placeholder and is replaced by the no-orders hint when a response
	 * leaves the list empty.
	 */
	View empty_view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		// The host must be a BaseActivity or this cast throws; its progress dialog and inflater
		// are used by the request callbacks.
		baseActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		// onResume runs after onCreateView, so the list and the request already exist, and each
		// return to the screen reloads from the first page.
		pageIndex = 1;
		requestGiftList(pageIndex,pageSize);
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
		plv_gift_list = (PullToRefreshListView) v
				.findViewById(R.id.plv_schedules);

		myExchangeListAdapter = new MyExchangeListAdapter(getActivity(),
				mGifts);
		plv_gift_list.setAdapter(myExchangeListAdapter);

		// Shows loading text until the first response decides between rows and the empty hint.
		empty_view = EmptyView.getInstance(getActivity().getLayoutInflater(),
				"正在加载中...", R.drawable.no_gift);
		plv_gift_list.setEmptyView(empty_view);

		plv_gift_list.setOnRefreshListener(new OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				pageIndex = 1;
				requestGiftList(pageIndex,pageSize);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// No reset here: after page 1 succeeds pageIndex is 2, so a pull-up fetches page
				// 2.
				requestGiftList(pageIndex,pageSize);
			}

		});
	}

	private void initGiftListRequest() {
		rq_gift_list = new BaseRequest<GiftAllOrderResponse>(
				GiftAllOrderResponse.class, URLs.getQueryallgiftorder());
		rq_gift_list
				.setOnResponse(new SimpleResponseListener<GiftAllOrderResponse>(
						getActivity()) {
					@Override
					public void onResponseSuccess(GiftAllOrderResponse response) {
						super.onResponseSuccess(response);
						onResponse(response);
					}

					@Override
					public void onResponseError(String errorMessage) {
						super.onResponseError(errorMessage);
						baseActivity.hideProgressDialog();
						// Ends the refresh animation even when the request fails.
						udpateUIHandler.sendEmptyMessageDelayed(0, 0);

						// If nothing was ever loaded, the loading placeholder is detached and a
						// no-orders hint takes its place, so loading text does not stay on screen.
						if (mGifts.size() == 0) {
							((ViewGroup) empty_view.getParent())
									.removeView(empty_view);
							String hint = "现在就去礼品商城兑换吧";
							SpannableString disSpan = new SpannableString(hint);
							// Shrinks the whole second hint line to 65% of the view's text size.
							disSpan.setSpan(new RelativeSizeSpan(0.65f), 0,
									hint.length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

							empty_view = EmptyView
									.getInstance(baseActivity
											.getLayoutInflater(), "您还没有兑换\n ",
											disSpan,R.drawable.no_gift);
							plv_gift_list.setEmptyView(empty_view);
						}
					}

					private void onResponse(GiftAllOrderResponse response) {

						baseActivity.hideProgressDialog();
						// For example, totalPage 3 with pageIndex 2 allows pulling both ways; once
						// pageIndex reaches 3, only pull-down stays enabled.
						int totalPage = Integer.valueOf(response.getTotalPage());
						if (totalPage > pageIndex) {
							plv_gift_list.setMode(Mode.BOTH);
						} else {
							plv_gift_list.onRefreshComplete();
							plv_gift_list.setMode(Mode.PULL_FROM_START);
						}

						// Page 1 replaces the old rows, so a reload does not add duplicates; later
						// pages append.
						if (pageIndex == 1) {
							mGifts.clear();
						}

						mGifts.addAll(response.getAllGiftOrder());

						// Same placeholder swap as the error path, for a successful but empty
						// first page.
						if (mGifts.size() == 0) {
							((ViewGroup) empty_view.getParent())
									.removeView(empty_view);
							String hint = "现在就去礼品商城兑换吧";
							SpannableString disSpan = new SpannableString(hint);
							disSpan.setSpan(new RelativeSizeSpan(0.65f), 0,
									hint.length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

							empty_view = EmptyView
									.getInstance(baseActivity
											.getLayoutInflater(), "您还没有兑换\n ",
											disSpan,R.drawable.no_gift);
							plv_gift_list.setEmptyView(empty_view);
						}

						// Raised only after the rows are appended, so the next pull-up asks for
						// the following page.
						pageIndex++;

						myExchangeListAdapter.notifyDataSetChanged();

						udpateUIHandler.sendEmptyMessageDelayed(0, 0);
					}

				});
	}

	/**
	 * Created when the fragment is constructed, normally on the main thread; the message content
	 * is ignored and it only ends the list's refresh animation.
	 */
	private Handler udpateUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			plv_gift_list.onRefreshComplete();
		}

	};

	/**
	 * The parameters shadow the fields of the same name, so the values sent are the ones the
	 * caller passed.
	 */
	private void requestGiftList(int pageIndex, int pageSize) {

		baseActivity.showProgressDialog();

		// Any request still in flight is cancelled before re-posting, so only the newest page's
		// response updates the list.
		if (rq_gift_list == null) {
			initGiftListRequest();
		} else {
			rq_gift_list.cancel();
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Uid", UserInfoManager.getUid(baseActivity));
		// The server receives page numbers as decimal strings, for example "1" and "20".
		params.put("PageIndex", pageIndex + "");
		params.put("PageSize", pageSize + "");

		rq_gift_list.post(params);
	}
}
