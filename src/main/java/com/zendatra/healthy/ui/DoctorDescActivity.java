/*
 * Shows one doctor's detail page and lets the user collect or uncollect that doctor. onCreate
 * reads the DoctorEntity extra, builds three requests, then calls loadData, which posts the detail
 * request through a caching proxy. The detail listener fills the views and stores the response in
 * CacheUtil under a key built from the user, hospital, department and doctor ids. The two collect
 * requests hit the same endpoint and differ by the Type parameter. On success they patch mEntity
 * and rewrite the cached copy; on failure they clear the stored request time and reload the
 * detail.
 */
package com.zendatra.healthy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.application.author.IAuthority;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.entity.DoctorEntity;
import com.zendatra.healthy.entity.UserInfoEntityNew;
import com.zendatra.healthy.entity.base.ResponseEntity;
import com.zendatra.healthy.entity.response.DoctorDetailResponse;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.IPost;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.proxy.GetCacheHandler;
import com.zendatra.healthy.proxy.ProxyFactory;
import com.zendatra.healthy.umeng.analysis.UmengAnalysis;
import com.zendatra.healthy.utils.CacheUtil;
import com.zendatra.healthy.utils.DisplayTypeUtils;
import com.zendatra.healthy.utils.ToastBuilder;

import java.util.HashMap;
import java.util.Map;

public class DoctorDescActivity extends BaseActivity {
	/**
	 * 分组缓存标记的英文名称
	 */
	public static final String DOCTOR_DETAIL_CACHE = "DoctorDescActivity_cache";
	/**
	 * 收藏
	 */
	private ImageView img_collection;
	/**
	 * 收藏成功
	 */
	private ImageView img_collection_success;
	/**
	 * Read in onCreate before the requests are built, and read again in onResume, so keys and
	 * parameters built later, as in loadData and the collect calls, use the current value.
	 */
	private String userId = "";
	/**
	 * 登录用的状态，并且缓存用的
	 */
	private UserInfoEntityNew loginUser;
	/** 标题名称文本 */
	private TextView tx_title;
	/**
	 * 医生详情网络请求
	 */
	private BaseRequest<DoctorDetailResponse> request;
	/**
	 * 收藏信息网络请求
	 */
	private BaseRequest<ResponseEntity> requestCollect;
	/**
	 * 删除收藏信息网络请求
	 */
	private BaseRequest<ResponseEntity> requestDelectCollect;
	/**
	 * Recreated in each detail callback, only to supply the display options with the default
	 * doctor image.
	 */
	private DisplayTypeUtils displayManager;
	/**
	 * 医生头像
	 */
	private ImageView iv_docImg;
	/**
	 * 医生名字
	 */
	private TextView tx_docName;
	/**
	 * 医生职称
	 */
	private TextView tx_docType;
	/**
	 * 医生简介
	 */
	private TextView tx_docDesc;
	/**
	 * Built by ProxyFactory from request and cacheHandler; loadData posts through this proxy, not
	 * through request itself.
	 */
	private IPost requsetProxy;
	/**
	 * Its key is fixed in initRequest from the userId read in onCreate; loadData may blank it
	 * before posting.
	 */
	private GetCacheHandler<DoctorDetailResponse> cacheHandler;
	/**
	 * 用户Token
	 */
	private String token = "";
	/**
	 * 对应的响应实体
	 */
	DoctorDetailResponse mEntity;
	/**
	 * 医生的实体
	 */
	private DoctorEntity mDoctorEntity;
	/**
	 * 收藏操作类型（Insert/Delete）
	 */
	private String type = "";
	/**
	 * 收藏类型,3为医生
	 */
	private String collectionType = "";
	/**
	 * 收藏数据
	 */
	private String collectionData = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// userId and the doctor extra must be set before initRequest, because the cache key built
		// there and the keys in every listener use both.
		userId = getUserID();
		setContentView(R.layout.activity_doctory_desc);
		// Precondition: the starting Intent carries a DoctorEntity under "doctor"; every key and
		// request parameter in this screen reads from it.
		mDoctorEntity = (DoctorEntity) getIntent().getSerializableExtra("doctor");
		// Both collect calls send these fixed values, so the collected item is always this
		// doctor's id under type 3.
		collectionType = "3";
		collectionData = mDoctorEntity.getDocId();
		/**
		 * 初始化顶部UI
		 */
		initView();
		/**
		 * 初始化顶部控件的点击事件
		 */
		setListener();
		/**
		 * 初始化详情请求
		 */
		initRequest();
		/**
		 * 初始化收藏请求
		 */
		initCollectRequest();
		/**
		 * 初始化删除收藏请求
		 */
		initDelectCollectRequest();
		IAuthority loginAuthor = UserInfoManager.getInstance()
				.getCurrentUser(this);
		// loginUser is set only when someone is logged in; otherwise it stays null.
		if (loginAuthor.hasAuthor()) {
			loginUser = (UserInfoEntityNew) loginAuthor;
		}
		loadData();
	}
	@Override
	protected void onResume() {
		super.onResume();
        // Refreshed on each return to the screen, e.g. after LoginActivity, so a later collect tap
        // sends the id of whoever is logged in now.
        userId = getUserID();
	}
	private void initView() {
		tx_title = (TextView) findViewById(R.id.tx_top_title);

		tx_title.setText(getString(R.string.appointment_doctor_desc));
		img_collection = (ImageView) findViewById(R.id.img_collection);
		img_collection_success = (ImageView) findViewById(R.id.img_collection_success);
		iv_docImg = (ImageView) findViewById(R.id.iv_docImg);
		tx_docType = (TextView) findViewById(R.id.tx_docType);
		tx_docDesc = (TextView) findViewById(R.id.tx_docDesc);
		tx_docName = (TextView) findViewById(R.id.tx_docName);
	}

	/**
	 * 关注状态: 已关注时显示取消关注图标
	 */
	private void showCollected(boolean collected) {
		// Exactly one of the two icons is visible: collected shows img_collection_success, whose
		// tap deletes; otherwise img_collection, whose tap inserts.
		img_collection.setVisibility(collected ? View.GONE : View.VISIBLE);
		img_collection_success.setVisibility(collected ? View.VISIBLE : View.GONE);
	}

	private void setListener() {
		img_collection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				IAuthority loginAuthor = UserInfoManager.getInstance()
						.getCurrentUser(DoctorDescActivity.this);
				// Login is checked at tap time, not taken from the loginUser read in onCreate, so
				// a login completed since then is picked up.
				if (loginAuthor.hasAuthor()) {
					loginUser = (UserInfoEntityNew) loginAuthor;
					type = "Insert";
					creatCollect(type, userId, collectionType, collectionData,
							token);
				} else {
					Intent intent = new Intent(DoctorDescActivity.this,
							LoginActivity.class);
					UmengAnalysis.LoginEnter(getActivity());
					// Request code 20 marks the return from the login screen.
					startActivityForResult(intent, 20);
				}
			}
		});
		img_collection_success.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// No login check here, since this icon only shows after a detail response reported
				// the doctor as collected or an insert succeeded.
				type = "Delete";
				delectCollect(type, userId, collectionType, collectionData,
						token);
			}
		});
	}

	/**
	 * 初始化详情请求
	 */
	private void initRequest() {
		request = new BaseRequest<DoctorDetailResponse>(
				DoctorDetailResponse.class, URLs.getDoctordetail());
		request.setOnResponse(new SimpleResponseListener<DoctorDetailResponse>(
				this) {
			@Override
			public void onResponseSuccess(DoctorDetailResponse response) {
				super.onResponseSuccess(response);
				// Order matters: the cache folder for this doctor's key is cleared before the
				// fresh response is saved under the same key. The views are filled next, and the
				// request time is recorded last.
				hideProgressDialog();
				// 保存到内存
				mEntity = response;
				// 清除缓存
				CacheUtil.getInstance(DoctorDescActivity.this)
						.clearTypeCacheFolder(
								getFilesDir(),
								System.currentTimeMillis(),
								DOCTOR_DETAIL_CACHE
										+ "_"
										+ userId
										+ "_"
										+ mDoctorEntity.getHosCode()
										+ "_"
										+ mDoctorEntity.getDepId()
										+ "_"
										+ mDoctorEntity.getDocId());
				// 保存到缓存
				CacheUtil.getInstance(DoctorDescActivity.this).saveObject(
						response,
						DOCTOR_DETAIL_CACHE + "_" + userId + "_"
								+ mDoctorEntity.getHosCode() + "_"
								+ mDoctorEntity.getDepId() + "_"
								+ mDoctorEntity.getDocId());
				displayManager = new DisplayTypeUtils();
				DisplayTypeUtils.displayImage(response.getDoctor().getImgUrl(),
						iv_docImg, displayManager.getCommon(
								R.drawable.doc_img_default,
								R.drawable.doc_img_default,
								R.drawable.doc_img_default));
				tx_docType.setText(response.getDoctor().getPrincipalship());
				tx_docDesc.setText(response.getDoctor().getDocIntro());
				tx_docName.setText(response.getDoctor().getDocName());
				// Only the exact string "1" counts as collected; the delete path stores an empty
				// string, which shows the uncollected icon.
				showCollected(response.getIsCollected().equals("1"));
				// Records the fetch time under the get_doctor_detail_request_ key that loadData
				// checks against diffTime.
				updateLastRequestTime("get_doctor_detail_request_" + userId
						+ "_" + mDoctorEntity.getHosCode() + "_"
						+ mDoctorEntity.getDepId() + "_"
						+ mDoctorEntity.getDocId());
			}

			@Override
			public void onResponseError(String erroMessage) {
				super.onResponseError(erroMessage);
				hideProgressDialog();
			}

			@Override
			public void onResponseLocal(DoctorDetailResponse response) {
				// Fills the views from a cached copy. Unlike the network path, it neither rewrites
				// the cache nor records a request time, so the stored time still decides the next
				// network fetch.
				super.onResponseLocal(response);
				hideProgressDialog();
				mEntity = response;
				displayManager = new DisplayTypeUtils();
				DisplayTypeUtils.displayImage(response.getDoctor().getImgUrl(),
						iv_docImg, displayManager.getCommon(
								R.drawable.doc_img_default,
								R.drawable.doc_img_default,
								R.drawable.doc_img_default));
				tx_docType.setText(response.getDoctor().getPrincipalship());
				tx_docDesc.setText(response.getDoctor().getDocIntro());
				tx_docName.setText(response.getDoctor().getDocName());
				showCollected(response.getIsCollected().equals("1"));
			}

		});
		// The key is built once here from the userId read in onCreate; later changes to userId do
		// not change it.
		cacheHandler = new GetCacheHandler<DoctorDetailResponse>(
				request,
				DOCTOR_DETAIL_CACHE + "_" + userId + "_"
						+ mDoctorEntity.getHosCode() + "_"
						+ mDoctorEntity.getDepId() + "_"
						+ mDoctorEntity.getDocId(), this);
		// Cast to IPost because loadData posts only through that interface.
		requsetProxy = (IPost) ProxyFactory
				.create(request, cacheHandler);
	}
	/**
	 * 初始化收藏信息网络请求
	 */
	private void initCollectRequest() {
		requestCollect = new BaseRequest<ResponseEntity>(ResponseEntity.class,
				URLs.getCollectmanager());
		requestCollect.setOnResponse(new SimpleResponseListener<ResponseEntity>(
				this) {
			@Override
			public void onResponseSuccess(ResponseEntity response) {
				super.onResponseSuccess(response);
				// State "1" means the insert was accepted. The local entity is flagged before the
				// cache is cleared and rewritten, so a later cached load shows the collected icon.
				if (response.getState().equals("1")) {
					ToastBuilder.showOKToast(mContext, "收藏成功");
					showCollected(true);
					// mEntity is still null if no detail response has arrived yet; then only the
					// icon changes and nothing is cached.
					if (mEntity != null) {
						mEntity.setIsCollected("1");
					}
					// 清除缓存
					CacheUtil.getInstance(DoctorDescActivity.this)
							.clearTypeCacheFolder(
									getFilesDir(),
									System.currentTimeMillis(),
									DOCTOR_DETAIL_CACHE
											+ "_"
											+ userId
											+ "_"
											+ mDoctorEntity.getHosCode()
											+ "_"
											+ mDoctorEntity.getDepId()
											+ "_"
											+ mDoctorEntity.getDocId());
					// 保存到缓存
					if (mEntity != null) {
					mEntity.setIsCollected("1");
					CacheUtil.getInstance(DoctorDescActivity.this).saveObject(
							mEntity,
							DOCTOR_DETAIL_CACHE + "_" + userId + "_"
									+ mDoctorEntity.getHosCode() + "_"
									+ mDoctorEntity.getDepId() + "_"
									+ mDoctorEntity.getDocId());
					}
				} else {
					// Any other state clears the stored request time for this doctor and reloads,
					// so the page shows the server's collected flag again.
					clearLastRequestTime("get_doctor_detail_request_" + userId
							+ "_" + mDoctorEntity.getHosCode() + "_"
							+ mDoctorEntity.getDepId() + "_"
							+ mDoctorEntity.getDocId());
					loadData();
				}
			}

			@Override
			public void onResponseError(String erroMessage) {
				super.onResponseError(erroMessage);
				// A network error takes the same recovery path as a rejected state.
				clearLastRequestTime("get_doctor_detail_request_" + userId
						+ "_" + mDoctorEntity.getHosCode() + "_"
						+ mDoctorEntity.getDepId() + "_"
						+ mDoctorEntity.getDocId());
				loadData();
			}
		});
	}
	/**
	 * 初始化删除收藏网络请求
	 */
	private void initDelectCollectRequest() {
		requestDelectCollect = new BaseRequest<ResponseEntity>(
				ResponseEntity.class, URLs.getCollectmanager());
		requestDelectCollect
				.setOnResponse(new SimpleResponseListener<ResponseEntity>(this) {
					@Override
					public void onResponseSuccess(ResponseEntity response) {
						super.onResponseSuccess(response);
						// State "1" confirms the delete; the icon switches back and the cached
						// entity is rewritten with the flag cleared.
						if (response.getState().equals("1")) {
							ToastBuilder.showOKToast(mContext, "取消成功");
							showCollected(false);
							// 清除缓存
							CacheUtil.getInstance(DoctorDescActivity.this)
									.clearTypeCacheFolder(
											getFilesDir(),
											System.currentTimeMillis(),
											DOCTOR_DETAIL_CACHE
													+ "_"
													+ userId
													+ "_"
													+ mDoctorEntity
															.getHosCode()
													+ "_"
													+ mDoctorEntity.getDepId()
													+ "_"
													+ mDoctorEntity.getDocId());
							// 保存到缓存
							if (mEntity != null) {
							// An empty string, not "0", is stored; showCollected treats anything
							// but "1" as not collected.
							mEntity.setIsCollected("");
							CacheUtil.getInstance(DoctorDescActivity.this)
									.saveObject(
											mEntity,
											DOCTOR_DETAIL_CACHE
													+ "_"
													+ userId
													+ "_"
													+ mDoctorEntity
															.getHosCode()
													+ "_"
													+ mDoctorEntity.getDepId()
													+ "_"
													+ mDoctorEntity.getDocId());
							}
						} else {
							// A rejected delete clears the request time and reloads, the same as
							// the insert path.
							clearLastRequestTime("get_doctor_detail_request_"
									+ userId + "_" + mDoctorEntity.getHosCode()
									+ "_" + mDoctorEntity.getDepId() + "_"
									+ mDoctorEntity.getDocId());
							loadData();
						}
					}

					@Override
					public void onResponseError(String erroMessage) {
						super.onResponseError(erroMessage);
						clearLastRequestTime("get_doctor_detail_request_"
								+ userId + "_" + mDoctorEntity.getHosCode()
								+ "_" + mDoctorEntity.getDepId() + "_"
								+ mDoctorEntity.getDocId());
						loadData();
					}
				});
	}
	/**
	 * 加载详情
	 */
	private void loadData() {
		// Each detail callback (success, error, local) hides this dialog.
		showProgressDialog(false, "获取中...");
		// 7*24*60*60 = 604800 is the age passed to needRequestFromNetWork for this doctor's
		// request-time key.
		long diffTime = 7 * 24 * 60 * 60;
		if (needRequestFromNetWork("get_doctor_detail_request_" + userId + "_"
				+ mDoctorEntity.getHosCode() + "_" + mDoctorEntity.getDepId()
				+ "_" + mDoctorEntity.getDocId(), diffTime)) {
			// When the check asks for a network fetch, the handler's cache key is blanked before
			// posting.
			cacheHandler.setmCacheKey("");
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("HosCode", mDoctorEntity.getHosCode());
		params.put("DepId", mDoctorEntity.getDepId());
		params.put("DocId", mDoctorEntity.getDocId());
		params.put("Uid", userId);
		requsetProxy.post(params);
	}
	/**
	 * 收藏
	 * 
	 * @param type
	 * @param userId
	 * @param collectionType
	 * @param collectionData
	 * @param token
	 */
	private void creatCollect(String type, String userId,
			String collectionType, String collectionData, String token) {
		// Any pending insert is cancelled before the new one is posted.
		if (requestCollect == null) {
			initCollectRequest();
		} else {
			requestCollect.cancel();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("Token", token);
		// Concatenating with "" turns a null argument into the text "null" instead of putting a
		// null value in the map.
		params.put("Type", type + "");
		params.put("CollectionType", collectionType + "");
		params.put("CollectionData", collectionData + "");
		params.put("Uid", userId + "");
		requestCollect.post(params);
	}
	/**
	 * 删除收藏
	 * 
	 * @param type
	 * @param userId
	 * @param collectionType
	 * @param collectionData
	 * @param token
	 */
	private void delectCollect(String type, String userId,
			String collectionType, String collectionData, String token) {
		if (requestDelectCollect == null) {
			initCollectRequest();
		} else {
			// Any pending delete is cancelled before the new one is posted; the parameters match
			// the insert except Type.
			requestDelectCollect.cancel();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("Token", token);
		params.put("Type", type + "");
		params.put("CollectionType", collectionType + "");
		params.put("CollectionData", collectionData + "");
		params.put("Uid", userId + "");
		requestDelectCollect.post(params);
	}
}
