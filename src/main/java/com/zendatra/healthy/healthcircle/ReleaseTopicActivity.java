/*
 * Lets a signed-in user compose a forum topic with a title, a body, an optional single picture and
 * one required label, then posts it to the BBS server. Leaving through the top-left button or the
 * Back key with any text entered offers a popup that can save the title and body as a draft keyed
 * by user id; onCreate reads that draft back into the fields, and a successful post deletes it. A
 * picked or captured picture is decoded, shown in lay_pictures, stored in the static mCache under
 * a generated name, and uploaded on a worker thread before releaseTopic sends the form. Labels
 * come from the circle passed in the intent and are split into pages of GridViews inside a
 * ViewPager popup. All pages share the selectInfos list, so choosing a label on one page clears
 * the choice on every other page.
 */
package com.zendatra.healthy.healthcircle;

import android.content.ContentResolver;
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
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.electriccase.UploadIMGResponse;
import com.zendatra.healthy.entity.base.ResponseEntity;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.personal.EditNickNameActivity;
import com.zendatra.healthy.ui.ImageViewer;
import com.zendatra.healthy.ui.widget.NormalDialog;
import com.zendatra.healthy.utils.CacheUtil;
import com.zendatra.healthy.utils.DensityUtil;
import com.zendatra.healthy.utils.DialogUtils;
import com.zendatra.healthy.utils.DrawableFactory;
import com.zendatra.healthy.utils.EmojiUtil;
import com.zendatra.healthy.utils.KeyBoardUtil;
import com.zendatra.healthy.utils.PictureHelper;
import com.zendatra.healthy.utils.StringUtils;
import com.zendatra.healthy.utils.ToastBuilder;
import com.zendatra.healthy.utils.UploadUtil;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReleaseTopicActivity extends BaseActivity {
	/**
	 * Maps a generated image name to its decoded bitmap. It is created in onCreate and cleared and
	 * set to null in onDestroy, so getmCache returns null before the first onCreate and after
	 * destruction. The viewer intent carries the same name as "BitmapName".
	 */
	private static HashMap<String, Bitmap> mCache;

	/**
	 * Prefix joined with getUid() to form the draft's cache key, so each user has a separate
	 * draft.
	 */
	private final String DRAFT_CACHE = "DRAFT_CACHE";

	public static HashMap<String, Bitmap> getmCache() {
		return mCache;
	}
	/**
	 * The listener is registered again on every onStart. It applies the same exit rule as the Back
	 * key in onKeyDown.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		findViewById(R.id.iv_top_left_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyBoardUtil.hideKeyBoard(getActivity(),et_topictext);
				String content = et_topictext.getText().toString();
				String title = et_topictitle.getText().toString();
				// The text is not trimmed here, so a title made only of spaces still counts as
				// content and brings up the save-draft popup instead of finishing.
				if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)){
					finish();
				}else{
					showAction();
				}
			}
		});
	}

	/**
	 * Shows a full-screen popup with three choices. Save stores the current title and body and
	 * then finishes. Don't save deletes any stored draft and then finishes. Cancel only dismisses
	 * the popup and leaves the user editing.
	 */
	private void showAction(){
		float radius = DensityUtil.radius;
		View content = LayoutInflater.from(getActivity()).inflate(R.layout.pop_save_draft, null);
		TextView action_save = (TextView) content.findViewById(R.id.action_save);
		TextView action_no_save = (TextView) content.findViewById(R.id.action_no_save);
		TextView action_cancle = (TextView) content.findViewById(R.id.action_cancle);
		final PopupWindow mPopupWindow = new PopupWindow(content, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, false);
		// Each button gets a state list with a white fill and a public_gray_border fill. The three
		// buttons differ only in which radius arguments are set.
		action_save.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(DrawableFactory.makeNoStrokeGradientDrawable(getActivity().getResources().getColor(R.color.white), radius, radius, 0, 0),
				DrawableFactory.makeNoStrokeGradientDrawable(getActivity().getResources().getColor(R.color.public_gray_border), radius, radius, 0, 0)));
		action_no_save.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(DrawableFactory.makeNoStrokeGradientDrawable(getActivity().getResources().getColor(R.color.white), 0, 0, radius, radius),
				DrawableFactory.makeNoStrokeGradientDrawable(getActivity().getResources().getColor(R.color.public_gray_border), 0, 0, radius, radius)));
		action_cancle.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(DrawableFactory.makeNoStrokeGradientDrawable(getActivity().getResources().getColor(R.color.white), radius, radius, radius, radius),
				DrawableFactory.makeNoStrokeGradientDrawable(getActivity().getResources().getColor(R.color.public_gray_border), radius, radius, radius, radius)));
		action_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				TopicDraftEntity topicDraftEntity = new TopicDraftEntity();
				topicDraftEntity.setTitle(et_topictitle.getText().toString());
				topicDraftEntity.setContent(et_topictext.getText().toString());
				// Only the title and body go into the draft. The picked picture and the chosen
				// label are not saved and are lost on exit.
				CacheUtil.getInstance(getActivity()).saveObject(topicDraftEntity,DRAFT_CACHE+getUid());
				finish();
			}
		});
		action_no_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				CacheUtil.getInstance(getActivity()).deleteFile(DRAFT_CACHE+getUid());
				finish();
			}
		});
		action_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		mPopupWindow.setContentView(content);
		ColorDrawable bg = new ColorDrawable();
		// The translucent background drawable, together with outside touch and focus, lets a tap
		// outside the buttons dismiss the popup.
		bg.setColor(Color.parseColor("#44000000"));
		mPopupWindow.setBackgroundDrawable(bg);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.update();
		mPopupWindow.showAtLocation(content, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Request codes that onActivityResult switches on to decide how to turn the returned data into
	 * a file path.
	 */
	private static final int SELECT_PIC_KITKAT = 0;// 4.4及以上版本选择图片
	private static final int SELECT_PIC = 1;// 4.4以下版本选择图片
	private static final int SELECT_PIC_FROM_CAMERA = 3;// 相机

	private EditText et_topictitle, et_topictext;// 话题的标题，话题的内容
	private TopicDraftEntity topicDraftEntity;//草稿箱对象

	private ImageView iv_top_right; // 发表按钮
	/**
	 * Built once in initBaseRequest and reused by releaseTopic for every post attempt.
	 */
	BaseRequest<ResponseEntity > baseRequest;
	// 选择图片
	private LinearLayout lay_pictures;
	private ImageView photograph;
	private List<GridViewAdapter> adapters;
	/**
	 * Names of the pictures currently shown. The photograph button is hidden while the list holds
	 * a name and is shown again when the picture is deleted.
	 */
	ArrayList<String> imgNames = new ArrayList<>();
	private String imageName;// 图片名称
	private String imagePath = "";
	/**
	 * Set to imageName only after a successful upload; releaseTopic appends it to the body as an
	 * [img] tag.
	 */
	private String topicImg = ""; // 已上传的图片的文件名
	private String forumId = ""; // 论坛圈子的ID
	private List<SelectInfo> selectInfos = new ArrayList<SelectInfo>();
	/**
	 * One inflated GridView page per label page. MyPagerAdapter indexes into this array by pager
	 * position.
	 */
	private View[] gridView;
	private View mPopView;
	private TextView choose_label;
	private PopupWindow popupWindow;
	/**
	 * selectInfos split into pages by LabelUtils. Each inner list backs one GridViewAdapter.
	 */
	List<List<SelectInfo>> arrayLists = new ArrayList<>();
	private CircleEntity circleEntity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release_topic);
		setTitleName("发布话题");
		// setViewPagerData and releaseTopic both dereference this, so the launching intent must
		// carry a "CircleEntity" extra.
		circleEntity = (CircleEntity) getIntent().getSerializableExtra("CircleEntity");
		mCache = new HashMap<>();
		//初始化草稿箱数据
		topicDraftEntity = (TopicDraftEntity) CacheUtil.getInstance(getActivity()).readObject(DRAFT_CACHE+getUid());
		findView();
		setViewPagerData();
		initBaseRequest();
	}

	/**
	 * 绑定控件
	 */
	private void findView() {
		et_topictitle = (EditText) findViewById(R.id.et_topictitle);
		et_topictext = (EditText) findViewById(R.id.et_topictext);
		if (topicDraftEntity != null){
			et_topictitle.setText(topicDraftEntity.getTitle());
			et_topictext.setText(topicDraftEntity.getContent());
		}
		iv_top_right = (ImageView) findViewById(R.id.iv_top_right);
		iv_top_right.setVisibility(View.VISIBLE);
		iv_top_right.setImageResource(R.drawable.selector_release_topic_btn);
		// Checks run in this order: login, BBS id, title, body, label, and then upload-then-post
		// or a direct post. The first failing check shows a toast and stops.
		iv_top_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 判断是否登录及昵称是否填写
				if (UserInfoManager.hasAuthor(mContext)) {
					// An empty BBS id or "0" means no nickname is set, so the user is sent to
					// EditNickNameActivity instead of posting.
					if (!StringUtils.isEmpty(getBBSID()) && !"0".equals(getBBSID())) {
						String topicTitle = et_topictitle.getText().toString()
								.trim();// 话题标题
						String topicText = et_topictext.getText().toString()
								.trim();// 话题正文
						// Trimmed lengths are checked here, but releaseTopic sends the untrimmed
						// text. For example, a 1-character title is rejected, while 2 to 120
						// characters pass.
						if (TextUtils.isEmpty(topicTitle)) {
							ToastBuilder.showWarnToast(getActivity(), "标题不能为空");
							return;
						} else if (topicTitle != null
								&& (topicTitle.length() < 2 || topicTitle.length() > 120)) {
							ToastBuilder.showWarnToast(getActivity(),
									"标题只能输入2-120个字");
							return;
						}

						if (TextUtils.isEmpty(topicText)) {
							ToastBuilder.showWarnToast(getActivity(),
									"正文不能为空");
							return;
						} else if (!TextUtils.isEmpty(topicText)
								&& topicText.length() > 800) {
							ToastBuilder.showWarnToast(getActivity(),
									"正文只能输入800字以内");
							return;
						}
						// An empty id from getSelectId means no label is currently selected.
						if(StringUtils.isEmpty(SelectInfoUtils.getSelectId(selectInfos))){ //判断选中的标签是否为空
							ToastBuilder.showWarnToast(getActivity(), "请选择标签");
							return;
						}
						// With a pending picture, the post is sent from the upload thread only
						// after the upload succeeds. Otherwise topicImg is cleared so no earlier
						// image name is appended.
						if (isUploadingImg) { // 判断是否有将要上传的图片
							uploadIMG(bm);
						} else {
							topicImg = "";
							releaseTopic();// 发布话题
						}
					} else {
						ToastBuilder.showWarnToast(mContext, "您需要填写昵称后才能发布话题");
						Intent intent = new Intent(mContext, EditNickNameActivity.class);
						startActivity(intent);
					}
				} else {
					login();
				}
			}
		});
		lay_pictures = (LinearLayout) findViewById(R.id.lay_pictures);
		photograph = (ImageView) findViewById(R.id.photograph);
		photograph.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				KeyBoardUtil.hideKeyBoard(getActivity(),et_topictext);
				showChooseIMGPannel();
			}
		});

		choose_label = (TextView) findViewById(R.id.choose_label);
		choose_label.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				KeyBoardUtil.hideKeyBoard(getActivity(),et_topictext);
				chooseLabel();
			}
		});
	}


	/**
	 * Opens a gallery, camera and cancel popup. A tap anywhere on the dimmed content also
	 * dismisses it.
	 */
	private void showChooseIMGPannel() {
		View content = getActivity().getLayoutInflater().inflate(R.layout.popup_lay_choose_case_img, null);
		View get_photo_from_gallery = content.findViewById(R.id.get_photo_from_gallery);
		View get_photo_from_camera = content.findViewById(R.id.get_photo_from_camera);
		View cancel = content.findViewById(R.id.cancel);
		final PopupWindow mPopupWindow = new PopupWindow(content, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, false);
		get_photo_from_gallery.setBackgroundDrawable(DrawableFactory.getTopBG());
		get_photo_from_camera.setBackgroundDrawable(DrawableFactory.getMiddleBG());
		cancel.setBackgroundDrawable(DrawableFactory.getBottomBG());
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		get_photo_from_gallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/**
				 * 若当前的系统版本大于或等于4.4，则用KITKAT系列的图片获取操作
				 */
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					Intent intent = new Intent(
							Intent.ACTION_OPEN_DOCUMENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");
					startActivityForResult(intent, SELECT_PIC_KITKAT);
				} else {
					Intent intent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, SELECT_PIC);
				}
				mPopupWindow.dismiss();
			}
		});
		get_photo_from_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_SelectCamera = new Intent();
				intent_SelectCamera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				File path = null;
				File file = null;
				// The camera writes to a fixed case.png under HJK/CASES, on external storage when
				// it is mounted and in the app cache dir otherwise, so each capture overwrites the
				// last one. onActivityResult rebuilds this path because the capture result does
				// not carry it.
				if (isSDCardExsited()) {
					path = new File(Environment.getExternalStorageDirectory()
							+ File.separator + "HJK/CASES");
					if (!path.exists()) {
						path.mkdirs();
					}
				} else {
					path = new File(getActivity().getCacheDir().getAbsolutePath()
							+ "/HJK/CASES");
					if (!path.exists()) {
						path.mkdirs();
					}
				}
				file = new File(path.getPath() + "/" + "case.png");
				intent_SelectCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				Logger.e("root_path " + path.getAbsolutePath());
				Logger.e("path " + file.getAbsolutePath());
				startActivityForResult(intent_SelectCamera,
						SELECT_PIC_FROM_CAMERA);
				mPopupWindow.dismiss();
			}
		});
		mPopupWindow.setContentView(content);
		mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
		ColorDrawable bg = new ColorDrawable();
		bg.setColor(Color.parseColor("#44000000"));
		mPopupWindow.setBackgroundDrawable(bg);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.update();
		mPopupWindow.showAtLocation(content, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * 是否有SD卡
	 */
	private boolean isSDCardExsited() {
		// Only MEDIA_MOUNTED counts as available; a read-only mount returns false.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each case acts only on RESULT_OK, so a cancelled picker or camera leaves imagePath and
		// isUploadingImg unchanged.
		switch (requestCode) {
		/**
		 * KITKAT系列的标记为0
		 */
		case SELECT_PIC_KITKAT:
			// A cancelled picker leaves the current state unchanged.
			if (RESULT_OK == resultCode) {
				isUploadingImg = true;
				Uri selectedImage = data.getData();
				imagePath = PictureHelper.getPath(getActivity(), selectedImage);
				showSelectPic(imagePath);
			}
			break;
		/**
		 * 4.4以下系统标记为1
		 */
		case SELECT_PIC:
			if (RESULT_OK == resultCode) {
				isUploadingImg = true;
				Uri uri1 = data.getData();
				ContentResolver cr = this.getActivity().getContentResolver();
				// Reads the DATA column of the first row as the image's file path.
				Cursor cursor = cr.query(uri1, null, null, null, null);
				cursor.moveToFirst();
				imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				cursor.close();
				showSelectPic(imagePath);
			}
			break;
		case SELECT_PIC_FROM_CAMERA:
			if (resultCode == RESULT_OK) {
				isUploadingImg = true;
				// Must match the directory and file name used when the camera intent was built.
				// Otherwise the decoded file would not be the captured one.
				imagePath = (isSDCardExsited() ? Environment.getExternalStorageDirectory().getPath()
						: getActivity().getCacheDir().getAbsolutePath()) + "/HJK/CASES/case.png";
				showSelectPic(imagePath);
			}
			break;

		default:
			break;
		}
	}

	private Bitmap bm;

	/**
	 * 显示选中的图片并缓存起来
	 *
	 * @param imagePathStr 图片路径
	 */
	private void showSelectPic(final String imagePathStr) {
		// Work is posted through mHandler, so decoding and view insertion run when that handler
		// executes the task, after onActivityResult returns.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// bm is the single bitmap that uploadIMG later sends, so a newer pick replaces it.
				bm = PictureHelper.getImageFromPath(mContext, imagePathStr,400,400);
				// The name is the BBS id plus the current millis, so an id of 42 at 1000 ms gives
				// "42_1000.png". It is used as the mCache key, the upload file name and the [img]
				// content.
				imageName = UserInfoManager.getBBSId(getActivity()) + "_" + System.currentTimeMillis() + ".png";
				final ImageView imageView = (ImageView) LayoutInflater
						.from(getActivity()).inflate(
								R.layout.adapter_imageview, null);
				imageView.setImageBitmap(bm);
				mCache.put(imageName, bm);
				// Inserting at childCount - 1 puts the picture before the last existing child,
				// which stays at the end of the row.
				lay_pictures.addView(imageView,
						lay_pictures.getChildCount() - 1);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						DensityUtil.dip2px(mContext,100), DensityUtil
								.dip2px(mContext,100));
				imageView.setLayoutParams(layoutParams);
				imageView.setPadding(DensityUtil.dip2px(mContext,10),
						DensityUtil.dip2px(getActivity(), 10), DensityUtil
								.dip2px(getActivity(), 10), DensityUtil
								.dip2px(getActivity(), 10));
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								ImageViewer.class);
						intent.putExtra("BitmapName", imageName);
						intent.putExtra("ActivityName", "ReleaseTopicActivity");
						getActivity().startActivity(intent);
					}
				});
				imageView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						final NormalDialog dialog = DialogUtils.showNormalDialog(getActivity(),"确认删除图片吗?",null);
						dialog.setChoiceTwoListener("确定", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Confirming the delete clears the pending-upload flag and removes
								// the first stored name from both imgNames and mCache. While a
								// picture is shown, imgNames holds that picture's single name,
								// because the photograph button stays hidden.
								isUploadingImg = false;
								dialog.dismiss();
								lay_pictures.removeView(imageView);
								String delete = imgNames.get(0);
								imgNames.remove(delete);
								mCache.remove(delete);
								Logger.e("delete " + delete);
								Logger.e("imgNames " + imgNames.toString());
								photograph.setVisibility(View.VISIBLE);
							}
						});
						return true;
					}
				});
				updateURLs(imageName);
			}
		});

	}

	/**
	 * 通过上传的文件名获取在服务器上的文件名，取"@"之前的部分加上".png"
	 *
	 * @param src
	 * @return
	 */
	public static String getServerName(String src) {
		// Keeps the text before the first "@" and adds ".png", so "abc@2x" becomes "abc.png". A
		// string with no "@" gives indexOf -1 and substring throws.
		return src.substring(0, src.indexOf("@") ) + ".png";
	}

	/**
	 * 上传图片
	 */
	private void uploadIMG(final Bitmap bm) {
		// Uploads bm under imageName to the BBS host's UploadFile endpoint on a new thread. Status
		// 1 records topicImg and calls releaseTopic from that same thread, and releaseTopic posts
		// its own progress dialog through mHandler.
		showProgressDialog(false, "上传中");
		new Thread() {
			@Override
			public void run() {
				try {
					String serverName = imageName;
					UploadIMGResponse response = UploadUtil.uploadBitmap(
							getActivity(), bm, serverName, URLs.getBBS_HOST()
									+ "UploadFile");
					Logger.e("status " + response.status + " name " + response.pic_name);
					if (response.status == 1) {
						hideProgressDialog();
						topicImg = imageName;
						releaseTopic();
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

	/**
	 * 记录已选图片的名称，并隐藏拍照按钮
	 *
	 * @param imageName
	 */
	private void updateURLs(String imageName) {
		Logger.e("lay_pictures child count " + lay_pictures.getChildCount());
		Logger.e("imgNames count " + imgNames.size());
		imgNames.add(imageName);

		// Once any name is recorded, the photograph button is hidden, so only one more picture can
		// be added after a delete.
		if (imgNames.size() >= 1) {
			photograph.setVisibility(View.GONE);
		}

	}

	private void initBaseRequest(){
		// A response state of "1" shows a success toast, deletes the user's draft and finishes.
		// Any other state only hides the dialog here.
		baseRequest = new BaseRequest<>(ResponseEntity.class, URLs.getReleaseBBSTopic());
		baseRequest.setOnResponse(new SimpleResponseListener<ResponseEntity>(getActivity()) {
			@Override
			public void onResponseSuccess(ResponseEntity response) {
				super.onResponseSuccess(response);
				hideProgressDialog();
				if ("1".equals(response.getState())) {
					ToastBuilder.showOKToast(mContext, "发布成功");
					CacheUtil.getInstance(getActivity()).deleteFile(DRAFT_CACHE+getUid());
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
	private void releaseTopic() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				showProgressDialog(false, "发贴中...");
			}
		});
		// Creates the request if it is missing; otherwise cancel is called on the existing request
		// before it is posted again.
		if (baseRequest == null){
			initBaseRequest();
		}else{
			baseRequest.cancel();
		}
		Map<String, String> params = new HashMap<>();
		params.put("bbsuid", getBBSID());
		params.put("title", et_topictitle.getText().toString());
		String topicText = et_topictext.getText().toString();
		// Emoji are filtered from the body only, not from the title. With body "Hi" and topicImg
		// "42_1000.png", the sent text is "Hi\r\n[img]42_1000.png[/img]".
		topicText = EmojiUtil.filterEmoji(getActivity(), topicText);
		if (!StringUtils.isEmpty(topicImg)) {
			topicText += "\r\n" + "[img]" + topicImg + "[/img]";
		}
		params.put("topictext", topicText);
		// The selected label's id goes out as postTypeId, and the circle's id goes out as forumId.
		params.put("postTypeId", SelectInfoUtils.getSelectId(selectInfos));
		params.put("forumId", circleEntity.getId());
		baseRequest.post(params);
	}

	/**
	 * Set when a picture is picked or captured, and cleared when it is deleted. It decides whether
	 * publishing uploads first.
	 */
	private boolean isUploadingImg = false; // 是否有待上传的图片

//---------------------------------------------标签

	private void setViewPagerData() {
		adapters = new ArrayList<>();
		adapters.clear();
		// Replaces selectInfos with the circle's labels and pages them with a page size of 9.
		// Pages are requested from 1 up to getTotalPages inclusive.
		selectInfos = LabelUtils.getLabelStrById(circleEntity);
		LabelUtils pm = new LabelUtils(selectInfos, 9);
		int size = pm.getTotalPages();
		for (int i = 1; i <= size; i++) {
			arrayLists.add(pm.getObjects(i));
		}
		// Each page view is inflated once here. Every opening of the label popup reattaches these
		// same views, so their selection state carries over.
		gridView = new View[arrayLists.size()];
		for (int i = 0; i < arrayLists.size(); i++) {
			View chlid = LayoutInflater.from(mContext).inflate(R.layout.item_gridview, null);
			GridView item_gv = (GridView) chlid.findViewById(R.id.item_gv);
			GridViewAdapter adapter = new GridViewAdapter(arrayLists.get(i));
			item_gv.setAdapter(adapter);
			adapters.add(adapter);
			// Selection is handled by the click listener that each label view gets in
			// GridViewAdapter.getView, not by this listener.
			item_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				}

			});
			gridView[i] = chlid;
		}

	}

	/**
	 * Acts as a toggle: an open popup is dismissed. Otherwise a new popup and a new MyPagerAdapter
	 * are built over the existing gridView pages.
	 */
	private void chooseLabel() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			mPopView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_topic_label, null);
			popupWindow = null;
			popupWindow = new PopupWindow(mPopView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setAnimationStyle(R.style.popwin_anim_style);
			popupWindow.setTouchable(true);
			popupWindow.setFocusable(true);
			ColorDrawable bg = new ColorDrawable();
			bg.setColor(Color.parseColor("#44000000"));
			popupWindow.setBackgroundDrawable(bg);
			popupWindow.update();
			popupWindow.showAtLocation(mPopView, Gravity.CENTER, 0, 0);
			ViewPager topic_label_vp = (ViewPager) mPopView.findViewById(R.id.topic_label_vp);
			topic_label_vp.setAdapter(new MyPagerAdapter());
			PageIndicator mIndicator = (CirclePageIndicator) mPopView.findViewById(R.id.label_indicator);
			mIndicator.setViewPager(topic_label_vp);
			TextView save_label_confirm = (TextView) mPopView.findViewById(R.id.save_label_confirm);
			save_label_confirm.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(Color.parseColor("#43cd80"), DensityUtil.radius, DensityUtil.radius, DensityUtil.radius, DensityUtil.radius));
			save_label_confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Confirming shows the selected label text, or the required-label placeholder
					// when nothing is selected.
					popupWindow.dismiss();
					String selectStr = SelectInfoUtils.getSelect(selectInfos);
					choose_label.setText(StringUtils.isEmpty(selectStr) ? "选择标签（必选）" : selectStr);
				}
			});
			TextView save_label_cancel = (TextView) mPopView.findViewById(R.id.save_label_cancel);
			save_label_cancel.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(mContext, Color.parseColor("#f7f7f7"), Color.parseColor("#43cd80")));
			save_label_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancelling clears every label selection across all pages and resets the text
					// to the placeholder.
					choose_label.setText("选择标签（必选）");
					SelectInfoUtils.changeAll(selectInfos, false);
					popupWindow.dismiss();
				}
			});

		}
	}

	/**
	 * Backs one page of labels. Its SelectInfo objects are the same instances as those in
	 * selectInfos, so flags changed here are seen by every page and by the submit check.
	 */
	private class GridViewAdapter extends BaseAdapter {
		List<SelectInfo> labelStrs;
		public GridViewAdapter(List<SelectInfo> labelStrs) {
			this.labelStrs = labelStrs;
		}

		@Override
		public int getCount() {
			return labelStrs.size();
		}

		@Override
		public SelectInfo getItem(int position) {
			return labelStrs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_label_item, null);
				viewHolder.label_name = (TextView) convertView.findViewById(R.id.label_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final SelectInfo selectInfo = getItem(position);
			viewHolder.label_name.setText(selectInfo.title);
			if (selectInfo.select) {
				viewHolder.label_name.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(mContext, Color.parseColor("#f7f7f7"), Color.parseColor("#43cd80")));
				viewHolder.label_name.setTextColor(Color.parseColor("#43cd80"));
			} else {
				viewHolder.label_name.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(mContext, Color.parseColor("#f7f7f7"), Color.parseColor("#d4cdc7")));
				viewHolder.label_name.setTextColor(Color.parseColor("#999999"));
			}
			viewHolder.label_name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping a selected label deselects it. Tapping any other label first clears
					// all labels and then selects this one, so at most one label is selected.
					// Every page's adapter is then refreshed, because a label on another page may
					// have been cleared.
					if (selectInfo.select) {
						selectInfo.select = false;
					} else {
						SelectInfoUtils.changeAll(selectInfos, false);
						selectInfo.select = true;
					}
					for (GridViewAdapter adapter : adapters) {
						adapter.notifyDataSetChanged();
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView label_name;
		}
	}

	private class MyPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// One pager page per inflated label page.
			return gridView.length;
		}

		@Override
		public boolean isViewFromObject(View v, Object o) {
			return v == o;
		}

		@Override
		public void destroyItem(View v, int position, Object object) {
			((ViewPager) v).removeView(gridView[position]);
		}

		/**
		 * Adds the stored page view and returns that view itself as the page key. isViewFromObject
		 * then matches them by identity.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(gridView[position]);
			return gridView[position];
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back follows the same rule as the top-left button. Returning true consumes the key, so
		// the default finish does not run when the popup is shown.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			String content = et_topictext.getText().toString();
			String title = et_topictitle.getText().toString();
			if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)){
				finish();
			}else{
				showAction();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After this, getmCache returns null until the activity is created again.
		mCache.clear();
		mCache = null;
	}
}
