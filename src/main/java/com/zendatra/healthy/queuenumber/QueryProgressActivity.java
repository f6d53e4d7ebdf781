/*
 * Shows the queue progress of one appointment passed in the launching intent, and lets the user
 * refresh it from the server no more than once a minute. onCreate reads the patient code, hospital
 * code and queue entry from the intent, builds the request, then fills the views from that entry.
 * A refresh click copies the cached "QueueDetail" response into mResponse, clears the cache and
 * sends a request. On success the queues are stamped with the current time, cached, and a Refresh
 * event is posted; on error or a non-success state the copy is written back. Network and local
 * responses both redraw progress and status from the entry with the same department, doctor and
 * order number.
 */
package com.zendatra.healthy.queuenumber;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.entity.base.ResponseEntity;
import com.zendatra.healthy.http.RequestProxy;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.queuenumber.entity.QueryEntity;
import com.zendatra.healthy.queuenumber.event.Refresh;
import com.zendatra.healthy.queuenumber.response.QueryDetailResponse;
import com.zendatra.healthy.ui.widget.ThreeProportionProgressBar;
import com.zendatra.healthy.utils.CacheUtil;
import com.zendatra.healthy.utils.DialogUtils;
import com.zendatra.healthy.utils.DrawableFactory;
import com.zendatra.healthy.utils.ToastBuilder;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 展示进度信息
 */
public class QueryProgressActivity extends BaseActivity implements View.OnClickListener{
	TextView tv_time,tv_hosName_depName,tv_detail_address,tv_status,tv_my_number;
	ThreeProportionProgressBar tpp_progress;
	ImageView iv_me;
	Button btn_refresh;
	/**
	 * Patient id taken from the "result" extra and sent as PatientId.
	 */
	String code;
	String hosCode;
	/**
	 * The entry being displayed. Each matching entry from a successful response replaces it, and
	 * its time drives the one-minute limit in onClick.
	 */
	QueryEntity mEntity;
	/**
	 * Cache contents read in onClick just before the cache is cleared, and written back if the
	 * refresh fails.
	 */
	QueryDetailResponse mResponse;
	RequestProxy<QueryDetailResponse> rq_detail;
	ArrayList<QueryEntity> list = new ArrayList<QueryEntity>();
	/**
	 * Formats the refresh time as hours:minutes:seconds.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		code = getIntent().getStringExtra("result");
		hosCode = getIntent().getStringExtra("hosCode");
		// initViews dereferences this entry at once, so the launching intent must carry it.
		mEntity = (QueryEntity) getIntent().getSerializableExtra("entity");
		
		setContentView(R.layout.activity_query_progress);
		initRequests();
		initViews();
	}

	@Override
	public void initRequests() {
		rq_detail = new RequestProxy<QueryDetailResponse>(getActivity(), QueryDetailResponse.class, URLs.getGetqueue(),"QueueDetail", "QueueDetailRQ");
		rq_detail.setDiffSeconds(60L);
		rq_detail.setResponseListener(new SimpleResponseListener<QueryDetailResponse>(rq_detail) {
			@Override
			public void onResponseError(String errorMessage) {
				super.onResponseError(errorMessage);
				// The cache was cleared in onClick, so the earlier copy is saved again here.
				CacheUtil.getInstance(getActivity()).saveObject(mResponse, "QueueDetail");
				hideProgressDialog();
			}
			@Override
			public void onResponseSuccess(QueryDetailResponse response) {
				super.onResponseSuccess(response);
				if(ResponseEntity.HttpState.SUCCESS == response.getHttpState()) {
					// Every entry gets the same stamp, so the refresh label and the 60-second gap
					// in onClick both count from this response.
					long time = System.currentTimeMillis();
					
					ArrayList<QueryEntity> entitys = response.getQueues();
					for (QueryEntity queryEntity : entitys) {
						queryEntity.setTime(time);
					}
					CacheUtil.getInstance(getActivity()).saveObject(response, "QueueDetail");
					EventBus.getDefault().post(new Refresh());
				} else {
					// A non-success state restores the earlier copy, as an error does.
					CacheUtil.getInstance(getActivity()).saveObject(mResponse, "QueueDetail");
				}
				onResponse(response);
			}
			
			// Shared by network and local results. It only acts when the state is SUCCESS.
			private void onResponse(QueryDetailResponse response) {
				hideProgressDialog();
				if(ResponseEntity.HttpState.SUCCESS == response.getHttpState()) {
					ArrayList<QueryEntity> list = response.getQueues();
					// mEntity is replaced on a match, but later matches still compare against the
					// same three keys, which the new entry shares.
					for (QueryEntity queryEntity : list) {
						//获取相同科室相同医生相同序号
						if(mEntity.getDepName().equals(queryEntity.getDepName())
								&& mEntity.getDocName().equals(queryEntity.getDocName())
								&& mEntity.getResOrder().equals(queryEntity.getResOrder())){
							mEntity = queryEntity;
							// Orange is the default colour; states "2" and "-1" switch it to green
							// and force the bar to (1,0,0).
							tpp_progress.setCircleColor(Color.parseColor("#FFA749"));
							// If any count is null or non-numeric, for example "abc", the bar is
							// drawn as (0,0,0) instead of failing.
							try{
								int finishNum = Integer.parseInt(mEntity.getFinishResNum());
								int waitNum = Integer.parseInt(mEntity.getWaitingResNum());
								int notRegNum = Integer.parseInt(mEntity.getNotRegNum());
								//更新进度
								updateProgress(finishNum,waitNum,notRegNum);
							}catch(Exception e) {
								updateProgress(0, 0, 0);
							}
							iv_me.setImageResource(R.drawable.queue_waiting);
							//判断状态
							if ("0".equals(queryEntity.getCurState())){
								DialogUtils.showConfirmDialog2(getActivity(), "您需要先到护士站报到");
								tv_status.setText("请先报到");
							} else if ("1".equals(queryEntity.getCurState())){
								
								tv_status.setText("排队中");
							} else if ("2".equals(queryEntity.getCurState())){
								DialogUtils.showConfirmDialog2(getActivity(), "您已经完成此次就诊");
								tpp_progress.setCircleColor(Color.parseColor("#4CD087"));
								updateProgress(1, 0, 0);
								iv_me.setImageResource(R.drawable.queue_done);
								tv_status.setText("您已就诊");
							} else if ("3".equals(queryEntity.getCurState())){
								DialogUtils.showConfirmDialog2(getActivity(), "您已取消此次就诊");
								tv_status.setText("已取消");
							} else if ("-2".equals(queryEntity.getCurState())){
								DialogUtils.showConfirmDialog2(getActivity(), "您已过号");
								tv_status.setText("已过号");
							} else if ("-1".equals(mEntity.getCurState())){
								tv_status.setText("正在就诊");
								iv_me.setImageResource(R.drawable.queue_done);
								tpp_progress.setCircleColor(Color.parseColor("#4CD087"));
								updateProgress(1, 0, 0);
							}
							//时间
							Date date = new Date(mEntity.getTime());
							tv_time.setText("上次刷新时间  "+ sdf.format(date));
							tv_my_number.setText("我:"+mEntity.getResOrder());
						}
					}
				}
				
			}
			
			@Override
			public void onResponseLocal(QueryDetailResponse response) {
				super.onResponseLocal(response);
				onResponse(response);
			}
		});
	}

	/**
	 * Rebuilds the request if it is missing, or cancels any pending one, before sending. Every
	 * listener path hides the dialog again.
	 */
	private void requestDetail() {
		showProgressDialog();
		if(rq_detail == null){
			initRequests();
		}else{
			rq_detail.cancel();
		}
		Map<String, String> params = new HashMap<String, String>();
		// Concatenating with "" turns a null extra into the text "null" rather than a null value.
		params.put("HosCode", hosCode+"");
		params.put("PatientId", code+"");
		
		rq_detail.sendRequestByProxy(params);
	}

	@Override
	protected void initViews() {
		super.initViews();
		setTitleName("进度查询");
		btn_refresh = (Button) findViewById(R.id.btn_refresh);
		btn_refresh.setBackgroundDrawable(DrawableFactory
				.makeStateListDrawable(
						DrawableFactory.makeNoStrokeGradientDrawable(Color.WHITE), 
						DrawableFactory.makeNoStrokeGradientDrawable(getResources().getColor(R.color.public_main_color))));
		btn_refresh.setOnClickListener(this);
		
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_hosName_depName = (TextView) findViewById(R.id.tv_hosName_depName);
		tv_detail_address = (TextView) findViewById(R.id.tv_detail_address);
		// The hospital name comes straight from the intent; the department comes from the entry.
		tv_hosName_depName.setText(getIntent().getStringExtra("hosName")+"/"+ mEntity.getDepName());
		tv_detail_address.setText("您就诊的科室位于"+mEntity.getResPlace());
		
		tpp_progress = (ThreeProportionProgressBar) findViewById(R.id.tpp_progress);
		tv_status = (TextView) findViewById(R.id.tv_status);
		iv_me = (ImageView) findViewById(R.id.iv_me);
		tv_my_number = (TextView) findViewById(R.id.tv_my_number);
		
		// Unlike onResponse, this has no guard: non-numeric counts throw during onCreate.
		int finishNum = Integer.parseInt(mEntity.getFinishResNum());
		int waitNum = Integer.parseInt(mEntity.getWaitingResNum());
		int notRegNum = Integer.parseInt(mEntity.getNotRegNum());
		
		updateProgress(finishNum,waitNum,notRegNum);
		tv_my_number.setText("我:"+mEntity.getResOrder());
		// On first display only "-1" is handled; other states keep the parsed counts until a
		// response arrives.
		if ("-1".equals(mEntity.getCurState())){
			tv_status.setText("正在就诊");
			iv_me.setImageResource(R.drawable.queue_done);
			tpp_progress.setCircleColor(Color.parseColor("#4CD087"));
			updateProgress(1, 0, 0);
		}
		
		//时间
		Date date = new Date(mEntity.getTime());
		tv_time.setText("上次刷新时间  "+ sdf.format(date));
	}
	
	/**
	 * 更新进度
	 * @param xValue 已完成数量
	 * @param yValue 等候数量
	 * @param zValue 未取号数量
	 */
	private void updateProgress(int xValue,int yValue,int zValue){
		// Arguments are, in order, finished, waiting and not-registered counts.
		tpp_progress.setXYZ(xValue,yValue,zValue);
	}
	

	@Override
	public void onClick(View v) {
		// Example: the entry was stamped 25 s ago, so gap is 25 and the toast says to retry in 35
		// seconds. Integer division truncates, so 59.9 s counts as 59 and is still refused.
		long now = System.currentTimeMillis();
		long before = mEntity.getTime();
		long gap = (now - before)/1000;
		if (gap<60) {//间隔时间小于1分钟
			ToastBuilder.showToast(getActivity(), "您请求的频率过高,请"+(60-gap)+"秒后再试");
			return;
		}
		//间隔时间大于一分钟,重新请求服务器
		mResponse = (QueryDetailResponse) CacheUtil.getInstance(getActivity()).readObject("QueueDetail");
		CacheUtil.getInstance(getActivity()).clearCache(getActivity(), "QueueDetail");
		requestDetail();
	}
	
}
