/*
 * An activity for searching: pressing the keyboard's search action opens a combined result screen,
 * and three rows open a single-category search with search_type 1, 2 or 3. Every route sends the
 * trimmed text and then clears the field. The keyboard is requested 100 ms after each resume and
 * hidden on pause, on cancel and before any row click. The cancel label appears while the field is
 * in use, and the first and last rows get rounded backgrounds built from radius.
 */
package com.zendatra.healthy.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.ui.SearchActivity;
import com.zendatra.healthy.ui.SearchSingleItem;
import com.zendatra.healthy.umeng.analysis.UmengAnalysis;
import com.zendatra.healthy.utils.DensityUtil;
import com.zendatra.healthy.utils.DrawableFactory;
import com.zendatra.healthy.utils.StringUtils;
import com.zendatra.healthy.utils.ToastBuilder;

public class SearchFragment extends BaseActivity implements View.OnClickListener{

	/**
	 * Corner radius in pixels, converted from 5 dp by DensityUtil in onCreate.
	 */
	private int radius;
	
	private EditText et_search;
	private ImageView iv_top_left;
	private TextView tx_cancel;
	private View search_hos;
	private View search_dep;
	private View search_doc;
	private Activity mActivity;
	
	Handler mHandler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_search);
		// mActivity is this activity itself; it must be set before dip2px and findview, which both
		// use it.
		mActivity = this;
		radius =DensityUtil.dip2px(mActivity, 5);
		findview();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(mHandler!=null){
			// The keyboard request runs 100 ms after resume instead of inside it; showSoftPanel
			// skips it if the views are not bound.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					showSoftPanel();
				}
			}, 100);
		}
		
	}
	
	public void showSoftPanel(){
		if(tx_cancel!=null&&et_search!=null){
			tx_cancel.setVisibility(View.VISIBLE);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(et_search, InputMethodManager.SHOW_FORCED);
		}
	}
	
	private void hideSoftPanel(){
		// No null checks: this relies on findview having run in onCreate, which precedes both
		// onPause and every click.
		tx_cancel.setVisibility(View.GONE);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		hideSoftPanel();
	}
	
	private void findview(){
		search_hos = findViewById(R.id.search_hos);
		search_dep = findViewById(R.id.search_dep);
		search_doc = findViewById(R.id.search_doc);
		iv_top_left = (ImageView) findViewById(R.id.iv_top_left);
		iv_top_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
				SearchFragment.this.finish();
			}
		});
		
		et_search = (EditText) findViewById(R.id.et_search);
		tx_cancel = (TextView) findViewById(R.id.tx_cancel);
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean isConsumed = false;
				// Only the IME search action is handled and consumed; any other action returns
				// false, so the default handling still applies.
				if(actionId==EditorInfo.IME_ACTION_SEARCH){
					// Trimmed text must be non-empty; input of spaces only shows a warning toast
					// and nothing is launched.
					if(!StringUtils.isEmpty(et_search.getText().toString().trim())){
						Intent intent = new Intent(mActivity,SearchActivity.class);
						intent.putExtra("search_content", et_search.getText().toString().trim());
						startActivity(intent);
						et_search.setText("");
						UmengAnalysis.SearchInMainView(mActivity);
						hideSoftPanel();
					}else{
						ToastBuilder.showWarnToast(mActivity, "搜索内容不能为空");
					}
					isConsumed = true;//是否消费掉此动作  
				}
				return isConsumed;
			}
		});
		et_search.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_DOWN reveals the cancel label; returning false lets the EditText still
				// handle the touch, so focus and cursor behave normally.
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					tx_cancel.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});
		tx_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				et_search.setText("");
				hideSoftPanel();
			}
		});
		
		// Each row gets a state list of a white and a gray drawable; the first row passes radius
		// in the first two corner arguments and the last row in the other two, so together they
		// round the group's outer corners.
		search_hos.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(
				DrawableFactory.makeNoStrokeGradientDrawable(mActivity.getResources().getColor(R.color.white), radius, radius, 0, 0), 
				DrawableFactory.makeNoStrokeGradientDrawable(mActivity.getResources().getColor(R.color.public_gray_border), radius, radius, 0, 0)));

		// The middle row uses a selector resource, so it keeps square corners.
		search_dep.setBackgroundResource(R.drawable.public_listview_selector);
		search_doc.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(
				DrawableFactory.makeNoStrokeGradientDrawable(mActivity.getResources().getColor(R.color.white), 0, 0, radius, radius), 
				DrawableFactory.makeNoStrokeGradientDrawable(mActivity.getResources().getColor(R.color.public_gray_border), 0, 0, radius, radius)));
		search_hos.setOnClickListener(this);
		search_dep.setOnClickListener(this);
		search_doc.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden before the switch, so every click hides it, even for an unknown
		// view id.
		hideSoftPanel();
		switch (v.getId()) {
		// Unlike the editor action, rows send the text even when empty; search_type 1, 2 and 3 map
		// to the hospital, department and doctor rows.
		case R.id.search_hos:
			Intent intent = new Intent(mActivity,SearchSingleItem.class);
			intent.putExtra("search_content", et_search.getText().toString().trim());
			intent.putExtra("search_type", 1);
			UmengAnalysis.SearchInMainView(mActivity);
			startActivity(intent);
			et_search.setText("");
			break;
		case R.id.search_dep:
			Intent intent1 = new Intent(mActivity,SearchSingleItem.class);
			intent1.putExtra("search_content", et_search.getText().toString().trim());
			intent1.putExtra("search_type", 2);
			UmengAnalysis.SearchInMainView(mActivity);
			startActivity(intent1);
			et_search.setText("");
			break;
		case R.id.search_doc:
			Intent intent2 = new Intent(mActivity,SearchSingleItem.class);
			intent2.putExtra("search_content", et_search.getText().toString().trim());
			intent2.putExtra("search_type", 3);
			UmengAnalysis.SearchInMainView(mActivity);
			startActivity(intent2);
			et_search.setText("");
			break;

		default:
			break;
		}
	}
	
	
}
