package com.zendatra.healthy.ui;

import android.os.Bundle;

import com.zendatra.healthy.R;
import com.zendatra.healthy.base.BaseActivity;

/**
 * 服务协议 (from the register screen). The text is in the layout.
 */
public class ServiceProtocolInstructionActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_protocol);
		setTitleName("服务协议");
	}
}
