/*
 * Collects the user's 12320 password and submits either a normal or a delegated appointment, using
 * booking details passed in the launching Intent. onCreate reads the extras, registers the
 * activity in AppManager's temporary stack, builds the views and then the two ReserveRequest
 * objects. The confirm button checks the password and calls addAppointment or
 * addDelegateAppointment depending on the delegation flag. Each request's listener first copies
 * the returned user status into the saved user, then branches on the HTTP state to show a result
 * dialog, open a payment page, show a toast or finish the page.
 */
package com.zendatra.healthy.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.application.AppManager;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.entity.DoctorEntity;
import com.zendatra.healthy.entity.UserInfoEntityNew;
import com.zendatra.healthy.entity.response.CreateReservationInfoResponse;
import com.zendatra.healthy.fragment.HomeFragment;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.request.ReserveRequest;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.ui.widget.AppointmentResultDialog;
import com.zendatra.healthy.umeng.analysis.UmengAnalysis;
import com.zendatra.healthy.utils.DensityUtil;
import com.zendatra.healthy.utils.DrawableFactory;
import com.zendatra.healthy.utils.EncryptUtils;
import com.zendatra.healthy.utils.StringUtils;
import com.zendatra.healthy.utils.ToastBuilder;

import java.util.Map;

public class Bind12320 extends BaseActivity {

	/**
	 * Holds the 12320 password, which is read and trimmed both for the length check and again when
	 * it is hashed into the request.
	 */
	EditText et_12320_pwd;
	/**
	 * Booking identifiers from the launching Intent; onCreate replaces these "" defaults, and they
	 * become null if an extra is absent.
	 */
	String hosCode = "";
	String depId = "";
	String docId = "";
	String schCode="";

private View top_panel;
	
	private View bottom_panel;
	TextView tx_identy_id;
	
	private View btn_confirm;
	String cardNum="";
	String cardPassword="";

	/**
	 * Doctor shown in the success dialog when isNormal is false.
	 */
	private DoctorEntity appointmentDoc;
	
	/**
	 * Request for a normal appointment; its listener opens the payment page and shows the result
	 * dialog.
	 */
	private ReserveRequest<CreateReservationInfoResponse> request_reserve;
	
/**
 * Request for a delegated appointment; it has its own listener, which finishes this activity on
 * success.
 */
private ReserveRequest<CreateReservationInfoResponse> request_delegate_reserve;

	private String hosName = "";
	private String depName = "";




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 
		super.onCreate(savedInstanceState);
		// payDirect defaults to 0 and is later sent as the PayDirect parameter, but only for
		// normal appointments.
		payDirect = getIntent().getIntExtra("payDirect", 0);
		hosCode = getIntent().getStringExtra("HosCode");
		depId = getIntent().getStringExtra("DepId");
		docId = getIntent().getStringExtra("DocId");
		schCode = getIntent().getStringExtra("SchCode");
		cardNum = getIntent().getStringExtra("CardNum");
		cardPassword = getIntent().getStringExtra("CardPassword");
		appointmentDoc = (DoctorEntity) getIntent().getSerializableExtra("appointmentDoc");
		isNormal = getIntent().getBooleanExtra("isNormal", false);
		hosName = getIntent().getStringExtra("HosName"); 
		depName = getIntent().getStringExtra("DepName");
		
		
		
		delegation = getIntent().getBooleanExtra("delegation", false);
		delegateDate = getIntent().getStringExtra("delegateDate");
		reserveDate = getIntent().getStringExtra("reserveDate");
		price = getIntent().getStringExtra("price");
		Logger.e("Bind12320","hosCode "+hosCode+" depId "+depId+" docId "+docId+" schCode "+schCode+" cardNum "+cardNum);
		// Registered here so that finishActivitiesInTemp in the normal reservation listener can
		// close this page together with the other temporary pages.
		AppManager.getInstance().addToTempActivityStack(this);
		setContentView(R.layout.activity_bind12320);
		initViews();
		// The requests are built after the views; the confirm listener set in initViews uses them
		// when it is tapped.
		initRequests();
	}

	@Override
	public void initRequests() {
		request_reserve = new ReserveRequest<CreateReservationInfoResponse>(getActivity(), new BaseRequest.GsonResponseListener<CreateReservationInfoResponse>() {

			@Override
			public void onResponseSuccess(CreateReservationInfoResponse response) {
				hideProgressDialog();
               //更新账号状态
				try {
					// A non-empty UserStat from the server overwrites the saved user's status
					// before the state branch runs, so the saved status changes even when the
					// booking fails.
					if (!StringUtils.isEmpty(response.getUserStat())) {
					 
						UserInfoEntityNew user_info = UserInfoManager.getInstance().getCurrentUser(getActivity());
						user_info.setUserStat(response.getUserStat());
						UserInfoManager.getInstance().saveLoginInfo(getActivity(),user_info);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				hideProgressDialog();
				switch (response.getHttpState()) {
				//预约成功
					case SUCCESS:
						//添加统计数据
						try {
							UmengAnalysis.NewReserveOrder(getActivity());
						} catch (Exception e1) {
						} 
						// A non-empty pay URL opens WebBrowser for payment; the result dialog
						// below is shown whether or not a URL came back.
						if (!TextUtils.isEmpty(response.getPayUrl())) {
							//调起支付界面
							Intent intent=new Intent(getActivity(),WebBrowser.class);
							intent.putExtra("URL",response.getPayUrl());
							startActivity(intent);
							Logger.e("mars", " "+ response.getPayUrl());
						}else{
							Logger.e("mars", " "+ response.getPayUrl());
						}
						
						// When isNormal is false the result is shown by doctor; when true it is
						// shown by hospital and department names.
						if (!isNormal) {
							//按医生显示预约成功结果
							AppointmentResultDialog successDialog = new AppointmentResultDialog(getActivity(), R.style.dialog_warn, response.getReservationInfo(), appointmentDoc);	
							successDialog.setCancelable(false);
							successDialog.show();
                        } else {
							//按医院和科室显示预约成功结果
							AppointmentResultDialog successDialog = new AppointmentResultDialog(getActivity(), R.style.dialog_warn, response.getReservationInfo(), hosName, depName);	
							successDialog.setCancelable(false);
							successDialog.show();
						}
						// Returning here skips the finishActivitiesInTemp call after the switch,
						// so on success the temporary pages stay open behind the non-cancelable
						// dialog.
						return;
					case WARNING:
						ToastBuilder.showWarnToast(mContext, response.getWarningCode()+" "+response.getWarningMessage());
						break;
					case FAIL:
						//密码错误
					if ("-1".equals(response.getUserStat())) {
						UserInfoManager.getInstance().showUserPwdErrorDialog(mContext, response.getUserStat());
					} else if (!StringUtils.isEmpty(response.getErrorMessage())) {
						ToastBuilder.showToast(getActivity(), response.getErrorMessage(),R.drawable.toast_gantanhao , 1000);
 
					}
						break;
					default:
						ToastBuilder.showWarnToast(mContext, "未知错误!");
						break;
					}
			    //预约结束,删除临时deposit页面
				AppManager.getInstance().finishActivitiesInTemp();
				
			}
			
			@Override
			public void onResponseError(String erroMessage) {
				hideProgressDialog();
				// Network errors show the message in a warning dialog and leave the page open, so
				// the user can tap confirm again.
				showWarnDialog(erroMessage);
			}
			
			@Override
			public void onResponseLocal(CreateReservationInfoResponse response) {
				hideProgressDialog();
			}
		});
		
		
		
		
		request_delegate_reserve = new ReserveRequest<CreateReservationInfoResponse>(getActivity(), new BaseRequest.GsonResponseListener<CreateReservationInfoResponse>() {

			@Override
			public void onResponseSuccess(CreateReservationInfoResponse response) {
				hideProgressDialog();
               //更新账号状态
				try {
					if (!StringUtils.isEmpty(response.getUserStat())) {
					 
						UserInfoEntityNew user_info = UserInfoManager.getInstance().getCurrentUser(getActivity());
						user_info.setUserStat(response.getUserStat());
						UserInfoManager.getInstance().saveLoginInfo(getActivity(),user_info);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				 
				 
				switch (response.getHttpState()) {
					case SUCCESS:
						//委托预约成功,提示后关闭页面
						ToastBuilder.showToast(getActivity(), "委托预约成功,请到我的委托查看" ,R.drawable.toast_finished , 1000);
						// mHandler dismisses the toast dialog after 1000 ms, while finish() below
						// runs at once.
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								dismissToastDialog();
							}
						}, 1000);
						finish();
						break;
					case WARNING:
						//委托预约非成功
						  
					ToastBuilder.showToast(getActivity(),  response.getWarningMessage(), R.drawable.toast_gantanhao, 1000);
						break;
					case FAIL:
						//密码错误
					if ("-1".equals(response.getUserStat())) {
						UserInfoManager.getInstance().showUserPwdErrorDialog(mContext, response.getUserStat());
					} else if (!StringUtils.isEmpty(response.getErrorMessage())) {
						ToastBuilder.showToast(getActivity(), response.getErrorMessage(),R.drawable.toast_gantanhao , 1000);
					}
						break;
					default:
						ToastBuilder.showToast(getActivity(), "未知错误,请稍后再试!", R.drawable.toast_gantanhao, 1000);
						break;
				}

				
				
			}

			@Override
			public void onResponseError(String erroMessage) {
				hideProgressDialog();
				
				// Unlike the normal request, this listener shows a fixed network message and
				// ignores erroMessage.
				ToastBuilder.showToast(getActivity(), "网络状况不好,请稍后再试!",R.drawable.toast_gantanhao , 1000);
			}

			@Override
			public void onResponseLocal(CreateReservationInfoResponse response) {
				hideProgressDialog();
			}
		});
		
		
		
		// Both requests get the same 30*1000 timeout.
		request_reserve.setTimeout(30*1000);
		request_delegate_reserve.setTimeout(30*1000);
	 
	
	}
	/**
	 * Delegation data read from the Intent in onCreate; the confirm button checks delegation, and
	 * addDelegateAppointment receives the dates and price.
	 */
	boolean delegation = false;
	String delegateDate = "";
	
	String reserveDate = "";
	String price= "";
	// 点击后锁定键盘防遮挡mode
	@Override
	protected void onStart() {
		super.onStart();
		// A static flag shared with HomeFragment: it is false while this screen is visible and set
		// back to true in onStop.
		HomeFragment.hideKeyBoard = false;
	}

	// 退出后解锁键盘
	@Override
	protected void onStop() {
		super.onStop();
		HomeFragment.hideKeyBoard = true;
	}
	
	int payDirect = 0;
	@Override
	public void initViews() {
		super.initViews();
		setTitleName("实名认证");
		final int radius = DensityUtil.radius;
		 
		
		top_panel=findViewById(R.id.top_panel);
		top_panel.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(Color.parseColor("#F4F4F4"), radius,
				radius, 0f, 0f));

		bottom_panel = findViewById(R.id.bottom_panel);
		bottom_panel.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(getResources()
				.getColor(R.color.white), 0f, 0f, radius, radius));
		
		 
		btn_confirm = findViewById(R.id.btn_confirm);
		btn_confirm.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(DrawableFactory.makeNoStrokeGradientDrawable(
				Color.parseColor("#46B5EA"), radius, radius, radius, radius), DrawableFactory.makeNoStrokeGradientDrawable(
				Color.parseColor("#0092d7"), radius, radius, radius, radius)));
		
		
		
		tx_identy_id=(TextView) findViewById(R.id.tx_identy_id);
		String id_card_no = getIDCardNo();
		 
		// Keeps the first 6 characters and everything from index 14, with 8 asterisks in between;
		// for example, an 18-character number shows 6 characters, 8 asterisks and the last 4. The
		// number must have at least 14 characters.
		id_card_no = id_card_no.subSequence(0, 6)+"********"+id_card_no.substring(14);
		tx_identy_id.setText(id_card_no);
	 	
		et_12320_pwd=(EditText)findViewById(R.id.et_12320_pwd);
		//校验12320密码后提交预约
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String password = et_12320_pwd.getText().toString().trim();
				// Accepts a trimmed length of 6 to 30: "12345" (5 characters) is rejected and
				// "123456" passes, while an empty entry is caught by isEmpty first.
				if (StringUtils.isEmpty(password) || password.length() > 30 || password.length() < 6) {
					showWarnDialog("请输入6-30位12320密码");
				} else {
					
					// The delegation flag from the Intent chooses the delegated request, which
					// also carries the delegate date, reserve date and price; both paths pass an
					// empty checkCode.
					if (delegation)
						addDelegateAppointment(hosCode, depId, schCode, cardNum, cardPassword, "", delegateDate, reserveDate, price);
					else
					    addAppointment(hosCode, depId, docId, schCode, cardNum, cardPassword, "");
					
				}
				
			}
		});
	}
	
	
	//提交普通预约
	private void addAppointment(String hosCode,String depId,String docId,String schCode,String cardNo,String cardPassword,String checkCode){
		showProgressDialog(false, "正在处理...");
		// makeReserveParams supplies the base parameters; the password is sent only as an MD5 hash
		// of the trimmed text, and payDirect as its decimal string, so 0 becomes "0".
		Map<String, String> params = request_reserve.makeReserveParams(hosCode, depId, docId, schCode, cardNo, cardPassword, checkCode);
		params.put("Password12320", EncryptUtils.MD5(et_12320_pwd.getText().toString().trim()));
		params.put("PayDirect",payDirect+"");
		request_reserve.sendRequest(params);
		//添加友盟统计
		UmengAnalysis.submitOrder(getActivity());
		
	}
	
	
	private void addDelegateAppointment(String hosCode, String depId, String schCode, String cardNo, String cardPassword, String checkCode, String DelegateTime, String ReservedTime, String Price) {
		showProgressDialog(false, "正在处理...");
		// Passes the docId field along with the arguments; unlike addAppointment, no PayDirect
		// parameter is added.
		Map<String, String> params = request_delegate_reserve.makeDelegationReserveParams(hosCode, depId, docId, schCode, cardNo, cardPassword, checkCode, DelegateTime, ReservedTime, Price);
		params.put("Password12320", EncryptUtils.MD5(et_12320_pwd.getText().toString().trim()));
		request_delegate_reserve.sendRequest(params);
		//添加友盟统计
		UmengAnalysis.submitDelegateOrder(getActivity());
	}

	/**
	 * 是否是正常模式
	 */
	boolean isNormal = false;
	
}
