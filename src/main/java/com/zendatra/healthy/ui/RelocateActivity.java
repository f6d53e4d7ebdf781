/*
 * Lets the user pick a hospital from a list and returns it to the caller as the activity result.
 * On create it fills in the views and starts an 8-second timer. Either that timer or a location
 * broadcast sends a hospital-list request through a caching request proxy. Each response callback
 * refills the shared mData list in place, stops the adapter's rotation and redraws the list half a
 * second later. A tap on a hospital name or on back_home_lay finishes with HosName and HosCode
 * extras, or cancels when no code is available.
 */
package com.zendatra.healthy.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zendatra.healthy.R;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.entity.HospitalEntity;
import com.zendatra.healthy.entity.response.HospitalListResponse;
import com.zendatra.healthy.http.RequestProxy;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.ui.adapter.RelocateListViewAdapter;
import com.zendatra.healthy.ui.widget.EmptyView;
import com.zendatra.healthy.utils.FastClick;
import com.zendatra.healthy.utils.StringUtils;

import java.util.HashMap;
import java.util.LinkedList;

public class RelocateActivity extends BaseActivity{
	/**
	 * Backs the adapter directly, so responses clear and refill this same list instead of
	 * replacing it; the adapter shows changes only after notifyDataSetChanged.
	 */
	LinkedList<HospitalEntity> mData;
	PullToRefreshListView plv_hospital;
	RelocateListViewAdapter mAdapter;
	FastClick mFastClick = FastClick.getInstance();
	View empty_view;
	View back_home_lay;
	/**
	 * Created on the first send and reused after that; each later send cancels the call already in
	 * progress.
	 */
	RequestProxy<HospitalListResponse> rq_hos_lonlat2;
	TextView tv_right_text;

	/**
	 * The pending timeout is removed before requesting, so this broadcast's request is not
	 * followed by a second one when the timer would have fired.
	 */
	BroadcastReceiver mLocationReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			Logger.e("RelocateActivity ");
			mHandler.removeCallbacks(locateTimeout);
			readLocation(intent);
			sendHosListRequest2();
		}

	};

	/**
	 * Runs when no location broadcast arrives within the delay set by doRelocate; the list is
	 * requested anyway.
	 */
	Runnable locateTimeout = new Runnable() {

		@Override
		public void run() {
			Logger.e("time out stop locating");
			sendHosListRequest2();
		}
	};

	/**
	 * Set by readLocation from the broadcast, or -1 when that extra is missing.
	 */
	float accuracy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_relocate);
		initViews();
		// initViews must run first, because the timer path ends in callbacks that use mData and
		// mAdapter.
		doRelocate();

	}

	/**
	 * Shows progress, then sends with an empty parameter map; any earlier call on the same proxy
	 * is cancelled first, so only the latest response updates the list.
	 */
	private void sendHosListRequest2() {

		showProgressDialog();
		if (rq_hos_lonlat2 == null) {
			initRQLonLat2();
		} else {
			rq_hos_lonlat2.cancel();
		}

		rq_hos_lonlat2.sendRequestByProxy(new HashMap<String, String>());
	}

	/**
	 * All three callbacks hide the progress dialog and end with stopRotate. Success and local
	 * responses replace mData with the returned hospitals, while an error empties mData and swaps
	 * in the network-error empty view.
	 */
	private void initRQLonLat2() {
		rq_hos_lonlat2 = new RequestProxy<HospitalListResponse>(this,
				HospitalListResponse.class, URLs.getDbLngLat(),
				"HOS_COORDINATE_CACHE",
				"GET_HOS_COORDINATE_RQ", 3000);
		// 7 * 24 * 60 * 60 = 604800 seconds, i.e. seven days.
		rq_hos_lonlat2.setDiffSeconds(7 * 24 * 60 * 60);
		rq_hos_lonlat2
				.setResponseListener(new SimpleResponseListener<HospitalListResponse>(
						rq_hos_lonlat2, true) {

					@Override
					public void onResponseSuccess(HospitalListResponse response) {
						super.onResponseSuccess(response);
						hideProgressDialog();
						mData.clear();
						mData.addAll(response.getHospitalList());
						stopRotate();
					}

					@Override
					public void onResponseError(String erroMessage) {
						super.onResponseError(erroMessage);
						hideProgressDialog();

						showNoData();
						mData.clear();

						stopRotate();
					}

					@Override
					public void onResponseLocal(HospitalListResponse response) {
						super.onResponseLocal(response);
						hideProgressDialog();
						mData.clear();
						mData.addAll(response.getHospitalList());
						stopRotate();
					}

				});
	}

	@Override
	protected void initViews() {
		setTitleName("切换当前位置");
		back_home_lay = findViewById(R.id.back_home_lay);
		back_home_lay.setVisibility(View.VISIBLE);
		tv_right_text = (TextView) findViewById(R.id.tv_right_text);
		tv_right_text.setText("确定");
		tv_right_text.setTextColor(getResources().getColor(
				R.color.public_main_color));
		back_home_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On an empty mData, getFirst throws NoSuchElementException, and the catch
				// finishes without setting a result, so the caller gets Android's default
				// RESULT_CANCELED.
				try {
					if (!mFastClick.isFastClick()
							&& mData.getFirst() != null) {
						Intent data = new Intent();
						// Only the first entry decides the result: an empty code cancels,
						// otherwise its name and code are returned.
						if (StringUtils.isEmpty(mData.getFirst().getHosCode())) {
							RelocateActivity.this.setResult(Activity.RESULT_CANCELED, data);
						} else {
							data.putExtra("HosName", mData.getFirst().getHosName());
							data.putExtra("HosCode", mData.getFirst().getHosCode());
							RelocateActivity.this.setResult(Activity.RESULT_OK, data);
						}
						RelocateActivity.this.finish();
					}
				} catch (Exception e) {
					RelocateActivity.this.finish();
				}
			}
		});

		plv_hospital = (PullToRefreshListView) findViewById(R.id.plv_hospital);
		mData = new LinkedList<HospitalEntity>();

		mAdapter = new RelocateListViewAdapter(getActivity(), mData);
		mAdapter.setOnClickHosNameListener(new RelocateListViewAdapter.OnClickHosNameListener() {

			@Override
			public void onClickHosName(HospitalEntity entity) {
				// Taps that isFastClick reports as too quick are ignored.
				if (!mFastClick.isFastClick()) {
					Intent data = new Intent();
					data.putExtra("HosName", entity.getHosName());
					data.putExtra("HosCode", entity.getHosCode());
					setResult(RESULT_OK, data);
					Logger.e("setResult hosName " + entity.getHosName() + " hosCode " + entity.getHosCode());
					RelocateActivity.this.finish();
				}
			}
		});
		// The adapter's rotate control restarts the timer, so a new request follows when the timer
		// fires or when a location broadcast arrives first.
		mAdapter.setRotateListener(new RelocateListViewAdapter.RotateListener() {

			@Override
			public void onStartRotate() {
				doRelocate();

			}
		});

		plv_hospital.setAdapter(mAdapter);
		// Starts with a loading message; showNoData replaces it after a failed request.
		empty_view = EmptyView.getInstance(getLayoutInflater(), "正在加载中...",
				R.drawable.no_hospital);
		plv_hospital.setEmptyView(empty_view);
		// Pull-to-refresh is off; reloading goes through the rotate control instead.
		plv_hospital.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	/**
	 * Rotation stops at once, but the list redraws 500 ms later, so the new mData contents appear
	 * only after that delay.
	 */
	private void stopRotate() {
		mAdapter.stopRotate();
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Logger.e("postDelayed stopRotate");
				mAdapter.notifyDataSetChanged();
			}
		}, 500);

	}

	private void doRelocate() {
		
		// Each call queues another run of locateTimeout after 8000 ms; the location receiver's
		// removeCallbacks drops all pending runs.
		mHandler.postDelayed(locateTimeout, 8000);
	}

	/**
	 * The current empty view is detached from its parent before the replacement, which carries the
	 * network-check message, is set on the list.
	 */
	private void showNoData() {

		((ViewGroup) empty_view.getParent()).removeView(empty_view);
		empty_view = EmptyView.getInstance(getLayoutInflater(), "请检查网络连接",
				R.drawable.no_hospital);
		plv_hospital.setEmptyView(empty_view);
	}

	private void readLocation(Intent intent) {
		// Missing extras default to -1; the coordinates and type are only logged, and accuracy is
		// kept in the field.
		double latitude = intent.getDoubleExtra("latitude", -1);
		double longtitude = intent.getDoubleExtra("longtitude", -1);
		int type = intent.getIntExtra("type", -1);
		accuracy = intent.getFloatExtra("accuracy", -1);
		Logger.e("receive location lat " + latitude + " lon " + longtitude
				+ " type " + type + " accuracy " + accuracy);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; it is caught and printed so destruction continues.
		try {
			unregisterReceiver(mLocationReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
