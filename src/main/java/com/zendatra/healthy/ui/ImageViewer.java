/*
 * Shows one image full screen in a zoomable view, chosen by intent extras. A "URL" extra takes
 * priority: the image comes from the on-disk cache, keyed by the MD5 of the URL, or else from a
 * display call over the network. Without a URL, the "BitmapName" extra is looked up in the
 * in-memory cache of whichever activity the "ActivityName" extra names.
 */
package com.zendatra.healthy.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;

import com.zendatra.healthy.R;
import com.zendatra.healthy.application.AppConfig;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.electriccase.AddOrEditCaseActivity;
import com.zendatra.healthy.healthcircle.ReleaseTopicActivity;
import com.zendatra.healthy.ui.widget.ZoomImageView;
import com.zendatra.healthy.utils.CacheUtil;
import com.zendatra.healthy.utils.DisplayTypeUtils;
import com.zendatra.healthy.utils.EncryptUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ImageViewer extends BaseActivity {
	String url;
	String bitmapName;
	ZoomImageView imageView;
	private String activityName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this step has to stay ahead
		// of the layout inflation below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		url = getIntent().getStringExtra("URL");
		bitmapName = getIntent().getStringExtra("BitmapName");
		activityName = getIntent().getStringExtra("ActivityName");
		setContentView(R.layout.activity_image_viewer);
		imageView = (ZoomImageView) findViewById(R.id.zoom_viewer);
		// If both "URL" and "BitmapName" are missing, nothing is loaded and the view stays empty.
		if (url != null) {
			loadImage();
		} else if(bitmapName != null) {
			setTitleName(bitmapName);
			// Only these two caller names are recognised. Any other name, a null cache or a
			// missing entry leaves the view blank, although the title is already set.
			if("ReleaseTopicActivity".equals(activityName)) {
				if (ReleaseTopicActivity.getmCache() != null) {
					Bitmap bm = ReleaseTopicActivity.getmCache().get(bitmapName);
					if (bm != null) {
						imageView.setImageBitmap(bm);
					}
				}
			} else if("AddOrEditCaseActivity".equals(activityName)) {
				if (AddOrEditCaseActivity.getmCache() != null) {
					Bitmap bm = AddOrEditCaseActivity.getmCache().get(bitmapName);
					if (bm != null) {
						imageView.setImageBitmap(bm);
					}
				}
			}
			
		}

	}

	private void loadImage() {
		// disk cache entries are valid for one week
		Bitmap bm = CacheUtil.getDiskBitmap(AppConfig.getIMGFolderName(getActivity()) 
				+ "/" + EncryptUtils.MD5(url),
				604800000L);
		if (bm != null) {
			imageView.setImageBitmap(bm);
		} else {
			// RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, which halves the
			// memory of a large decoded image.
			DisplayImageOptions commonOptions = new DisplayImageOptions.Builder()
					.bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.EXACTLY).build();
			DisplayTypeUtils.displayImage(url, imageView,commonOptions);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

}
