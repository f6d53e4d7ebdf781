/*
 * Shows one case record passed in the launching Intent under "Entity": its name, gender, age,
 * detail text and a row of tappable image thumbnails. onCreate reads the entity and splits its
 * comma-separated image URL string into imgURLs before inflating the layout. initViews then binds
 * the views and calls setData, which fills the texts and builds one thumbnail per URL. Tapping a
 * thumbnail opens ImageViewer with that URL. The top-right "编辑" area reopens the same entity in
 * AddOrEditCaseActivity in edit mode.
 */
package com.zendatra.healthy.electriccase;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.application.AppManager;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.ui.ImageViewer;
import com.zendatra.healthy.utils.DensityUtil;
import com.zendatra.healthy.utils.DisplayTypeUtils;
import com.zendatra.healthy.utils.DrawableFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class CaseDetailActivity extends BaseActivity implements
		View.OnClickListener {

	LinearLayout lay_pictures;
	TextView tv_name, tv_gender, tv_age, tv_detail;
	ElectricCaseEntity mEntity;
	/**
	 * Filled once in onCreate, before setData reads it, so each entry becomes exactly one
	 * thumbnail.
	 */
	ArrayList<String> imgURLs = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addToTempActivityStack(this);
		mEntity = (ElectricCaseEntity) getIntent().getSerializableExtra(
				"Entity");
		// A null or empty string gives no URLs, because "".split(",") would yield one blank entry
		// and so one empty thumbnail; "a.jpg,b.jpg" gives two entries.
		String[] urls_array = mEntity.getImg_urls() == null || mEntity.getImg_urls().length() == 0
				? new String[0] : mEntity.getImg_urls().split(",");
		for (int i = 0; i < urls_array.length; i++) {
			imgURLs.add(urls_array[i]);
			Logger.e("URL " + urls_array[i]);
		}
		
		// The layout must be set before initViews, since every findViewById there needs it, and
		// imgURLs is already filled so setData can use it.
		setContentView(R.layout.activity_case_detail);
		initViews();
	}

	@Override
	protected void initViews() {
		super.initViews();
		setTitleName("病历详情");
		lay_pictures = (LinearLayout) findViewById(R.id.lay_pictures);

		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_gender = (TextView) findViewById(R.id.tv_gender);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_detail = (TextView) findViewById(R.id.tv_detail);
		tv_detail
				.setBackgroundDrawable(DrawableFactory
						.makeStrokeGradientDrawable(getActivity(),
								Color.parseColor("#F7F5F5"),
								Color.parseColor("#f1f1f1")));
		// Clicks on the home layout go to onClick, which opens the editor only for the id
		// back_home_lay.
		setTopRightText("编辑");
		getHomeLay().setVisibility(View.VISIBLE);
		getHomeLay().setOnClickListener(this);
		setData();
	}

	private void setData() {
		tv_name.setText(mEntity.getName());
		// Gender code "0" shows 男 and "1" shows 女; any other value, including null, hides the
		// gender field.
		if ("0".equals(mEntity.getGender())) {
			tv_gender.setText("男");
		} else if ("1".equals(mEntity.getGender())) {
			tv_gender.setText("女");
		} else {
			tv_gender.setVisibility(View.GONE);
		}
		tv_age.setText(mEntity.getAge());
		tv_detail.setText(mEntity.getDetail());
		for (int i = 0; i < imgURLs.size(); i++) {
			// Final so the click listener below opens this row's own URL.
			final String url = imgURLs.get(i);
			// Inflated with no parent, so the view has no layout params until addView below
			// assigns default ones; adding it first keeps getLayoutParams from returning null.
			ImageView imageView = (ImageView) LayoutInflater.from(getActivity())
					.inflate(R.layout.adapter_imageview, null);
			lay_pictures.addView(imageView);
			ViewGroup.LayoutParams params = imageView.getLayoutParams();
			// Each thumbnail is a 120dp square with 10dp padding on every side, converted to
			// pixels for the current screen density.
			params.height = DensityUtil.dip2px(getActivity(), 120);
			params.width = DensityUtil.dip2px(getActivity(), 120);
			imageView.setLayoutParams(params);
			imageView.setPadding(DensityUtil.dip2px(getActivity(), 10),
					DensityUtil.dip2px(getActivity(), 10),
					DensityUtil.dip2px(getActivity(), 10),
					DensityUtil.dip2px(getActivity(), 10));
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getActivity(),
							ImageViewer.class);
					intent.putExtra("URL", url);
					getActivity().startActivity(intent);
				}
			});
			// ImageLoader
			DisplayImageOptions option = new DisplayImageOptions.Builder()
					.cacheOnDisc(true).cacheInMemory(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.EXACTLY).build();
			DisplayTypeUtils.displayImage(url, imageView, option);
		}
		
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back_home_lay:
			enterEditor();
			break;

		default:
			break;
		}
	}

	private void enterEditor() {
		Intent intent = new Intent(getActivity(),AddOrEditCaseActivity.class); 
		// The "edit" flag set to true, together with the current entity, tells the editor to
		// change this case rather than create one.
		intent.putExtra("edit", true);
		intent.putExtra("Entity", mEntity);
		startActivity(intent);
	}
}
