package com.zendatra.healthy.ui;

import android.os.Bundle;

import com.zendatra.healthy.R;
import com.zendatra.healthy.base.BaseActivity;

/**
 * 挂号须知 (from Settings and About). The text is in the layout.
 */
public class AppointmentNoticeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appointment_notice);
		setTitleName("挂号须知");
	}
}
