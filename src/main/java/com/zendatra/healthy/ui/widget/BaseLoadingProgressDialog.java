/*
 * Inflates its layout in the constructor, so setProgressDialogJint can change the message text at
 * any time, even before show().
 */
package com.zendatra.healthy.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.zendatra.healthy.R;

/**
 * 加载中对话框: 转圈 + 提示文字
 */
public class BaseLoadingProgressDialog extends Dialog {

	private TextView tv_loading_msg;

	public BaseLoadingProgressDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_loading_progress);
		tv_loading_msg = (TextView) findViewById(R.id.tv_loading_msg);
	}

	public void setProgressDialogJint(String content) {
		tv_loading_msg.setText(content);
	}
}
