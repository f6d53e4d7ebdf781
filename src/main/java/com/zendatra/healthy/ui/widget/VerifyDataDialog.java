/*
 * Shows a dialog with one text and an OK button. The constructor inflates the layout and keeps the
 * text view, so setTextViewContent can change the text at any time after construction; the button
 * only dismisses the dialog.
 */
package com.zendatra.healthy.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zendatra.healthy.R;

/**
 * 提示对话框: 一段文字 + 确定按钮, 确定后关闭
 */
public class VerifyDataDialog extends Dialog {

	private TextView tv_content;

	public VerifyDataDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_verify_data);
		tv_content = (TextView) findViewById(R.id.tv_verify_content);
		findViewById(R.id.btn_verify_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setTextViewContent(String content) {
		tv_content.setText(content);
	}
}
