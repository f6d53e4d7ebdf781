/*
 * Builds a two-button choice dialog whose buttons get normal and pressed backgrounds from
 * DrawableFactory and whose window is 80% of the screen width. The constructor runs initView once.
 * Callers then reach the message view and both buttons through the getters to set text and click
 * handling, because the class attaches no listeners itself.
 */
package com.zendatra.healthy.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.utils.DrawableFactory;

public class DialogChoosePay extends Dialog {
	private LayoutInflater mInflater;
	private TextView tx_content;
	private Button btn_choice1;
private Button btn_choice2;
	public DialogChoosePay(Context context, int theme) {
		super(context, theme);
		initView(context);
	}
	

	private void initView(Context context){
		mInflater = LayoutInflater.from(context);
		LinearLayout view = (LinearLayout) mInflater.inflate(
				R.layout.dialog_choosepay, null);
		btn_choice1=(Button) view.findViewById(R.id.btn_choice1);
		btn_choice2=(Button) view.findViewById(R.id.btn_choice2);
		tx_content=(TextView) view.findViewById(R.id.tx_content);
		// Each button background is a state list built from two stroke-gradient drawables; the
		// second button takes its colors from the orange color resource, so changing that resource
		// restyles it.
		btn_choice1.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(
				DrawableFactory.makeStrokeGradientDrawable(getContext(), 0, Color.parseColor("#f1f1f1")), 
				DrawableFactory.makeStrokeGradientDrawable(getContext(), Color.parseColor("#f1f1f1"), Color.parseColor("#f1f1f1"))));
		btn_choice2.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(
				DrawableFactory.makeStrokeGradientDrawable(getContext(), getContext().getResources().getColor(R.color.orange), 0), 
				DrawableFactory.makeStrokeGradientDrawable(getContext(), 0, getContext().getResources().getColor(R.color.orange))));
		
		this.setContentView(view, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT));

		WindowManager windowManager = getWindow().getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Width is the display width in pixels times 0.8, truncated to int; for example 720 pixels
		// gives 576.
		params.width = (int) (dm.widthPixels * 0.8);
		getWindow().setAttributes(params);
	}
	/**
	 * Returns the live TextView, so callers set the message directly on it.
	 */
	public TextView getContent(){
		return tx_content;
	}
	public Button getBtn1(){
		return btn_choice1;
	}
	public Button getBtn2(){
		return btn_choice2;
	}
	
}
