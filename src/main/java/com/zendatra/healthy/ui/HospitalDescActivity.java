/*
 * Shows one hospital's details, picked by the "HosCode" intent extra, and lets the user mark it as
 * a favourite, remove that mark, or call the hospital. onCreate builds three requests: the detail
 * request sent through a caching proxy, a collect request and a delete request. It then calls
 * loadData, so each request object must exist before its first post. The detail callbacks fill the
 * views and choose one of two collection icons. The collect and delete callbacks update the same
 * cached detail object under the key prefix_userId_hosCode. On failure they reload the details so
 * the icons follow the server.
 */
package com.zendatra.healthy.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.application.author.IAuthority;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.entity.UserInfoEntityNew;
import com.zendatra.healthy.entity.base.ResponseEntity;
import com.zendatra.healthy.entity.response.HospitalDetailResponse;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.IPost;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.proxy.GetCacheHandler;
import com.zendatra.healthy.proxy.ProxyFactory;
import com.zendatra.healthy.ui.logical.HospitalLevelUtils;
import com.zendatra.healthy.ui.widget.CallDialog;
import com.zendatra.healthy.umeng.analysis.UmengAnalysis;
import com.zendatra.healthy.utils.CacheUtil;
import com.zendatra.healthy.utils.DisplayTypeUtils;
import com.zendatra.healthy.utils.ToastBuilder;

import java.util.HashMap;
import java.util.Map;

public class HospitalDescActivity extends BaseActivity {
	private TextView tx_title; // 标题
	/**
	 * Prefix of the detail cache key; with userId "42" and hosCode "H01" the full key is
	 * "HospitalDescActivity_cache_42_H01".
	 */
	public static final String HOSPITAL_DETAIL_CACHE = "HospitalDescActivity_cache";
	private TextView tv_hosName; // 医院名字
	private TextView tv_hosType; // 医院类型
	private TextView hos_address;// 医院地址
	private ImageView img_collection; // 收藏
	private TextView hos_phone; // 医院电话
	private TextView tx_hosDesc; // 医院信息
	private ImageView img_hospital; // 医院头像
	private DisplayTypeUtils displayManager;
	/**
	 * Last detail response, from the network or the cache; the collect and delete callbacks change
	 * its IsCollected flag and save it again, and they skip that step while it is still null.
	 */
	private HospitalDetailResponse mEntity;
	private CallDialog confirmDialog;
	private GetCacheHandler<HospitalDetailResponse> cacheHandler;// 代理类获取缓存信息
	private ImageView img_collection_success;
	/**
	 * Same object as mEntity; the phone click listener reads it and passes it to the call dialog.
	 */
	private HospitalDetailResponse t;// 拨打电话对应的实体
	private IPost requsetProxy;
	private BaseRequest<HospitalDetailResponse> request; // 获取医院详情信息
	private BaseRequest<ResponseEntity> requestCollect; // 收藏
	private BaseRequest<ResponseEntity> requestDelectCollect;// 取消收藏
	private String hosCode = "";
	private String userId = "";//用户ID
	/**
	 * Never reassigned in the shown code, so every request sends an empty "Token" parameter.
	 */
	private String token = "";
	private String type = "";
	private String collectionType = "";
	private String collectionData = "";
	private UserInfoEntityNew loginUser;
	private View lay_phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hosptial_desc);
		// getStringExtra returns null when the extra is missing, and the cache keys would then
		// contain "null".
		hosCode = getIntent().getStringExtra("HosCode");
		collectionType = "1";// 1：医院
		collectionData = hosCode;
		// Read before initRequest, because the cache key given to cacheHandler is built once from
		// this value.
		userId = getUserID();
		initView();
		// initView must run before the request and listener setup, since the callbacks and
		// listeners use the view fields it assigns.
		initRequest();
		/** 收藏 */
		initCollectRequest();
		/** 取消收藏 */
		initDelectCollectRequest();

		setListener();
		// Needs initRequest to have run, because loadData posts through requsetProxy and changes
		// cacheHandler.
		loadData(hosCode, userId, token);
	}

	/** 设置监听器 */
	private void setListener() {
		lay_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// t is set only once a detail response arrives. Before that, the tap is ignored.
				if (t != null) {
					showCallDialog(t);
				}
			}
		});
		img_collection.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IAuthority loginAuthor = UserInfoManager.getInstance()
						.getCurrentUser(HospitalDescActivity.this);
				// Only a logged-in user can collect; otherwise LoginActivity is opened with
				// request code 20.
				if (loginAuthor.hasAuthor()) {
					loginUser = (UserInfoEntityNew) loginAuthor;
					type = "Insert";
					creatCollect(type, userId, collectionType, collectionData,
							token);

				} else {
					Intent intent = new Intent(HospitalDescActivity.this,
							LoginActivity.class);
					UmengAnalysis.LoginEnter(getActivity());
					startActivityForResult(intent, 20);
				}
			}
		});

		img_collection_success.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// No login check is made here; this icon is visible only after a response has
				// marked the hospital as collected.
				type = "Delete";
				delectCollect(type, userId, collectionType, collectionData,
						token);
			}
		});
	}

	/** 在onResume() 获取Uid **/@Override
	protected void onResume() {
		super.onResume();
		// Read again on each resume, for example after returning from LoginActivity, so later
		// collect and delete calls and cache keys use the current id.
		userId=getUserID();
	}

	/** 初始化组件 */
	private void initView() {
		img_hospital = (ImageView) findViewById(R.id.img_hospital);
		tv_hosName = (TextView) findViewById(R.id.tv_hosName);
		tv_hosType = (TextView) findViewById(R.id.tv_hosType);
		img_collection = (ImageView) findViewById(R.id.img_collection);
		hos_address = (TextView) findViewById(R.id.hos_address);
		hos_phone = (TextView) findViewById(R.id.hos_phone);
		tx_hosDesc = (TextView) findViewById(R.id.tx_hosDesc);
		lay_phone = findViewById(R.id.lay_phone);
		img_collection_success = (ImageView) findViewById(R.id.img_collection_success);
		tx_title = (TextView) this.findViewById(R.id.tx_top_title);
		tx_title.setText("医院简介");
	}

	private void initRequest() {
		request = new BaseRequest<HospitalDetailResponse>(
				HospitalDetailResponse.class, URLs.getHospitaldetail());
		request.setOnResponse(new SimpleResponseListener<HospitalDetailResponse>(
				this) {

			@Override
			public void onResponseSuccess(HospitalDetailResponse response) {
				super.onResponseSuccess(response);
				hideProgressDialog();
				mEntity = response;
				// Clears the cache entries for this key under getFilesDir(), passing the current
				// time, before saving the new response under the same key.
				CacheUtil.getInstance(HospitalDescActivity.this)
						.clearTypeCacheFolder(
								getFilesDir(),
								System.currentTimeMillis(),
								HOSPITAL_DETAIL_CACHE + "_" + userId + "_"
										+ hosCode);
				CacheUtil.getInstance(HospitalDescActivity.this).saveObject(
						response,
						HOSPITAL_DETAIL_CACHE + "_" + userId + "_" + hosCode);
				displayManager = new DisplayTypeUtils();
				// All three placeholder arguments use the same default hospital image.
				DisplayTypeUtils
						.displayImage(
								response.getImgUrl(),
								img_hospital,
								displayManager.getCommon(
										R.drawable.hos_img_default,
										R.drawable.hos_img_default,
										R.drawable.hos_img_default));
				tv_hosName.setText(response.getHosName());
				tv_hosType.setText(HospitalLevelUtils.getHositalLevel(response
						.getHosType()));
				tx_hosDesc.setText(response.getHosIntroEx());
				// With area code "010" and number "12345678" this shows "电话：010-12345678".
				hos_phone.setText("电话：" + response.getAreaCode() + "-"
						+ response.getHosTelephone());
				hos_address.setText("地址：" + response.getHosTraffic());
				t = response;
				img_collection_success.setVisibility(View.INVISIBLE);
				img_collection.setVisibility(View.VISIBLE);
				// Only "1" shows the collected icon; any other value, including the "" written
				// after a delete, shows the collect icon.
				if (response.getIsCollected().equals("1")) {
					img_collection_success.setVisibility(View.VISIBLE);
					img_collection.setVisibility(View.INVISIBLE);
				} else {
					img_collection_success.setVisibility(View.INVISIBLE);
					img_collection.setVisibility(View.VISIBLE);
				}
				// Records this success under the same key that loadData passes to
				// needRequestFromNetWork. The cached path below does not record it.
				updateLastRequestTime("get_hospital_detail_request_"
						+ userId + "_" + hosCode);
			}

			@Override
			public void onResponseError(String erroMessage) {
				super.onResponseError(erroMessage);
				hideProgressDialog();
			}

			@Override
			public void onResponseLocal(HospitalDetailResponse response) {
				super.onResponseLocal(response);
				mEntity = response;
				hideProgressDialog();
				displayManager = new DisplayTypeUtils();
				DisplayTypeUtils
						.displayImage(
								response.getImgUrl(),
								img_hospital,
								displayManager.getCommon(
										R.drawable.hos_img_default,
										R.drawable.hos_img_default,
										R.drawable.hos_img_default));
				tv_hosName.setText(response.getHosName());
				tv_hosType.setText(HospitalLevelUtils.getHositalLevel(response
						.getHosType()));
				tx_hosDesc.setText(response.getHosIntroEx());
				hos_phone.setText("电话：" + response.getAreaCode() + "-"
						+ response.getHosTelephone());
				hos_address.setText("地址：" + response.getHosTraffic());
				t = response;
				if (response.getIsCollected().equals("1")) {
					img_collection_success.setVisibility(View.VISIBLE);
					img_collection.setVisibility(View.INVISIBLE);
				} else {
					img_collection_success.setVisibility(View.INVISIBLE);
					img_collection.setVisibility(View.VISIBLE);
				}
			}
		});
		// The cache key is fixed here from the userId of this moment; loadData can later replace
		// it with an empty key.
		cacheHandler = new GetCacheHandler<HospitalDetailResponse>(request,
				HOSPITAL_DETAIL_CACHE + "_" + userId + "_" + hosCode,
				HospitalDescActivity.this);
		// loadData posts through this proxy instead of calling request directly, so cacheHandler
		// takes part in every detail load.
		requsetProxy = (IPost) ProxyFactory.create(request, cacheHandler);
	}

	/** 初始化收藏请求参数 */
	private void initCollectRequest() {
		requestCollect = new BaseRequest<ResponseEntity>(
				ResponseEntity.class, URLs.getCollectmanager());
		requestCollect
				.setOnResponse(new SimpleResponseListener<ResponseEntity>(this) {
					@Override
					public void onResponseSuccess(ResponseEntity response) {
						super.onResponseSuccess(response);
						// State "1" means the server accepted the change. Any other state falls
						// through to reloading the details, so the icons show what the server
						// holds.
						if (response.getState().equals("1")) {
							img_collection.setVisibility(View.INVISIBLE);
							img_collection_success
									.setVisibility(View.VISIBLE);
							ToastBuilder.showOKToast(
									HospitalDescActivity.this, "收藏成功");
							CacheUtil.getInstance(HospitalDescActivity.this)
									.clearTypeCacheFolder(
											getFilesDir(),
											System.currentTimeMillis(),
											HOSPITAL_DETAIL_CACHE + "_" + userId
													+ "_" + hosCode);
							// If a collect succeeds before any details have loaded, the cache is
							// cleared and nothing new is saved.
							if (mEntity != null) {
								mEntity.setIsCollected("1");
								CacheUtil.getInstance(HospitalDescActivity.this)
										.saveObject(
												mEntity,
												HOSPITAL_DETAIL_CACHE + "_" + userId
														+ "_" + hosCode);
							}
						} else {
							// Clears the time saved by updateLastRequestTime before reloading, so
							// the reload's needRequestFromNetWork check does not see the last
							// successful load.
							clearLastRequestTime("get_hospital_detail_request_"
									+ userId + "_" + hosCode);
							loadData(hosCode, userId, token);
						}
					}

					@Override
					public void onResponseError(String erroMessage) {

						super.onResponseError(erroMessage);
						clearLastRequestTime("get_hospital_detail_request_"
								+ userId + "_" + hosCode);
						loadData(hosCode, userId, token);

					}
				});
	}

	/** 取消收藏请求参数设置 */
	private void initDelectCollectRequest() {
		requestDelectCollect = new BaseRequest<ResponseEntity>(
				ResponseEntity.class, URLs.getCollectmanager());
		requestDelectCollect
				.setOnResponse(new SimpleResponseListener<ResponseEntity>(this) {
					@Override
					public void onResponseSuccess(ResponseEntity response) {
						super.onResponseSuccess(response);
						if (response.getState().equals("1")) {
							img_collection.setVisibility(View.VISIBLE);
							img_collection_success
									.setVisibility(View.INVISIBLE);
							ToastBuilder.showOKToast(
									HospitalDescActivity.this, "取消收藏");
							CacheUtil.getInstance(HospitalDescActivity.this)
									.clearTypeCacheFolder(
											getFilesDir(),
											System.currentTimeMillis(),
											HOSPITAL_DETAIL_CACHE + "_" + userId
													+ "_" + hosCode);
							if (mEntity != null) {
								// An empty flag differs from "1", so the saved copy renders as not
								// collected the next time it is loaded from the cache.
								mEntity.setIsCollected("");
								CacheUtil.getInstance(HospitalDescActivity.this)
										.saveObject(
												mEntity,
												HOSPITAL_DETAIL_CACHE + "_" + userId
														+ "_" + hosCode);
							}
						} else {
							clearLastRequestTime("get_hospital_detail_request_"
									+ userId + "_" + hosCode);
							loadData(hosCode, userId, token);
						}
					}

					@Override
					public void onResponseError(String erroMessage) {

						super.onResponseError(erroMessage);
						clearLastRequestTime("get_hospital_detail_request_"
								+ userId + "_" + hosCode);
						loadData(hosCode, userId, token);

					}
				});
	}

	private void loadData(String hosCode, String userId, String token) {
		showProgressDialog(false, "获取中...");
		// 604800 equals 7 × 24 × 3600, the number of seconds in a week. It is passed as the
		// allowed age for the last recorded detail request.
		long diffTime = 604800L;
		if (needRequestFromNetWork("get_hospital_detail_request_"
				+ userId + "_" + hosCode, diffTime)) {
			// When a network load is due, the handler's cache key is set to empty. Nothing here
			// restores it, so later loads in this activity keep the empty key.
			cacheHandler.setmCacheKey("");
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("Token", token);
		params.put("HosCode", hosCode);
		// Uid comes from getUserID() at call time, not from the userId parameter.
		params.put("Uid", getUserID());
		requsetProxy.post(params);
	}

	/** 收藏 */
	private void creatCollect(String type, String userId,
			String collectionType, String collectionData, String token) {
		if (requestCollect == null) {
			initCollectRequest();
		} else {
			// Cancels any earlier collect request before posting again, so repeated taps reuse one
			// request object.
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

	/** 删除收藏 */
	private void delectCollect(String type, String userId,
			String collectionType, String collectionData, String token) {
		if (requestDelectCollect == null) {
			initCollectRequest();
		} else {
			// Does the same for the delete request, which uses the same collect-manager URL; only
			// the "Type" value differs.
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

	/** 呼叫电话前先弹框提示用户 */
	private void showCallDialog(final HospitalDetailResponse t) {
		// A tap while the dialog is showing closes it; otherwise a new dialog is built for the
		// given response.
		if (confirmDialog != null && confirmDialog.isShowing()) {
			confirmDialog.dismiss();
		} else {
			confirmDialog = new CallDialog(this, R.style.dialog_warn, t,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// ACTION_CALL dials directly and needs the CALL_PHONE permission. The
							// area code and number are joined without a dash, so "010" and
							// "12345678" become "tel:01012345678".
							Intent intent = new Intent(
									Intent.ACTION_CALL,
									Uri.parse("tel:" + t.getAreaCode()
											+ t.getHosTelephone()));
							startActivity(intent);
							confirmDialog.dismiss();
						}
					});
			confirmDialog.show();
		}
	}
}
