package com.zendatra.healthy.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.zendatra.healthy.R;

/**
 * 输入就诊卡号和密码. The views exist right after construction, because callers take the
 * EditTexts before show(). 确定 only calls the listener; the caller checks and dismisses.
 */
public class InputCardNumDialog extends Dialog {

	private EditText et_cardNum;
	private EditText et_cardPassword;

	public InputCardNumDialog(Context context, int theme, View.OnClickListener confirmListener) {
		super(context, theme);
		setContentView(R.layout.dialog_input_card_num);
		et_cardNum = (EditText) findViewById(R.id.et_cardNum);
		et_cardPassword = (EditText) findViewById(R.id.et_cardPassword);
		findViewById(R.id.btn_card_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.btn_card_confirm).setOnClickListener(confirmListener);
	}

	public EditText getEt_cardNum() {
		return et_cardNum;
	}

	public EditText getEt_cardPassword() {
		return et_cardPassword;
	}
}
