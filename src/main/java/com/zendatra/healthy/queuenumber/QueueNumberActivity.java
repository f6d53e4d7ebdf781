/*
 * Scan screen. Tapping the scan button or the title-bar image opens MipcaActivityCapture with
 * request code 1. A non-empty, all-digit "result" is forwarded to QueryListActivity together with
 * this screen's hospital code and name, and this screen then finishes. Anything else shows a toast
 * asking the user to scan again.
 */
package com.zendatra.healthy.queuenumber;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.utils.ToastBuilder;
import com.mining.app.zxing.MipcaActivityCapture;

/**
 * 
 * 扫描二维码界面
 */
public class QueueNumberActivity extends BaseActivity implements View.OnClickListener{
	Button btn_scan;
	TextView tv_code;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_queue_number);
		btn_scan = (Button) findViewById(R.id.btn_scan);
		btn_scan.setOnClickListener(this);
		// initViews hides this label, so the result text later written to it stays hidden.
		tv_code = (TextView) findViewById(R.id.tv_code);
		initRequests();
		initViews();
	}

	@Override
	protected void initViews() {
		super.initViews();
		setTitleName(getIntent().getStringExtra("hosName"));
		getRightImg().setImageResource(R.drawable.scan_small);
		getRightImg().setVisibility(View.VISIBLE);
		getRightImg().setOnClickListener(this);
		tv_code.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		// The button and the title image share this handler, so v is not checked.
		Intent intent = new Intent();
		intent.setClass(getActivity(), MipcaActivityCapture.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 1);
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
		case 1:
			if(resultCode == RESULT_OK) {
				// With RESULT_OK, data is assumed to be non-null and to carry extras.
				Bundle bundle = data.getExtras();
			     // 显示扫描到的内容
			     String code = bundle.getString("result");
			     tv_code.setText("结果 "+ code);
			     Logger.e("code "+ code);
			     //检验扫描的是否有效
			     if(TextUtils.isEmpty(code)) {
			    	 ToastBuilder.showToast(getActivity(), "扫描失败,请重新扫描");
			    	 return ;
			     }
			     // For example, "12345" is forwarded, while "A123" gets the rescan toast.
			     if(TextUtils.isDigitsOnly(code)){
			    	 Intent intent = new Intent(getActivity(), QueryListActivity.class);
						intent.putExtra("result", bundle.getString("result"));
						intent.putExtra("hosCode", getIntent().getStringExtra("hosCode"));
						intent.putExtra("hosName", getIntent().getStringExtra("hosName"));
						startActivity(intent);
						// Finishing removes the scan screen, so going back from the list skips it.
						finish();
			     }else {
			    	 ToastBuilder.showToast(getActivity(), "扫描失败,请重新扫描");
			    	 return ;
			     }
			    
			}
			
			break;
		}
	}
	

}
