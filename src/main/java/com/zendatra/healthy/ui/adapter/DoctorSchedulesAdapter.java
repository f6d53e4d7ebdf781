/*
 * Builds the rows of a doctor's schedule list: an optional header row with the hospital, doctor
 * name, photo, title, intro and a follow button, then one row per schedule entry, then a footer
 * row. Binding the header starts a doctor-detail request. Its network or cached result updates the
 * follow button, title and intro through view references kept in fields. The follow and unfollow
 * requests post a CollectRefreshEvent and update the same button and the cached detail, or
 * re-request the detail on failure. Schedule rows show date, time, registration type and fee, and
 * forward clicks on the booking area to the listener from setOnItemClickListener.
 */
package com.zendatra.healthy.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.application.author.IAuthority;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.entity.DoctorEntity;
import com.zendatra.healthy.entity.DoctorScheduleEntity;
import com.zendatra.healthy.entity.UserInfoEntityNew;
import com.zendatra.healthy.entity.base.ResponseEntity;
import com.zendatra.healthy.entity.response.DoctorDetailResponse;
import com.zendatra.healthy.eventbus.event.CollectRefreshEvent;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.RequestProxy;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.ui.DoctorSchedulesActivity;
import com.zendatra.healthy.ui.LoginActivity;
import com.zendatra.healthy.umeng.analysis.UmengAnalysis;
import com.zendatra.healthy.utils.CacheUtil;
import com.zendatra.healthy.utils.DateUtil;
import com.zendatra.healthy.utils.DensityUtil;
import com.zendatra.healthy.utils.DialogUtils;
import com.zendatra.healthy.utils.DisplayTypeUtils;
import com.zendatra.healthy.utils.DrawableFactory;
import com.zendatra.healthy.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoctorSchedulesAdapter extends BaseAdapter {

	/**
	 * View type ids returned by getItemViewType; they must stay within 0 to getViewTypeCount()-1,
	 * which is 2, because ListView uses them to pick recycled views.
	 */
	private static final int head = 0;
	private static final int body = 1;

	/**
	 * Assigned as given and read on every getCount and getView call, so the caller must call
	 * notifyDataSetChanged after changing the list.
	 */
	private List<DoctorScheduleEntity> mDatas;
	private Activity mActivity;
	private DoctorEntity mDoctor;
	private MyItemClickListener<DoctorScheduleEntity> mListener;
	
	/*
	 * 是否显示头部
	 */
	private boolean show_head;
	
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/** 
	 * 自定义控件集合 
	 */
	static class ViewHolderHead {
		TextView tx_hos_name;
		TextView tx_docName;
		TextView doctor_introduction;
		TextView show_all;
		TextView txt_collect;
		TextView tx_docType;
		ImageView iv_docImg;
		/**
		 * Visible only when the header is the sole row, that is, show_head is on and there are no
		 * schedules.
		 */
		View empty_view;
		ImageView iv_online_pay;
	}
	/**
	 * Schedule-row views, cached the same way through the tag; margin_top and margin_bottom are
	 * toggled per position in getView to pad the first and last schedule rows.
	 */
	static class ViewHolderBody {
		private TextView tx_date;
		private TextView tx_registerType;
		private TextView tx_money;
		private Button btn_appointment;
		View margin_top;
		View margin_bottom;
		View lay_item;
		View yuyue_lay;
		private TextView txt_yuyue;
		ImageView img_yuyue;
	}
	
	/**
	 * Fetched on each call rather than cached, so a follow click sees a login made after the
	 * adapter was built.
	 */
	private UserInfoEntityNew getUser(){
		return UserInfoManager.getInstance().getCurrentUser(mActivity);
	}
	
	private DisplayTypeUtils displayManager;
	/**
	 * Read only in getView when drawing the footer: true inflates the delegation footer, false the
	 * plain one. The caller needs a redraw for a change to take effect.
	 */
	public boolean hasDelegation = false;
	
	/**
	 * The requests are built here, so every row depends on mDoctor being non-null from
	 * construction on; radius converts 5dp to pixels for the follow button's corners.
	 */
	public DoctorSchedulesAdapter(Activity context, List<DoctorScheduleEntity> datas, DoctorEntity curDoctor, boolean show_head,boolean delegate_only,boolean showOnlinePay) {
		this.onlinepay=showOnlinePay;
		this.delegate_only = delegate_only;
		this.mDatas = datas;
		this.mActivity = context;
		this.mDoctor = curDoctor;
		this.show_head = show_head;
		displayManager = new DisplayTypeUtils();
		radius = DensityUtil.dip2px(mActivity, 5);
		
		// Must run after mActivity and mDoctor are assigned, because the detail request's cache
		// key is built from getUserID() and the doctor's fields.
		initRequest();
		initCollectRequest();
		initDelectCollectRequest();

	}
	
	RequestProxy<DoctorDetailResponse> requestDetail;
	/**
	 * Latest detail from the network or the cache, null until the first one arrives; the follow
	 * and unfollow handlers change its flag and save it back to the cache.
	 */
	DoctorDetailResponse detailResponse;
	/**
	 * Name and key are rebuilt from the current user id on each call. User "42", hospital "H1",
	 * department "D2" and doctor "7" give the key "DoctorDescActivity_cache_42_H1_D2_7"; with
	 * nobody logged in the id part is empty, giving "DoctorDescActivity_cache__H1_D2_7".
	 */
	private void loadDetail() {
		// The follow handlers pass this same name to clearLastRequestTime before calling
		// loadDetail, so the two strings have to stay identical.
		requestDetail.setRequest_Name("get_doctor_detail_request_"+getUserID()+"_"+mDoctor.getHosCode()+"_"+mDoctor.getDepId()+"_"+mDoctor.getDocId());
		requestDetail.setCacheKey("DoctorDescActivity_cache_"+getUserID()+"_"+mDoctor.getHosCode()+"_"+mDoctor.getDepId()+"_"+mDoctor.getDocId());
		
		// 提交请求;
		Map<String, String> params = new HashMap<String, String>();
		params.put("HosCode", mDoctor.getHosCode());
		params.put("DepId", mDoctor.getDepId());
		params.put("DocId", mDoctor.getDocId());
		params.put("Uid", getUserID());
		requestDetail.sendRequestByProxy(params);
	}
	
	private BaseRequest<ResponseEntity> requestCollect;
	/**
	 * Handles the Insert request. Only state "1" counts as success: it restyles the button as
	 * followed, shows a 500 ms toast and rewrites the cached detail. Any other state, and any
	 * error, clears the detail request's last-request time and reloads the detail so the button
	 * shows the server's state.
	 */
	private void initCollectRequest() {
		requestCollect = new BaseRequest<ResponseEntity>(
				ResponseEntity.class, URLs.getCollectmanager());
		requestCollect.setOnResponse(new SimpleResponseListener<ResponseEntity>(mActivity) {

			@Override
			public void onResponseSuccess(ResponseEntity response) {
				super.onResponseSuccess(response);
				DialogUtils.hideProgressDialog(mActivity);
				// Posted on every successful response, before the state is checked, so listeners
				// refresh even when the insert is refused.
				EventBus.getDefault().post(new CollectRefreshEvent("2"));
				if(response.getState().equals("1")){
					
					// collect is null until a header has been bound, for example when show_head is
					// false, so each UI update is guarded.
					if(collect!=null){
						collect.setText("已关注");
						collect.setTextColor(mActivity.getResources().getColor(R.color.gray));
						collect.setBackgroundResource(R.drawable.shape_corner_bg_white_stroke_gray);
					}

					DialogUtils.showToastDialog(mActivity, "已关注",R.drawable.toast_finished, 500);
					// Skipped while no detail response has arrived. The cached detail is replaced
					// with a copy marked as followed, so a later cache read does not show the old
					// state.
					if(detailResponse!=null){
					detailResponse.setIsCollected("1");
					CacheUtil.getInstance(mActivity).clearTypeCacheFolder(mActivity.getFilesDir(), System.currentTimeMillis(), "DoctorDescActivity_cache_"+getUserID()+"_"+mDoctor.getHosCode()+"_"+mDoctor.getDepId()+"_"+mDoctor.getDocId());
					detailResponse.setIsCollected("1");
					CacheUtil.getInstance(mActivity).saveObject(detailResponse, "DoctorDescActivity_cache_"+getUserID()+"_"+mDoctor.getHosCode()+"_"+mDoctor.getDepId()+"_"+mDoctor.getDocId());
					}
				}else{
					((BaseActivity) mActivity).clearLastRequestTime("get_doctor_detail_request_"+getUserID()+"_"+mDoctor.getHosCode()+"_"+mDoctor.getDepId()+"_"+mDoctor.getDocId());
					// Reloading the detail sets the button back from the server's isCollected
					// value.
					loadDetail();
				}

			}
			
			@Override
			public void onResponseError(String erroMessage) {
				super.onResponseError(erroMessage);
				// Hides the progress dialog opened by creatCollect; both the success and error
				// paths do this.
				DialogUtils.hideProgressDialog(mActivity);
				((BaseActivity) mActivity).clearLastRequestTime("get_doctor_detail_request_"+getUserID()+"_"+mDoctor.getHosCode()+"_"+mDoctor.getDepId()+"_"+mDoctor.getDocId());
				loadDetail();
			}
		});
	}
	
	private BaseRequest<ResponseEntity> requestDelectCollect;
	/**
	 * Handles the Delete request, mirroring the insert handler: success restyles the button as
	 * unfollowed (white text on the main color) and updates the cache, other states and errors
	 * reload the detail.
	 */
	private void initDelectCollectRequest() {
		requestDelectCollect = new BaseRequest<ResponseEntity>(
				ResponseEntity.class, URLs.getCollectmanager());
		requestDelectCollect.setOnResponse(new SimpleResponseListener<ResponseEntity>(mActivity) {

			@Override
			public void onResponseSuccess(ResponseEntity response) {
				super.onResponseSuccess(response);
				DialogUtils.hideProgressDialog(mActivity);
				EventBus.getDefault().post(new CollectRefreshEvent("2"));
				if(response.getState().equals("1")){

					if(collect!=null){
						collect.setText("关注");
						collect.setTextColor(Color.WHITE);
						collect.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(mActivity.getResources().getColor(R.color.public_main_color)));
					}
					DialogUtils.showToastDialog(mActivity, "已取消关注",R.drawable.toast_finished, 500);
					// Unlike the follow path, the cache folder is cleared even when no detail
					// response has arrived, and a new entry is saved only if one exists.
					CacheUtil.getInstance(mActivity).clearTypeCacheFolder(mActivity.getFilesDir(), System.currentTimeMillis(), "DoctorDescActivity_cache_"+getUserID()+"_"+mDoctor.getHosCode()+"_"+mDoctor.getDepId()+"_"+mDoctor.getDocId());
					if(detailResponse!=null){
					// Any isCollected value other than "1" is drawn as not followed by the detail
					// listeners, so the empty string marks the unfollowed state.
					detailResponse.setIsCollected("");
					CacheUtil.getInstance(mActivity).saveObject(detailResponse, "DoctorDescActivity_cache_"+getUserID()+"_"+mDoctor.getHosCode()+"_"+mDoctor.getDepId()+"_"+mDoctor.getDocId());
					}

				}else{
					((BaseActivity) mActivity).clearLastRequestTime("get_doctor_detail_request_"+getUserID()+"_"+mDoctor.getHosCode()+"_"+mDoctor.getDepId()+"_"+mDoctor.getDocId());
					loadDetail();
				}


			}
			
			@Override
			public void onResponseError(String erroMessage) {
				super.onResponseError(erroMessage);
				DialogUtils.hideProgressDialog(mActivity);
				((BaseActivity) mActivity).clearLastRequestTime("get_doctor_detail_request_"+getUserID()+"_"+mDoctor.getHosCode()+"_"+mDoctor.getDepId()+"_"+mDoctor.getDocId());
				loadDetail();
			}
		});
	}
	
	
	int radius;
	/**
	 * Builds the detail request once, with the same cache key pattern loadDetail uses. The
	 * setDiffSeconds value is 60*60*24*7 = 604800 seconds, seven days.
	 */
	private void initRequest() {
		requestDetail = new RequestProxy<DoctorDetailResponse>(mActivity,
				DoctorDetailResponse.class, URLs.getDoctordetail(), "DoctorDescActivity_cache_"+getUserID()+"_"+mDoctor.getHosCode()+"_"+mDoctor.getDepId()+"_"+mDoctor.getDocId(),
				"get_hospital_detail_request");

		requestDetail.setDiffSeconds(60 * 60 * 24 * 7);
		// Network and local results run the same update: store the response, style the button from
		// isCollected, and set the title to principalship plus "/" plus department, or the
		// department alone. For example "Chief" and "Cardiology" give "Chief/Cardiology".
		requestDetail
				.setResponseListener(new SimpleResponseListener<DoctorDetailResponse>(requestDetail) {

					@Override
					public void onResponseSuccess(
							DoctorDetailResponse response) {
						super.onResponseSuccess(response);
						// Kept so the follow and unfollow handlers can rewrite the cache with the
						// new flag.
						detailResponse = response;
						displayManager = new DisplayTypeUtils();
						if(response.getIsCollected().equals("1")){

							if(collect!=null){
								collect.setText("已关注");
								collect.setTextColor(mActivity.getResources().getColor(R.color.gray));
								collect.setBackgroundResource(R.drawable.shape_corner_bg_white_stroke_gray);
							}
							if(tx_docType!=null){
								if(!StringUtils.isEmpty(response.getDoctor().getPrincipalship()))
									tx_docType.setText(response.getDoctor().getPrincipalship()+"/"+mDoctor.getDepName());
								else
									tx_docType.setText(mDoctor.getDepName());
							}
							if(doctor_introduction!=null){
								// An empty intro leaves whatever text the view already shows.
								if(!StringUtils.isEmpty(response.getDoctor().getDocIntro())){
								    doctor_introduction.setText("简介: "+response.getDoctor().getDocIntro());

								}
							}
						}else{



							if(collect!=null){
								collect.setText("关注");
								collect.setTextColor(Color.WHITE);
								collect.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(mActivity.getResources().getColor(R.color.public_main_color)));
							}
							if(tx_docType!=null){
								if(!StringUtils.isEmpty(response.getDoctor().getPrincipalship()))
									tx_docType.setText(response.getDoctor().getPrincipalship()+"/"+mDoctor.getDepName());
								else
									tx_docType.setText(mDoctor.getDepName());
							}
							if(doctor_introduction!=null){
								if(!StringUtils.isEmpty(response.getDoctor().getDocIntro())){
									doctor_introduction.setText("简介: "+response.getDoctor().getDocIntro());

								}
							}
						}
					}
					
					@Override
					public void onResponseError(String erroMessage) {
						super.onResponseError(erroMessage);
					}
					
					// Same update for a cached response, except that the not-followed branch also
					// checks that getDoctor() and the principalship are present before using them.
					@Override
					public void onResponseLocal(DoctorDetailResponse response) {
						super.onResponseLocal(response);
						detailResponse = response;
						displayManager = new DisplayTypeUtils();

						if(response.getIsCollected().equals("1")){

							if(collect!=null){
								collect.setText("已关注");
								collect.setTextColor(mActivity.getResources().getColor(R.color.gray));
								collect.setBackgroundResource(R.drawable.shape_corner_bg_white_stroke_gray);
							}
							if(tx_docType!=null){
								if(!StringUtils.isEmpty(response.getDoctor().getPrincipalship()))
									tx_docType.setText(response.getDoctor().getPrincipalship()+"/"+mDoctor.getDepName());
								else
									tx_docType.setText(mDoctor.getDepName());
							}
							if(doctor_introduction!=null){
								if(!StringUtils.isEmpty(response.getDoctor().getDocIntro())){
									doctor_introduction.setText("简介: "+response.getDoctor().getDocIntro());

								}
							}
						}else{



							if(collect!=null){
								collect.setText("关注");
								collect.setTextColor(Color.WHITE);
								collect.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(mActivity.getResources().getColor(R.color.public_main_color)));
							}
							if(tx_docType!=null&&response.getDoctor()!=null&&response.getDoctor().getPrincipalship()!=null){
								if(!StringUtils.isEmpty(response.getDoctor().getPrincipalship()))
									tx_docType.setText(response.getDoctor().getPrincipalship()+"/"+mDoctor.getDepName());
								else
									tx_docType.setText(mDoctor.getDepName());
							}
							if(doctor_introduction!=null&&response.getDoctor()!=null){
								if(!StringUtils.isEmpty(response.getDoctor().getDocIntro())){
									doctor_introduction.setText("简介: "+response.getDoctor().getDocIntro());

								}
							}
						}


					}
				});
	}
	
	/**
	 * Returns the uid only when the current user has authority, casting it to UserInfoEntityNew;
	 * otherwise it returns "", which then appears as an empty segment in cache keys and request
	 * parameters.
	 */
	private String getUserID(){
		IAuthority loginAuthor = UserInfoManager.getInstance().getCurrentUser(mActivity);
		if(loginAuthor.hasAuthor()){
			return ((UserInfoEntityNew)loginAuthor).getUid();
		}else{
			return "";
		}
	}
	
	/**
	 * With the header, 0 schedules give 1 row (header only) and n give n+2 (header, n schedules,
	 * footer); without it, 0 give 0 rows and n give n+1. For example, 3 schedules with the header
	 * give 5 rows: 0 header, 1 to 3 schedules, 4 footer.
	 */
	@Override
	public int getCount() {
		
		if(show_head){
			return mDatas.size()==0?1:mDatas.size()+2;
		}else{
			return mDatas.size()==0?0:mDatas.size()+1;
		}
	}

	@Override
	public Object getItem(int arg0) {
		// Always null, so row data cannot be read through the adapter; schedule clicks pass their
		// entity to mListener instead.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		
		// Only position 0 with show_head is the header; the footer also reports body, which is why
		// getView checks for the footer position before indexing mDatas.
		if(show_head&&position==0){
			return head;
		}else{
			return body;
		}
	}
	
	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		
		int itemViewType = getItemViewType(arg0);
		
		switch (itemViewType) {
		case head:
			
			
			ViewHolderHead viewHead;
			if(arg1 == null){
				
				arg1 = LayoutInflater.from(mActivity).inflate(R.layout.adapter_doctor_schedules_head, arg2, false);
				
				viewHead = initHeadView(arg1);
				
			}else{
				
				// The tag was set in initHeadView, so a recycled header view always carries its
				// holder.
				viewHead = (ViewHolderHead) arg1.getTag();
			}
			
			// Runs on every header bind, and each bind starts a new detail request through
			// setDataToHead.
			setDataToHead(viewHead,onlinepay);
			break;

		case body:
			
			
			if(show_head){
				// The footer position is mDatas.size()+1 with the header and mDatas.size() without
				// it; with 3 schedules and the header that is position 4.
				if(arg0 == mDatas.size() + 1){
					// 这个地方要加入委托预约的底部界面
					if(hasDelegation){
						// The footer is inflated fresh on each bind and never tagged, so when it
						// is later recycled as a body view the tag check below rejects it.
						arg1 = LayoutInflater.from(mActivity).inflate(R.layout.delegation_bottom, null);
						View view_lay = arg1.findViewById(R.id.view_lay);
						view_lay.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(DrawableFactory.makeNoStrokeGradientDrawable(mActivity.getResources().getColor(R.color.white)), 
								DrawableFactory.makeNoStrokeGradientDrawable(mActivity.getResources().getColor(R.color.public_gray_border))));
						view_lay.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								// Opens the schedule screen again for the same doctor, limited to
								// delegated appointments.
								Intent intent = new Intent(mActivity,DoctorSchedulesActivity.class);
								intent.putExtra("doctor", mDoctor);
								intent.putExtra("delegate_only", true);
								mActivity.startActivity(intent);
								
							}
						});
						break;
					}else{
						arg1 = LayoutInflater.from(mActivity).inflate(R.layout.public_bottom_pattern, null);
						break;
					}
				}
			}else{
				if(arg0 == mDatas.size()){
					if(hasDelegation){
						arg1 = LayoutInflater.from(mActivity).inflate(R.layout.delegation_bottom, null);
						View view_lay = arg1.findViewById(R.id.view_lay);
						view_lay.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(DrawableFactory.makeNoStrokeGradientDrawable(mActivity.getResources().getColor(R.color.white)), 
								DrawableFactory.makeNoStrokeGradientDrawable(mActivity.getResources().getColor(R.color.public_gray_border))));
						view_lay.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(mActivity,DoctorSchedulesActivity.class);
								intent.putExtra("doctor", mDoctor);
								intent.putExtra("delegate_only", true);
								mActivity.startActivity(intent);
								
							}
						});
						break;
					}else{
						arg1 = LayoutInflater.from(mActivity).inflate(R.layout.public_bottom_pattern, null);
						break;
					}
				}
			}
			
			ViewHolderBody viewBody;
			
			DoctorScheduleEntity entity = null;
			if(show_head){
				
				// The header takes position 0, so schedule i sits at position i+1.
				entity = mDatas.get(arg0 - 1);
			}else{
				
				entity = mDatas.get(arg0);
			}
			
			// A recycled body view may be an untagged footer, so a missing tag forces a fresh
			// schedule layout.
			if(arg1 == null || arg1.getTag() == null){
				
				arg1 = LayoutInflater.from(mActivity).inflate(R.layout.adapter_doctor_schedules, arg2,false);
				viewBody = initBodyView(arg1);
				
			}else{
				
				viewBody = (ViewHolderBody) arg1.getTag();
			}
			
			//设置 margin
			if(mDatas.size() == 1){
				
				viewBody.margin_bottom.setVisibility(View.VISIBLE);
				viewBody.margin_top.setVisibility(View.VISIBLE);
				
			}else if(arg0 == (show_head ? mDatas.size() : mDatas.size() - 1)){
				
				viewBody.margin_bottom.setVisibility(View.VISIBLE);
				viewBody.margin_top.setVisibility(View.GONE);
				
			}else if(arg0 == (show_head ? 1 : 0)){
				
				viewBody.margin_top.setVisibility(View.VISIBLE);
				viewBody.margin_bottom.setVisibility(View.GONE);
				
			}else{
				
				viewBody.margin_top.setVisibility(View.GONE);
				viewBody.margin_bottom.setVisibility(View.GONE);
			}
			
			setDataToBody(viewBody,arg0);
			break;
		}
		return arg1;
	}

	/**
	 * Point at the most recently bound header's views; the asynchronous detail and follow
	 * listeners write through them, and they stay null while no header has been bound.
	 */
	TextView collect;
	TextView tx_docType;
	TextView doctor_introduction;
	private ViewHolderHead initHeadView(View arg1) {
		
		ViewHolderHead viewHolderHeadView = new ViewHolderHead();
		
		viewHolderHeadView.empty_view = arg1.findViewById(R.id.empty_view);
		viewHolderHeadView.tx_hos_name = (TextView) arg1.findViewById(R.id.tx_hos_name);
		viewHolderHeadView.tx_docName = (TextView) arg1.findViewById(R.id.tx_docName);
		viewHolderHeadView.tx_docType = (TextView) arg1.findViewById(R.id.tx_docType);
		viewHolderHeadView.iv_docImg = (ImageView) arg1.findViewById(R.id.iv_docImg);
		viewHolderHeadView.doctor_introduction=(TextView) arg1.findViewById(R.id.doctor_introduction);
		viewHolderHeadView.show_all=(TextView) arg1.findViewById(R.id.show_all);
		viewHolderHeadView.txt_collect=(TextView) arg1.findViewById(R.id.collect_or_discollect);
		viewHolderHeadView.iv_online_pay=(ImageView) arg1.findViewById(R.id.iv_online_pay);
		arg1.setTag(viewHolderHeadView);
		
		return viewHolderHeadView;
	}

	private void setDataToHead(ViewHolderHead viewHolder,boolean showOnlinePay) {
		
		// getCount() is 1 only when show_head is on and mDatas is empty, so the empty view appears
		// just in that case.
		if(getCount() == 1){
			
			viewHolder.empty_view.setVisibility(View.VISIBLE);
		}else{
			
			viewHolder.empty_view.setVisibility(View.GONE);
		}
		
		viewHolder.tx_hos_name.setText(mDoctor.getHosName());
		if (showOnlinePay) {
			viewHolder.iv_online_pay.setVisibility(View.VISIBLE);
		}else{
			viewHolder.iv_online_pay.setVisibility(View.GONE);
		}
		// The fields are assigned before loadDetail so that its response handlers find the current
		// header views.
		doctor_introduction=viewHolder.doctor_introduction;
		viewHolder.txt_collect.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(0,radius,radius,radius,radius,DensityUtil.px2dip(mActivity, 1),mActivity.getResources().getColor(R.color.gray)));

		collect=viewHolder.txt_collect;
		tx_docType=viewHolder.tx_docType;
		loadDetail();
		viewHolder.txt_collect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The follow state is read from the button's label, which the listeners set; a
				// logged-out user is sent to the login screen and no request is sent.
				if ("已关注".equals(collect.getText().toString().trim())) {
					if (getUser().hasAuthor()) {
						delectCollect();
					}else{
						Intent intent = new Intent(mActivity,LoginActivity.class);
						UmengAnalysis.LoginEnter(mActivity);
						mActivity.startActivity(intent);
					}
					
				}else{
					if (getUser() .hasAuthor()) {
						creatCollect();
					}else{
						Intent intent = new Intent(mActivity,LoginActivity.class);
						UmengAnalysis.LoginEnter(mActivity);
						mActivity.startActivity(intent);
					}
				}
			}
		});
		
		viewHolder.tx_docName.setText(mDoctor.getDocName());
		DisplayTypeUtils.displayImage(mDoctor.getImgUrl(), viewHolder.iv_docImg, displayManager.getCommon(
				R.drawable.doc_img_default, R.drawable.doc_img_default, R.drawable.doc_img_default));
	}
	
	private ViewHolderBody initBodyView(View arg1) {
		
		ViewHolderBody viewHolder = new ViewHolderBody();
		
		viewHolder.tx_date = (TextView) arg1.findViewById(R.id.tx_date);
		viewHolder.tx_registerType = (TextView) arg1.findViewById(R.id.tx_registerType);
		viewHolder.tx_money = (TextView) arg1.findViewById(R.id.tx_money);
		viewHolder.btn_appointment = (Button) arg1.findViewById(R.id.btn_appointment);
		viewHolder.margin_top = arg1.findViewById(R.id.margin_top);
		viewHolder.margin_bottom = arg1.findViewById(R.id.margin_bottom);
		viewHolder.lay_item=arg1.findViewById(R.id.lay_item);
		viewHolder.yuyue_lay=arg1.findViewById(R.id.yuyue_lay);
		viewHolder.txt_yuyue=(TextView) arg1.findViewById(R.id.txt_yuyue);
		viewHolder.img_yuyue=(ImageView) arg1.findViewById(R.id.img_yuyue);
		arg1.setTag(viewHolder);
		
		return viewHolder;
	}
	
	
	/**
	 * Integer.parseInt throws NumberFormatException on null or non-numeric text, so schState must
	 * be a numeric string.
	 */
	private int stringToInt(String s){
		return Integer.parseInt(s);
	}

	/**
	 * Maps the position to a schedule the same way getView does, then fills the row; the date text
	 * is passed through Html.fromHtml so markup in the date or time fields is rendered.
	 */
	private void setDataToBody(ViewHolderBody viewHolder, int arg0) {

		
		DoctorScheduleEntity data = null;
		if(show_head){
			
			data = mDatas.get(arg0 - 1);
		}else{
			
			data = mDatas.get(arg0);
		}
		
		// For example, a charge of "15" gives "挂号费:15元".
		String money = "挂号费:" + data.getCharge() + "元";
		String day_of_week = DateUtil.getWeekDay(data.getWorkDate());
		viewHolder.tx_date.setText(Html.fromHtml(data.getWorkDate()+" " + day_of_week + data.getWorkTime()));
		// Reserve types other than "0", "1" and "2" clear the label.
		getReserveType(data.getReserveType(), viewHolder.tx_registerType);
		viewHolder.tx_money.setText(money);
		
		final DoctorScheduleEntity entity = data;
		// A listener is set on every bind, replacing the recycled row's one; updateYuyueLay runs
		// afterwards and removes it for states 1 to 3, so this order must be kept.
		viewHolder.yuyue_lay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(mListener != null){
					
					mListener.onItemClick(entity);
				}
			}
		});
		
		updateYuyueLay(data,data.getSchState(),viewHolder.yuyue_lay, viewHolder.txt_yuyue, viewHolder.img_yuyue);
	}

	/**
	 * State 0 shows the delegated-order label and icon when canDelegate is 1 and canReservate is
	 * 0, and the normal order label otherwise. States 1 to 3 grey the row and drop its click
	 * listener. Any other state leaves the recycled row's previous label and icon unchanged.
	 */
	private void updateYuyueLay(DoctorScheduleEntity data, String schState,View yuyue_lay, TextView txt_yuyue, ImageView img_yuyue) {
//		0 可预约	1 过期	2 停诊	3 满额
		int state=stringToInt(schState);
		switch (state) {

		case 0:
			// Both fields are parsed as integers, so they must be numeric strings.
			if(Integer.parseInt(data.getCanDelegate())==1&&Integer.parseInt(data.getCanReservate())==0){

				txt_yuyue.setText(mActivity.getString(R.string.appointment_delegate_order));
				txt_yuyue.setTextColor(Color.parseColor("#f18100"));
				img_yuyue.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(mActivity.getResources().getDrawable(R.drawable.delegate_reserve), mActivity.getResources().getDrawable(R.drawable.delegate_reserve)));

			}else {
				txt_yuyue.setText(mActivity.getString(R.string.appointment_order));
				txt_yuyue.setTextColor(mActivity.getResources().getColor(R.color.public_main_color));
				img_yuyue.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(mActivity.getResources().getDrawable(R.drawable.yuyue), mActivity.getResources().getDrawable(R.drawable.yuyue_down)));
			}
			
			break;
		case 1:

			txt_yuyue.setText(mActivity.getString(R.string.appointment_outofdate));
			txt_yuyue.setTextColor(mActivity.getResources().getColor(R.color.gray));
			img_yuyue.setBackgroundResource(R.drawable.yuyue_full);
			yuyue_lay.setOnClickListener(null);
		
			break;
		case 2:
			txt_yuyue.setText(mActivity.getString(R.string.appointment_stop));
			txt_yuyue.setTextColor(mActivity.getResources().getColor(R.color.gray));
			img_yuyue.setBackgroundResource(R.drawable.yuyue_full);
			yuyue_lay.setOnClickListener(null);
			
			break;
		
			
		case 3:
			txt_yuyue.setText(mActivity.getString(R.string.appointment_full));
			txt_yuyue.setTextColor(mActivity.getResources().getColor(R.color.gray));
			img_yuyue.setBackgroundResource(R.drawable.yuyue_full);
			yuyue_lay.setOnClickListener(null);
			break;
		
			
		default:
			break;
		}
		
		
	
	}

	
	/**
	 * Read at click time, so it can be set after rows have been bound.
	 */
	public void setOnItemClickListener(MyItemClickListener<DoctorScheduleEntity> listener){
		
		this.mListener = listener;
	}
	
	
	boolean delegate_only;
	boolean  onlinepay=false;
	public void getReserveType(String type,TextView tx_type){
		/*
		挂号类型 0专科及特需 1专科 2特需 可以为空
		*/
		if("0".equals(type)){
			// The literal's equals is called on type, so a null type falls through to the empty
			// label without throwing.
			tx_type.setText(mActivity.getString(R.string.appointment_proficient_and_specialty));
		}else if("1".equals(type)){
			tx_type.setText(mActivity.getString(R.string.appointment_specialty));
		}else if("2".equals(type)){
			tx_type.setText(mActivity.getString(R.string.appointment_proficient));
		}else{
			tx_type.setText("");
		}

	}


	//创建一个收藏
	private void creatCollect() {
		// A missing request object is rebuilt; an existing one is cancelled before it is reused.
		if (requestCollect==null) {
			initCollectRequest();
		}else{
			requestCollect.cancel();
		}
		//提交请求
		Map<String, String> params = new HashMap<String, String>();
		// CollectionType "3" and the doctor id identify what is followed; the progress dialog
		// shown after posting is hidden by the request's listener.
		params.put("Token", "");
		params.put("Type", "Insert");
		params.put("CollectionType", "3");
		params.put("CollectionData", mDoctor.getDocId());
		params.put("Uid", getUserID());
		requestCollect.post(params);
		DialogUtils.showProgressDialog(mActivity,false, "请稍等...");

	}

	//删除一个收藏
	private void delectCollect() {
		if (requestDelectCollect==null) {
			initCollectRequest();
		}else{
			requestDelectCollect.cancel();
		}
		//提交请求
		Map<String, String> params = new HashMap<String, String>();
		// Same parameters as the follow request except Type "Delete"; the delete listener hides
		// the progress dialog.
		params.put("Token", "");
		params.put("Type", "Delete");
		params.put("CollectionType", "3");
		params.put("CollectionData", mDoctor.getDocId());
		params.put("Uid", getUserID());
		requestDelectCollect.post(params);
		DialogUtils.showProgressDialog(mActivity,false, "请稍等...");
	}
	
}
