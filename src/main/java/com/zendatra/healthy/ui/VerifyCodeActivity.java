/*
 * Runs the SMS code step of registration for the phone number passed in the intent. onCreate reads
 * the extras, builds the views, starts a 60-second resend countdown, registers the SMSSDK event
 * handler and requests a code. The SDK reports results through handler, which routes them to
 * afterGet or afterSubmit, and these post their view and toast work through mHandler. Submitting a
 * valid code opens FinishRegisterActivity with the forwarded extras and finishes this screen, and
 * onDestroy unregisters the handler.
 */
package com.zendatra.healthy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.zendatra.healthy.R;
import com.zendatra.healthy.application.AppManager;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.entity.response.ResetPasswordResponse;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.umeng.analysis.UmengAnalysis;
import com.zendatra.healthy.utils.StringUtils;
import com.zendatra.healthy.utils.ToastBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyCodeActivity extends BaseActivity {
	private EditText et_verCode;
	private TextView tv_count_down;
	private TextView txt_notification;
	private Button btn_register;
	private BaseRequest<ResetPasswordResponse> request_code;
	/**
	 * Seconds left before a resend is offered: countDown resets it to 60, refresh_count_down
	 * lowers it by one each second, and 0 means the resend link is active.
	 */
	private int time = 60;
	private String nextActivity = "";
	private String userIDNO = "";
	private String userName = "";
	private String userPhoneNumber = "";
	/**
	 * Set on the first successful submit so that a repeated completion event cannot open
	 * FinishRegisterActivity twice.
	 */
	private boolean started = false;
	/**
	 * Created in onCreate, so the runnables posted to it run on the activity's main thread even
	 * when SDK callbacks arrive on another thread.
	 */
	Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addToTempActivityStack(this);
		nextActivity = getIntent().getStringExtra("next");
		Logger.e("NEXT "+nextActivity);
		userIDNO = getIntent().getStringExtra("");
		userName = getIntent().getStringExtra("userName");
		userPhoneNumber = getIntent().getStringExtra("userPhoneNumber");
		mHandler = new Handler();
		initRequests();
		setContentView(R.layout.activity_verify_code);
		initView();
		setListener();
		initCountDown();
		// Registered before sendMessage so the result of the first code request reaches handler.
		SMSSDK.registerEventHandler(handler);
		sendMessage();
	}

	private void sendMessage() {
		showProgressDialog(false, getString(R.string.sending_message));
		// The result arrives asynchronously as an EVENT_GET_VERIFICATION_CODE event, which handler
		// passes to afterGet.
		SMSSDK.getVerificationCode("86", userPhoneNumber);
	}

	private EventHandler handler = new EventHandler() {
		@Override
		public void afterEvent(int event, int result, Object data) {
			// Any other event type is ignored.
			if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
				afterSubmit(result, data);
			} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
				afterGet(result, data);
			}
		};
	};

	private void afterSubmit(int result, Object data) {
		if (result == SMSSDK.RESULT_COMPLETE) {
			hideProgressDialog();
			// Only the first completion starts the next screen; finish() then removes this one
			// from the back stack.
			if (!started) {
				started = true;
				UmengAnalysis.RegisterFinalEnter(getActivity());
				Intent intent = new Intent(this, FinishRegisterActivity.class);
				intent.putExtra("next", nextActivity);
				intent.putExtra("userPhoneNumber", userPhoneNumber);
				intent.putExtra("", getIntent().getStringExtra(""));
				intent.putExtra("", getIntent().getStringExtra(""));
				intent.putExtra("from_site", getIntent().getBooleanExtra("from_site", false));
				startActivity(intent);
				finish();
			}
		} else {
			hideProgressDialog();
			((Throwable) data).printStackTrace();
			// The warning toast is posted to mHandler because this callback may not be on the main
			// thread.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					ToastBuilder.showWarnToast(getActivity(), "");
				}
			});
		}
	}

	private void afterGet(int result, Object data) {
		hideProgressDialog();
		// On success the notification shows the masked number and countDown restarts the timer at
		// 60.
		if (result == SMSSDK.RESULT_COMPLETE) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					ToastBuilder.showWarnToast(getActivity(), "");
					String hideNumber = StringUtils.getHidenPhoneNumber(userPhoneNumber);
					hideNumber = String.format(getString(R.string.sending_message_notification), hideNumber);
					txt_notification.setText(hideNumber);
				}
			});
			countDown();
		} else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					txt_notification.setText("");
					// a resend that failed after the countdown brings the resend link back
					if (time == 0) {
						tv_count_down.setVisibility(View.VISIBLE);
						mHandler.post(refresh_count_down);
					}
				}
			});
			((Throwable) data).printStackTrace();
			Throwable throwable = (Throwable) data;
			try {
				// The failure message is read as JSON; a non-empty "detail" is shown and the
				// method returns, while a parse error or an empty detail falls through to the
				// generic toast.
				JSONObject object = new JSONObject(throwable.getMessage());
				final String des = object.optString("detail");
				if (!TextUtils.isEmpty(des)) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							ToastBuilder.showWarnToast(getActivity(), des);
						}
					});
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					ToastBuilder.showWarnToast(getActivity(), "");
				}
			});
		}
	}

	private void initCountDown() {
		countDown();
	}

	private void initView() {
		et_verCode = (EditText) findViewById(R.id.et_verCode);
		tv_count_down = (TextView) findViewById(R.id.tv_count_down);
		txt_notification = (TextView) findViewById(R.id.txt_notification);
		btn_register = (Button) findViewById(R.id.btn_submit);
		setTitleName("");
	}

	private void setListener() {
		btn_register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String verCode = et_verCode.getText().toString().trim();
				String result = checkData(userPhoneNumber, verCode);
				// A non-empty message from checkData means the input failed a check, so nothing is
				// submitted.
				if (!StringUtils.isEmpty(result)) {
					showWarnDialog(result);
				} else {
					SMSSDK.submitVerificationCode("86", userPhoneNumber, verCode);
					showProgressDialog(false, "");
				}
			}
		});
	}

	/**
	 * Returns a message for the warn dialog, or an empty string when both checks pass: the number
	 * must have at least 11 characters and the code exactly 4, so "123" fails and "1234" passes.
	 */
	private String checkData(String number, String verCode) {
		if (StringUtils.isEmpty(number) || number.length() < 11) {
			return "";
		}
		if (StringUtils.isEmpty(verCode) || verCode.length() != 4) {
			return "";
		}
		return "";
	}

	Runnable refresh_count_down = new Runnable() {

		@Override
		public void run() {
			// Each run shows the value after decrementing, so starting from 60 the display goes
			// 59, 58 and so on, and it reaches 0 after 60 one-second runs.
			if (time != 0) {
				time--;
				SpannableString time_str = new SpannableString(String.valueOf(time));
				time_str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.public_assistant_color)), 0, time_str.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_count_down.setText(time_str);
				tv_count_down.append("");
				mHandler.postDelayed(refresh_count_down, 1000);
			} else {
				tv_count_down.setText("");
				// At zero the countdown text becomes the resend control; the click clears its own
				// listener and hides the view so that one tap sends only one new request.
				tv_count_down.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						tv_count_down.setOnClickListener(null);
						tv_count_down.setVisibility(View.GONE);
						showProgressDialog(false, getString(R.string.sending_message));
						sendMessage();
					}
				});
			}
		}
	};

	private void countDown() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				tv_count_down.setVisibility(View.VISIBLE);
				// Resetting here means every successful send gives the user a full 60 seconds
				// again.
				time = 60;
				SpannableString time_str = new SpannableString(String.valueOf(time));
				time_str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.public_assistant_color)), 0, time_str.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_count_down.setText(time_str);
				tv_count_down.append("");
				// keep a single countdown running when restarted
				mHandler.removeCallbacks(refresh_count_down);
				mHandler.postDelayed(refresh_count_down, 1000);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Unregistered before the activity is torn down so the SDK no longer calls back into it.
		SMSSDK.unregisterEventHandler(handler);
		super.onDestroy();
	}
}
