/*
 * Shows toasts, either plain or with an icon beside the text in a rounded dark box centred on the
 * screen. The three short forms all pass 2000 ms, which maps to the short duration.
 */
package com.zendatra.healthy.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendatra.healthy.R;

/**
 * 带图标的提示
 */
public class ToastBuilder {

	public static void showToast(Context context, String text) {
		showToast(context, text, -1, 2000);
	}

	public static void showWarnToast(Context context, String text) {
		showToast(context, text, R.drawable.toast_gantanhao, 2000);
	}

	public static void showOKToast(Context context, String text) {
		showToast(context, text, R.drawable.toast_finished, 2000);
	}

	/**
	 * @param icon 图标资源, -1 为无图标
	 * @param time 显示时长(毫秒), 超过 2 秒为长提示
	 */
	public static void showToast(Context context, String text, int icon, long time) {
		// Toast has only two durations: a time over 2000 ms picks LENGTH_LONG and anything else
		// picks LENGTH_SHORT, so 2000 itself is short.
		Toast toast = Toast.makeText(context, text, time > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		// With no icon, the system's default toast view and position are kept.
		if (icon != -1) {
			int padding = DensityUtil.dip2px(context, 12);
			LinearLayout layout = new LinearLayout(context);
			layout.setGravity(Gravity.CENTER_VERTICAL);
			layout.setPadding(padding, padding, padding, padding);
			layout.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(0xcc000000, DensityUtil.radius));
			ImageView image = new ImageView(context);
			image.setImageResource(icon);
			layout.addView(image, new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 24),
					DensityUtil.dip2px(context, 24)));
			TextView textView = new TextView(context);
			textView.setText(text);
			textView.setTextColor(0xffffffff);
			// Half the box padding separates the text from the 24 dp icon.
			textView.setPadding(padding / 2, 0, 0, 0);
			layout.addView(textView);
			// setView replaces the default view, which is why the text is also set on this
			// TextView.
			toast.setView(layout);
			toast.setGravity(Gravity.CENTER, 0, 0);
		}
		toast.show();
	}
}
