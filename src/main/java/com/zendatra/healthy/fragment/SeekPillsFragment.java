/*
 * Builds a medicine-search screen: a search row that opens M_SearchActivity, and a list of disease
 * rows loaded through a RequestProxy. onCreateView inflates the layout, binds the views, creates
 * the proxy and starts a load behind a progress dialog. The success and onResponseLocal callbacks
 * both hide the dialog and pass the response to setData. setData rebuilds seek_disease_ll from
 * scratch with a title row, a divider, and one row per disease with dividers between rows. Each
 * disease row carries its DiseaseListEntity as the view tag, and one shared listener reads that
 * tag to open DiseaseDetailActivity.
 */
package com.zendatra.healthy.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.entity.DiseaseListEntity;
import com.zendatra.healthy.entity.response.DiseaseHomeResponse;
import com.zendatra.healthy.http.RequestProxy;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.medicine.M_SearchActivity;
import com.zendatra.healthy.ui.DiseaseDetailActivity;
import com.zendatra.healthy.utils.DensityUtil;
import com.zendatra.healthy.utils.DialogUtils;
import com.zendatra.healthy.utils.DisplayTypeUtils;
import com.zendatra.healthy.utils.DrawableFactory;
import com.zendatra.healthy.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 寻药Fragment
 */
public class SeekPillsFragment extends Fragment {

	private View mView;
	private View seach_pills_ll;
	private LinearLayout seek_disease_ll;
	/**
	 * Passed to the RequestProxy constructor along with the URL and the request tag
	 * "get_disease_request".
	 */
	public static final String DISEASE_CACHE = "DISEASE_cache";
	private RequestProxy<DiseaseHomeResponse> requestProxy;
	private DisplayTypeUtils displayManager;// 图片
	/**
	 * Set by setData before the title row is built, because getItemView reads it for that row.
	 */
	private String diseaseTitle = "";
	/**
	 * Copy of the response's disease list in response order; getItemView reads it by row index, so
	 * it must be filled before any disease row is built.
	 */
	private List<DiseaseListEntity> diseaseLists = new ArrayList<DiseaseListEntity>();
	/**
	 * One instance serves every disease row; rows are told apart only by their view tag.
	 */
	DiseaseItemClickListener diseaseItemClickListener = new DiseaseItemClickListener();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = (ViewGroup) inflater.inflate(R.layout.fragment_seek_pills, container, false);
		displayManager = new DisplayTypeUtils();
		findview();
		// The proxy is created before loadDisease runs, so loadDisease takes its cancel branch on
		// the first load.
		initRequest();
		loadDisease();
		return mView;
	}

	@Override
	public void onDestroyView() {
		if (requestProxy != null) {
			requestProxy.cancel();
		}
		// Also dismisses the dialog that loadDisease opened, in case no callback has hidden it
		// yet.
		DialogUtils.hideProgressDialog(getActivity());
		super.onDestroyView();
	}

	private void findview() {
		mView.findViewById(R.id.iv_top_left_layout).setVisibility(View.GONE);
		((TextView) mView.findViewById(R.id.tx_top_title)).setText("寻药");
		seach_pills_ll = mView.findViewById(R.id.seach_pills_ll);
		seach_pills_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),M_SearchActivity.class));
			}
		});
		seek_disease_ll = (LinearLayout) mView.findViewById(R.id.seek_disease_ll);
	}

	/**
	 * 病种
	 */
	private void loadDisease() {
		// Each of the three callbacks (success, error, local) hides this dialog again.
		DialogUtils.showProgressDialog(getActivity(), false, "请稍等...");
		// A missing proxy is created; an existing one is cancelled and then reused for the new
		// send.
		if (requestProxy == null) {
			initRequest();
		} else {
			requestProxy.cancel();
		}
		Map<String, String> params = new HashMap<String, String>();
		// The only parameter sent is P, whose value is an empty JSON object.
		params.put("P", "{}");
		requestProxy.sendRequestByProxy(params);
	}

	private void initRequest() {
		requestProxy = new RequestProxy<DiseaseHomeResponse>(getActivity(), DiseaseHomeResponse.class,
				URLs.getQuerymedicinehome(), DISEASE_CACHE, "get_disease_request");
		requestProxy.setResponseListener(new SimpleResponseListener<DiseaseHomeResponse>(requestProxy) {

			@Override
			public void onResponseSuccess(DiseaseHomeResponse response) {
				super.onResponseSuccess(response);
				DialogUtils.hideProgressDialog(getActivity());
				setData(response);
			}

			@Override
			public void onResponseError(String erroMessage) {
				DialogUtils.hideProgressDialog(getActivity());
			}

			@Override
			public void onResponseLocal(DiseaseHomeResponse response) {
				// A local response goes through the same setData path as a network success, so
				// either one replaces what is on screen.
				super.onResponseLocal(response);
				DialogUtils.hideProgressDialog(getActivity());
				setData(response);
			}

		});
	}

	private void setData(DiseaseHomeResponse response) {
		// Views and backing list are cleared first, so an empty or rejected response leaves an
		// empty section instead of stale rows.
		seek_disease_ll.removeAllViews();
		diseaseLists.clear();
		// Returns with nothing added when the response, its list or its title is null, or when the
		// list is empty.
		if (response == null || response.getDisease().getDiseaseList() == null
				|| response.getDisease().getTitle() == null || response.getDisease().getDiseaseList().size() <= 0) {
			return;
		}
		diseaseTitle = response.getDisease().getTitle();
		diseaseLists.addAll(response.getDisease().getDiseaseList());
		// Title row: it gets no listener, and its index of -1 is never read.
		seek_disease_ll.addView(getItemView(true, null, -1));
		seek_disease_ll.addView(getLineView());
		// With 3 diseases the container gets title, line, row 0, line, row 1, line, row 2, which
		// is 7 children; no divider follows the last row.
		for (int i = 0; i < response.getDisease().getDiseaseList().size(); i++) {
			seek_disease_ll.addView(getItemView(false, diseaseItemClickListener, i));
			if (i != response.getDisease().getDiseaseList().size() - 1) {
				seek_disease_ll.addView(getLineView());
			}

		}
	}

	private View getLineView() {
		TextView textView = new TextView(getActivity());
		// A 1 dp high divider, converted to pixels for the current screen density.
		textView.setHeight(DensityUtil.dip2px(getActivity(), 1));
		textView.setBackgroundResource(R.color.public_body_bg);
		return textView;
	}

	private View getItemView(boolean isGroup, View.OnClickListener onClickListener, int index) {
		View view;
		if (isGroup) {
			view = LayoutInflater.from(getActivity()).inflate(R.layout.item_homepage_group, null);
			TextView content = (TextView) view.findViewById(R.id.group_conent_tv);
			ImageView img = (ImageView) view.findViewById(R.id.img_iv);
			img.setVisibility(View.GONE);
			content.setText(diseaseTitle);
		} else {
			view = LayoutInflater.from(getActivity()).inflate(R.layout.item_homepage_child, null);
			view.setOnClickListener(onClickListener);// 监听
			ImageView child_img_iv = (ImageView) view.findViewById(R.id.child_img_iv);
			TextView child_title_tv = (TextView) view.findViewById(R.id.child_title_tv);
			TextView label_tv_1 = (TextView) view.findViewById(R.id.label_tv_1);
			TextView label_tv_2 = (TextView) view.findViewById(R.id.label_tv_2);
			TextView label_tv_3 = (TextView) view.findViewById(R.id.label_tv_3);
			TextView child_content_1_tv = (TextView) view.findViewById(R.id.child_content_1_tv);
			TextView child_content_2_tv = (TextView) view.findViewById(R.id.child_content_2_tv);// 来源标签
			// 设置标签背景样式
			label_tv_1.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(Color.parseColor("#97bef1"),
					DensityUtil.radius, DensityUtil.radius, DensityUtil.radius, DensityUtil.radius));
			label_tv_2.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(Color.parseColor("#fdbf7c"),
					DensityUtil.radius, DensityUtil.radius, DensityUtil.radius, DensityUtil.radius));
			label_tv_3.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(Color.parseColor("#f995ab"),
					DensityUtil.radius, DensityUtil.radius, DensityUtil.radius, DensityUtil.radius));
			// The index matches the list position because setData adds the rows in the same order
			// as diseaseLists.
			DiseaseListEntity disease = diseaseLists.get(index);
			DisplayTypeUtils.displayImage(disease.getImgurl(), child_img_iv,
					displayManager.getCommon(R.drawable.default_home_other, R.drawable.default_home_other,
							R.drawable.default_home_other));
			// 标题
			String title = disease.getDisname();
			if (!StringUtils.isEmpty(title)) {
				// Titles longer than 8 characters are cut to their first 8 plus "...". A
				// 10-character title shows 8 characters and the dots, and an 8-character title
				// shows in full. An empty title leaves the text view as inflated.
				if (title.length() > 8) {
					child_title_tv.setText(title.substring(0, 8) + "...");
				} else {
					child_title_tv.setText(title);
				}
			}
			// 标签
			label_tv_1.setVisibility(View.VISIBLE);
			label_tv_2.setVisibility(View.GONE);
			label_tv_3.setVisibility(View.VISIBLE);
			label_tv_1.setText("医生");
			label_tv_2.setText("医院");
			label_tv_3.setText("药品");
			// 描述
			child_content_1_tv.setText("主要症狀： " + disease.getSymptom());

			// DiseaseItemClickListener reads this tag; the title row has none.
			view.setTag(disease);
		}

		return view;
	}

	class DiseaseItemClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			DiseaseListEntity diseaseListEntity = (DiseaseListEntity) v.getTag();
			Intent intent = new Intent(getActivity(), DiseaseDetailActivity.class);
			// This putExtra overload takes a Serializable or Parcelable value, so
			// DiseaseListEntity must implement one of them to compile here.
			intent.putExtra("DiseaseList", diseaseListEntity);
			startActivity(intent);
		}
	}
}
