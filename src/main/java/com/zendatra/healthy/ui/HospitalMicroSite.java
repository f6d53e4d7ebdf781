/*
 * Shows one hospital's micro-site: its image, name, level and favourite state, plus a grid menu of
 * services. The hospital code comes from the launching intent, or from the relocation screen when
 * opened from location. One RequestProxy loads the details, and both its network and local-cache
 * callbacks refill the views and the shared confEntities list. That list always starts with four
 * fixed entries; server-supplied entries are appended after them. Two BaseRequests add or remove
 * the favourite. On success they patch the cached detail object; on failure they force a detail
 * reload.
 */
package com.zendatra.healthy.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.application.AppConfig;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.application.author.IAuthority;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.entity.HosConfEntity;
import com.zendatra.healthy.entity.base.ResponseEntity;
import com.zendatra.healthy.entity.response.HospitalDetailResponse;
import com.zendatra.healthy.eventbus.event.CollectRefreshEvent;
import com.zendatra.healthy.healthreport.SearchReportByCheckListActivity;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.RequestProxy;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.queuenumber.QueueNumberActivity;
import com.zendatra.healthy.ui.adapter.HospitalDetailAdapter;
import com.zendatra.healthy.ui.logical.HospitalLevelUtils;
import com.zendatra.healthy.umeng.analysis.UmengAnalysis;
import com.zendatra.healthy.utils.CacheUtil;
import com.zendatra.healthy.utils.DialogUtils;
import com.zendatra.healthy.utils.DisplayTypeUtils;
import com.zendatra.healthy.utils.FastClick;
import com.zendatra.healthy.utils.StringUtils;
import com.zendatra.healthy.web.HospitalIntroActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HospitalMicroSite extends BaseActivity {
	/**
	 * Request code for RelocateActivity; relocating() starts it and onActivityResult() matches on
	 * it.
	 */
	private static final int SELECT_HOSPITAL = 1;

	/**
	 * 查询某个医院信息代理请求
	 **/
	private RequestProxy<HospitalDetailResponse> detail_request_proxy;

	/**
	 * Read in onCreate and again in onResume. The cache keys and request names are built from its
	 * value at the moment each call runs.
	 */
	private String userId;
	/**
	 * 展示图片的方式
	 **/
	private DisplayTypeUtils displayManager;
	/**
	 * 查询，最终，医院对象
	 **/
	private HospitalDetailResponse mEntity;

	/** imageview--医院图片 **/
	ImageView iv_hos_img;
	/** textview--医院名称 **/
	TextView tv_hos_name;
	/** textview--医院等级 **/
	TextView tv_hos_type;
	/** 医院的编号 **/
	String hosCode;
	/**
	 * Starts as the intent extra, then is replaced by the server's name on every detail response.
	 * onActivityResult compares against that replaced value.
	 */
	String hosName;
	/** imgeview--收藏或取消收藏 **/
	ImageView iv_collect_or_cancel;
	/**
	 * 菜单，网格形式显示
	 **/
	private GridView hos_detail_gv;
	/**
	 * Wraps the same confEntities instance, so any change to that list shows once
	 * notifyDataSetChanged() is called.
	 */
	private HospitalDetailAdapter hospitalDetailAdapter;
	/** 2表示未收藏，1表示已收藏 **/
	int collect_status = 2;
	/** 橙色 **/
	String orange_color = "#fa9715";

	/** 是否可点击,根据获取医院数据是否成功 **/
	boolean enable = false;
	/**
	 * True only when the last detail response had HasReport equal to "1". healthReport() checks it
	 * to decide whether to open the report flow.
	 */
	boolean hasReport = false;
	/**
	 * Chooses the layout in onCreate, the title and top-bar listeners in initViews, the title
	 * update in responses, and the back behaviour.
	 */
	boolean isFromLocation = false;
	/** 菜单数据 **/
	private List<HosConfEntity> confEntities = new ArrayList<HosConfEntity>();
	/**
	 * Shared throttle; relocating() returns early when it reports a fast repeat click.
	 */
	FastClick mFastClick = FastClick.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userId = getUserID();
		// All three extras must be read before initViews/initRequest, because those build keys and
		// listeners from hosCode and isFromLocation.
		isFromLocation = getIntent().getBooleanExtra("isFromLocation", false);
		hosName = getIntent().getStringExtra("HosName");
		hosCode = getIntent().getStringExtra("HosCode");

		if (isFromLocation) {
			setContentView(R.layout.activity_hospital_micro_site_from_location);
			// AppConfig.fisrtCheck is static, so check() runs on the first location entry only
			// while the process keeps the flag set.
			if (!AppConfig.fisrtCheck) {
				Logger.e("check");
				AppConfig.fisrtCheck = true;
				check();
			} else {
				Logger.e("do not check");
			}
		} else {
			setContentView(R.layout.activity_hospital_micro_site);
		}

		// Order matters. initViews fills confEntities with four defaults that the response
		// callbacks index at 3. initRequest creates detail_request_proxy, which loadDetail
		// dereferences.
		initViews();
		initRequest();
		loadDetail();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed so a login made in a child screen is used by later collect and detail calls.
		userId = getUserID();
	}

	private void loadDetail() {
		Logger.e("load hospital hosCode " + hosCode);
		showProgressDialog(false, "获取中...");
		// Key and name are reset on every load because hosCode can change after relocation; the
		// constructor values were built from the first hosCode.
		detail_request_proxy.setCacheKey("HospitalDescActivity_cache_"
				+ userId + "_" + hosCode);
		detail_request_proxy.setRequest_Name("get_hospital_detail_request_"
				+ userId + "_" + hosCode);
		Map<String, String> params = new HashMap<String, String>();
		params.put("Token", "");
		params.put("HosCode", hosCode);
		// Uid is read fresh here, not taken from the userId field.
		params.put("Uid", getUserID());
		detail_request_proxy.sendRequestByProxy(params);
	}

	private void initRequest() {
		detail_request_proxy = new RequestProxy<HospitalDetailResponse>(this,
				HospitalDetailResponse.class, URLs.getHospitaldetail(),
				"HospitalDescActivity_cache_" + userId + "_" + hosCode,
				"get_hospital_detail_request_" + userId + "_" + hosCode);
		// 2 * 24 * 60 * 60 = 172800 seconds, i.e. two days, passed to the proxy as its time
		// difference.
		detail_request_proxy.setDiffSeconds(2 * 24 * 60 * 60L);
		detail_request_proxy
				.setResponseListener(new SimpleResponseListener<HospitalDetailResponse>(
						detail_request_proxy) {

					@Override
					public void onResponseSuccess(
							HospitalDetailResponse response) {
						super.onResponseSuccess(response);
						hideProgressDialog();
						mEntity = response;
						enable = true;
						// Index 3 is the def_c4 health-report entry created in initViews. Its A
						// flag becomes "-1" when reports exist and "1" otherwise.
						if ("1".equals(response.getHasReport())) {
							confEntities.get(3).setA("-1");
							hasReport = true;
						} else {
							hasReport = false;
							confEntities.get(3).setA("1");

						}
						// The same default drawable is passed for all three image states of
						// getCommon.
						DisplayTypeUtils.displayImage(response.getImgUrl(),
								iv_hos_img, displayManager.getCommon(
										R.drawable.hos_img_default,
										R.drawable.hos_img_default,
										R.drawable.hos_img_default));
						// Kept in sync with the server so relocation and child screens receive the
						// displayed name.
						hosName = response.getHosName();
						tv_hos_name.setText(response.getHosName());
						if (!isFromLocation)
							setTitleName(response.getHosName());
						tv_hos_type.setText(HospitalLevelUtils
								.getHositalLevel(response.getHosType()));

						// With no area code the text is just the number; otherwise it is joined
						// with a dash, e.g. area "010" and number "12345678" give "010-12345678".
						// Colour and underline span the whole text.
						if (StringUtils.isEmpty(response.getAreaCode())) {
							SpannableString tel = new SpannableString(
									response.getHosTelephone());
							tel.setSpan(
									new ForegroundColorSpan(getResources()
											.getColor(R.color.public_main_color)),
									0, tel.length(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							tel.setSpan(new UnderlineSpan(), 0, tel.length(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}

						else {
							SpannableString tel = new SpannableString(
									response.getAreaCode() + "-"
											+ response.getHosTelephone());
							tel.setSpan(new ForegroundColorSpan(getResources()
									.getColor(R.color.public_main_color)), 0,
									tel.length(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							tel.setSpan(new UnderlineSpan(), 0, tel.length(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}

						// Only the exact value "1" counts as collected (status 1); anything else
						// gives status 2 and the uncollected icon.
						if (response.getIsCollected().equals("1")) {
							iv_collect_or_cancel
									.setImageResource(R.drawable.site_collect);
							collect_status = 1;
						} else {
							iv_collect_or_cancel
									.setImageResource(R.drawable.site_detect_collect);
							collect_status = 2;
						}

						// Entries whose C code HospitalLevelUtils.isAdd rejects are dropped from
						// the response list before merging.
						if (response.getConf() != null) {
							List<HosConfEntity> removeEntity = new ArrayList<HosConfEntity>();
							removeEntity.clear();
							for (int i = 0; i < response.getConf().size(); i++) {
								if (!HospitalLevelUtils.isAdd(response.getConf()
										.get(i).getC())) {
									removeEntity.add(response.getConf().get(i));
								}
							}
							response.getConf().removeAll(removeEntity);
							// Removes the server entries from the previous load but keeps the four
							// defaults at positions 0 to 3. Example: a list of 6 is cut to 4, then
							// 3 new entries make it 7. This needs the list to hold at least four
							// items, which initViews and onActivityResult guarantee.
							confEntities.subList(4, confEntities.size()).clear();
							confEntities.addAll(response.getConf());
						}
						hospitalDetailAdapter.notifyDataSetChanged();
					}

					@Override
					public void onResponseError(String errorMessage) {
						// The menu and favourite button stay inert while enable is false. Views
						// keep whatever the previous response showed.
						super.onResponseError(errorMessage);
						hideProgressDialog();
						enable = false;
					}

					@Override
					public void onResponseLocal(HospitalDetailResponse response) {
						// Cached data is applied exactly like a network success, so the screen
						// fills before or without the network.
						super.onResponseLocal(response);
						hideProgressDialog();
						mEntity = response;
						if ("1".equals(response.getHasReport())) {
							confEntities.get(3).setA("-1");
							hasReport = true;
						} else {
							hasReport = false;
							confEntities.get(3).setA("1");
						}
						enable = true;
						DisplayTypeUtils.displayImage(response.getImgUrl(),
								iv_hos_img, displayManager.getCommon(
										R.drawable.hos_img_default,
										R.drawable.hos_img_default,
										R.drawable.hos_img_default));
						hosName = response.getHosName();
						tv_hos_name.setText(response.getHosName());
						if (!isFromLocation)
							setTitleName(response.getHosName());
						tv_hos_type.setText(HospitalLevelUtils
								.getHositalLevel(response.getHosType()));

						if (StringUtils.isEmpty(response.getAreaCode())) {
							SpannableString tel = new SpannableString(
									response.getHosTelephone());
							tel.setSpan(
									new ForegroundColorSpan(getResources()
											.getColor(R.color.public_main_color)),
									0, tel.length(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							tel.setSpan(new UnderlineSpan(), 0, tel.length(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}

						else {
							SpannableString tel = new SpannableString(
									response.getAreaCode() + "-"
											+ response.getHosTelephone());
							tel.setSpan(new ForegroundColorSpan(getResources()
									.getColor(R.color.public_main_color)), 0,
									tel.length(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							tel.setSpan(new UnderlineSpan(), 0, tel.length(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

						}

						if (response.getIsCollected().equals("1")) {
							iv_collect_or_cancel
									.setImageResource(R.drawable.site_collect);
							collect_status = 1;
						} else {
							iv_collect_or_cancel
									.setImageResource(R.drawable.site_detect_collect);
							collect_status = 2;
						}

						if (response.getConf() != null) {
							List<HosConfEntity> removeEntity = new ArrayList<HosConfEntity>();
							removeEntity.clear();
							for (int i = 0; i < response.getConf().size(); i++) {
								if (!HospitalLevelUtils.isAdd(response.getConf()
										.get(i).getC())) {
									removeEntity.add(response.getConf().get(i));
								}
							}
							response.getConf().removeAll(removeEntity);
							// Same trim-then-append as the network path, keeping the four defaults
							// first.
							confEntities.subList(4, confEntities.size()).clear();
							confEntities.addAll(response.getConf());
						}

						hospitalDetailAdapter.notifyDataSetChanged();
					}

				});

		initCollectRequest();
		initDelectCollectRequest();

	}

	/**
	 * Opens hospital selection with the current name and code so that screen can show them.
	 */
	private void relocating() {
		if(mFastClick.isFastClick()){
			return;
		}
		Intent intent = new Intent(getActivity(), RelocateActivity.class);
		intent.putExtra("HosName", hosName);
		intent.putExtra("HosCode", hosCode);
		startActivityForResult(intent, SELECT_HOSPITAL);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SELECT_HOSPITAL:
			// 选择了一个医院
			if (resultCode == Activity.RESULT_OK) {
				// Reloads only when the chosen name or code differs from the current one; picking
				// the same hospital does nothing.
				if (!hosName.equals(data.getStringExtra("HosName"))
						|| !hosCode.equals(data.getStringExtra("HosCode"))) {
					// Rebuilds the four defaults so the reload's index-3 update and subList(4, …)
					// trim have their fixed prefix.
					confEntities.clear();
					for (int i = 1; i < 5; i++) {
						HosConfEntity entity = new HosConfEntity();
						entity.setC("def_c" + i);
						entity.setA("-1");
						entity.setUrl("");
						confEntities.add(entity);
					}
					hosName = data.getStringExtra("HosName");
					hosCode = data.getStringExtra("HosCode");
					Logger.e("onActivityResult hosName " + hosName
							+ " hosCode " + hosCode);
					showProgressDialog(false, "请稍等...");
					loadDetail();
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void initViews() {
		// Only the location layout wires the relocation trigger and the home button; the plain
		// layout uses the BaseActivity title set later from the response.
		if (isFromLocation) {
			setTitleName("医院");
			findViewById(R.id.ll_top_left_layout).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							relocating();
						}
					});
			findViewById(R.id.back_home_lay).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							backHomeClearTop();
						}
					});
		}

		hos_detail_gv = (GridView) findViewById(R.id.hos_detail_gv);

		// Four fixed entries, def_c1 to def_c4, with A "-1" and an empty URL. HosDetailItemClick
		// maps them to booking, details, layout and health report.
		confEntities.clear();
		for (int i = 1; i < 5; i++) {
			HosConfEntity entity = new HosConfEntity();
			entity.setC("def_c" + i);
			entity.setA("-1");
			entity.setUrl("");
			confEntities.add(entity);
		}

		hospitalDetailAdapter = new HospitalDetailAdapter(this, confEntities);
		hos_detail_gv.setAdapter(hospitalDetailAdapter);
		hos_detail_gv.setOnItemClickListener(new HosDetailItemClick());
		// Created here so it exists before any response callback calls getCommon.
		displayManager = new DisplayTypeUtils();

		iv_collect_or_cancel = (ImageView) findViewById(R.id.site_collect_iv);
		iv_collect_or_cancel.setVisibility(View.VISIBLE);

		iv_collect_or_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignored until a detail response has arrived. collect_status 2 adds the
				// favourite, or starts login with request code 20 when no user is signed in;
				// status 1 removes it.
				if (enable) {
					if (collect_status == 2) {

						IAuthority iAuthor = UserInfoManager.getInstance()
								.getCurrentUser(mContext);
						if (iAuthor.hasAuthor()) {
							showProgressDialog(false, "请稍等...");
							creatCollect("Insert", userId, "1", hosCode, "");
						} else {
							Intent loginIntent = new Intent(mContext,
									LoginActivity.class);
							UmengAnalysis.LoginEnter(getActivity());
							HospitalMicroSite.this.startActivityForResult(
									loginIntent, 20);
						}

					} else if (collect_status == 1) {
						showProgressDialog(false, "请稍等...");
						delectCollect("Delete", userId, "1", hosCode, "");
					}

				}
			}
		});
		iv_hos_img = (ImageView) findViewById(R.id.site_hos_img);

		tv_hos_name = (TextView) findViewById(R.id.site_hos_name);

		tv_hos_type = (TextView) findViewById(R.id.site_hos_type);
	}

	/**
	 * Empty A means open. Both "1" and any other value, such as "-1", give false.
	 */
	private boolean isOpen(HosConfEntity confEntity) {
		boolean hasOpen = false;
		if (StringUtils.isEmpty(confEntity.getA())) {
			hasOpen = true;
		} else if ("1".equals(confEntity.getA())) {
			hasOpen = false;
		}
		return hasOpen;
	}

	/** 收藏医院主页 **/
	private BaseRequest<ResponseEntity> requestCollect;

	/**
	 * Cancels a pending add before posting again, so quick repeat taps leave one request in
	 * flight. Uid comes from getUserID(), and CollectionData carries the hospital code.
	 */
	private void creatCollect(String type, String userID,
			String collectionType, String collectionData, String token) {
		if (requestCollect == null) {
			initCollectRequest();
		} else {
			requestCollect.cancel();
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("Token", token);
		params.put("Type", type + "");
		params.put("CollectionType", collectionType + "");
		params.put("CollectionData", collectionData + "");
		params.put("Uid", getUserID());
		requestCollect.post(params);
	}

	/**
	 * Success always posts CollectRefreshEvent("1"). State "1" updates the icon, mEntity and the
	 * cached copy under the detail cache key, so the next cached load shows the favourite. Any
	 * other state clears the detail request's last time and reloads so the screen matches the
	 * server.
	 */
	private void initCollectRequest() {
		requestCollect = new BaseRequest<ResponseEntity>(
				ResponseEntity.class, URLs.getCollectmanager());
		requestCollect
				.setOnResponse(new SimpleResponseListener<ResponseEntity>(this) {

					@Override
					public void onResponseSuccess(ResponseEntity response) {
						super.onResponseSuccess(response);
						hideProgressDialog();
						EventBus.getDefault().post(
								new CollectRefreshEvent("1"));
						if (response.getState().equals("1")) {
							iv_collect_or_cancel
									.setImageResource(R.drawable.site_collect);

							DialogUtils.showToastDialog(getActivity(), "收藏成功",
									R.drawable.toast_finished, 500);
							mEntity.setIsCollected("1");
							collect_status = 1;
							CacheUtil.getInstance(mContext).saveObject(mEntity,
									"HospitalDescActivity_cache_" + userId
											+ "_" + hosCode);
						} else {
							clearLastRequestTime("get_hospital_detail_request_"
									+ userId + "_" + hosCode);
							loadDetail();
						}

					}

					// A failed add also forces a fresh detail load to restore the true favourite
					// state.
					@Override
					public void onResponseError(String erroMessage) {
						super.onResponseError(erroMessage);
						hideProgressDialog();
						clearLastRequestTime("get_hospital_detail_request_"
								+ userId + "_" + hosCode);
						loadDetail();
					}

				});
	}

	/** 取消医院主页收藏 **/
	private BaseRequest<ResponseEntity> requestDelectCollect;

	/**
	 * Cancels any pending remove before posting; the parameter set matches the add request except
	 * for Type.
	 */
	private void delectCollect(String type, String userID,
			String collectionType, String collectionData, String token) {
		if (requestDelectCollect == null) {
			initCollectRequest();
		} else {
			requestDelectCollect.cancel();
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("Token", token);
		params.put("Type", type + "");
		params.put("CollectionType", collectionType + "");
		params.put("CollectionData", collectionData + "");
		params.put("Uid", getUserID());
		requestDelectCollect.post(params);
	}

	/**
	 * Mirror of the add listener. Success stores IsCollected as "", which response handling reads
	 * as not collected because only "1" counts.
	 */
	private void initDelectCollectRequest() {
		requestDelectCollect = new BaseRequest<ResponseEntity>(
				ResponseEntity.class, URLs.getCollectmanager());
		requestDelectCollect
				.setOnResponse(new SimpleResponseListener<ResponseEntity>(this) {

					@Override
					public void onResponseSuccess(ResponseEntity response) {
						super.onResponseSuccess(response);
						hideProgressDialog();
						EventBus.getDefault().post(
								new CollectRefreshEvent("1"));
						if (response.getState().equals("1")) {
							collect_status = 2;
							iv_collect_or_cancel
									.setImageResource(R.drawable.site_detect_collect);
							DialogUtils.showToastDialog(getActivity(), "已取消收藏",
									R.drawable.toast_finished, 500);
							mEntity.setIsCollected("");
							CacheUtil.getInstance(mContext).saveObject(mEntity,
									"HospitalDescActivity_cache_" + userId
											+ "_" + hosCode);
						} else {
							clearLastRequestTime("get_hospital_detail_request_"
									+ userId + "_" + hosCode);
							loadDetail();
						}

					}

					@Override
					public void onResponseError(String erroMessage) {
						super.onResponseError(erroMessage);
						hideProgressDialog();
						clearLastRequestTime("get_hospital_detail_request_"
								+ userId + "_" + hosCode);
						loadDetail();
					}

				});
	}

	/** 医院布局 **/
	private void enterHosLayout() {
		// Each menu action is gated on enable, so nothing opens before details load or after a
		// load error.
		if (enable) {
			Intent intent = new Intent(mContext, HospitalLayout.class);
			intent.putExtra("HosCode", hosCode);
			startActivity(intent);
		}
	}

	/** 进入预约 **/
	private void reserve() {
		if (enable) {
			UmengAnalysis.PreOrderRoomListEnter(getActivity());
			Intent intent = new Intent(mContext, DepartmentListActivity.class);
			intent.putExtra("HosCode", hosCode);
			intent.putExtra("HosName", hosName);
			// from_site tells the department list it was reached from this screen.
			intent.putExtra("from_site", true);
			startActivity(intent);

		}

	}

	/** 健康报告 **/
	private void healthReport() {
		// Without reports a dialog says reports are not open. With reports, a signed-in user goes,
		// by UserInfoManager.getUserState, to the report search or to RegisterOtherInfo. Anyone
		// else goes to login. Both fallbacks name the report screen in "next".
		if (enable) {
			Intent intent = null;

			if (hasReport) {
				IAuthority iAuthor = UserInfoManager.getInstance()
						.getCurrentUser(getActivity());
				if (iAuthor.hasAuthor()) {

					if ("2".equals(UserInfoManager.getUserState(getActivity()))
							&& "1".equals(UserInfoManager
									.getUserState(getActivity()))) {

						UmengAnalysis.ReadHosCheck(getActivity());
						intent = new Intent(getActivity(),
								SearchReportByCheckListActivity.class);
					} else {
						intent = new Intent(getActivity(),
								RegisterOtherInfo.class);
						intent.putExtra("next",
								SearchReportByCheckListActivity.class.getName());
					}
				} else {
					intent = new Intent(getActivity(), LoginActivity.class);
					UmengAnalysis.LoginEnter(getActivity());
					intent.putExtra("next",
							SearchReportByCheckListActivity.class.getName());
				}

				// The hospital extras are added to whichever of the three intents was chosen.
				intent.putExtra("HosCode", hosCode);
				intent.putExtra("HosName", hosName);
				intent.putExtra("from_site", true);

				startActivity(intent);
			} else {
				DialogUtils.showConfirmDialog(getActivity(), "该医院暂时未开放医检报告");
			}
		}
	}

	/**
	 * Shows the coming-soon dialog for any view wired to it.
	 */
	public void expect(View view) {
		DialogUtils.showConfirmDialog(getActivity(), "即将开放，敬请期待");
	}

	/** 医院详情 **/
	private void hosDetail() {
		// Not gated on enable, so details open even before the hospital data loads.
		Intent intent = new Intent(this, HospitalIntroActivity.class);
		intent.putExtra("HosCode", hosCode);
		mContext.startActivity(intent);
	}

	private class HosDetailItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Dispatch is by C code, not position. The four defaults route to fixed actions. Code
			// "6" opens queue numbers when A is empty and shows coming soon when A is "1". Other
			// codes open their URL in WebBrowser when A is empty, or coming soon when the URL is
			// empty or A is "1". Any other A value does nothing.
			HosConfEntity entity = confEntities.get(position);
			String code = entity.getC();
			if ("def_c1".equals(code)) {
				reserve();
			} else if ("def_c2".equals(code)) {
				hosDetail();
			} else if ("def_c3".equals(code)) {
				enterHosLayout();
			} else if ("def_c4".equals(code)) {
				healthReport();
			} else if ("6".equals(code)) {
				if (!TextUtils.isEmpty(entity.getA())
						&& "1".equals(entity.getA())) {
					DialogUtils.showConfirmDialog(getActivity(), "即将开放，敬请期待");
				} else if (TextUtils.isEmpty(entity.getA())) {
					Intent intent = new Intent(getActivity(),
							QueueNumberActivity.class);
					intent.putExtra("hosCode", hosCode);
					intent.putExtra("hosName", hosName);
					getActivity().startActivity(intent);
				}
			} else {
				if (StringUtils.isEmpty(entity.getA())) {

					if (StringUtils.isEmpty(entity.getUrl())) {
						DialogUtils
								.showConfirmDialog(getActivity(), "即将开放，敬请期待");
					} else {
						Intent intent = new Intent(mContext, WebBrowser.class);
						intent.putExtra("URL", entity.getUrl());
						startActivity(intent);
					}
				} else if ("1".equals(entity.getA())) {
					DialogUtils.showConfirmDialog(getActivity(), "即将开放，敬请期待");
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// From location, back clears the stack to home instead of returning to the launching
		// screen.
		if (isFromLocation) {
			backHomeClearTop();
			Logger.e("onBackPressed enter home");
		} else {
			Logger.e("normal");
			super.onBackPressed();
		}
	}

}
