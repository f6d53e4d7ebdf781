/*
 * Confirmation dialog for placing a phone call. It shows a prompt built from a number and wires a
 * caller-supplied listener to the yes button. Either constructor builds the views with initView
 * and then sets the text and listeners. The number comes either from a HospitalDetailResponse
 * (area code followed by telephone) or from a ready string.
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
import com.zendatra.healthy.entity.response.HospitalDetailResponse;

public class CallDialog  extends Dialog {
	private LayoutInflater mInflater;

	private TextView tv_phoneNum;
	
	private Button btn_yes;
	private Button btn_no;


	public CallDialog(Context context, int theme,HospitalDetailResponse hospitalDetailResponse, View.OnClickListener onclick) {

		super(context, theme);

		initView(context);

		// The area code and telephone are joined with no separator, so area code "010" and number
		// "5551234" would show as 拨打0105551234电话.
		tv_phoneNum.setText("拨打" + hospitalDetailResponse.getAreaCode() + hospitalDetailResponse.getHosTelephone() + "电话");

		// The yes button only runs the supplied listener; the dialog stays open unless that
		// listener dismisses it.
		btn_yes.setOnClickListener(onclick);
		// The no button only closes the dialog.
		btn_no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CallDialog.this.dismiss();
			}
		});
	}

	public CallDialog(Context context, int theme, String phone, View.OnClickListener onClickListener) {
		super(context, theme);

		initView(context);

		tv_phoneNum.setText("拨打" + phone+ "电话");

		btn_yes.setOnClickListener(onClickListener);
		btn_no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CallDialog.this.dismiss();
			}
		});
	}


	private void initView(Context context) {

		mInflater = LayoutInflater.from(context);
		LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.dialog_call, null);

		tv_phoneNum = (TextView) view.findViewById(R.id.tx_phone);
		btn_yes       = (Button) view.findViewById(R.id.btn_yes);
		btn_no     = (Button) view.findViewById(R.id.btn_no);


		setContentView(view, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT));

		WindowManager windowManager = getWindow().getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);

		WindowManager.LayoutParams p = getWindow().getAttributes();
		// The width is 80% of the display width, for example 576 px on a 720 px wide screen.
		p.width = (int) (dm.widthPixels * 0.8);
		getWindow().setAttributes(p);
	}

}
