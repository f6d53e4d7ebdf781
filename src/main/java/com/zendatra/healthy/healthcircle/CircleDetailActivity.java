/*
 * Shows one circle by hosting CircleDetailFragment, with a title-bar button that opens
 * ReleaseTopicActivity for the same circle passed in the intent. The title comes from that
 * circle's name.
 */
package com.zendatra.healthy.healthcircle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.base.BaseFragmentActivity;

/**
 * 圈子详情
 * 
 */
public class CircleDetailActivity extends BaseFragmentActivity {
	private String forumId = "";
	private CircleEntity circleEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addFragment(new CircleDetailFragment());
		// The intent must carry this extra: setTitleName dereferences it, and the button forwards
		// it unchanged.
		circleEntity = (CircleEntity) getIntent().getSerializableExtra(
				"CircleEntity");
		ImageView iv_right_img = getRightImg();
		iv_right_img.setVisibility(View.VISIBLE);
		iv_right_img.setBackgroundResource(R.drawable.selector_release_topic_icon);
		iv_right_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						ReleaseTopicActivity.class);
				intent.putExtra("CircleEntity", circleEntity);
				startActivity(intent);
			}
		});
		setTitleName(circleEntity.getName());

	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();

	}

}
