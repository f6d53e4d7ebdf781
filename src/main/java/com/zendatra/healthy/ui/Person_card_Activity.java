/*
 * Asks for a card number on behalf of a schedule screen and returns it as an activity result.
 * Confirming with text returns code 1 with "cardNum", while the no-card button returns code 2
 * without it. Both results echo back the "sch" extra.
 */
package com.zendatra.healthy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.utils.DialogUtils;

public class Person_card_Activity extends BaseActivity {

	private TextView et_per_cardnum;
	private Button btn_finish,btn_no_card_book;
	private int srcType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_per_card);
		// If there is no "srcType" extra the default is 1, which uses NormalSchedulesActivity as the
		// class of the result intent.
		srcType = getIntent().getIntExtra("srcType",1);
		initView();
		initListener();
	}
	private void initView(){
		setTitleName("预约");
		et_per_cardnum = (TextView) findViewById(R.id.et_per_cardnum);
		btn_finish = (Button) findViewById(R.id.btn_finish);
		btn_no_card_book = (Button) findViewById(R.id.no_card_book);
	}
	private void initListener(){
		btn_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String cardNum =  et_per_cardnum.getText().toString();
				if(TextUtils.isEmpty(cardNum)){
					// Only emptiness is checked here; any non-empty text is accepted and returned.
					DialogUtils.showConfirmDialog(Person_card_Activity.this, "请输入正确的市民卡号");
				}else{
					// The result goes to whichever activity started this one for a result. The
					// class set on the intent does not change where it is delivered.
					Intent intent = new Intent(Person_card_Activity.this,srcType==1?NormalSchedulesActivity.class:DoctorSchedulesActivity.class);
					intent.putExtra("sch",getIntent().getSerializableExtra("sch"));
					intent.putExtra("cardNum",et_per_cardnum.getText().toString());
					setResult(1,intent);
					finish();
				}
			}
		});
		btn_no_card_book.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Person_card_Activity.this,srcType==1?NormalSchedulesActivity.class:DoctorSchedulesActivity.class);
				intent.putExtra("sch",getIntent().getSerializableExtra("sch"));
				// Code 2 means booking without a card, so the caller receives only the echoed
				// schedule.
				setResult(2,intent);
				finish();
			}
		});
	}
}
