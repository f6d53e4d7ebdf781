/*
 * Searches for reports by citizen-card number from a start date and passes both to
 * HealthReportResultActivity. onCreate builds the views first, then creates the yyyy-MM-dd
 * formatter and writes today's date into tv_time. chooseTime opens a dialog holding a DatePicker
 * that starts at today. Confirming writes the picked date back through the same formatter, capped
 * at the moment the dialog opened. The search click reads tv_time and the trimmed card number.
 */
package com.zendatra.healthy.healthreport;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.fragment.HomeFragment;
import com.zendatra.healthy.ui.widget.NormalDialog;
import com.zendatra.healthy.ui.widget.VerifyDataDialog;
import com.zendatra.healthy.utils.DensityUtil;
import com.zendatra.healthy.utils.DrawableFactory;
import com.zendatra.healthy.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SearchReportByCitizenIdActivity extends BaseActivity {

	TextView tv_search_report_by_idcard, tv_search_report_by_citizenid, tv_time;
	View search_by_citizen_id;
	EditText input_citizen_id;
	private int radius;
	/**
	 * Set in onCreate after initViews; chooseTime's confirm handler formats with it.
	 */
	SimpleDateFormat sdf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_by_citizen_id);
		initViews();
		sdf = new SimpleDateFormat("yyyy-MM-dd");

		// tv_time is assigned inside initViews, so this has to come after that call.
		tv_time.setText(sdf.format(new Date()));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Keeps the shared HomeFragment.hideKeyBoard flag false while this screen is started;
		// onStop sets it back to true.
		HomeFragment.hideKeyBoard = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		HomeFragment.hideKeyBoard = true;
	}

	@Override
	public void initViews() {
		setTitleName("报告查询");
		radius = DensityUtil.dip2px(this, 5);
		search_by_citizen_id = findViewById(R.id.search_by_citizen_id);
		Drawable edit_bg = DrawableFactory.makeStrokeGradientDrawable(Color.parseColor("#f7f7f7"), radius, radius, radius, radius,
				DensityUtil.dip2px(this, 1), Color.parseColor("#a7a7a7"));
		input_citizen_id = (EditText) findViewById(R.id.input_citizen_id);
		findViewById(R.id.input_citizen_id_lay).setBackgroundDrawable(edit_bg);

		tv_time = (TextView) findViewById(R.id.tv_time);

		((TextView) findViewById(R.id.input_patient_name)).setText(getRealName());

		search_by_citizen_id.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// tv_time starts as today's date, and chooseTime only writes a formatted date, so
				// this guard catches only an emptied field.
				if (StringUtils.isEmpty(tv_time.getText().toString().trim())) {
					VerifyDataDialog mWarnDialog = new VerifyDataDialog(SearchReportByCitizenIdActivity.this.getActivity(), R.style.dialog_warn);
					mWarnDialog.setTextViewContent("请选择时间");
					mWarnDialog.show();
					return;
				}
				if (StringUtils.isEmpty(input_citizen_id.getText().toString().trim())) {
					VerifyDataDialog mWarnDialog = new VerifyDataDialog(SearchReportByCitizenIdActivity.this.getActivity(), R.style.dialog_warn);
					mWarnDialog.setTextViewContent("请输入市民卡号");
					mWarnDialog.show();
					return;
				}
				Intent intent = new Intent(getActivity(), HealthReportResultActivity.class);
				// seach_type 3 marks a citizen-card search; the date goes under StarTime and the
				// card number under NJIdNumber.
				intent.putExtra("seach_type", 3);
				intent.putExtra("StarTime", tv_time.getText().toString().trim());
				intent.putExtra("NJIdNumber", input_citizen_id.getText().toString().trim());
				startActivity(intent);
			}
		});
	}

	public void chooseTime(View v) {

		final NormalDialog dialog = new NormalDialog(this);
		dialog.setTextViewContent("选择时间");
		final DatePicker datePicker = new DatePicker(this);

		LinearLayout.LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		param.gravity = Gravity.CENTER;
		datePicker.setLayoutParams(param);
		// nowCalendar is fixed when the dialog opens and serves as both the picker's start date
		// and the upper bound applied on confirm.
		Calendar nowCalendar = Calendar.getInstance();
		int year = nowCalendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, which is the month form DatePicker.init takes, so no
		// adjustment is made.
		int monthOfYear = nowCalendar.get(Calendar.MONTH);
		int dayOfMonth = nowCalendar.get(Calendar.DAY_OF_MONTH);
		// The listener is empty; the picked date is read from the picker only when the confirm
		// button is pressed.
		datePicker.init(year, monthOfYear, dayOfMonth, new OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			}
		});
		dialog.setCustomizedView(datePicker);
		// Only the second choice gets a handler; null is passed for the first.
		dialog.setChoiceTwoListener(null, new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Calendar calendar = Calendar.getInstance();
				// getInstance supplies the current time of day, and only the date is replaced.
				// Picking today gives a time a few milliseconds after nowCalendar, so nowCalendar
				// is chosen, which formats to the same day; picking yesterday keeps yesterday.
				calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
				// A date in the future is replaced by today
				tv_time.setText(sdf.format((calendar.getTimeInMillis() < nowCalendar.getTimeInMillis()) ? calendar.getTime() : nowCalendar.getTime()));
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
