/*
 * Shows a yes/no prompt dialog that is 80% of the screen width and reports the choice to an
 * optional listener, together with a caller-supplied payload of type T. The three-argument
 * constructor inflates the layout, wires both buttons and sizes the window. setT stores the
 * payload and setMyButtonOperateListener stores the receiver. Each button click dismisses the
 * dialog and then calls back with true or false plus that payload. initData shows the dialog and
 * replaces the message.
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

public class ConfirmOrCancelDialog<T> extends Dialog {
	private TextView tv_content;
	private LayoutInflater mInflater;
	private Button btn_yes;
	private Button btn_no;
	private MyButtonOperateListener<T> myButtonOperateListener;
	/**
	 * Opaque payload handed back unchanged in every callback; it is null until setT is called.
	 */
	private T t;
	
	/**
	 * Inflates nothing, so the message view, both buttons and their click handling stay null;
	 * getYes, setYes, setNo and initData rely on the three-argument constructor.
	 */
	public ConfirmOrCancelDialog(Context context) {
		super(context);
	}

	public Button getNo() {
		return btn_no;
	}

	public Button getYes() {
		return btn_yes;
	}

	public ConfirmOrCancelDialog(Context context, int theme,String content) {
		super(context, theme);
		mInflater = LayoutInflater.from(context);
		LinearLayout view = (LinearLayout) mInflater.inflate(
				R.layout.dialog_confirm_cancel, null);
		tv_content = (TextView) view.findViewById(R.id.tx_content);
		tv_content.setText(content);
		btn_yes = (Button) view.findViewById(R.id.btn_yes);
		btn_no = (Button) view.findViewById(R.id.btn_no);
		this.setContentView(view, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT));

		WindowManager windowManager = getWindow().getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Example: a 1080-pixel-wide display gives a window width of 864 pixels, while the height
		// stays wrap-content.
		params.width = (int) (dm.widthPixels * 0.8);
		getWindow().setAttributes(params);
		btn_yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the listener runs, so the callback sees it
				// already closed; with no listener set, a click only closes it.
				dismiss();
				if (myButtonOperateListener!=null) {
					myButtonOperateListener.getOperateResult(true, t);
				}
			}
		});
		
		btn_no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (myButtonOperateListener!=null) {
					myButtonOperateListener.getOperateResult(false, t);
				}
			}
		});
	}
	
	public void setYes(String title){
		btn_yes.setText(title);
	}
	
	public void setNo(String title){
		btn_no.setText(title);
	}
	

	/**
	 * Calls show before setting the text, so the message given here replaces the one passed to the
	 * constructor.
	 */
	public void initData(String pContent) {
		show();
		tv_content.setText(pContent);
	}

	public void setMyButtonOperateListener(MyButtonOperateListener<T> myButtonOperateListener) {
		this.myButtonOperateListener = myButtonOperateListener;
	}
	public interface MyButtonOperateListener<T>{
		public void getOperateResult(boolean isYes,T t);
	}

	public T getT() {
		return t;
	}

	public void setT(T t) {
		this.t = t;
	}

	

}
