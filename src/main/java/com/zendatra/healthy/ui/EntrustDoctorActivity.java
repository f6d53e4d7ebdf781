/*
 * Shows the entrust-doctor layout and nothing more; it sets no listeners, reads no extras and
 * makes no requests.
 */
package com.zendatra.healthy.ui;

import android.os.Bundle;

import com.zendatra.healthy.R;
import com.zendatra.healthy.base.BaseActivity;

/**
 * 委托院边医生
 */
public class EntrustDoctorActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_entrust_doctor);

	}
}
