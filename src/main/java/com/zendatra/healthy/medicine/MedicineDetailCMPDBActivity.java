/*
 * Shows the detail page for one medicine. onCreate reads the SearchRes passed in the intent under
 * "MED", builds the request and its listener, then posts the item's id. On success the progress
 * dialog closes, the medicine's detail HTML is rendered in the WebView as UTF-8, and the title
 * becomes the medicine name. On error only the dialog closes. initRequset must run before
 * loadData, because loadData posts through baseRequest, which stays null until then.
 */
package com.zendatra.healthy.medicine;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.medicine.entity.SearchRes;
import com.zendatra.healthy.medicine.response.MedicineDetailRespone;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description : 药品详情
 */
public class MedicineDetailCMPDBActivity extends BaseActivity {
	private WebView content_web;
	private TextView show_content;
	
	private SearchRes searchRes;
	
	private BaseRequest<MedicineDetailRespone> baseRequest;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medicine_detail);
		// The launching intent must carry a SearchRes under the key "MED". If it is missing,
		// searchRes is null and the getId() call below throws.
		searchRes = (SearchRes)this.getIntent().getSerializableExtra("MED");
		findview();
		// Registers the listener before loadData sends the request, so the response always has a
		// handler.
		initRequset();
		loadData(searchRes.getId());
	}
	
	private void findview(){
		content_web = (WebView)findViewById(R.id.content_web);
		show_content = (TextView)findViewById(R.id.show_content);
	}
	
	private void initRequset() {
		baseRequest = new BaseRequest<MedicineDetailRespone>(
				MedicineDetailRespone.class, URLs.getGetmedicinedetailcmpdb());
		baseRequest.setOnResponse(new SimpleResponseListener<MedicineDetailRespone>(this) {
					@Override
					public void onResponseSuccess(MedicineDetailRespone response) {
						super.onResponseSuccess(response);
						hideProgressDialog();
						//支持中文编码
						content_web.getSettings().setDefaultTextEncodingName("UTF-8") ;  
						// The data encoding and the default encoding both say UTF-8, so Chinese text
						// in the HTML shows correctly.
						content_web.loadDataWithBaseURL(null, response.getMedicine().getDetail(), "text/html", "UTF-8", null);
						setTitleName(response.getMedicine().getMedname());
					}
					
					@Override
					public void onResponseError(String errorMessage) {
						super.onResponseError(errorMessage);
						hideProgressDialog();
					}
				});
	}
	
	/**
	 *   加载数据
	 *   */
	private void loadData(String id) {
		// The dialog opened here is closed in both the success and the error callback.
		showProgressDialog(false,"获取中...");
		Map<String, String> params =new HashMap<String, String>();
		// The server expects the medicine id under the parameter name "Id".
		params.put("Id", id);
		baseRequest.post(params);
	}
}
