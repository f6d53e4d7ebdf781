/*
 * Starts a report search by the logged-in user's ID card. The screen shows the user's real name
 * and a masked ID number. The search button opens HealthReportResultActivity with seach_type 1 and
 * no other query data. The from_site extra, read in onCreate before initViews, hides lay_others in
 * site mode and shows it otherwise.
 */
package com.zendatra.healthy.healthreport;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.fragment.HomeFragment;
import com.zendatra.healthy.utils.DensityUtil;
import com.zendatra.healthy.utils.StringUtils;

public class SearchReportByIdcardActivity extends BaseActivity {

	TextView tv_search_report_by_checklist, tv_search_report_by_citizenid;
	View search_by_cardid, lay_others;
	boolean from_site = false;
	String hos_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before initViews, which decides the visibility of lay_others from it.
		from_site = getIntent().getBooleanExtra("from_site", false);
		fast_click_enable = false;
		setContentView(R.layout.activity_search_report_by_idcard);
		initViews();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Keeps the shared HomeFragment.hideKeyBoard flag false while this screen is started;
		// onStop restores it to true.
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
		setTitleName("报告查询");
		lay_others = findViewById(R.id.lay_others);
		// This is the reverse of the check-list screen, which shows its lay_others in site mode.
		if (from_site) {
			lay_others.setVisibility(View.GONE);
		} else {
			lay_others.setVisibility(View.VISIBLE);
		}
		tv_search_report_by_checklist = (TextView) findViewById(R.id.tv_search_report_by_checklist);
		tv_search_report_by_checklist.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mFastClick.notFastClick()) {
					// from_site is not forwarded, so the check-list screen opens in normal mode
					// and requires a hospital to be picked.
					Intent intent = new Intent(getActivity(), SearchReportByCheckListActivity.class);
					startActivity(intent);
				}
			}
		});
		tv_search_report_by_citizenid = (TextView) findViewById(R.id.tv_search_report_by_citizenid);
		tv_search_report_by_citizenid.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mFastClick.notFastClick()) {
					Intent intent = new Intent(getActivity(), SearchReportByCitizenIdActivity.class);
					startActivity(intent);
				}
			}
		});

		radius = DensityUtil.dip2px(this, 5);

		((TextView) findViewById(R.id.input_patient_name)).setText(getRealName());

		// Mask the middle digits of the ID card number
		String id_card_no = this.getIDCardNo();
		if (!StringUtils.isEmpty(id_card_no)) {
			// Same masking as the check-list screen: the first six characters, eight asterisks,
			// then everything from index 14.
			id_card_no = id_card_no.subSequence(0, 6) + "********" + id_card_no.substring(14);
		}

		((TextView) findViewById(R.id.card_id)).setText(id_card_no);

		search_by_cardid = findViewById(R.id.search_by_cardid);
		search_by_cardid.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mFastClick.notFastClick()) {
					Intent intent = new Intent(getActivity(), HealthReportResultActivity.class);
					// Only the search type is sent; the ID number itself is not put in the intent.
					intent.putExtra("seach_type", 1);
					startActivity(intent);
				}
			}
		});
	}

}
