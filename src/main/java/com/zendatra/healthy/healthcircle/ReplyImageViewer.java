/*
 * Shows the bitmap returned by TopicDetailFragment.getBitmap() full-screen in a zoomable view, and
 * leaves the view blank when that bitmap is null. The title bar's right button becomes a delete
 * action: it posts a DropReplyIMGEvent on the default EventBus and closes the screen.
 */
package com.zendatra.healthy.healthcircle;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.zendatra.healthy.R;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.ui.widget.ZoomImageView;

import de.greenrobot.event.EventBus;

public class ReplyImageViewer extends BaseActivity {
	
	ZoomImageView imageView;
	String url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_viewer);
		imageView = (ZoomImageView) findViewById(R.id.zoom_viewer);
		if (TopicDetailFragment.getBitmap() != null){
			imageView.setImageBitmap(TopicDetailFragment.getBitmap());
		}
		getRightImg().setVisibility(View.VISIBLE);
		getRightImg().setImageResource(R.drawable.img_delete);
		getRightImg().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				EventBus.getDefault().post(new DropReplyIMGEvent());
				finish();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

}
