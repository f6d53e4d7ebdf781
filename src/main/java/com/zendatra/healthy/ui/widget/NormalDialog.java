/*
 * A two-button dialog with a message line, two buttons and an extra area inside a scroll view that
 * callers can fill and size. The constructor inflates the layout, keeps references to its views,
 * sets the window width, and then gives both buttons a click listener that only closes the dialog.
 * The setters change a button's label or listener only when a value is passed: -1 or null keeps
 * the current one.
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

public class NormalDialog extends Dialog {
	private TextView tx_content;
	private Button btn_choice1;
	private Button btn_choice2;
	private LayoutInflater mInflater;
	private LinearLayout mCustomizedView;
	private View mSV;

	public TextView getTx_content() {
		return tx_content;
	}

	public Button getBtn_choice1() {
		return btn_choice1;
	}

	public Button getBtn_choice2() {
		return btn_choice2;
	}

	public NormalDialog(Context context, int theme) {
		super(context, theme);
		mInflater = LayoutInflater.from(context);
		LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.dialog_normal, null);
		tx_content = (TextView) view.findViewById(R.id.tx_content);
		btn_choice1 = (Button) view.findViewById(R.id.btn_choice1);
		btn_choice2 = (Button) view.findViewById(R.id.btn_choice2);
		mCustomizedView = (LinearLayout) view.findViewById(R.id.customized_view);
		mSV = view.findViewById(R.id.mScrollView);
		// 设置覆盖率，适合各种分辨率
		setContentView(view, new WindowManager.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		WindowManager windowManager = getWindow().getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		// The width is 80% of the screen width, truncated by the cast; for example, a 1080 px
		// screen gives 864 px.
		p.width = (int) (dm.widthPixels * 0.8); // 宽度
		getWindow().setAttributes(p);
		// This must run after the buttons are looked up, because it sets their default close
		// listener.
		init();
	}

	public NormalDialog(Context context) {
		this(context, R.style.dialog_warn);
	}

	/**
	 * Both buttons share this listener until a setter replaces it, and it dismisses only while the
	 * dialog is showing.
	 */
	private View.OnClickListener dissmiss = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isShowing()) {
				dismiss();
			}
		}
	};

	private void init() {
		btn_choice1.setOnClickListener(dissmiss);
		btn_choice2.setOnClickListener(dissmiss);
	}

	public void setTextViewContent(int content) {
		tx_content.setText(content);
	}

	public void setTextViewContent(String content) {
		tx_content.setText(content);
	}

	public void setChoiceOneButton(int title, android.view.View.OnClickListener listener) {
		// A view holds only one click listener, so passing a listener removes the close behaviour,
		// and that listener must dismiss the dialog itself if the dialog should close.
		if (title != -1) {
			btn_choice1.setText(title);
		}
		if (listener != null) {
			btn_choice1.setOnClickListener(listener);
		}
	}

	public void setChoiceTwoListener(int title, android.view.View.OnClickListener listener) {
		if (title != -1) {
			btn_choice2.setText(title);
		}
		if (listener != null) {
			btn_choice2.setOnClickListener(listener);
		}
	}

	public void setChoiceTwoListener(String title, android.view.View.OnClickListener listener) {
		if (title != null) {
			btn_choice2.setText(title);
		}
		if (listener != null) {
			btn_choice2.setOnClickListener(listener);
		}
	}

	public void setChoiceOneButton(String title, android.view.View.OnClickListener listener) {
		if (title != null) {
			btn_choice1.setText(title);
		}
		if (listener != null) {
			btn_choice1.setOnClickListener(listener);
		}
	}

	/**
	 * The inner container and its scroll view both get the same height in pixels.
	 */
	public void setCustomizedViewHeight(int height) {
		ViewGroup.LayoutParams param = mCustomizedView.getLayoutParams();
		param.height = height;
		mCustomizedView.setLayoutParams(param);
		ViewGroup.LayoutParams param2 = mSV.getLayoutParams();
		param2.height = height;
		mSV.setLayoutParams(param2);
	}

	/**
	 * Both views start out hidden or collapsed, so they are made visible here. The child is
	 * appended, so repeated calls stack their children.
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
