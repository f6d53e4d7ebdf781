/*
 * Shows, for one hospital department named by the launching Intent, two switchable lists: doctor
 * entries and ordinary schedule slots. onCreate reads HosCode, DepId, HosName and DepName, builds
 * the request proxies and their listeners, then builds the views. The last step of initView is
 * updateChoices, which sends the request for the selected tab, so initRequest has to run first.
 * Cached or fresh responses fill mDatas or datas, the lists the two adapters read. Tapping a slot
 * picks a path by hosFlag: a card-number dialog, a card-choosing activity whose result returns
 * here, or the confirm screen directly.
 */
package com.zendatra.healthy.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zendatra.healthy.R;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.application.author.IAuthority;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.entity.DoctorEntity;
import com.zendatra.healthy.entity.NormalSchEntity;
import com.zendatra.healthy.entity.response.CreateReservationInfoResponse;
import com.zendatra.healthy.entity.response.DoctorListResponse;
import com.zendatra.healthy.entity.response.NormalSchListResponse;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.RequestProxy;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.http.request.ReserveRequest;
import com.zendatra.healthy.ui.adapter.DoctorAdapter;
import com.zendatra.healthy.ui.adapter.MyItemClickListener;
import com.zendatra.healthy.ui.adapter.NormalSchedulesAdapter;
import com.zendatra.healthy.ui.widget.AppointmentResultDialog;
import com.zendatra.healthy.ui.widget.EmptyView;
import com.zendatra.healthy.ui.widget.InputCardNumDialog;
import com.zendatra.healthy.ui.widget.ScheduleDialog;
import com.zendatra.healthy.umeng.analysis.UmengAnalysis;
import com.zendatra.healthy.utils.DensityUtil;
import com.zendatra.healthy.utils.DrawableFactory;
import com.zendatra.healthy.utils.StringUtils;
import com.zendatra.healthy.utils.ToastBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 科室下排班列表
 */
public class DoctorListActivity extends BaseActivity{

	// 定义下拉刷新组件对象
	private PullToRefreshListView plv_doctors;
	/**
	 * Shown only while type is 2; plv_doctors is shown while type is 1.
	 */
	private PullToRefreshListView plv_normal_schedules;

	/**
	 * Each list starts with a loading placeholder as its empty view. When a response has no items,
	 * its listener detaches that placeholder and installs a "none available" view instead.
	 */
	View empty_view_doctors;
	View empty_view_normal;

	// 数据源
	private LinkedList<Object> mDatas = new LinkedList<>();

	// 自定义适配器
	private DoctorAdapter mDoctorAdapter;
	/**
	 * Reads datas. Its pay display is switched by the canPay value of each schedule response.
	 */
	private NormalSchedulesAdapter mNormalSchedulesAdapter;

	/** 缓存文件名 */
	public static final String DOCTOR_LIST_CACHE = "DoctorListActivity_cache";

	// 数据请求控制类
	private RequestProxy<DoctorListResponse> request_doc_list;
	/**
	 * The cache key and request tag both include hosCode and depId, and the cached value is
	 * re-read from the network after 5 * 60 = 300 seconds.
	 */
	private RequestProxy<NormalSchListResponse> request_normal;
	/**
	 * Built in initAddAppointmentRequest. Its timeout is set to 30 seconds when a slot is tapped
	 * and hosFlag is "1" or "2".
	 */
	private ReserveRequest<CreateReservationInfoResponse> request_reserve;
	
	// 每页显示条数
	private int pageSize = 100;

	// 当前已经加载的页数
	private int curPage = 1;

	/**
	 * The layouts receive the click listeners and background drawables; the TextViews receive the
	 * text colors. updateChoices swaps both between the selected and unselected styles.
	 */
	View choose_doctor_list_lay, choose_normal_list_lay;
	TextView choose_doctor_list, choose_normal_list;

	/**
	 * initView builds these four drawables: an outlined white one and a solid green one for each
	 * tab. The corner-radius arguments for the two tabs mirror each other.
	 */
	GradientDrawable hos_all_scene_bg;
	GradientDrawable hos_all_scene_bg_pressed;
	GradientDrawable hos_floor_layout_bg;
	GradientDrawable hos_floor_layout_bg_pressed;
	/**
	 * Pixel values converted from 5dp and 1dp in initView.
	 */
	int bg_radius, border_width;
	int green_color;
	int white_color;
	/**
	 * Overwritten by every schedule response. "1" opens the card-number dialog, "2" opens
	 * Person_card_Activity, and any other value goes straight to the confirm screen. The default
	 * "0" takes the direct path until a response arrives.
	 */
	private String hosFlag = "0";
	/* ------------------------------------String参数----------------------------- */
	private String token = "";
	/**
	 * These four values come from the launching Intent. They form the request parameters and cache
	 * keys and are forwarded to every screen opened from here.
	 */
	private String hosCode = "";
	private String hosName;
	private String depId = "";
	private String depName;// 科室名称
	// 1=查看专家列表，2=查看普通列表
	int type = 1;

	/**
	 * Created together with the activity, so its messages are handled on that thread's looper. The
	 * doctor-list error path posts to it to end the refresh state.
	 */
	private Handler udpateUIHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			plv_doctors.onRefreshComplete();
		}
	};

	/**
	 * Rebuilt by showInputCardDialog each time it opens.
	 */
	private InputCardNumDialog inputCardNumDialog;
	private ScheduleDialog confirmDialog;
	/**
	 * Input field of the most recently built card dialog. The dialog's confirm listener reads it.
	 */
	private EditText et_cardNum;
	/**
	 * Shared with mNormalSchedulesAdapter. loadNormal clears it and the schedule listeners refill,
	 * sort and reorder it.
	 */
	ArrayList<NormalSchEntity> datas = new ArrayList<>();
	/**
	 * The last tapped slot. Both onActivityResult and the reservation success path read it, so it
	 * must be set before either runs.
	 */
	NormalSchEntity normal_entity;
	/**
	 * Copied from each schedule response and passed to the confirm screen as "canPay".
	 */
	String canPay = "0";
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The extras must be read before initRequest, because the cache keys and request tags are
		// built from hosCode and depId.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_list);
		hosCode = getIntent().getStringExtra("HosCode");
		depId = getIntent().getStringExtra("DepId");
		hosName = getIntent().getStringExtra("HosName");
		depName = getIntent().getStringExtra("DepName");
		initRequest();
		initView();
	}
	private void initAddAppointmentRequest()
	{
		// The success handler hides progress first. When the activity's own getUserStat() returns
		// "1", it opens Bind12320 with the slot and card data. The switch on the HTTP state still
		// runs afterward.
		request_reserve = new ReserveRequest<>(getActivity(), new BaseRequest.GsonResponseListener<CreateReservationInfoResponse>()
		{

			@Override
			public void onResponseError(String erroMessage)
			{
				hideProgressDialog();
				// A network or parse error goes to a warning dialog instead of a toast.
				showWarnDialog(erroMessage);
			}

			// A cached reservation response is ignored; only a fresh one is handled.
			@Override
			public void onResponseLocal(CreateReservationInfoResponse response)
			{

			}

			@Override
			public void onResponseSuccess(CreateReservationInfoResponse response)
			{
				hideProgressDialog();
				
				// 处理成功后的界面跳转或刷新
				if("1".equals(getUserStat())){
					Intent intent = new Intent(getActivity(), Bind12320.class);
					intent.putExtra("isNormal", true);
					intent.putExtra("HosCode", hosCode);
					intent.putExtra("DepId", depId);
					// Needs normal_entity to hold the tapped slot, or this call fails.
					intent.putExtra("SchCode", normal_entity.getSchCode());
					intent.putExtra("CardNum", cardNum);
					intent.putExtra("CardPassword", cardPassword);
					intent.putExtra("HosName", hosName);
					intent.putExtra("DepName", depName);
					
					startActivity(intent);
				}
				
				switch (response.getHttpState())
				{
				case SUCCESS:
					
					try
 				    {
 				     // An exception from the analytics call is swallowed, so the success dialog
 				     // still appears.
 				     UmengAnalysis.NewReserveOrder(getActivity());
 				   }catch(Exception ex){}	
				    AppointmentResultDialog successDialog = new AppointmentResultDialog(
						    getActivity(),
						    R.style.dialog_warn,
						    response.getReservationInfo(),hosName,depName);
				    successDialog.show();

				    break;
				case WARNING:
					ToastBuilder.showToast(getActivity(), response.getWarningMessage(), R.drawable.toast_gantanhao, 1000);
					break;
				case FAIL:
					// A user state of "-1" shows the password-error dialog and leaves the switch
					// before the error toast.
					if("-1".equals(response.getUserStat())){
						UserInfoManager.getInstance().showUserPwdErrorDialog(mContext, response.getUserStat());
						break;
					}
					// The error toast appears only when the server sent a non-empty message.
					if(!StringUtils.isEmpty(response.getErrorMessage())){
						ToastBuilder.showToast(getActivity(), response.getErrorMessage(), R.drawable.toast_gantanhao, 1000);
					}
					break;
				default:
					ToastBuilder.showToast(getActivity(), "未知错误,请稍后再试!", R.drawable.toast_gantanhao, 1000);
					break;
				}
			}
		});

	}
	
	/**
	 * cardNum is set by the card dialog or by onActivityResult. cardPassword is set only by
	 * onActivityResult. Both start empty and are forwarded even when never set.
	 */
	private String cardNum = "";
	private String cardPassword = "";
	/**
	 * 添加预约
	 * @param hosCode 医院编号
	 * @param depId  科室编号
	 * @param docId 医生编号
	 * @param schCode 医生排班编号
	 * @param cardNo 就诊卡号
	 * @param cardPassword 就诊卡密码
	 * @param checkCode 
	 */
	private void addAppointment(String hosCode, String depId, String docId, String schCode, String cardNo, String cardPassword, String checkCode){
		// Parameters are assembled by the request object. The analytics event is logged after
		// sending, whatever the outcome.
		Map<String, String> params = request_reserve.makeReserveParams(hosCode, depId, docId, schCode, cardNo, cardPassword, checkCode);
		request_reserve.sendRequest(params);
		UmengAnalysis.submitOrder(getActivity());
	}

	/**
	 * 初始化数据请求
	 */
	private void initRequest()
	{
		initAddAppointmentRequest();
		// For example, hosCode "H1" and depId "D2" give cache key
		// "DoctorListActivity_cache_H1_D2", so each department keeps its own cached list.
		request_doc_list = new RequestProxy<DoctorListResponse>(getActivity(), DoctorListResponse.class,
				URLs.getDoctor(), DOCTOR_LIST_CACHE + "_" + hosCode + "_" + depId, "get_doctor_list_request" + "_" + hosCode + "_" + depId);
		// 设置缓存多长时间之内不重新读取数据, 259200s = 3天
		request_doc_list.setDiffSeconds(259200);
		// Each callback runs the base listener's handling first, then hides the progress dialog.
		request_doc_list.setResponseListener(new SimpleResponseListener<DoctorListResponse>(request_doc_list)
		{

			@Override
			public void onResponseError(String erroMessage)
			{
				super.onResponseError(erroMessage);
				hideProgressDialog();
				// A zero delay still queues the message, so onRefreshComplete runs after this
				// callback returns.
				udpateUIHandler.sendEmptyMessageDelayed(0, 0);
			}

			@Override
			public void onResponseLocal(DoctorListResponse response)
			{
				super.onResponseLocal(response);
				hideProgressDialog();
				// loadData has already cleared mDatas, so after an append it holds only this
				// response's doctors.
				if(response.getDoctorList()!=null&&response.getDoctorList().size()!=0){
					mDatas.addAll(response.getDoctorList());
				}
				else{
					((ViewGroup)empty_view_doctors.getParent()).removeView(empty_view_doctors);
					// The placeholder is detached from its parent first; setEmptyView then
					// installs the replacement view.
					empty_view_doctors = EmptyView.getInstance(getLayoutInflater(), "该科室暂无专家号", R.drawable.no_doc_list);
					plv_doctors.setEmptyView(empty_view_doctors);
				}

				// Runs on both branches, so the list redraws even when it stays empty.
				mDoctorAdapter.notifyDataSetChanged();
				// 让下拉刷新结束
				plv_doctors.onRefreshComplete();
				// 当前页数+1，便于加载下一页	
				curPage++;
			}

			@Override
			public void onResponseSuccess(DoctorListResponse response)
			{
				// Same steps as the cached path, applied to a fresh network response.
				super.onResponseSuccess(response);
				hideProgressDialog();
				if(response.getDoctorList()!=null&&response.getDoctorList().size()!=0){
					mDatas.addAll(response.getDoctorList());
				}
				else{
					((ViewGroup)empty_view_doctors.getParent()).removeView(empty_view_doctors);
					empty_view_doctors = EmptyView.getInstance(getLayoutInflater(), "该科室暂无专家号", R.drawable.no_doc_list);
					plv_doctors.setEmptyView(empty_view_doctors);
				}

				mDoctorAdapter.notifyDataSetChanged();
				// 让下拉刷新结束
				plv_doctors.onRefreshComplete();
				// 当前页数+1，便于加载下一页	
				curPage++;
			}

		});
		request_normal = new RequestProxy<>(getActivity(), NormalSchListResponse.class, URLs.getNormalSch(),
				"NORMAL_SCHEDULE_CACHE_" + hosCode + "_" + depId, 
				"GET_NORMAL_SCHEDULE_RQ_" + hosCode + "_" + depId);
		request_normal.setDiffSeconds(5 * 60);
		request_normal.setResponseListener(new SimpleResponseListener<NormalSchListResponse>(request_normal)
		{

			@Override
			public void onResponseError(String errorMessage)
			{
				super.onResponseError(errorMessage);
				hideProgressDialog();
			}

			@Override
			public void onResponseLocal(NormalSchListResponse response)
			{
				super.onResponseLocal(response);
				hideProgressDialog();
				// canPay and hosFlag take the values of whichever response arrived last, cached or
				// fresh.
				canPay = response.getCanPay();
				hosFlag = response.getHosFlag();
				// Examples: "1" or "2" gives true; "0", an empty string or null gives false.
				boolean showpay = !TextUtils.isEmpty(response.getCanPay()) && ("1".equals(response.getCanPay())||"2".equals(response.getCanPay()));
				mNormalSchedulesAdapter.setShowPay(showpay);
				if(response.getNormalSch()!=null&&response.getNormalSch().size()!=0){
					datas.addAll(response.getNormalSch());
				}
				else{
					((ViewGroup)empty_view_normal.getParent()).removeView(empty_view_normal);
					empty_view_normal = EmptyView.getInstance(getLayoutInflater(), "该科室暂无普通号", R.drawable.no_doc_list);
					plv_normal_schedules.setEmptyView(empty_view_normal);
				}
				//暂无放号排在最后
				Collections.sort(datas, new NorSchDateComparator());
				// After sorting by date, entries with schState 1 are collected and moved to the
				// end. Collections.sort is stable, so they keep their date order. For example,
				// states 1, 0, 1 on dates A < B < C become B(0), A(1), C(1).
				ArrayList<NormalSchEntity> outOfDate_item =  new ArrayList<>();
				for(NormalSchEntity entity: datas){
					// schState is parsed from its string form before being compared with 1.
					if(Integer.valueOf(entity.getSchState()) == 1){
						outOfDate_item.add(entity);
					}
				}
				datas.removeAll(outOfDate_item);
				datas.addAll(outOfDate_item);
						
				mNormalSchedulesAdapter.notifyDataSetChanged();
				plv_normal_schedules.onRefreshComplete();
			}

			@Override
			public void onResponseSuccess(NormalSchListResponse response)
			{
				super.onResponseSuccess(response);
				hideProgressDialog();
				canPay = response.getCanPay();
				hosFlag = response.getHosFlag();
				boolean showpay = !TextUtils.isEmpty(response.getCanPay()) && ("1".equals(response.getCanPay())||"2".equals(response.getCanPay()));
				mNormalSchedulesAdapter.setShowPay(showpay);
				if(response.getNormalSch()!=null&&response.getNormalSch().size()!=0){
					datas.addAll(response.getNormalSch());
				}
				else{
					((ViewGroup)empty_view_normal.getParent()).removeView(empty_view_normal);
					empty_view_normal = EmptyView.getInstance(getLayoutInflater(), "该科室暂无普通号", R.drawable.no_doc_list);
					plv_normal_schedules.setEmptyView(empty_view_normal);
				}
				// Same sort and reorder as the cached path.
				Collections.sort(datas, new NorSchDateComparator());
				ArrayList<NormalSchEntity> outOfDate_item =  new ArrayList<>();
				for(NormalSchEntity entity: datas){
					if(Integer.valueOf(entity.getSchState()) == 1){
						outOfDate_item.add(entity);
					}
				}
				datas.removeAll(outOfDate_item);
				datas.addAll(outOfDate_item);
				
				mNormalSchedulesAdapter.notifyDataSetChanged();
				plv_normal_schedules.onRefreshComplete();
			}
		});
	}

	/**
	 * 初始化视图
	 */
	private void initView()
	{
		setBackHomeEnable(true);
		// 初始化控件
		setTitleName(depName);
		// Radius and border widths are in pixels because the drawable factory takes pixel values.
		bg_radius = DensityUtil.dip2px(this, 5);
		border_width = DensityUtil.dip2px(this, 1);
		green_color = Color.parseColor("#43cd80");
		white_color = getResources().getColor(R.color.white);
		hos_all_scene_bg = DrawableFactory.makeStrokeGradientDrawable(white_color, bg_radius, 0, 0, bg_radius, border_width, green_color);
		hos_all_scene_bg_pressed = DrawableFactory.makeNoStrokeGradientDrawable(green_color, bg_radius, 0, 0, bg_radius);
		hos_floor_layout_bg = DrawableFactory.makeStrokeGradientDrawable(white_color, 0, bg_radius, bg_radius, 0, border_width, green_color);
		hos_floor_layout_bg_pressed = DrawableFactory.makeNoStrokeGradientDrawable(green_color, 0, bg_radius, bg_radius, 0);
		choose_doctor_list_lay = findViewById(R.id.choose_doctor_list_lay);
		choose_normal_list_lay = findViewById(R.id.choose_normal_list_lay);
		choose_doctor_list = (TextView) findViewById(R.id.choose_doctor_list);
		choose_normal_list = (TextView) findViewById(R.id.choose_normal_list);
		findViewById(R.id.tab_group_bottom_line).setVisibility(View.GONE);
		findViewById(R.id.top_bottom_line).setVisibility(View.GONE);
		// The listener acts only when the type changes, so tapping the tab already selected
		// neither reloads nor restyles.
		choose_doctor_list_lay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(type != 1){
					type = 1;
					updateChoices();
				}
			}
		});
		choose_normal_list_lay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(type != 2){
					type = 2;
					updateChoices();
				}
			}
		});
		// initList must run before updateChoices, which uses the lists and adapters it creates.
		initList();
		updateChoices();
	}
	/**
	 * The selected tab gets the solid green background and white text; the other gets the outlined
	 * background and green text. Each switch reloads the shown list from scratch.
	 */
	private void updateChoices(){
		switch (type) {
		case 1://专家
			choose_doctor_list_lay.setBackgroundDrawable(hos_all_scene_bg_pressed);
			choose_normal_list_lay.setBackgroundDrawable(hos_floor_layout_bg);
			choose_doctor_list.setTextColor(white_color);
			choose_normal_list.setTextColor(green_color);
			plv_doctors.setVisibility(View.VISIBLE);
			plv_normal_schedules.setVisibility(View.GONE);
			// Always asks for page 1 with pageSize 100 and the empty token; curPage is not used.
			loadData(1, pageSize, token);
			break;
		case 2:
			choose_doctor_list_lay.setBackgroundDrawable(hos_all_scene_bg);
			choose_normal_list_lay.setBackgroundDrawable(hos_floor_layout_bg_pressed);
			choose_doctor_list.setTextColor(green_color);
			choose_normal_list.setTextColor(white_color);
			plv_doctors.setVisibility(View.GONE);
			plv_normal_schedules.setVisibility(View.VISIBLE);
			loadNormal();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_CANCELED is taken to carry cardNum and cardPassword.
		// The confirm page then opens for normal_entity, which was set by the item tap that
		// started this request.
		if (resultCode != RESULT_CANCELED) {
			// Expects a non-null data Intent carrying these extras. requestCode is not checked.
			cardNum = data.getExtras().getString("cardNum");
			cardPassword = data.getExtras().getString("cardPassword");
			showSchDialog(normal_entity);
		}
	}
	/**
	 * 初始化列表
	 */
	private void initList()
	{
		// 创建自定义适配器对象
		mDoctorAdapter = new DoctorAdapter(this, mDatas,hosName,hosCode,depName,depId);
		// Copies the hospital and department fields onto the tapped doctor before sending it as
		// extra "doctor". "from_home" is forwarded as false when the launching Intent lacks it.
		mDoctorAdapter.setOnItemClickListener(new MyItemClickListener<DoctorEntity>() {

			@Override
			public void onItemClick(DoctorEntity t) {
				UmengAnalysis.PreOrderScheduleListEnter(getActivity());
				t.setHosCode(hosCode);
				t.setHosName(hosName);
				t.setDepId(depId);
				t.setDepName(depName);
				Intent intent = new Intent(DoctorListActivity.this, DoctorSchedulesActivity.class);
				intent.putExtra("from_home", getIntent().getBooleanExtra("from_home", false));
				intent.putExtra("doctor", t);
				startActivity(intent);
			}
		});
		plv_doctors = (PullToRefreshListView) findViewById(R.id.plv_doctors);
		// Pull gestures are disabled, so onRefreshComplete calls only reset the widget state.
		plv_doctors.setMode(PullToRefreshBase.Mode.DISABLED);
		empty_view_doctors = EmptyView.getInstance(getLayoutInflater(), "正在加载中...", R.drawable.no_doc_list);
		plv_doctors.setEmptyView(empty_view_doctors);
		plv_doctors.setAdapter(mDoctorAdapter);
		// 创建自定义适配器对象
		mNormalSchedulesAdapter = new NormalSchedulesAdapter(mContext, datas,hosName,depName,false);
		// The slot is stored first, so the card-activity result and the reservation success path
		// can find it. A logged-out user is sent to login, and the tapped slot is not carried
		// through.
		mNormalSchedulesAdapter.setOnItemClickListener(new MyItemClickListener<NormalSchEntity>() {

			@Override
			public void onItemClick(NormalSchEntity t) {
				normal_entity = t;
				IAuthority loginAuthor = UserInfoManager.getInstance().getCurrentUser(mContext);
				if (loginAuthor.hasAuthor()){
					if(hosFlag.equals("1")){
						request_reserve.setTimeout(30 * 1000);
						showInputCardDialog(t);
					}else if(hosFlag.equals("2")){
						request_reserve.setTimeout(30 * 1000);
						Intent intent = new Intent(mContext, Person_card_Activity.class);
						intent.putExtra("srcType", 1); // 类型为预约挂号类型
						intent.putExtra("sch", t);
						// srcType 1 marks the card activity as used for booking. Its result
						// returns to onActivityResult with request code 1.
						startActivityForResult(intent, 1);
						request_reserve.setTimeout(30 * 1000);
					}else{
						showSchDialog(t);
					}
					
				}else{
					Intent intent = new Intent(getActivity(),LoginActivity.class);
					UmengAnalysis.LoginEnter(getActivity());
					startActivity(intent);
				}
				
			}
		});
		plv_normal_schedules = (PullToRefreshListView) findViewById(R.id.plv_schedules);
		plv_normal_schedules.setMode(PullToRefreshBase.Mode.DISABLED);
		empty_view_normal = EmptyView.getInstance(getLayoutInflater(), "正在加载中...", R.drawable.no_doc_list);
		plv_normal_schedules.setEmptyView(empty_view_normal);
		plv_normal_schedules.setAdapter(mNormalSchedulesAdapter);
	}
	/**
	 * Starts ConfirmReserveActivity rather than showing a dialog, and only when
	 * isFastDoubleClick() returns false. It passes the slot, the current card values and canPay.
	 */
	private void showSchDialog(NormalSchEntity t){
		if(!isFastDoubleClick()){
			Intent intent = new Intent(getActivity(), ConfirmReserveActivity.class);
			intent.putExtra("isNormal", true);
			intent.putExtra("HosCode", hosCode);
			intent.putExtra("DepId", depId);
			intent.putExtra("NormalSchEntity", t);
			intent.putExtra("CardNum", cardNum);
			intent.putExtra("CardPassword", cardPassword);
			intent.putExtra("HosName", hosName);
			intent.putExtra("DepName", depName);
			intent.putExtra("canPay", canPay);
			startActivity(intent);
		}
	}
	/**
	 * Acts as a toggle: if the dialog is already showing, the call only dismisses it. Otherwise it
	 * builds a new dialog whose confirm button checks the entry.
	 */
	private void showInputCardDialog(final NormalSchEntity t){
		if(inputCardNumDialog!=null&&inputCardNumDialog.isShowing()){
			inputCardNumDialog.dismiss();
		}else{
			inputCardNumDialog = new InputCardNumDialog(getActivity(), R.style.dialog_warn, new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String card = et_cardNum.getText().toString();
					// Only the length is checked. "0123456789" passes and opens the confirm
					// screen; "12345" shows the correct-number warning and keeps the dialog open.
					if (TextUtils.isEmpty(card)) {
						ToastBuilder.showWarnToast(getActivity(), "请输入就诊卡号");
					}
					else if(card.length() != 10){
						ToastBuilder.showWarnToast(getActivity(), "请输入正确的就诊卡号");
					}
					else {
						cardNum = card;
						inputCardNumDialog.dismiss();
						showSchDialog(t);
					}
				}
			});
			// Refreshed for every new dialog, so the listener always reads the field of the dialog
			// it belongs to.
			et_cardNum = inputCardNumDialog.getEt_cardNum();
			inputCardNumDialog.show();
		}
	}
	/**
	 * 请求新网络数据
	 * 
	 * @param pageIndex
	 * @param pageSize
	 */
	private void loadData(int pageIndex, int pageSize, String token)
	{
		// Clearing and notifying first removes the old rows at once. Cancelling stops a pending
		// response from appending to the new list.
		mDatas.clear();
		mDoctorAdapter.notifyDataSetChanged();
		// 调用取消请求，之前新增的网络请求任务不再执行
		if (request_doc_list != null)
		{
			request_doc_list.cancel();
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("Token", token);
		// Numbers are sent as strings, so page 1 and size 100 become "1" and "100".
		params.put("PageIndex", pageIndex + "");
		params.put("PageSize", pageSize + "");
		params.put("HosCode", hosCode);
		params.put("DepId", depId);
		request_doc_list.sendRequestImmediately(params);
	}
	private void loadNormal(){
		// The list is cleared without notifying the adapter; the redraw happens when a schedule
		// listener responds.
		datas.clear();
		if (request_normal != null)
		{
			request_normal.cancel();
		}

		Map<String, String> params = new HashMap<>();
		params.put("HosCode", hosCode);
		params.put("DepId", depId);
		request_normal.sendRequestByProxy(params);
		UmengAnalysis.PreOrderScheduleListEnter(getActivity());
	}
	/**
	 * 排序规则：按出诊日期升序
	 */
	public static class NorSchDateComparator implements Comparator<NormalSchEntity>
	{
		/**
		 * The pattern reads only the year-month-day part. Each comparator instance has its own
		 * formatter, and a new comparator is created for every sort.
		 */
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
		@Override
		public int compare(NormalSchEntity e1, NormalSchEntity e2)
		{
			// Stays 0 when either date fails to parse, so such entries compare as equal.
			int i = 0;
			String workTime = e1.getWorkDate();
			String workTime2 = e2.getWorkDate();
			workTime.replaceAll(" ", "");
			workTime2.replaceAll(" ", "");
			Date d1;
			try {
				d1 = sdf2.parse(workTime);
				Date d2 = sdf2.parse(workTime2);
				// Compares millisecond values, giving -1 when e1 is earlier and 1 when it is
				// later, which sorts ascending.
				if (d1.getTime() > d2.getTime()) {
					i = 1;
				} else if (d1.getTime() < d2.getTime()) {
					i = -1;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return i;
		}	
	}
}
