/*
 * Shows one patient's queue entries at one hospital in a pull-to-refresh list. The data comes from
 * a RequestProxy keyed by the hospital code and a patient id, taken from the launching intent or
 * from a later barcode scan. Successful responses are time-stamped, saved under the "QueueDetail"
 * cache key and copied into mDatas, which DetailAdapter draws as rows with a status badge. A
 * Refresh event on the EventBus reloads the list from that cache. The scan button restarts the
 * fetch with a new 13-digit id, and the cache entry is cleared before each new scan and on
 * destroy.
 */
package com.zendatra.healthy.queuenumber;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zendatra.healthy.R;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.entity.base.ResponseEntity;
import com.zendatra.healthy.http.RequestProxy;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.queuenumber.entity.QueryEntity;
import com.zendatra.healthy.queuenumber.event.Refresh;
import com.zendatra.healthy.queuenumber.response.QueryDetailResponse;
import com.zendatra.healthy.utils.CacheUtil;
import com.zendatra.healthy.utils.DialogUtils;
import com.zendatra.healthy.utils.DrawableFactory;
import com.zendatra.healthy.utils.ToastBuilder;
import com.mining.app.zxing.MipcaActivityCapture;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class QueryListActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Header row inflated in initViews; visible only while the last successful response held at
	 * least one queue entry.
	 */
	View top;
	/**
	 * Backing list for DetailAdapter; every update clears it, refills it and then notifies the
	 * adapter.
	 */
	ArrayList<QueryEntity> mDatas = new ArrayList<QueryEntity>();
	RequestProxy<QueryDetailResponse> rq_detail;
	PullToRefreshListView plv_orders;
	DetailAdapter mAdapter;
	/**
	 * Patient id sent as "PatientId"; starts as the "result" extra and is replaced only by a scan
	 * that passes the 13-digit check.
	 */
	String code;
	/**
	 * Last successful response; setData reads the real name from it for every row.
	 */
	QueryDetailResponse mResponse;
	String hosCode;


    /**
     * EventBus finds this method by its name and calls it on the main thread, between register in
     * onCreate and unregister in onDestroy.
     */
    public void onEventMainThread(Refresh event) {
        refreshLocal();
    }
	

	//当打开本地缓存时，优先加载本地缓存
	private void refreshLocal(){
		QueryDetailResponse response = (QueryDetailResponse) CacheUtil.getInstance(getActivity()).readObject("QueueDetail");
		// Leaves the current list untouched when nothing is cached or the cached response has no
		// queues.
		if(response!= null && !response.getQueues().isEmpty()){
			mDatas.clear();
			mDatas.addAll(response.getQueues());
			mAdapter.notifyDataSetChanged();
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		code = getIntent().getStringExtra("result");
		hosCode = getIntent().getStringExtra("hosCode");
		setContentView(R.layout.activity_query_list);
		initRequests();
		initViews();
		setTitleName(getIntent().getStringExtra("hosName"));
		// Sent last because every response callback touches mAdapter and top, which only exist
		// after initViews.
		requestDetail();
	}

	@Override
	public void initRequests() {
		rq_detail = new RequestProxy<QueryDetailResponse>(getActivity(), QueryDetailResponse.class, URLs.getGetqueue(),
				"QueueDetail", "QueueDetailRQ");
		rq_detail.setDiffSeconds(60);
		rq_detail.setResponseListener(new SimpleResponseListener<QueryDetailResponse>(
				rq_detail) {
			@Override
			public void onResponseError(String errorMessage) {
				super.onResponseError(errorMessage);
				hideProgressDialog();
				mDatas.clear();
				mAdapter.notifyDataSetChanged();
				top.setVisibility(View.GONE);
			}

			@Override
			public void onResponseSuccess(QueryDetailResponse response) {
				super.onResponseSuccess(response);
				// Only success-state responses are stamped and cached; other states still reach
				// onResponse, which empties the list and hides the header.
				if (ResponseEntity.HttpState.SUCCESS == response.getHttpState()) {
					// One clock reading is shared by every entry of the same response.
					long time = System.currentTimeMillis();
					for(QueryEntity entity :response.getQueues()){
	                         entity.setTime(time);
					}
					rq_detail.saveCacheFile(response,
							rq_detail.getCacheKey());
				}
				onResponse(response);
			}

			private void onResponse(QueryDetailResponse response) {
				hideProgressDialog();
				mDatas.clear();
				if (ResponseEntity.HttpState.SUCCESS == response.getHttpState()) {
					mResponse = response;
					ArrayList<QueryEntity> list = response.getQueues();
					if (list.isEmpty()) {
						top.setVisibility(View.GONE);
					} else {
						top.setVisibility(View.VISIBLE);
					}
					mDatas.addAll(list);
					mAdapter.notifyDataSetChanged();
				} else {
					mDatas.clear();
					mAdapter.notifyDataSetChanged();
					top.setVisibility(View.GONE);
				}

			}

			@Override
			public void onResponseLocal(QueryDetailResponse response) {
				super.onResponseLocal(response);
				// Cached responses go through the same rendering path as network ones.
				onResponse(response);

			}
		});
	}

	private void requestDetail() {
		showProgressDialog();
		// Builds the request if it was never created; otherwise cancels the one already in flight
		// before sending again.
		if (rq_detail == null) {
			initRequests();
		} else {
			rq_detail.cancel();
		}
		Map<String, String> params = new HashMap<String, String>();
		// Concatenating with "" turns a null extra into the text "null" instead of putting a null
		// value in the map.
		params.put("HosCode", hosCode+"");
		params.put("PatientId", code+"");
		rq_detail.sendRequestByProxy(params);

	}

	@Override
	protected void initViews() {
		super.initViews();
		setTitleName(getIntent().getStringExtra("hosName"));
		getRightImg().setImageResource(R.drawable.scan_small);
		getRightImg().setVisibility(View.VISIBLE);
		getRightImg().setOnClickListener(this);
		plv_orders = (PullToRefreshListView) findViewById(R.id.plv_orders);
		mAdapter = new DetailAdapter();
		plv_orders.setAdapter(mAdapter);
		ListView mListView = plv_orders.getRefreshableView();
		top = LayoutInflater.from(getActivity()).inflate(
				R.layout.queue_list_top, null);
		// Added as a ListView header, so it scrolls with the rows and sits above the first one.
		mListView.addHeaderView(top);
	}

	private class DetailAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return mDatas.size();
		}

		@Override
		public QueryEntity getItem(int position) {

			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {

			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when
			// a row is first inflated.
			ViewHolder mHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.adapter_queue_list_item, null);
				mHolder = new ViewHolder();
				mHolder.initViews(convertView);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			mHolder.setData(getItem(position));
			return convertView;
		}

		class ViewHolder {
			View lay_item;
			TextView tv_time, tv_cur_mark, tv_realname_depname,
					tv_enter_detail;

			public void initViews(View convertView) {
				lay_item = convertView.findViewById(R.id.lay_item);
				tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				tv_cur_mark = (TextView) convertView
						.findViewById(R.id.tv_cur_mark);
				tv_realname_depname = (TextView) convertView
						.findViewById(R.id.tv_realname_depname);
				tv_enter_detail = (TextView) convertView
						.findViewById(R.id.tv_enter_detail);
			}

			public void setData(final QueryEntity entity) {
				String date = entity.getResDate();
				 // Appends a half-day label when the order text contains the morning or afternoon
				 // marker; otherwise the date is shown alone.
				 if(entity.getResOrder().contains("上午")){
					 date+=" 上午";
				 }else if(entity.getResOrder().contains("下午")){
					 date+=" 下午";
				 }
				tv_time.setText(date);
				int state = 0;
				try {
					state = Integer.parseInt(entity.getCurState());
					tv_cur_mark.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					// A missing or non-numeric state such as "abc" becomes Integer.MIN_VALUE,
					// falls to the default case, leaves stat empty and so hides the badge.
					state = Integer.MIN_VALUE;
					tv_cur_mark.setVisibility(View.GONE);
				}
				String stat = "";
				switch (state) {
				case 0:
					tv_cur_mark
							.setBackgroundDrawable(DrawableFactory
									.makeNoStrokeGradientDrawable(getResources()
											.getColor(R.color.public_gray_border)));
					stat = "未报到";
					break;
				case 1:
					tv_cur_mark.setBackgroundDrawable(DrawableFactory
							.makeNoStrokeGradientDrawable(Color
									.parseColor("#FBB148")));
					stat = "排队中";
					break;
				case 2:
					tv_cur_mark
							.setBackgroundDrawable(DrawableFactory
									.makeNoStrokeGradientDrawable(getResources()
											.getColor(R.color.public_gray_border)));
					stat = "已就诊";
					break;
				case 3:
					tv_cur_mark
							.setBackgroundDrawable(DrawableFactory
									.makeNoStrokeGradientDrawable(getResources()
											.getColor(R.color.public_gray_border)));
					stat = "已取消";
					break;
				case -1:
					tv_cur_mark
							.setBackgroundDrawable(DrawableFactory
									.makeNoStrokeGradientDrawable(getResources()
											.getColor(R.color.public_main_color)));
					stat = "就诊中";
					break;
				case -2:
					tv_cur_mark
							.setBackgroundDrawable(DrawableFactory
									.makeNoStrokeGradientDrawable(getResources()
											.getColor(R.color.public_gray_border)));
					stat = "已过号";
					break;
				default:
					break;
				}
				// A numeric state with no case, such as "5", was made visible above but ends up
				// hidden here because stat stays empty.
				if (TextUtils.isEmpty(stat)) {
					tv_cur_mark.setVisibility(View.GONE);
				} else {
					tv_cur_mark.setVisibility(View.VISIBLE);
					tv_cur_mark.setText(stat);
				}
				String realname_depname = mResponse.getRealName() + "/"
						+ entity.getDepName();
				tv_realname_depname.setText(realname_depname);
				// A new listener is set on every bind so that a recycled row acts on the entity it
				// now shows.
				tv_enter_detail.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Compares the raw state text: "1" and "-1" open the progress screen, the
						// other known states only show a dialog, and unknown text does nothing.
						if ("0".equals(entity.getCurState())) {
							DialogUtils.showConfirmDialog2(getActivity(),
									"您需要先到护士站报到");
						} else if ("1".equals(entity.getCurState())
								|| "-1".equals(entity.getCurState())) {
							Intent intent = new Intent(getActivity(),
									QueryProgressActivity.class);
							intent.putExtra("result", code);
							intent.putExtra("hosCode", getIntent().getStringExtra("hosCode"));
							intent.putExtra("hosName", getIntent().getStringExtra("hosName"));
							// Passing the entity as an extra compiles only because QueryEntity is
							// Serializable or Parcelable.
							intent.putExtra("entity", entity);
							startActivity(intent);
						} else if ("2".equals(entity.getCurState())) {
							DialogUtils.showConfirmDialog2(getActivity(),
									"您已经完成此次就诊");
						} else if ("3".equals(entity.getCurState())) {
							DialogUtils.showConfirmDialog2(getActivity(),
									"您已取消此次就诊");
						} else if ("-2".equals(entity.getCurState())) {
							DialogUtils.showConfirmDialog2(getActivity(),
									"您已过号");
						}
					}
				});

			}

		}
	}

	@Override
	public void onClick(View v) {
		// Opens the scanner under request code 1, which onActivityResult matches.
		Intent intent = new Intent();
		intent.setClass(getActivity(), MipcaActivityCapture.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Removes this patient's cached queues so a later refreshLocal cannot show them.
		CacheUtil.getInstance(getActivity()).clearCache(getActivity(),"QueueDetail");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String result = bundle.getString("result");
				// For example, "0123456789012" passes; "12345" or "12ab567890123" shows the retry
				// toast and keeps the old id.
				if (!TextUtils.isEmpty(result)
						&& TextUtils.isDigitsOnly(result)
						&& result.length() == 13) {
					// Cleared before fetching so a Refresh event arriving meanwhile cannot reload
					// the previous patient's queues.
					CacheUtil.getInstance(getActivity()).clearCache(getActivity(),"QueueDetail");
					code = bundle.getString("result");
					requestDetail();
				} else {
					ToastBuilder.showToast(getActivity(), "扫描失败,请重新扫描");
				}

			}
			break;
		}
	}
}
