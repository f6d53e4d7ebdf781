/*
 * Provides a two-option toggle made of two text views, with the selected one white on green and
 * the other gray on light gray. The attribute constructors inflate the layout, read both labels
 * from the two_selector_style attributes and highlight option 0. A tap on either view goes through
 * setChoice, which stores the index and restyles both views.
 */
package com.zendatra.healthy.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendatra.healthy.R;

public class TwoSelector extends LinearLayout implements View.OnClickListener {
	int choice = 0;

	TextView tv_choice1;
	TextView tv_choice2;
	String choiceOneName ;
	String choiceTwoName ;

	public TwoSelector(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(
				R.layout.two_selector, this, true);
		init(attrs);
	}

	public TwoSelector(Context context, AttributeSet attrs, int defstyle) {
		super(context, attrs, defstyle);
		LayoutInflater.from(context).inflate(
				R.layout.two_selector, this, true);
		init(attrs);
	}

	/**
	 * Inflates nothing and leaves the view fields null, so setChoice and updateChoice need one of
	 * the other constructors.
	 */
	public TwoSelector(Context context) {
		super(context);
	}
	
	
	public int getChoice() {
		return choice;
	}

	public void setChoice(int choice) {
		this.choice = choice;
		updateChoice(choice);
	}

	private void init(AttributeSet attrs) {
		TypedArray t = getContext().obtainStyledAttributes(attrs,
				R.styleable.two_selector_style);
		// Indices 0 and 1 are attribute positions in the styleable array; a missing or empty label
		// falls back to a default.
		choiceOneName = t.getString(0);
		choiceTwoName =  t.getString(1);
		if(TextUtils.isEmpty(choiceOneName)){
			choiceOneName = "选择1";
		}
		if(TextUtils.isEmpty(choiceTwoName)){
			choiceTwoName = "选择2";
		}
		t.recycle();
		initViews();
		updateChoice(choice);
	}

	private void initViews() {
		tv_choice1 = (TextView) findViewById(R.id.tv_choice1);
		tv_choice1.setOnClickListener(this);

		tv_choice2 = (TextView) findViewById(R.id.tv_choice2);
		tv_choice2.setOnClickListener(this);
	}

	/**
	 * A value other than 0 or 1 changes no colors or backgrounds, but both labels are still set.
	 */
	public void updateChoice(int choice) {
		if (choice == 0) {
			tv_choice1.setTextColor(getContext().getResources().getColor(
					R.color.white));
			tv_choice1.setBackgroundResource(R.drawable.shape_corner_bg_green);
			tv_choice2.setTextColor(getContext().getResources().getColor(
					R.color.c_666666));
			tv_choice2
					.setBackgroundResource(R.drawable.shape_corner_bg_lgray);
		} else if (choice == 1) {
			tv_choice2.setTextColor(getContext().getResources().getColor(
					R.color.white));
			tv_choice2.setBackgroundResource(R.drawable.shape_corner_bg_green);
			tv_choice1.setTextColor(getContext().getResources().getColor(
					R.color.c_666666));
			tv_choice1
					.setBackgroundResource(R.drawable.shape_corner_bg_lgray);
		}
		tv_choice1.setText(choiceOneName);
		tv_choice2.setText(choiceTwoName);
		
	}

	@Override
	public void onClick(View v) {
		// Both views share this listener, so the id picks the option.
		switch (v.getId()) {
		case R.id.tv_choice1:
			setChoice(0);
			break;
		case R.id.tv_choice2:
			setChoice(1);
			break;
		default:
			break;
		}

	}

}
