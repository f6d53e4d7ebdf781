/*
 * Shows a dialog with a message, one button and an optional custom area inside a scroll view,
 * sized to 80% of the screen width. The constructor inflates the layout, keeps its views and makes
 * the button close the dialog. Callers then set the text, the button's label and listener, or add
 * a child view and set its height. A listener passed to setChoiceTwoListener replaces the closing
 * handler.
 */
package com.zendatra.healthy.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendatra.healthy.R;

/**
 * 只有一个选择的Dialog
 */
public class SingleChoiceDialog extends Dialog {

	private LayoutInflater mInflater;

	public TextView getTx_content() {
		return tx_content;
	}

	public Button getBtn_choice2() {
		return btn_choice2;
	}

	private TextView tx_content;
	private Button btn_choice2;
	private LinearLayout mCustomizedView;
	private View mSV;

	public SingleChoiceDialog(Context context) {
		this(context, R.style.dialog_warn);
	}

	public SingleChoiceDialog(Context context, int theme) {
		super(context, theme);
		mInflater = LayoutInflater.from(context);
		// Inflated without a parent, so the full-width, wrap-content parameters given to
		// setContentView apply instead.
		LinearLayout view = (LinearLayout) mInflater.inflate(
				R.layout.dialog_single_choice, null);
		tx_content = (TextView) view.findViewById(R.id.tx_content);
		btn_choice2 = (Button) view.findViewById(R.id.btn_choice2);
		mCustomizedView = (LinearLayout) view
				.findViewById(R.id.customized_view);
		mSV = view.findViewById(R.id.mScrollView);
		setContentView(
				view,
				new android.view.WindowManager.LayoutParams(
						android.view.WindowManager.LayoutParams.MATCH_PARENT,
						android.view.WindowManager.LayoutParams.WRAP_CONTENT));
		// Set after setContentView so it overrides MATCH_PARENT: a 1080-pixel-wide screen gives
		// (int)(1080 * 0.8) = 864 pixels.
		WindowManager windowManager = getWindow().getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = (int) (dm.widthPixels * 0.8);
		getWindow().setAttributes(p);
		init();
	}

	private void init() {
		btn_choice2.setOnClickListener(dissmiss);
	}

	public void setTextViewContent(int content) {
		tx_content.setText(content);
	}

	public void setTextViewContent(String content) {
		tx_content.setText(content);
	}

	/**
	 * A title of -1 keeps the current label and a null listener keeps the current handler, so
	 * either can be changed alone.
	 */
	public void setChoiceTwoListener(int title,
			android.view.View.OnClickListener listener) {
		if (title != -1)
			btn_choice2.setText(title);
		if (listener != null)
			btn_choice2.setOnClickListener(listener);
	}

	public void setChoiceTwoListener(String title,
			android.view.View.OnClickListener listener) {
		if (title != null)
			btn_choice2.setText(title);
		if (listener != null)
			btn_choice2.setOnClickListener(listener);
	}

	private View.OnClickListener dissmiss = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (isShowing()) {
				dismiss();
			}
		}
	};

	// 设置自定义视图的高度
	public void setCustomizedViewHeight(int height) {
		// The container and the scroll view around it get the same height in pixels, so the
		// scrolling area matches the content area.
		ViewGroup.LayoutParams param = mCustomizedView.getLayoutParams();
		param.height = height;
		mCustomizedView.setLayoutParams(param);
		ViewGroup.LayoutParams param2 = mSV.getLayoutParams();
		param2.height = height;
		mSV.setLayoutParams(param2);
	}

	/**
	 * Both views are made visible before the child is appended; repeated calls add children after
	 * the existing ones rather than replacing them.
	 */
	public void setCustomizedView(View child) {
		mSV.setVisibility(View.VISIBLE);
		mCustomizedView.setVisibility(View.VISIBLE);
		mCustomizedView.addView(child);
	}

	public View getCustomizedView() {
		return mCustomizedView;
	}
}
