/*
 * About screen with two rows. One opens AppointmentNoticeActivity after logging an analytics
 * event. The other sends the user to the app store page for this package. Both rows get state-list
 * backgrounds that switch between a white and a gray-border fill.
 */
package com.zendatra.healthy.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.zendatra.healthy.R;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.umeng.analysis.UmengAnalysis;
import com.zendatra.healthy.utils.DensityUtil;
import com.zendatra.healthy.utils.DrawableFactory;

/**
 * 关于我们
 *
 */
public class AboutAcitivity extends BaseActivity {


	View lay_more_yyxz;
	View lay_good_mark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initView();
	}

	private void initView() {
		setTitleName("关于");

		lay_more_yyxz = findViewById(R.id.lay_more_yyxz);
		lay_good_mark = findViewById(R.id.lay_good_mark);


		// Plain rectangles with no radius arguments: a white fill and a gray-border fill combined
		// into one state-list drawable.
		lay_more_yyxz.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(DrawableFactory.makeNoStrokeGradientDrawable(getResources().getColor(R.color.white))
				, DrawableFactory.makeNoStrokeGradientDrawable(getResources().getColor(R.color.public_gray_border))));

		// Same pair of fills, but the last two corner arguments get DensityUtil.radius, so this
		// row is rounded only on those corners.
		lay_good_mark.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(DrawableFactory.makeNoStrokeGradientDrawable(getResources().getColor(R.color.white),
						0, 0, DensityUtil.radius, DensityUtil.radius)
				, DrawableFactory.makeNoStrokeGradientDrawable(getResources().getColor(R.color.public_gray_border),
						0, 0, DensityUtil.radius, DensityUtil.radius)));



		lay_more_yyxz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UmengAnalysis.MoreOrderNotice(getActivity());
				Intent intent = new Intent(getActivity(), AppointmentNoticeActivity.class);
				startActivity(intent);
			}
		});

		lay_good_mark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A market: URI with this app's own package name opens the store listing for this
				// app.
				Uri uri = Uri.parse("market://details?id=" + getPackageName());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
	}

}
