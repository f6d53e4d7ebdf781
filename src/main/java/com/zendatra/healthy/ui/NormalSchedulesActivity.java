/*
 * Lists a department's normal-number schedules and routes a tap on one toward reservation
 * confirmation. onCreate reads the hospital and department from the intent, builds a list request
 * keyed by them, and loads. Network and cached responses both fill the shared datas list, sort it
 * by date, and move entries with SchState 1 to the end. A tap requires a logged-in user. The
 * hosFlag from the last response then picks the path: a card-number dialog, Person_card_Activity
 * for a result, or straight to ConfirmReserveActivity. Each path forwards cardNum, cardPassword
 * and canPay.
 */
package com.zendatra.healthy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zendatra.healthy.R;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.application.author.IAuthority;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.entity.DoctorScheduleEntity;
import com.zendatra.healthy.entity.NormalSchEntity;
import com.zendatra.healthy.entity.UserInfoEntityNew;
import com.zendatra.healthy.entity.response.CreateReservationInfoResponse;
import com.zendatra.healthy.entity.response.NormalSchListResponse;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.RequestProxy;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.ui.adapter.MyItemClickListener;
import com.zendatra.healthy.ui.adapter.NormalSchedulesAdapter;
import com.zendatra.healthy.ui.widget.AppointmentResultDialog;
import com.zendatra.healthy.ui.widget.InputCardNumDialog;
import com.zendatra.healthy.ui.widget.ScheduleDialog;
import com.zendatra.healthy.umeng.analysis.UmengAnalysis;
import com.zendatra.healthy.utils.StringUtils;
import com.zendatra.healthy.utils.ToastBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 普通号排班
 *
 */
public class NormalSchedulesActivity extends BaseActivity {

	/*request*/
	private BaseRequest<CreateReservationInfoResponse> addAppointmentRequest;
	private RequestProxy<NormalSchListResponse> request_normal;
	private PullToRefreshListView plv_normal_schedules;

	/*parameter*/
	private NormalSchedulesAdapter mAdapter;
	private String hosName;
	private String depName;
	private int pageSize = 20;
	private int curPage = 1;
	private TextView tx_title;
	private String hosCode;
	private String depId;
	private ScheduleDialog confirmDialog;
	/**
	 * Card fields are filled by the card dialog or by the Person_card_Activity result, and are
	 * passed with every confirmation intent; both stay empty strings until one of those runs.
	 */
	private String token = "";
	private String cardNum = "";
	private String cardPassword = "";
	private InputCardNumDialog inputCardNumDialog;
	ArrayList<NormalSchEntity> datas = new ArrayList<>();
	/**
	 * Overwritten by each list response. "1" and "2" select a card-collection path in the item
	 * click handler, and any other value goes straight to confirmation. It starts as "0", so a tap
	 * before the first response skips card entry.
	 */
	private String hosFlag = "0";
	private EditText et_cardNum;
	private UserInfoEntityNew loginUser;
	View empty_view;
	/**
	 * The schedule tapped last, kept so onActivityResult and the appointment response can still
	 * refer to it after another screen returns.
	 */
	NormalSchEntity normal_entity;
	/**
	 * Taken from the list response and forwarded unchanged to ConfirmReserveActivity.
	 */
	String canPay = "0";

	private Handler udpateUIHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			plv_normal_schedules.onRefreshComplete();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hosName = getIntent().getStringExtra("HosName");
		depName= getIntent().getStringExtra("DepName");
		// Hospital code and department id must be set before initRequests, because the request's
		// cache key and tag are built from them.
		hosCode = getIntent().getStringExtra("HosCode");
		depId = getIntent().getStringExtra("DepId");
		Logger.d("NormalSchedulesActivity", "hosName " + hosName + " depName " + depName);
		setContentView(R.layout.activity_doctor_schedules);
		// initList must run before any response arrives, since the listeners write into mAdapter
		// and plv_normal_schedules; loadData is therefore called last.
		initRequests();
		initView();
		initList();
		initAddAppointmentRequest();
		showProgressDialog(false, "获取中...");
		loadData();
	}

	private void loadData() {
		// Clearing first keeps responses from stacking onto old rows, because both response
		// callbacks only append to datas.
		datas.clear();
		if(request_normal != null){
			request_normal.cancel();
		}
		Map<String, String> params = new HashMap<>();
		params.put("HosCode", hosCode);
		params.put("DepId", depId);

		request_normal.sendRequestByProxy(params);
	}

	@Override
	public void initRequests() {
		request_normal = new RequestProxy<>(getActivity(),NormalSchListResponse.class, URLs.getNormalSch(), "NORMAL_SCHEDULE_CACHE_" + hosCode + "_" + depId, "GET_NORMAL_SCHEDULE_RQ_"
				+ hosCode + "_" + depId);
		request_normal.setDiffSeconds(300);
		request_normal.setResponseListener(new SimpleResponseListener<NormalSchListResponse>(request_normal) {
			@Override
			public void onResponseSuccess(NormalSchListResponse response) {
				super.onResponseSuccess(response);
				hideProgressDialog();
				canPay = response.getCanPay();
				hosFlag = response.getHosFlag();
				boolean showpay = false;
				// Payment display is on only for canPay "1" or "2"; empty, null or any other value
				// hides it.
				if(!TextUtils.isEmpty(response.getCanPay()) && ("1".equals(response.getCanPay()) || "2".equals(response.getCanPay())) ){
					showpay = true;
				}
				mAdapter.setShowPay(showpay);
				if (response.getNormalSch() != null && response.getNormalSch().size() != 0) {
					datas.addAll(response.getNormalSch());
				} else {
					ToastBuilder.showWarnToast(getActivity(),"暂时没有普通号排班");
				}
				// After the date sort, entries with SchState 1 are pulled out and appended, so
				// they sink to the bottom in date order; sorted [A:0, B:1, C:0] becomes [A, C, B].
				// SchState must be numeric text for Integer.valueOf to parse.
				Collections.sort(datas, new DoctorListActivity.NorSchDateComparator());
				ArrayList<NormalSchEntity> outOfDate_item = new ArrayList<>();
				for(NormalSchEntity entity : datas){
					if( Integer.valueOf(entity.getSchState()) == 1 ){
						outOfDate_item.add(entity);
					}
				}
				datas.removeAll(outOfDate_item);
				datas.addAll(outOfDate_item);
				mAdapter.notifyDataSetChanged();
				plv_normal_schedules.onRefreshComplete();
				// Pull mode is switched off once data has been shown, so the pull-down handler in
				// initList can only run before the first successful load.
				plv_normal_schedules.setMode(PullToRefreshBase.Mode.DISABLED);
			}

			@Override
			public void onResponseError(String errorMessage) {
				super.onResponseError(errorMessage);
				hideProgressDialog();
			}

			@Override
			public void onResponseLocal(NormalSchListResponse response) {
				super.onResponseLocal(response);
				hideProgressDialog();
				canPay = response.getCanPay();
				hosFlag = response.getHosFlag();
				boolean showpay = false;
				if(!TextUtils.isEmpty(response.getCanPay()) && ("1".equals(response.getCanPay()) || "2".equals(response.getCanPay())) ){
					showpay = true;
				}
				mAdapter.setShowPay(showpay);
				if (response.getNormalSch() != null && response.getNormalSch().size() != 0) {
					datas.addAll(response.getNormalSch());
				} else {
					ToastBuilder.showWarnToast(getActivity(),"暂时没有普通号排班");
				}
				Collections.sort(datas, new DoctorListActivity.NorSchDateComparator());
				ArrayList<NormalSchEntity> outOfDate_item = new ArrayList<NormalSchEntity>();
				for(NormalSchEntity entity : datas){
					if( Integer.valueOf(entity.getSchState()) == 1 ){
						outOfDate_item.add(entity);
					}
				}
				datas.removeAll(outOfDate_item);
				datas.addAll(outOfDate_item);
				mAdapter.notifyDataSetChanged();
				plv_normal_schedules.onRefreshComplete();
				plv_normal_schedules.setMode(PullToRefreshBase.Mode.DISABLED);
			}

		});
	}

	private void initAddAppointmentRequest(){
		addAppointmentRequest = new BaseRequest<>(CreateReservationInfoResponse.class, URLs.getCreatereservationtryreg());
		addAppointmentRequest.setOnResponse(new BaseRequest.GsonResponseListener<CreateReservationInfoResponse>() {
			@Override
			public void onResponseSuccess(CreateReservationInfoResponse response) {
				hideProgressDialog();
				// This check runs independently of the switch below. A user state of "1" opens
				// Bind12320 with the tapped schedule's code, and the HTTP state is still handled
				// afterwards.
				if("1".equals(getUserStat())){
					Intent intent = new Intent(getActivity(), Bind12320.class);
					intent.putExtra("isNormal",true);
					intent.putExtra("HosCode",hosCode);
					intent.putExtra("DepId",depId);
					intent.putExtra("SchCode",normal_entity.getSchCode());
					intent.putExtra("CardNum", cardNum);
					intent.putExtra("CardPassword", cardPassword);
					intent.putExtra("HosName", hosName);
					intent.putExtra("DepName", depName);
					startActivity(intent);
				}
				switch (response.getHttpState()){
					case SUCCESS:
						// Analytics exceptions are swallowed so the success dialog is still shown.
						try {
							UmengAnalysis.NewReserveOrder(getActivity());
						}catch (Exception e){}
						AppointmentResultDialog successDialog = new AppointmentResultDialog(NormalSchedulesActivity.this,
								R.style.dialog_warn, response.getReservationInfo(), hosName, depName);
						successDialog.show();
						break;
					case WARNING:
						showWarnDialog(response.getWarningMessage());
						break;
					case FAIL:
						// A user state of "-1" takes precedence over the server's error text and
						// hands off to the password-error dialog.
						if ("-1".equals(response.getUserStat())) {
							UserInfoManager.getInstance().showUserPwdErrorDialog(mContext, response.getUserStat());
						} else if (!StringUtils.isEmpty(response.getErrorMessage())) {
							ToastBuilder.showToast(getActivity(), response.getErrorMessage(), R.drawable.toast_gantanhao, 1000);
						}
						break;
					default:
						showWarnDialog("未知错误,请稍后再试!");
						break;
				}
			}

			@Override
			public void onResponseError(String erroMessage) {
				hideProgressDialog();
				showWarnDialog(erroMessage);
			}

			@Override
			public void onResponseLocal(CreateReservationInfoResponse response) {

			}
		});
	}


	private void showSchDialog(NormalSchEntity t){
		// Rapid repeat taps are ignored, so at most one ConfirmReserveActivity is launched per tap
		// burst.
		if (!isFastDoubleClick()){
			Intent intent = new Intent(getActivity(),ConfirmReserveActivity.class);
			intent.putExtra("isNormal",true);
			intent.putExtra("HosCode",hosCode);
			intent.putExtra("DepId",depId);
			intent.putExtra("NormalSchEntity",t);
			intent.putExtra("CardNum", cardNum);
			intent.putExtra("CardPassword", cardPassword);
			intent.putExtra("HosName", hosName);
			intent.putExtra("DepName", depName);
			intent.putExtra("canPay",canPay);
			startActivity(intent);
		}
	}

	private void showInputCardDialog(final NormalSchEntity t){
		// Acts as a toggle: if the dialog is already visible it is only dismissed, and no new
		// dialog is built.
		if(inputCardNumDialog != null && inputCardNumDialog.isShowing()){
			inputCardNumDialog.dismiss();
		}else{
			inputCardNumDialog = new InputCardNumDialog(NormalSchedulesActivity.this, R.style.dialog_warn, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String card = et_cardNum.getText().toString();
					if(TextUtils.isEmpty(card)){
						ToastBuilder.showWarnToast(getActivity(),"请输入就诊卡号");
						return;
					}
					// The card number must be exactly 10 characters; no other format check is made
					// before it is stored in cardNum.
					if(card.length() != 10){
						ToastBuilder.showWarnToast(getActivity(),"请输入正确的就诊卡号");
						return;
					}
					cardNum = card;
					inputCardNumDialog.dismiss();
					showSchDialog(t);
				}
			});
			// The listener reads et_cardNum at click time, so it works even though the field is
			// fetched only after the dialog is constructed.
			et_cardNum = inputCardNumDialog.getEt_cardNum();
			inputCardNumDialog.show();
		}
	}

	private void initView(){
		setBackHomeEnable(true);
		tx_title = (TextView) findViewById(R.id.tx_top_title);
		tx_title.setText(getString(R.string.appointment_order));
	}

	public void doctorDesc(View v) {

	}

	private void initList() {
		mAdapter = new NormalSchedulesAdapter(this, datas,hosName,depName,false);
		mAdapter.setOnItemClickListener(new MyItemClickListener<NormalSchEntity>() {
			@Override
			public void onItemClick(NormalSchEntity t) {
				normal_entity = t;
				IAuthority loginAuthor = UserInfoManager.getInstance().getCurrentUser(NormalSchedulesActivity.this);
				// Without an authorised user every tap opens the login screen instead, and nothing
				// about the schedule is kept except normal_entity.
				if(loginAuthor.hasAuthor()){
					loginUser = (UserInfoEntityNew) loginAuthor;
					if(hosFlag.equals("1")){
						addAppointmentRequest.setTimeout(30000);
						showInputCardDialog(t);
					}else if(hosFlag.equals("2")){
						addAppointmentRequest.setTimeout(30000);
						Intent intent = new Intent(NormalSchedulesActivity.this,Person_card_Activity.class);
						// srcType 1 marks this screen as the caller. Request code 1 sends the
						// answer back through onActivityResult, which continues with
						// normal_entity.
						intent.putExtra("srcType",1);
						intent.putExtra("sch",t);
						startActivityForResult(intent,1);
					}else{
						showSchDialog(t);
					}
				}else{
					Intent intent = new Intent(NormalSchedulesActivity.this,LoginActivity.class);
					UmengAnalysis.LoginEnter(getActivity());
					startActivity(intent);
				}
			}
		});
		plv_normal_schedules = (PullToRefreshListView) findViewById(R.id.plv_schedules);
		empty_view = findViewById(R.id.empty_view);
		plv_normal_schedules.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (request_normal != null) {
					request_normal.cancel();
				}
				datas.clear();
				// The list is emptied on screen before the reload, so stale rows are not shown
				// while the progress dialog is up.
				mAdapter.notifyDataSetChanged();
				showProgressDialog(true, "获取中...");
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}
		});
		plv_normal_schedules.setEmptyView(empty_view);
		plv_normal_schedules.setAdapter(mAdapter);
	}

	private void addAppointment(String hosCode, String depId, String schCode, String cardNo, String cardPassword, String checkCode){
		UmengAnalysis.submitOrder(getActivity());
		Map<String, String> params = new HashMap<String, String>();
		params.put("Telephone",getUserPhone());
		params.put("RealName",getRealName());
		params.put("IDCardNo",getIDCardNo());
		params.put("Password", getPassword());
		params.put("Password12320",get12320Password());
		params.put("HosCode",hosCode);
		params.put("DepId",depId);
		params.put("SchCode",schCode);
		// Empty or null card number, card password and check code are all sent as "" rather than
		// being left out.
		params.put("CardNo", StringUtils.isEmpty(cardNo) ? "" :cardNo );
		params.put("CardPassword", StringUtils.isEmpty(cardPassword) ? "":cardPassword);
		params.put("CheckCode", StringUtils.isEmpty(checkCode) ? "" :checkCode);
		addAppointmentRequest.post(params);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any code other than RESULT_CANCELED, such as 1 or 2 from Person_card_Activity, is read
		// from the extras. Code 2 carries no "cardNum" and no result carries "cardPassword", so
		// these fields can become null.
		if(resultCode == RESULT_CANCELED){

		}else{
			cardNum = data.getExtras().getString("cardNum");
			cardPassword = data.getExtras().getString("cardPassword");
			// Continues the flow begun by the item click, using the schedule saved in
			// normal_entity and the card values just read.
			showSchDialog(normal_entity);
		}
	}
}
