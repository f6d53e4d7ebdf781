/*
 * Lets the user look up a medical report by examination-slip number and hospital, then hands both
 * to HealthReportResultActivity. The from_site extra picks one of two modes. In site mode the
 * hospital name and code come fixed from the launching intent and cannot be changed. Otherwise the
 * user picks a hospital through ChooseHospitalActivity, and its result fills hos_code. onCreate
 * reads the extras before initViews because initViews branches on from_site and shows hosName.
 */
package com.zendatra.healthy.healthreport;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.fragment.HomeFragment;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.ui.ChooseHospitalActivity;
import com.zendatra.healthy.ui.widget.VerifyDataDialog;
import com.zendatra.healthy.utils.DensityUtil;
import com.zendatra.healthy.utils.DrawableFactory;
import com.zendatra.healthy.utils.StringUtils;

public class SearchReportByCheckListActivity extends BaseActivity {

	TextView tv_search_report_by_idcard, tv_search_report_by_citizenid;
	View search_by_checklist, choose_hos;
	TextView tx_hosName;
	ImageView tx_hosName_next;
	EditText examNo, input_check_list_number;
	private int radius;
	/**
	 * Hospital code returned by ChooseHospitalActivity in normal mode; it stays null until a
	 * result arrives, and the search click treats that as no hospital chosen.
	 */
	String hos_code;

	/**
	 * Name and code from the launching intent, read only in site mode; in normal mode both stay
	 * null.
	 */
	String hosName, hosCode;
	View lay_others;
	boolean from_site = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be read before initViews runs, since the layout visibility and the click handlers
		// set there depend on it.
		from_site = getIntent().getBooleanExtra("from_site", false);
		if (from_site) {
			hosName = getIntent().getStringExtra("HosName");
			hosCode = getIntent().getStringExtra("HosCode");
		}
		fast_click_enable = false;
		setContentView(R.layout.activity_search_by_check_list);
		initViews();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The static HomeFragment.hideKeyBoard flag is false while this screen is started and goes
		// back to true in onStop; all three search screens toggle the same flag this way.
		HomeFragment.hideKeyBoard = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		HomeFragment.hideKeyBoard = true;
	}

	@Override
	public void initViews() {
		super.initViews();

		tx_hosName_next = (ImageView) findViewById(R.id.tx_hosName_next);

		lay_others = findViewById(R.id.lay_others);
		// Site mode shows lay_others and hides the arrow next to the hospital name, because the
		// hospital cannot be changed there.
		if (from_site) {
			lay_others.setVisibility(View.VISIBLE);
			tx_hosName_next.setVisibility(View.GONE);
		} else {
			tx_hosName_next.setVisibility(View.VISIBLE);
			lay_others.setVisibility(View.GONE);
		}

		setTitleName("医检报告");
		tv_search_report_by_idcard = (TextView) findViewById(R.id.tv_search_report_by_idcard);
		tv_search_report_by_idcard.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mFastClick.notFastClick()) {
					Intent intent = new Intent(getActivity(), SearchReportByIdcardActivity.class);
					// Passes the mode on so the ID-card screen applies its own from_site layout.
					intent.putExtra("from_site", from_site);
					startActivity(intent);
				}
			}
		});
		tv_search_report_by_citizenid = (TextView) findViewById(R.id.tv_search_report_by_citizenid);
		tv_search_report_by_citizenid.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mFastClick.notFastClick()) {
					// Unlike the ID-card link, no from_site extra is sent to the citizen-card
					// screen.
					Intent intent = new Intent(getActivity(), SearchReportByCitizenIdActivity.class);
					startActivity(intent);
				}
			}
		});

		radius = DensityUtil.dip2px(this, 5);
		tx_hosName = (TextView) findViewById(R.id.tx_hosName);
		choose_hos = findViewById(R.id.choose_hos);
		input_check_list_number = (EditText) findViewById(R.id.input_check_list_number);
		// Light grey fill, 5dp corners on all four sides and a 1dp darker stroke, drawn behind the
		// number input.
		Drawable edit_bg = DrawableFactory.makeStrokeGradientDrawable(Color.parseColor("#f7f7f7"), radius, radius, radius, radius,
				DensityUtil.dip2px(this, 1), Color.parseColor("#a7a7a7"));

		findViewById(R.id.input_check_list_number_lay).setBackgroundDrawable(edit_bg);

		((TextView) findViewById(R.id.input_patient_name)).setText(getRealName());

		// Mask the middle digits of the ID card number
		String id_card_no = this.getIDCardNo();
		if (!StringUtils.isEmpty(id_card_no)) {
			// Keeps the first six characters, adds eight asterisks, then everything from index 14;
			// for example 123456789012345678 shows as 123456********5678.
			id_card_no = id_card_no.subSequence(0, 6) + "********" + id_card_no.substring(14);
		}

		((TextView) findViewById(R.id.card_id)).setText(id_card_no);

		search_by_checklist = findViewById(R.id.search_by_checklist);
		search_by_checklist.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!from_site) {
					// The hospital check runs only in normal mode; in site mode hosCode from the
					// intent is sent without a check.
					if (StringUtils.isEmpty(hos_code)) {
						VerifyDataDialog mWarnDialog = new VerifyDataDialog(SearchReportByCheckListActivity.this.getActivity(), R.style.dialog_warn);
						mWarnDialog.setTextViewContent("请选择医院");
						mWarnDialog.show();
						return;
					}
				}
				// Blank or whitespace-only input is rejected, and the trimmed text is what gets
				// sent.
				if (StringUtils.isEmpty(input_check_list_number.getText().toString().trim())) {
					VerifyDataDialog mWarnDialog = new VerifyDataDialog(SearchReportByCheckListActivity.this.getActivity(), R.style.dialog_warn);
					mWarnDialog.setTextViewContent("请输入医检单号");
					mWarnDialog.show();
					return;
				}
				Intent intent = new Intent(getActivity(), HealthReportResultActivity.class);
				// seach_type 2 marks a check-list search; the ID-card and citizen-card screens
				// send 1 and 3.
				intent.putExtra("seach_type", 2);
				intent.putExtra("ExaminationNo", input_check_list_number.getText().toString().trim());
				// Two separate fields hold the code: the picked hos_code in normal mode, the
				// intent's hosCode in site mode.
				if (!from_site) {
					intent.putExtra("HospitalCode", hos_code);
				} else {
					intent.putExtra("HospitalCode", hosCode);
				}
				Logger.d(hos_code + "/" + hosCode + "/" + hosName);
				startActivity(intent);
			}
		});
		if (from_site) {
			// In site mode the hospital row does nothing when tapped and shows the name passed in.
			choose_hos.setOnClickListener(null);
			tx_hosName.setText(hosName);
		} else {
			choose_hos.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					chooseHospital(arg0);
				}
			});
		}

	}

	public void chooseHospital(View v) {
		Intent intent = new Intent(this, ChooseHospitalActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0; onActivityResult does not check it, and this is the only request this
		// screen starts.
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, such as leaving the chooser without picking, keeps the previous
		// choice.
		if (resultCode == RESULT_OK) {
			// This local hosName shadows the field, so the site-mode name is left untouched.
			String hosName = data.getStringExtra("hos_name");
			tx_hosName.setText(hosName);
			hos_code = data.getStringExtra("hos_code");
		}
	}
}
