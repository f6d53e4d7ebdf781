/*
 * Activity that creates a new case record or edits an existing one: name, gender, an age with a
 * unit, a detail text of up to 400 characters, and up to five pictures. Each picked or captured
 * picture is scaled and uploaded on a background thread as soon as it is chosen. On success the
 * server's picture name goes into imgNames and the bitmap into the static mCache, which
 * ImageViewer can read through getmCache. Saving validates the form and posts the fields with the
 * comma-joined picture names to the add or update endpoint. onCreate must read the intent extras
 * before initViews and initData, because both depend on isEdit.
 */
package com.zendatra.healthy.electriccase;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.application.AppConfig;
import com.zendatra.healthy.application.AppManager;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.entity.base.ResponseEntity;
import com.zendatra.healthy.eventbus.event.CaseRefreshEvent;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.ui.ImageViewer;
import com.zendatra.healthy.ui.widget.NormalDialog;
import com.zendatra.healthy.ui.widget.TwoSelector;
import com.zendatra.healthy.utils.DensityUtil;
import com.zendatra.healthy.utils.DialogUtils;
import com.zendatra.healthy.utils.DisplayTypeUtils;
import com.zendatra.healthy.utils.DrawableFactory;
import com.zendatra.healthy.utils.PictureHelper;
import com.zendatra.healthy.utils.SDCardUtil;
import com.zendatra.healthy.utils.StringUtils;
import com.zendatra.healthy.utils.ToastBuilder;
import com.zendatra.healthy.utils.UploadUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the click listener for the add-picture view and the save button; the dispatch is in
 * onClick.
 */
public class AddOrEditCaseActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Request codes for startActivityForResult. SELECT_PIC_KITKAT is used with
	 * ACTION_OPEN_DOCUMENT on API 19 and later, SELECT_PIC with ACTION_PICK below that.
	 */
	private static final int SELECT_PIC_KITKAT = 0;
	private static final int SELECT_PIC = 1;
	private static final int SELECT_PIC_FROM_CAMERA = 3;
	EditText et_name, et_age, et_detail;
	ScrollView lay_addnew;
	TextView tv_detail_length;
	Button btn_save;
	TwoSelector ts_gender, ts_age_amount;
	/**
	 * Limit enforced by the detail TextWatcher and shown in the tv_detail_length counter as
	 * "len/400".
	 */
	int max_detail_length = 400;
	HorizontalScrollView hsv_pictures;
	LinearLayout lay_pictures;
	View iv_add_img;
	/**
	 * Pictures attached to the case, in display order. In edit mode it starts with the entity's
	 * stored URLs; uploads append bare server file names. saveCase normalizes both forms with
	 * filterHttp.
	 */
	ArrayList<String> imgNames = new ArrayList<String>();
	BaseRequest<ResponseEntity> rq_add_case, rq_update_case;
	/**
	 * Static so ImageViewer can look up freshly uploaded bitmaps by name. It is created in
	 * onCreate and set to null in onDestroy, so getmCache returns null outside that window.
	 */
	private static HashMap<String, Bitmap> mCache;
	ElectricCaseEntity mEntity;
	boolean isEdit = false;

	public static HashMap<String, Bitmap> getmCache() {
		return mCache;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each new instance replaces the map, dropping any bitmaps left by an earlier instance.
		mCache = new HashMap<String, Bitmap>();
		isEdit = getIntent().getBooleanExtra("edit", false);

		// Only read when isEdit is true; initData dereferences it without a null check in that
		// branch.
		mEntity = (ElectricCaseEntity) getIntent().getSerializableExtra(
				"Entity");

		// The add request is built up front; the update request is built lazily on the first
		// sendUpdateRq.
		initRqAddCase();
		setContentView(R.layout.activity_add_or_edit_case);

		initViews();
		initData();
	}

	/**
	 * Fills the form from mEntity in edit mode only. It must run after initViews, because it
	 * writes to the views that initViews looks up.
	 */
	private void initData() {
		if (isEdit) {
			et_name.setText(mEntity.getName());
			// The stored gender string is the TwoSelector choice index that saveCase wrote with
			// String.valueOf.
			ts_gender.setChoice(Integer.parseInt(mEntity.getGender()));
			String age = mEntity.getAge();
			// Age is stored as digits plus one unit character. For example, "35岁" gives
			// substring(0, 2) = "35", so amount is 35, and the suffix picks unit 0.
			int amount = Integer.parseInt(age.substring(0, age.length() - 1));
			// An age with neither suffix falls back to unit 0.
			int unit = 0;
			if (age.endsWith("岁")) {
				unit = 0;
			} else if (age.endsWith("月")) {
				unit = 1;
			}
			et_age.setText(amount + "");
			ts_age_amount.setChoice(unit);
			et_detail.setText(mEntity.getDetail());
			et_name.requestFocus();
			et_name.setSelection(et_name.getText().length());
			String urls = mEntity.getImg_urls();
			if (!StringUtils.isEmpty(urls)) {
				// Stored picture list is comma separated; each entry is used as the display URL
				// and as the key for later deletion.
				String[] urls_array = urls.split(",");
				for (int i = 0; i < urls_array.length; i++) {
					imgNames.add(urls_array[i]);
					Logger.e("URL " + urls_array[i]);
				}
				for (int i = 0; i < imgNames.size(); i++) {
					final String url = imgNames.get(i);
					final ImageView imageView = (ImageView) LayoutInflater
							.from(getActivity()).inflate(
									R.layout.adapter_imageview, null);
					// Inserts before the current last child, so the view that ends the row stays
					// last.
					lay_pictures.addView(imageView,
							lay_pictures.getChildCount() - 1);
					LayoutParams params = imageView.getLayoutParams();
					// Thumbnails are 120dp squares with 10dp padding, the same sizing that
					// uploadIMG uses.
					params.height = DensityUtil.dip2px(getActivity(), 120);
					params.width = DensityUtil.dip2px(getActivity(), 120);
					imageView.setLayoutParams(params);
					imageView.setPadding(DensityUtil.dip2px(getActivity(), 10),
							DensityUtil.dip2px(getActivity(), 10),
							DensityUtil.dip2px(getActivity(), 10),
							DensityUtil.dip2px(getActivity(), 10));
					// Existing pictures open in ImageViewer by URL; uploaded ones are passed by
					// "BitmapName" instead.
					imageView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(),
									ImageViewer.class);
							intent.putExtra("URL", url);
							intent.putExtra("ActivityName",
									"AddOrEditCaseActivity");
							getActivity().startActivity(intent);
						}
					});
					imageView
							.setOnLongClickListener(new OnLongClickListener() {

								@Override
								public boolean onLongClick(View arg0) {
									final NormalDialog dialog = DialogUtils
											.showNormalDialog(getActivity(),
													"确认删除图片吗?", null);
									dialog.setChoiceTwoListener("确定",
											new OnClickListener() {

												@Override
												public void onClick(View v) {
													dialog.dismiss();
													lay_pictures
															.removeView(imageView);
													// 移除ImageView成功
													// 移除cache
													String delete = null;
													// Looks up the matching list entry. If none matches,
													// delete stays null and both removals find nothing.
													for (String name : imgNames) {
														if (name.equals(url)) {
															delete = name;
															break;
														}
													}
													imgNames.remove(delete);
													mCache.remove(delete);
													// If the add view is the row's only other child,
													// five pictures make six children, so any deletion
													// from a full row shows the add view again.
													if (lay_pictures.getChildCount() < 6) {
														iv_add_img.setVisibility(View.VISIBLE);
													}
													Logger.e("delete "
															+ delete);
													Logger.e("imgNames "
															+ imgNames
																	.toString());

												}
											});
									return true;
								}
							});
					// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888; no alpha is
					// needed for these thumbnails.
					DisplayImageOptions option = new DisplayImageOptions.Builder()
							.cacheOnDisc(true)
							.cacheInMemory(true)
							.bitmapConfig(Bitmap.Config.RGB_565)
							.imageScaleType(ImageScaleType.EXACTLY).build();
					DisplayTypeUtils.displayImage(url, imageView, option);

				}
				// Five pictures is the cap; updateURLs hides the add view again when an upload
				// reaches it.
				if (imgNames.size() >= 5) {
					iv_add_img.setVisibility(View.GONE);
				}
			}
		}
	}

	// 初始化请求
	private void initRqUpdateCase() {
		// Success is only a response state of "1": it toasts, posts CaseRefreshEvent so listeners
		// reload, has AppManager finish the activities it holds, and closes this screen. Any other
		// state only hides the progress dialog and leaves the form open.
		rq_update_case = new BaseRequest<ResponseEntity>(ResponseEntity.class,
				URLs.getUpdElecCase());
		rq_update_case
				.setOnResponse(new SimpleResponseListener<ResponseEntity>(
						getActivity()) {
					@Override
					public void onResponseSuccess(ResponseEntity response) {
						super.onResponseSuccess(response);
						hideProgressDialog();
						if ("1".equals(response.getState())) {
							ToastBuilder.showOKToast(getActivity(), "更新成功");
							EventBus.getDefault().post(new CaseRefreshEvent());
							AppManager.getInstance().finishActivitiesInTemp();
							finish();
						}
					}

					@Override
					public void onResponseError(String errorMessage) {
						super.onResponseError(errorMessage);
						hideProgressDialog();
					}

				});
	}

	private void initRqAddCase() {
		// Same flow as the update request, but against the add endpoint.
		rq_add_case = new BaseRequest<ResponseEntity>(ResponseEntity.class,
				URLs.getAddElecCase());
		rq_add_case
				.setOnResponse(new SimpleResponseListener<ResponseEntity>(
						getActivity()) {
					@Override
					public void onResponseSuccess(ResponseEntity response) {
						super.onResponseSuccess(response);
						hideProgressDialog();
						if ("1".equals(response.getState())) {
							ToastBuilder.showOKToast(getActivity(), "保存成功");
							EventBus.getDefault().post(new CaseRefreshEvent());
							AppManager.getInstance().finishActivitiesInTemp();
							finish();
						}
					}

					@Override
					public void onResponseError(String errorMessage) {
						super.onResponseError(errorMessage);
						hideProgressDialog();
					}

				});
	}

	/**
	 * The first call builds the request; later calls cancel the previous one before posting again
	 * with the same object.
	 */
	private void sendUpdateRq(String id, String uname, String sex, String age,
			String casedes, String caseimgs) {
		showProgressDialog(false, "更新中...");
		if (rq_update_case == null) {
			initRqUpdateCase();
		} else {
			rq_update_case.cancel();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", getUid());
		params.put("id", id);
		// Concatenating with "" turns a null argument into the text "null" instead of a null map
		// value.
		params.put("uname", uname + "");
		params.put("sex", sex + "");
		params.put("age", age + "");
		params.put("casedes", casedes + "");
		params.put("caseimgs", caseimgs + "");
		Logger.e("params " + params.toString());
		rq_update_case.post(params);
	}

	/**
	 * Same as sendUpdateRq without the id field; uid comes from getUid.
	 */
	private void sendAddCaseRq(String uname, String sex, String age,
			String casedes, String caseimgs) {
		showProgressDialog(false, "保存中...");
		if (rq_add_case == null) {
			initRqAddCase();
		} else {
			rq_add_case.cancel();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", getUid());
		params.put("uname", uname + "");
		params.put("sex", sex + "");
		params.put("age", age + "");
		params.put("casedes", casedes + "");
		params.put("caseimgs", caseimgs + "");
		Logger.e("params " + params.toString());
		rq_add_case.post(params);
	}

	@Override
	protected void initViews() {
		super.initViews();
		if (isEdit) {
			setTitleName("编辑病历");

		} else {
			setTitleName("添加新病历");
		}
		hsv_pictures = (HorizontalScrollView) findViewById(R.id.hsv_pictures);
		et_name = (EditText) findViewById(R.id.et_name);
		et_age = (EditText) findViewById(R.id.et_age);
		et_detail = (EditText) findViewById(R.id.et_detail);
		lay_addnew = (ScrollView) findViewById(R.id.lay_addnew);
		tv_detail_length = (TextView) findViewById(R.id.tv_detail_length);
		lay_pictures = (LinearLayout) findViewById(R.id.lay_pictures);
		iv_add_img = findViewById(R.id.iv_add_img);
		iv_add_img.setOnClickListener(this);
		btn_save = (Button) findViewById(R.id.btn_save);
		ts_gender = (TwoSelector) findViewById(R.id.ts_gender);
		ts_age_amount = (TwoSelector) findViewById(R.id.ts_age_amount);

		et_detail.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reads the whole field rather than the changed slice, because the counter and the
				// limit apply to the total length.
				Editable editable = et_detail.getText();
				int len = editable.length();
				tv_detail_length.setText(len + "/" + max_detail_length);
				// Example: pasting text that makes 410 characters cuts it to the first 400. A
				// cursor at 410 is clamped to 400. setText fires this callback again with 400
				// characters, which passes the check without a second cut.
				if (len > max_detail_length) {
					int selEndIndex = Selection.getSelectionEnd(editable);
					String str = editable.toString();
					// 截取新字符串
					String newStr = str.substring(0, max_detail_length);
					et_detail.setText(newStr);
					editable = et_detail.getText();

					// 新字符串的长度
					int newLen = editable.length();
					// 旧光标位置超过字符串长度
					if (selEndIndex > newLen) {
						selEndIndex = editable.length();
					}
					// 设置新光标所在的位置
					Selection.setSelection(editable, selEndIndex);

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		btn_save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_add_img:
			showChooseIMGPannel();
			break;
		case R.id.btn_save:
			saveCase();
			break;

		default:
			break;
		}
	}

	/**
	 * Runs only when checkData passes. The age is the digits plus a unit character chosen by
	 * ts_age_amount; for example, "8" with choice 1 becomes "8月", the form initData parses back.
	 */
	private void saveCase() {
		if (checkData()) {
			String uname = et_name.getText().toString();
			String sex = String.valueOf(ts_gender.getChoice());
			String age = et_age.getText().toString();
			if (ts_age_amount.getChoice() == 0) {
				age += "岁";
			} else {
				age += "月";
			}
			String casedes = et_detail.getText().toString();
			if (StringUtils.isEmpty(casedes)) {
				casedes = "";
			}
			String caseimgs = "";
			// Joins the names with commas and no trailing comma. For example, a URL ending in
			// "/a.jpg" and the name "b.jpg" give "a.jpg,b.jpg".
			for (int i = 0; i < imgNames.size(); i++) {
				if (i == imgNames.size() - 1) {
					caseimgs += filterHttp(imgNames.get(i));
				} else {
					caseimgs += filterHttp(imgNames.get(i)) + ",";
				}
			}

			if (isEdit) {
				sendUpdateRq(mEntity.getId(), uname, sex, age, casedes,
						caseimgs);
			} else {
				sendAddCaseRq(uname, sex, age, casedes, caseimgs);
			}

		}
	}

	/**
	 * 含有http://的图片路径只保留最后一个"/"之后的文件名，使路径格式保持一致
	 */
	private String filterHttp(String url) {
		if (url.indexOf("http://") != -1) {
			int begin = url.lastIndexOf("/") + 1;
			url = url.substring(begin, url.length());
		}
		return url;
	}

	/**
	 * Reports only the first failing check as a warning toast and returns false; true only when
	 * all checks pass.
	 */
	private boolean checkData() {
		boolean valid = false;
		if (StringUtils.isEmpty(et_name.getText().toString())) {
			ToastBuilder.showWarnToast(getActivity(), "请输入您的称呼");
		} else if (StringUtils.isEmpty(et_age.getText().toString())) {
			ToastBuilder.showWarnToast(getActivity(), "请输入您的年龄");
			et_age.requestFocus();
		} else {
			// Unit choice 0 accepts 1 to 120 and choice 1 accepts 1 to 11. For example, "0" with
			// choice 0 hits the first warning, and "12" with choice 1 hits the month warning.
			if (ts_age_amount.getChoice() == 0) {
				if (Integer.parseInt(et_age.getText().toString()) <= 0) {
					ToastBuilder.showWarnToast(getActivity(), "岁数不能小于1,请重新输入");
					et_age.requestFocus();
				} else if (Integer.parseInt(et_age.getText().toString()) > 120) {
					ToastBuilder.showWarnToast(getActivity(), "岁数不能大于120,请重新输入");
					et_age.requestFocus();
				} else {
					valid = true;
				}
			} else {
				if (Integer.parseInt(et_age.getText().toString()) < 1
						|| Integer.parseInt(et_age.getText().toString()) > 11) {
					ToastBuilder.showWarnToast(getActivity(), "您输入的月数不正确,请重新输入");
					et_age.requestFocus();
				} else {
					valid = true;
				}
			}
		}

		return valid;
	}

	/**
	 * Shows a full-screen popup with gallery, camera and cancel entries. A tap on the popup's own
	 * background also dismisses it. Each choice starts an activity for result and closes the
	 * popup.
	 */
	private void showChooseIMGPannel() {
		View content = getActivity().getLayoutInflater().inflate(
				R.layout.popup_lay_choose_case_img, null);
		View get_photo_from_gallery = content
				.findViewById(R.id.get_photo_from_gallery);
		View get_photo_from_camera = content
				.findViewById(R.id.get_photo_from_camera);

		View cancel = content.findViewById(R.id.cancel);

		final PopupWindow mPopupWindow = new PopupWindow(content,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
		get_photo_from_gallery
				.setBackgroundDrawable(DrawableFactory.getTopBG());
		get_photo_from_camera
				.setBackgroundDrawable(DrawableFactory.getMiddleBG());
		cancel.setBackgroundDrawable(DrawableFactory.getBottomBG());
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		content.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});

		get_photo_from_gallery.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_OPEN_DOCUMENT needs API 19; older devices use ACTION_PICK on the media
				// store.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					Intent intent = new Intent(
							Intent.ACTION_OPEN_DOCUMENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");
					startActivityForResult(intent, SELECT_PIC_KITKAT);
				} else {
					Intent intent = new Intent(Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, SELECT_PIC);
				}
				mPopupWindow.dismiss();
			}
		});
		get_photo_from_camera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent camera = new Intent();
				camera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

				File root_path;
				// The photo goes to a fixed case.png under external storage when present,
				// otherwise under the app cache dir. Each capture overwrites it, and
				// onActivityResult rebuilds the same path, so both places must stay in sync.
				if (SDCardUtil.isSDCardExsited()) {
					root_path = new File(Environment
							.getExternalStorageDirectory() + "/HJK/CASES");
					if (!root_path.exists()) {
						root_path.mkdirs();
					}
				} else {
					root_path = new File(getActivity().getCacheDir()
							.getAbsolutePath() + "/HJK/CASES");
					if (!root_path.exists()) {
						root_path.mkdirs();
					}
				}
				File file = new File(root_path.getPath() + "/case.png");
				camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				Logger.e("root_path " + root_path.getAbsolutePath());
				Logger.e("path " + file.getAbsolutePath());
				startActivityForResult(camera, SELECT_PIC_FROM_CAMERA);
				mPopupWindow.dismiss();
			}
		});

		mPopupWindow.setContentView(content);
		mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);

		// Semi-transparent backdrop behind the popup content; a background drawable is also needed
		// for outside touches to dismiss it.
		ColorDrawable bg = new ColorDrawable();
		bg.setColor(Color.parseColor("#44000000"));
		mPopupWindow.setBackgroundDrawable(bg);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.update();
		// Anchored to the R.id.root view at the bottom centre.
		mPopupWindow.showAtLocation((View) findViewById(R.id.root),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case SELECT_PIC_KITKAT: {
			if (RESULT_OK == resultCode) {
				// PictureHelper turns the document Uri into a file path for decoding.
				Uri selectedImage = data.getData();
				String imagePath = PictureHelper
						.getPath(getActivity(), selectedImage);
				uploadIMG(imagePath, false);
			}
			break;
		}
		case SELECT_PIC: {
			if (RESULT_OK == resultCode) {
				Uri uri = data.getData();
				Cursor cursor = getActivity().getContentResolver().query(uri,
						null, null, null, null);
				// Reads the file path from the DATA column of the first row the media store
				// returns.
				cursor.moveToFirst();
				// 获取图片的路径
				String imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				cursor.close();
				uploadIMG(imagePath, false);
			}
			break;
		}
		case SELECT_PIC_FROM_CAMERA: {
			// 选择从相机照相方式
			if (resultCode == RESULT_OK) {
				String path = "file:///" + AppConfig.UPYUN_localFilePath;
				Uri uri = Uri.parse(path);
				String root = SDCardUtil.isSDCardExsited() ? Environment
						.getExternalStorageDirectory() + "/HJK/CASES"
						: getActivity().getCacheDir().getAbsolutePath()
								+ "/HJK/CASES";
				uploadIMG(root + "/case.png", true);
			}
			break;
		}
		}
	}

	/**
	 * Shows a blocking progress dialog, then decodes the image with bounds 400 and 400 and uploads
	 * it to URLs.getURL() + "UploadFile" on a new thread. All UI work is posted back through
	 * mHandler.
	 */
	private void uploadIMG(final String imagePath, final boolean fromCamera) {
		// 进行压缩，上传
		Logger.e("uploadIMG " + imagePath);
		showProgressDialog(false, "上传中");
		new Thread() {
			public void run() {
				try {
					final Bitmap bm = PictureHelper.getImageFromPath(
							getActivity(), imagePath, 400, 400);
					final UploadIMGResponse response = UploadUtil
							.uploadBitmap(getActivity(), bm, URLs.getURL()
									+ "UploadFile");
					Logger.e("status " + response.status + " name "
							+ response.pic_name);
					if (response.status == 1) {
						// Keyed by the server-side picture name. The same key is passed to
						// ImageViewer as "BitmapName" and is later used to remove the entry on
						// delete. This put runs on the main thread.
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								// Guards against the case where onDestroy has already set the map
								// to null before this posted runnable runs.
								if (mCache != null) {
									mCache.put(response.pic_name, bm);
								}
								// 显示在ImageView

								final ImageView imageView = (ImageView) LayoutInflater
										.from(getActivity()).inflate(
												R.layout.adapter_imageview,
												null);
								// Adds the thumbnail using the same insertion index and sizing as
								// initData.
								lay_pictures.addView(imageView,
										lay_pictures.getChildCount() - 1);
								LayoutParams params = imageView
										.getLayoutParams();
								params.height = DensityUtil.dip2px(
										getActivity(), 120);
								params.width = DensityUtil.dip2px(getActivity(),
										120);
								imageView.setLayoutParams(params);
								imageView.setPadding(DensityUtil.dip2px(
										getActivity(), 10), DensityUtil
										.dip2px(getActivity(), 10), DensityUtil
										.dip2px(getActivity(), 10), DensityUtil
										.dip2px(getActivity(), 10));

								// Shows the decoded bitmap directly instead of reloading it from
								// the server.
								imageView.setImageBitmap(bm);
								imageView
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												Intent intent = new Intent(
														getActivity(),
														ImageViewer.class);
												intent.putExtra("BitmapName",
														response.pic_name);
												intent.putExtra("ActivityName",
														"AddOrEditCaseActivity");
												getActivity().startActivity(
														intent);
											}
										});
								imageView
										.setOnLongClickListener(new OnLongClickListener() {

											@Override
											public boolean onLongClick(View arg0) {
												final NormalDialog dialog = DialogUtils
														.showNormalDialog(
																getActivity(),
																"确认删除图片吗?",
																null);
												dialog.setChoiceTwoListener(
														"确定",
														new OnClickListener() {

															@Override
															public void onClick(
																	View v) {
																dialog.dismiss();
																lay_pictures
																		.removeView(imageView);
																// 移除ImageView成功
																// 移除cache
																String delete = null;
																for (String name : imgNames) {
																	// Matches on the server picture name, the same key
																	// used for mCache and imgNames.
																	if (name.equals(response.pic_name)) {
																		delete = name;
																		break;
																	}
																}

																imgNames.remove(delete);
																mCache.remove(delete);

																Logger.e("delete "
																		+ delete);
																Logger.e("imgNames "
																		+ imgNames
																				.toString());
																if (lay_pictures
																		.getChildCount() < 6) {
																	iv_add_img
																			.setVisibility(View.VISIBLE);
																}
															}
														});
												return true;
											}
										});
								// Records the name only after the view is added; a failed upload
								// adds neither.
								updateURLs(response);
								hideProgressDialog();
							}

						});
					} else {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								hideProgressDialog();
								ToastBuilder.showWarnToast(getActivity(),
										"上传失败,请重新上传!");
							}

						});
					}

				} catch (Exception e) {
					e.printStackTrace();
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							hideProgressDialog();
							ToastBuilder.showWarnToast(getActivity(),
									"上传失败,请重新上传!");
						}

					});
				}
			}
		}.start();

	}

	// 上传结束，更新imgNames集合
	private void updateURLs(UploadIMGResponse response) {
		Logger.e("lay_pictures child count " + lay_pictures.getChildCount());
		Logger.e("imgNames count " + imgNames.size());
		imgNames.add(response.pic_name);
		if (imgNames.size() == 5) {
			iv_add_img.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mCache.clear();
		mCache = null;
	}

}
