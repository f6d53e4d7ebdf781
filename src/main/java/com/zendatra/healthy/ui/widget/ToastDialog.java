/*
 * Shows a short message with an optional image in a dialog built from the dialog_toast layout.
 * Only the constructor taking a theme inflates the layout and finds the text and image views that
 * setContent and setImage write to; setImage also makes the image visible.
 */
package com.zendatra.healthy.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatra.healthy.R;

public class ToastDialog extends Dialog {

	private LayoutInflater mInflater;
	private TextView tv_content;
	private ImageView toast_img;
	private Context mContext;

	public ToastDialog(Context context) {
		super(context);
	}

	public ToastDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public ToastDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 取得对话框的属性
		getWindow().setAttributes(p); // 设置生效
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		// Inflated without a parent, so the full-width, wrap-content parameters passed to
		// setContentView apply instead.
		View view = mInflater.inflate(R.layout.dialog_toast, null);
		tv_content = (TextView) view.findViewById(R.id.tv_content);
		toast_img = (ImageView) view.findViewById(R.id.toast_img);
		setContentView(
				view,
				new android.view.WindowManager.LayoutParams(
						android.view.WindowManager.LayoutParams.MATCH_PARENT,
						android.view.WindowManager.LayoutParams.WRAP_CONTENT));
	}

	public void setContent(String content) {
		tv_content.setText(content);
	}

	/**
	 * The image is shown before resourceId, a drawable resource, is loaded into it.
	 */
	public void setImage(int resourceId) {
		toast_img.setVisibility(View.VISIBLE);
		toast_img.setImageResource(resourceId);
	}

}
