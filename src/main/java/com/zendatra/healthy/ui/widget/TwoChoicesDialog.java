/*
 * Shows a message with two buttons in a window 80% of the screen width. The constructor inflates
 * the layout and keeps the text and button views, and callers set the message and each button's
 * caption and click handler before showing. No button gets a default handler, so a button click
 * closes the dialog only if its listener does.
 */
package com.zendatra.healthy.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendatra.healthy.R;

/**
 * 自定义的选择Dialog
 */
public class TwoChoicesDialog extends Dialog {

	private LayoutInflater mInflater;
	private TextView tx_content;
	private Button btn_choice1;
	private Button btn_choice2;

	public TwoChoicesDialog(Context context, int theme) {
		super(context, theme);
		mInflater = LayoutInflater.from(context);
		LinearLayout view = (LinearLayout) mInflater.inflate(
				R.layout.dialog_two_choices, null);

		tx_content = (TextView) view.findViewById(R.id.tx_content);
		btn_choice1 = (Button) view.findViewById(R.id.btn_choice1);
		btn_choice2 = (Button) view.findViewById(R.id.btn_choice2);

		setContentView(
				view,
				new android.view.WindowManager.LayoutParams(
						android.view.WindowManager.LayoutParams.MATCH_PARENT,
						android.view.WindowManager.LayoutParams.WRAP_CONTENT));
		WindowManager windowManager = getWindow().getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// Set after setContentView so it replaces MATCH_PARENT; a 720-pixel-wide screen yields 576
		// pixels.
		p.width = (int) (dm.widthPixels * 0.8);
		getWindow().setAttributes(p);
	}

	public void setTextViewContent(int content) {
		tx_content.setText(content);
	}

	/**
	 * Both title and listener are always applied, and title is a string resource id.
	 */
	public void setChoiceOneButton(int title,
			android.view.View.OnClickListener listener) {
		btn_choice1.setText(title);
		btn_choice1.setOnClickListener(listener);
	}

	public void setChoiceTwoListener(int title,
			android.view.View.OnClickListener listener) {
		btn_choice2.setText(title);
		btn_choice2.setOnClickListener(listener);
	}
}
