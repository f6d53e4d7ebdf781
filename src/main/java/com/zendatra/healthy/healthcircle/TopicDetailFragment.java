/*
 * Shows one forum topic with its paged replies and lets a signed-in user reply, attach one
 * uploaded image, quote another reply and toggle whether the topic is collected. onCreate reads
 * the topic and the collect state from the host activity's intent and registers on EventBus;
 * onCreateView builds the list with a header and loads page 1. Each server call goes through a
 * BaseRequest that is built on first use and cancelled before each reuse, and its listener writes
 * back into shared fields such as mDatas, pageIndex, hostId and collectActionType. Attaching an
 * image runs chooser, then onActivityResult, then setIMG, then uploadIMG; the resulting bitmapName
 * is later embedded in the reply text by sendRQReply.
 */
package com.zendatra.healthy.healthcircle;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zendatra.healthy.R;
import com.zendatra.healthy.application.AppConfig;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.electriccase.UploadIMGResponse;
import com.zendatra.healthy.entity.UserInfoEntityNew;
import com.zendatra.healthy.entity.base.ResponseEntity;
import com.zendatra.healthy.eventbus.event.CollectRefreshEvent;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.personal.EditNickNameActivity;
import com.zendatra.healthy.ui.LoginActivity;
import com.zendatra.healthy.utils.DialogUtils;
import com.zendatra.healthy.utils.DisplayTypeUtils;
import com.zendatra.healthy.utils.DrawableFactory;
import com.zendatra.healthy.utils.EmojiUtil;
import com.zendatra.healthy.utils.KeyBoardUtil;
import com.zendatra.healthy.utils.PictureHelper;
import com.zendatra.healthy.utils.SDCardUtil;
import com.zendatra.healthy.utils.TimeUtil;
import com.zendatra.healthy.utils.ToastBuilder;
import com.zendatra.healthy.utils.UploadUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements OnClickListener only for the camera icon; every other view gets its own anonymous
 * listener.
 */
public class TopicDetailFragment extends Fragment implements OnClickListener {

	View rootView;
	/**
	 * Pull-to-refresh wrapper whose inner ListView holds the topic header from initList above the
	 * adapter's reply rows.
	 */
	PullToRefreshListView plv_topic_detail;
	EditText et_reply;
	ImageView iv_camera;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras must be read here because onCreateView and initHeader use mTopicEntity and
		// collectActionType at once; a "from" value of true later hides the collect control.
		isFromPersonInfo = getActivity().getIntent().getBooleanExtra("from",
				false);
		mTopicEntity = (TopicEntity) getActivity().getIntent()
				.getSerializableExtra("TopicEntity");
		collectActionType = getActivity().getIntent().getStringExtra(
				"collectAction");
		// mBitmap is static, so it is reset here to drop any image left by an earlier instance of
		// this fragment.
		mBitmap = null;
		// Pairs with unregister in onDestroy; registration is what lets onEventMainThread receive
		// DropReplyIMGEvent.
		EventBus.getDefault().register(this);
	}

	/**
	 * Sends Insert when collectActionType is "0" and Delete when it is "1"; the flag itself flips
	 * only after the server confirms in the listener below.
	 */
	private void collectCircle(String circleId) {
		// The request is built once and reused; a second tap cancels the pending call so only the
		// latest one is answered.
		if (rq_collect_topic == null) {
			initCollectRequest();
		} else {
			rq_collect_topic.cancel();
		}
		Map<String, String> params = new HashMap<String, String>();
		// getCurrentUser is dereferenced without a check, so this is reached only after the
		// header's hasAuthor test passed.
		UserInfoEntityNew entityNew = UserInfoManager.getInstance()
				.getCurrentUser(getActivity());
		params.put("Token", "");
		if ("0".equals(collectActionType)) {
			params.put("Type", "Insert");
		} else {
			params.put("Type", "Delete");
		}
		params.put("CollectionType", "5");
		params.put("CollectionData", circleId);
		params.put("Uid", entityNew.getUid());
		rq_collect_topic.post(params);
	}

	BaseRequest<ResponseEntity> rq_collect_topic;

	private void initCollectRequest() {
		rq_collect_topic = new BaseRequest<ResponseEntity>(
				ResponseEntity.class, URLs.getCollectmanager());

		rq_collect_topic
				.setOnResponse(new SimpleResponseListener<ResponseEntity>(
						getActivity()) {
					@Override
					public void onResponseSuccess(ResponseEntity response) {
						super.onResponseSuccess(response);
						// State "1" means the change was applied: flag, icon and label flip
						// together so the next tap sends the opposite action.
						if (response.getState().equals("1")) {
							// Posted on every confirmed change so other subscribers of
							// CollectRefreshEvent can reload.
							EventBus.getDefault().post(
									new CollectRefreshEvent("4"));
							if ("0".equals(collectActionType)) {
								DialogUtils.showToastDialog(getActivity(),
										"收藏成功", R.drawable.toast_finished, 500);
								collectActionType = "1";
								iv_collect.setImageResource(R.drawable.collected);
								tv_collect.setText("已收藏");
							} else {
								DialogUtils.showToastDialog(getActivity(),
										"已取消收藏", R.drawable.toast_finished, 500);
								collectActionType = "0";
								iv_collect.setImageResource(R.drawable.collect);
								tv_collect.setText("收藏");
							}
						} else if ("已经收藏过该信息！".equals(response.getTraceMessage())
								&& "2".equals(response.getState())) {
							// Reached for state "2" with this exact trace message: the screen is
							// synced to collected instead of reporting an error, so the next tap
							// sends Delete.
							iv_collect.setImageResource(R.drawable.collected);
							tv_collect.setText("已收藏");
							collectActionType = "1";
						}
					}

					@Override
					public void onResponseError(String erroMessage) {
						super.onResponseError(erroMessage);
					}
				});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_topic_detail, container,
				false);
		plv_topic_detail = (PullToRefreshListView) rootView
				.findViewById(R.id.plv_topic_detail);
		iv_camera = (ImageView) rootView.findViewById(R.id.iv_camera);
		iv_camera.setOnClickListener(this);
		et_reply = (EditText) rootView.findViewById(R.id.et_reply);
		tv_send = (TextView) rootView.findViewById(R.id.tv_send);
		tv_send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Guards run in order: signed in, else LoginActivity; a nickname plus a forum id
				// that is neither empty nor "0", else EditNickNameActivity; then reply text of at
				// least two characters.
				if (UserInfoManager.hasAuthor(getActivity())) {
					if (!TextUtils.isEmpty(UserInfoManager
							.getNickName(getActivity()))
							&& !TextUtils.isEmpty(UserInfoManager
									.getBBSId(getActivity()))
							&& !"0".equals(UserInfoManager
									.getBBSId(getActivity()))) {
						Logger.e("bbsid"
								+ UserInfoManager.getBBSId(getActivity()));
						Logger.e("nickName"
								+ UserInfoManager.getNickName(getActivity()));
						// Example: "ok" has length 2 and is sent, a single character is rejected
						// with a warning; the length test alone already excludes empty text.
						if (!et_reply.getText().toString().isEmpty()
								&& et_reply.getText().toString().length() >= 2) {
							// referId, referContent and referUserName hold whatever the last row
							// or header tap stored, and bitmapName is the uploaded image name or
							// empty.
							sendRQReply(
									UserInfoManager.getBBSId(getActivity()),
									mTopicEntity.getId(), et_reply.getText()
											.toString(),
									mTopicEntity.getLabelid(), referId,
									referContent, referUserName, bitmapName);
						} else {
							ToastBuilder.showWarnToast(getActivity(),
									"您需要输入回复内容(至少两个字)");
						}
					} else {
						// 没有昵称或论坛账号时不允许回复
						Logger.e("bbsid"
								+ UserInfoManager.getBBSId(getActivity()));
						Logger.e("nickName"
								+ UserInfoManager.getNickName(getActivity()));
						ToastBuilder.showWarnToast(getActivity(),
								"您需要填写昵称后才能回复");
						Intent intent = new Intent(getActivity(),
								EditNickNameActivity.class);
						startActivity(intent);
					}
				} else {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intent);
				}
			}
		});
		// Replies target the topic starter until a reply row is tapped.
		et_reply.setHint("@ 楼主:");
		// initList must run before the first request so mDetailAdapter exists when the response
		// handler calls notifyDataSetChanged.
		initList();
		pageIndex = 1;
		sendRQTopicDetail(pageIndex, mTopicEntity.getId());
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The collected state is queried again on each resume while signed in; signed-out users
		// keep the value taken from the intent.
		if (UserInfoManager.hasAuthor(getActivity())) {
			// Rebuilding replaces the request and its listener; sendRQCollectStatus then finds it
			// non-null and cancels it before posting.
			initCollectStatusRequest();
			sendRQCollectStatus();
		}
	}

	private void initList() {
		ListView listView = plv_topic_detail.getRefreshableView();
		plv_topic_detail
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down resets to page 1, which makes the response handler clear
						// mDatas before adding.
						pageIndex = 1;
						sendRQTopicDetail(pageIndex, mTopicEntity.getId());
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-up sends the current pageIndex, which the last successful response
						// already advanced to the next unread page.
						sendRQTopicDetail(pageIndex, mTopicEntity.getId());
					}
				});
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The header carries circle name, title, reply count and the reply, collect and praise
		// controls; it is added before setAdapter, which older ListView versions require.
		View header = getActivity().getLayoutInflater().inflate(
				R.layout.topic_detail_header, null, false);
		initHeader(header);
		header.setLayoutParams(layoutParams);
		listView.addHeaderView(header);
		mDetailAdapter = new DetailAdapter();
		plv_topic_detail.setAdapter(mDetailAdapter);
	}

	private void setFakeData() {
		for (int i = 0; i < 10; i++) {
			ReplyEntity entity = new ReplyEntity();
			entity.setUserName("用户_" + i);
			entity.setReplyContent("回复内容_" + i);
			entity.setReplyTime("20150" + i + "0" + i + "08080" + i);
			mDatas.add(entity);
		}
		mDetailAdapter.notifyDataSetChanged();
	}

	TextView tv_collect, tv_send;
	ImageView iv_collect;

	/**
	 * Fills the header from mTopicEntity and sets the collect icon from the intent's
	 * collectActionType; the status request from onResume may overwrite it later.
	 */
	private void initHeader(View header) {
		View lay_reply = header.findViewById(R.id.lay_reply);
		View lay_collect = header.findViewById(R.id.lay_collect);
		iv_collect = (ImageView) header.findViewById(R.id.iv_collect);
		tv_collect = (TextView) header.findViewById(R.id.tv_collect);
		if (isFromPersonInfo) {
			lay_collect.setVisibility(View.GONE);
		} else {
			lay_collect.setVisibility(View.VISIBLE);
		}
		if ("1".equals(collectActionType)) {
			iv_collect.setImageResource(R.drawable.collected);
			tv_collect.setText("已收藏");
		} else {
			iv_collect.setImageResource(R.drawable.collect);
			tv_collect.setText("收藏");
		}
		View lay_praise = header.findViewById(R.id.lay_praise);
		// The header's reply button clears any stored quote target, so the next reply goes to the
		// topic starter.
		lay_reply.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				referContent = "";
				referId = "";
				referUserName = "";
				et_reply.setHint("@ 楼主:");
				et_reply.requestFocus();
				KeyBoardUtil.showKeyBoard(getActivity(), et_reply);
			}
		});
		// Signed-out users are sent to login; otherwise the collect toggle request goes out.
		lay_collect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (UserInfoManager.hasAuthor(getActivity())) {
					collectCircle(mTopicEntity.getId());
				} else {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intent);
				}
			}
		});
		TextView tv_circle_name = (TextView) header
				.findViewById(R.id.tv_circle_name);
		// The circle screen opens only after sendRQCircle has fetched the circle's detail by forum
		// id.
		tv_circle_name.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				sendRQCircle();
			}
		});
		TextView tv_topic_title = (TextView) header
				.findViewById(R.id.tv_topic_title);
		TextView tv_reply_count = (TextView) header
				.findViewById(R.id.tv_reply_count);
		tv_circle_name.setText(mTopicEntity.getCircleName() + " >");
		tv_topic_title.setText(mTopicEntity.getTopicName());
		tv_reply_count.setText(mTopicEntity.getReplyCount());
	}

	@Override
	public void onClick(View view) {
		// With no image attached the camera icon opens the picker panel; after a successful upload
		// has_img is true and it opens ReplyImageViewer instead.
		switch (view.getId()) {
		case R.id.iv_camera:
			if (!has_img) {
				KeyBoardUtil.hideKeyBoard(getActivity(), et_reply);
				showChooseIMGPannel();
			} else {
				enterImgViewer();
			}
			break;
		default:
			break;
		}

	}

	private void enterImgViewer() {
		Intent intent = new Intent(getActivity(), ReplyImageViewer.class);
		startActivity(intent);
	}

	/**
	 * Invoked on the main thread by EventBus for a DropReplyIMGEvent; it resets the same image
	 * state as a successful reply, so the next send carries no image.
	 */
	public void onEventMainThread(DropReplyIMGEvent event) {
		iv_camera.setImageResource(R.drawable.topic_camera);
		has_img = false;
		mBitmap = null;
		bitmapName = "";
	}

	/**
	 * Full-screen popup with gallery, camera and cancel options; a tap anywhere on the dimmed
	 * content outside the options also dismisses it, because content has its own dismiss listener.
	 */
	private void showChooseIMGPannel() {
		View content = getActivity().getLayoutInflater().inflate(
				R.layout.popup_lay_choose_case_img, null);
		View get_photo_from_gallery = content
				.findViewById(R.id.get_photo_from_gallery);
		View get_photo_from_camera = content
				.findViewById(R.id.get_photo_from_camera);
		View cancel = content.findViewById(R.id.cancel);

		// Created unfocusable, then given a background, outside-touch and focus before it is
		// shown, since older platforms only dismiss on outside touches when a background is set.
		final PopupWindow mPopupWindow = new PopupWindow(content,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);

		// setBackground
		get_photo_from_gallery.setBackgroundDrawable(DrawableFactory
				.getTopBG());
		get_photo_from_camera.setBackgroundDrawable(DrawableFactory
				.getMiddleBG());
		cancel.setBackgroundDrawable(DrawableFactory.getBottomBG());

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				mPopupWindow.dismiss();
			}
		});
		content.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				mPopupWindow.dismiss();
			}
		});
		get_photo_from_gallery.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// KitKat and later use the document picker with SELECT_PIC_KITKAT, older versions
				// pick from MediaStore with SELECT_PIC; onActivityResult resolves each result to a
				// file path differently.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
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
		get_photo_from_camera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent camera = new Intent();
				camera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				File root_path;
				// The camera writes HJK/CASES/case.png under external storage when present, else
				// under the app cache dir; onActivityResult rebuilds this same path, so the two
				// must stay in step, and each capture overwrites the last file.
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
		ColorDrawable dw = new ColorDrawable();
		dw.setColor(Color.parseColor("#44000000"));
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.update();

		mPopupWindow.showAtLocation(rootView, Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Request codes passed to startActivityForResult and switched on in onActivityResult.
	 */
	private static final int SELECT_PIC_KITKAT = 0;
	private static final int SELECT_PIC = 1;
	private static final int SELECT_PIC_FROM_CAMERA = 3;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Every handled branch ends in setIMG with a filesystem path; results other than RESULT_OK
		// are ignored.
		switch (requestCode) {
		case SELECT_PIC_KITKAT:
			// Cancelled picks are ignored.
			if (Activity.RESULT_OK == resultCode) {
				Uri selectedImage = data.getData(); // 获取系统返回的照片的Uri
				// PictureHelper turns the document Uri into a file path.
				String imagePath = PictureHelper.getPath(getActivity(),
						selectedImage);
				setIMG(imagePath, false);
			}
			break;
		case SELECT_PIC:
			if (Activity.RESULT_OK == resultCode) {
				// The MediaStore Uri is queried for its DATA column, which holds the file path.
				Uri uri = data.getData();
				Cursor cursor = getActivity().getContentResolver().query(uri,
						null, null, null, null);
				cursor.moveToFirst();
				String imagePath = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				cursor.close();
				setIMG(imagePath, false);
			}
			break;
		case SELECT_PIC_FROM_CAMERA:
			if (resultCode == Activity.RESULT_OK) {
				@SuppressWarnings("unused")
				Uri uri = Uri.parse("file:///" + AppConfig.UPYUN_localFilePath);
				// Rebuilds the EXTRA_OUTPUT path chosen when the camera was launched; with storage
				// present it is the external storage root followed by /HJK/CASES/case.png.
				setIMG((SDCardUtil.isSDCardExsited() ? Environment
						.getExternalStorageDirectory().getAbsolutePath()
						: getActivity().getCacheDir().getAbsolutePath())
						+ "/HJK/CASES/case.png", true);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches register in onCreate; without it EventBus would keep a reference to this
		// fragment.
		EventBus.getDefault().unregister(this);
		// The static bitmap would otherwise outlive the fragment.
		mBitmap = null;
		System.gc();
	}

	/**
	 * Static so other classes can read the current reply image through getBitmap without a
	 * fragment instance; worker threads in setIMG write it and the main thread clears it.
	 */
	static Bitmap mBitmap;

	public static Bitmap getBitmap() {
		return mBitmap;
	}

	/**
	 * True only after an upload succeeded; it switches the camera icon between picking and
	 * viewing.
	 */
	boolean has_img = false;

	@SuppressWarnings("deprecation")
	private void setIMG(final String imagePath, final boolean fromCamera) {
		new Thread() {
			@Override
			public void run() {
				try {
					mBitmap = PictureHelper.getImageFromPath(getActivity(),
							imagePath, 400, 400);
					uploadIMG();
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							mBitmap = null;
							has_img = false;
							ToastBuilder.showWarnToast(getActivity(),
									"您选择的图片类型不支持，请重新选择.");
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Created on the main thread with the fragment, so runnables posted to it from worker threads
	 * run on the main thread.
	 */
	Handler mHandler = new Handler();
	BaseAdapter mDetailAdapter;
	/**
	 * Reply rows in server order; index 0 is the topic's opening post, whose author becomes
	 * hostId.
	 */
	ArrayList<ReplyEntity> mDatas = new ArrayList<ReplyEntity>();

	/**
	 * Rows are read straight from mDatas in getView; views are recycled through ViewHolder, so
	 * setData must reset every visibility and listener it touches.
	 */
	private class DetailAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.adapter_reply_item, null, false);
				mViewHolder = new ViewHolder();
				mViewHolder.initViews(convertView);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			final ReplyEntity entity = mDatas.get(pos);
			mViewHolder.setData(pos, entity);
			return convertView;
		}

		class ViewHolder {
			ImageView iv_user_img, iv_reply_img;
			View lay_reply;
			View margin_top;
			View margin_bottom;
			View lay_reference;
			TextView tv_user_name, tv_floor_host;
			TextView tv_reply_time;
			TextView tv_reply_content, tv_reference_username,
					tv_reference_title;

			public void initViews(View convertView) {
				iv_user_img = (ImageView) convertView
						.findViewById(R.id.iv_user_img);
				iv_reply_img = (ImageView) convertView
						.findViewById(R.id.iv_reply_img);
				lay_reply = convertView.findViewById(R.id.lay_reply);
				margin_top = convertView.findViewById(R.id.margin_top);
				margin_bottom = convertView.findViewById(R.id.margin_bottom);
				lay_reference = convertView.findViewById(R.id.lay_reference);
				tv_user_name = (TextView) convertView
						.findViewById(R.id.tv_user_name);
				tv_floor_host = (TextView) convertView
						.findViewById(R.id.tv_floor_host);
				tv_reply_time = (TextView) convertView
						.findViewById(R.id.tv_reply_time);
				tv_reply_content = (TextView) convertView
						.findViewById(R.id.tv_reply_content);
				tv_reference_username = (TextView) convertView
						.findViewById(R.id.tv_reference_username);
				tv_reference_title = (TextView) convertView
						.findViewById(R.id.tv_reference_title);
			}

			/**
			 * Row 0 is the opening post: it may show the topic's content image and hides the reply
			 * button and quote box, while other rows show both until the checks below decide.
			 */
			public void setData(final int pos, final ReplyEntity entity) {
				if (pos == 0) {
					if (TextUtils.isEmpty(mTopicEntity.getContenturl())) {
						iv_reply_img.setVisibility(View.GONE);
					} else {
						iv_reply_img.setVisibility(View.VISIBLE);
						DisplayTypeUtils.displayImage(
								mTopicEntity.getContenturl(), iv_reply_img,
								new DisplayTypeUtils().getCommon());
					}
					lay_reference.setVisibility(View.GONE);
					lay_reply.setVisibility(View.GONE);
				} else {
					lay_reply.setVisibility(View.VISIBLE);
					lay_reference.setVisibility(View.VISIBLE);
				}
				tv_user_name.setText(entity.getUserName());
				String replyContent = entity.getReplyContent();
				// TopicTextUtil splits the stored reply text into values read below under the keys
				// text, imgURL, referId, referName and referText.
				HashMap<String, String> values = TopicTextUtil
						.getValues(replyContent);
				tv_reply_content.setText(EmojiUtil.getEmoji(getActivity(),
						values.get("text")));
				// iv_reply_img
				iv_reply_img.setImageBitmap(null);
				// The image was cleared first so a recycled row does not keep showing the previous
				// row's picture while the new one loads; with no imgURL the view is hidden.
				if (!TextUtils.isEmpty(values.get("imgURL"))) {
					iv_reply_img.setVisibility(View.VISIBLE);
					DisplayTypeUtils.displayImage(values.get("imgURL"),
							iv_reply_img, new DisplayTypeUtils().getCommon());
				} else {
					iv_reply_img.setVisibility(View.GONE);
				}

				// lay_reference
				if (!TextUtils.isEmpty(values.get("referId"))
						&& !TextUtils.isEmpty(values.get("referName"))
						&& !TextUtils.isEmpty(values.get("referText"))) {
					// A quote box appears only when referId, referName and referText are all
					// non-empty.
					tv_reference_title.setText(EmojiUtil.getEmoji(getActivity(),
							values.get("referText")));
					tv_reference_username.setText(values.get("referName"));
					lay_reference.setVisibility(View.VISIBLE);
				} else {
					lay_reference.setVisibility(View.GONE);
				}

				// 进入个人信息页面
				OnClickListener enterPerserInfo = new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								PersonInfoActivity.class);
						intent.putExtra("BBSId", entity.getCreateid());
						startActivity(intent);
					}
				};
				// per_head is shown while loading, when the URL is empty and when loading fails.
				DisplayTypeUtils.displayImage(entity.getUserimg(), iv_user_img,
						new DisplayTypeUtils().getCommon(R.drawable.per_head,
								R.drawable.per_head, R.drawable.per_head));
				// The signed-in user's own posts get no profile link; other authors open
				// PersonInfoActivity with their id.
				if (!TextUtils.isEmpty(entity.getCreateid())
						&& entity.getCreateid().equals(
								UserInfoManager.getBBSId(getActivity()))) {
					tv_user_name.setOnClickListener(null);
					iv_user_img.setOnClickListener(null);
				} else {
					tv_user_name.setOnClickListener(enterPerserInfo);
					iv_user_img.setOnClickListener(enterPerserInfo);
				}
				// Marks rows whose trimmed author id equals hostId, the author of the first loaded
				// row.
				if (!TextUtils.isEmpty(hostId)
						&& hostId.equals(entity.getCreateid().trim())) {
					tv_floor_host.setVisibility(View.VISIBLE);
				} else {
					tv_floor_host.setVisibility(View.GONE);
				}
				// Reply times arrive as yyyyMMddHHmmss, for example "20150101080800". If parsing
				// fails, the time text is cleared.
				String replyTime = entity.getReplyTime();
				try {
					tv_reply_time.setText(TimeUtil.getDiffTime(sdf
							.parse(replyTime)));
				} catch (ParseException e) {
					e.printStackTrace();
					tv_reply_time.setText("");
				}
				// Bottom spacer only on the last row; with 25 rows that is position 24.
				if (pos == getCount() - 1) {
					margin_bottom.setVisibility(View.VISIBLE);
				} else {
					margin_bottom.setVisibility(View.GONE);
				}
				// Tapping a row's reply button makes it the quote target: author id, name and
				// parsed text are stored for sendRQReply, and the hint shows the author's name, or
				// the starter label when the author is hostId.
				lay_reply.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						referId = entity.getCreateid();
						referContent = "";
						referUserName = entity.getCreatername();
						String replyContent = entity.getReplyContent();
						HashMap<String, String> values = TopicTextUtil
								.getValues(replyContent);
						referContent = values.get("text");
						if (referId.equals(hostId)) {
							et_reply.setHint("@ 楼主:");
						} else {
							et_reply.setHint("@ " + referUserName + ":");
						}
						et_reply.requestFocus();
						KeyBoardUtil.showKeyBoard(getActivity(), et_reply);
					}
				});
			}
		}

		/**
		 * One formatter shared by all rows and used only from getView on the UI thread.
		 */
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

	}

	BaseRequest<TopicDetailResponse> rq_topic_detail;

	private void initTopicDetailRequest() {

		rq_topic_detail = new BaseRequest<TopicDetailResponse>(
				TopicDetailResponse.class, URLs.getBBS_TOPIC_DETAIL());

		rq_topic_detail
				.setOnResponse(new SimpleResponseListener<TopicDetailResponse>(
						getActivity()) {

					@Override
					public void onResponseError(String errorMessage) {
						super.onResponseError(errorMessage);
					}

					@Override
					public void onResponseSuccess(TopicDetailResponse response) {
						super.onResponseSuccess(response);
						onResponse(response);
					}

					// Network and local responses both pass through here, so either updates the
					// list the same way.
					private void onResponse(TopicDetailResponse response) {
						plv_topic_detail.onRefreshComplete();
						if ("1".equals(response.getState())) {
							// Page 1 replaces the list, later pages append.
							if (pageIndex == 1) {
								mDatas.clear();
							}
							mDatas.addAll(response.getPostLists());
							if (mDatas.size() > 0)
								hostId = mDatas.get(0).getCreateid().trim();
							mDetailAdapter.notifyDataSetChanged();
							// Paging example: with totalPage 3, page 1 advances pageIndex to 2 and
							// enables pull-up; page 3 meets 3 <= 3, so pull-up is turned off. An
							// unparsable total stays 0 and counts as the last page.
							int totalPage = 0;
							try {
								totalPage = Integer.parseInt(response
										.getTotalPage());
							} catch (Exception e) {
							}
							if (totalPage <= pageIndex) {
								plv_topic_detail.onRefreshComplete();
								plv_topic_detail.setMode(Mode.PULL_FROM_START);
							} else {
								pageIndex++;
								plv_topic_detail.setMode(Mode.BOTH);
							}
						}
					}

					@Override
					public void onResponseLocal(TopicDetailResponse response) {
						super.onResponseLocal(response);
						onResponse(response);
					}
				});

	}

	/**
	 * The pageIndex parameter shadows the field; every caller passes the field's value. A call
	 * with an empty topic id posts nothing.
	 */
	private void sendRQTopicDetail(final int pageIndex, final String topicId) {
		if (rq_topic_detail == null) {
			initTopicDetailRequest();
		} else {
			rq_topic_detail.cancel();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("PageSize", pageSize + "");
		params.put("PageIndex", pageIndex + "");
		params.put("TopicId", topicId + "");
		if (!topicId.isEmpty())
			rq_topic_detail.post(params);
	}

	int pageIndex = 1;
	int pageSize = 20;

	private void initRQReply() {

		rq_send_reply = new BaseRequest<ResponseEntity>(ResponseEntity.class,
				URLs.getBBS_RELPLY_TOPIC());

		rq_send_reply
				.setOnResponse(new SimpleResponseListener<ResponseEntity>(
						getActivity()) {
					@Override
					public void onResponseError(String errorMessage) {
						super.onResponseError(errorMessage);
						// The progress dialog opened in sendRQReply is closed on error and on
						// success alike.
						DialogUtils.hideProgressDialog(getActivity());
					}

					@Override
					public void onResponseSuccess(ResponseEntity response) {
						super.onResponseSuccess(response);
						DialogUtils.hideProgressDialog(getActivity());
						if ("1".equals(response.getState())) {
							ToastBuilder.showOKToast(getActivity(), "回帖成功!");
							et_reply.setText("");
							// After 100 ms the keyboard hides and quote and image state return to
							// defaults, so the next reply targets the starter with no image.
							mHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									KeyBoardUtil.hideKeyBoard(getActivity(),
											et_reply);
									referContent = "";
									referId = "";
									referUserName = "";
									et_reply.setHint("@ 楼主:");
									iv_camera
											.setImageResource(R.drawable.topic_camera);
									has_img = false;
									mBitmap = null;
									bitmapName = "";
								}
							}, 100);
							// Reloads from page 1 so the new reply shows up.
							pageIndex = 1;
							sendRQTopicDetail(pageIndex, mTopicEntity.getId());
						}
					}
				});

	}

	BaseRequest<ResponseEntity> rq_send_reply;

	/**
	 * Builds topictext from an optional quote block, the emoji-filtered text and a line break, an
	 * optional image tag with the uploaded name, and a [mob] block with the reference map as JSON.
	 */
	private void sendRQReply(String uid, String topicId, String title,
			String tid, String referId, String referContent,
			String referUserName, String replyImg) {
		DialogUtils.showProgressDialog(getActivity(), false, "请稍等...");
		if (rq_send_reply == null) {
			initRQReply();
		} else {
			rq_send_reply.cancel();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("bbsuid", uid);
		params.put("topicId", topicId);
		// The server title is always empty; the reply body goes into topictext, and the parameter
		// named title carries that body.
		params.put("title", "");
		Map<String, String> content = new HashMap<String, String>();
		content.put("referId", referId);
		content.put("referText", referContent);
		content.put("referUserName", referUserName);

		Gson gson = new Gson();
		String s = EmojiUtil.filterEmoji(getActivity(), title);
		// Example: text "hi" with image "12_99.png" and no quote yields hi, CRLF,
		// [img]12_99.png[/img], then the [mob] JSON block.
		StringBuffer contentStr = new StringBuffer(s + "\r\n");
		if (replyImg != null && !replyImg.isEmpty()) {
			String imgURL = replyImg;
			contentStr.append("[img]");
			contentStr.append(imgURL);
			contentStr.append("[/img]");
		}
		contentStr.append("[mob]");
		contentStr.append(gson.toJson(content));
		contentStr.append("[/mob]");
		String quote = "";
		// The quote, when present, is placed before the whole body.
		if (!TextUtils.isEmpty(referContent)) {
			quote = "[quote]" + referContent + "[/quote]";
		}
		params.put("topictext", quote + contentStr.toString());
		params.put("postTypeId", tid);
		if(TextUtils.isEmpty(replyImg)){
		}
		rq_send_reply.post(params);
	}

	boolean isFromPersonInfo = false;
	/**
	 * "0" means not collected, so the next tap inserts; "1" means collected, so it deletes.
	 */
	private String collectActionType = "0";
	/**
	 * Quote target set by row taps and cleared by the header reply button and after a successful
	 * reply.
	 */
	String referId;
	String referContent;
	String referUserName;
	TopicEntity mTopicEntity;
	/**
	 * Name of the uploaded image; set in uploadIMG before the upload finishes, cleared on upload
	 * failure, on a dropped image and after a successful reply.
	 */
	String bitmapName;
	/**
	 * Author id of the first loaded row; empty until the first page arrives.
	 */
	String hostId = "";

	/**
	 * Keeps everything before the first '@' and appends .png, so "abc@2x" becomes "abc.png";
	 * without an '@' indexOf returns -1 and substring throws StringIndexOutOfBoundsException.
	 */
	public static String getServerName(String src) {
		return src.substring(0, src.indexOf("@")) + ".png";
	}

	/**
	 * Runs on setIMG's worker thread: posts the progress dialog to the main thread, fixes
	 * bitmapName, then uploads mBitmap on a further thread. Status 1 shows the bitmap on the
	 * camera icon and sets has_img; any other status or an exception clears bitmapName, mBitmap
	 * and has_img on the main thread.
	 */
	private void uploadIMG() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				DialogUtils.showProgressDialog(getActivity(), false, "上传图片中...");
			}
		});
		// Example: forum id 12 at millis 99 gives "12_99.png"; this locally built name, not the
		// one in the response, is what sendRQReply embeds.
		bitmapName = UserInfoManager.getBBSId(getActivity()) + "_"
				+ System.currentTimeMillis() + ".png";
		new Thread() {
			public void run() {
				try {
					String serverName = bitmapName;
					UploadIMGResponse response;
					response = UploadUtil.uploadBitmap(getActivity(), mBitmap,
							serverName, URLs.getBBS_HOST() + "UploadFile");

					Logger.e("status " + response.status + " name "
							+ response.pic_name);
					if (response.status == 1) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								DialogUtils.hideProgressDialog(getActivity());
								iv_camera.setImageBitmap(mBitmap);
								has_img = true;
							}
						});
					} else {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								bitmapName = "";
								DialogUtils.hideProgressDialog(getActivity());
								ToastBuilder.showWarnToast(getActivity(),
										"上传图片失败,请重试!");
								mBitmap = null;
								has_img = false;
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							DialogUtils.hideProgressDialog(getActivity());
							ToastBuilder.showWarnToast(getActivity(),
									"上传图片失败,请重新上传!");
							bitmapName = "";
							mBitmap = null;
							has_img = false;
						}
					});
				}
			}
		}.start();
	}

	BaseRequest<CollectStatusRespone> rq_collect_status;

	private void initCollectStatusRequest() {
		rq_collect_status = new BaseRequest<CollectStatusRespone>(
				CollectStatusRespone.class, URLs.getIsexistscollectbbstopic());

		rq_collect_status
				.setOnResponse(new SimpleResponseListener<CollectStatusRespone>(
						getActivity(), false) {
					@Override
					public void onResponseError(String errorMessage) {
						super.onResponseError(errorMessage);
					}

					@Override
					public void onResponseSuccess(CollectStatusRespone response) {
						super.onResponseSuccess(response);
						onResponse(response);
					}

					private void onResponse(CollectStatusRespone response) {
						if (ResponseEntity.HttpState.SUCCESS.equals(response
								.getHttpState())) {
							// Only a SUCCESS http state changes the screen; status "1" maps to not
							// collected and anything else to collected, the opposite digits from
							// collectActionType.
							if ("1".equals(response.getStatus())) {
								collectActionType = "0";
								iv_collect.setImageResource(R.drawable.collect);
								tv_collect.setText("收藏");
							} else {
								collectActionType = "1";
								iv_collect
										.setImageResource(R.drawable.collected);
								tv_collect.setText("已收藏");
							}
						}
					}

					@Override
					public void onResponseLocal(CollectStatusRespone response) {
						super.onResponseLocal(response);
						onResponse(response);
					}
				});
	}

	private void sendRQCollectStatus() {
		if (rq_collect_status == null) {
			initCollectStatusRequest();
		} else {
			rq_collect_status.cancel();
		}
		// Like collectCircle, the current user is dereferenced directly; onResume calls this only
		// after hasAuthor passed.
		UserInfoEntityNew entityNew = UserInfoManager.getInstance()
				.getCurrentUser(getActivity());
		Map<String, String> params = new HashMap<String, String>();
		params.put("Uid", entityNew.getUid());
		params.put("topicid", mTopicEntity.getId());
		rq_collect_status.post(params);
	}

	BaseRequest<CircleResponse> rq_circle;

	private void initCircleRequest() {
		rq_circle = new BaseRequest<CircleResponse>(CircleResponse.class,
				URLs.getBbsforumdetail());

		rq_circle.setOnResponse(new SimpleResponseListener<CircleResponse>(
				getActivity()) {
			@Override
			public void onResponseError(String errorMessage) {
				super.onResponseError(errorMessage);
			}

			@Override
			public void onResponseSuccess(CircleResponse response) {
				super.onResponseSuccess(response);
				onResponse(response);
			}

			// On state "1" the returned circle, flagged "1", goes to CircleDetailActivity; other
			// states do nothing here.
			private void onResponse(CircleResponse response) {
				if ("1".equals(response.getState())) {
					Intent intent = new Intent(getActivity(),
							CircleDetailActivity.class);
					CircleEntity circleEntity = response.getForumInfos();
					circleEntity.setFlag("1");
					intent.putExtra("CircleEntity", circleEntity);
					startActivity(intent);
				}
			}

			@Override
			public void onResponseLocal(CircleResponse response) {
				super.onResponseLocal(response);
				onResponse(response);
			}
		});
	}

	/**
	 * Cancels any pending circle lookup, so repeated taps on the circle name open at most the
	 * latest result.
	 */
	private void sendRQCircle() {
		if (rq_circle == null) {
			initCircleRequest();
		} else {
			rq_circle.cancel();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("ForumId", mTopicEntity.getForumid());
		rq_circle.post(params);
	}

	/**
	 * Plain holder for reply fields, each defaulting to an empty string; being a non-static inner
	 * class, each instance is tied to an enclosing fragment.
	 */
	public class ReplyContentGSON {
		String referId = "";
		String referText = "";
		String referUserName = "";
		String replyContent = "";
		String imgURL = "";

		public String getReferId() {
			return referId;
		}

		public void setReferId(String referId) {
			this.referId = referId;
		}

		public String getReferText() {
			return referText;
		}

		public void setReferText(String referText) {
			this.referText = referText;
		}

		public String getReferUserName() {
			return referUserName;
		}

		public void setReferUserName(String referUserName) {
			this.referUserName = referUserName;
		}

		public String getReplyContent() {
			return replyContent;
		}

		public void setReplyContent(String replyContent) {
			this.replyContent = replyContent;
		}

		public String getImgURL() {
			return imgURL;
		}

		public void setImgURL(String imgURL) {
			this.imgURL = imgURL;
		}

		@Override
		public String toString() {
			// Lists every field with its label, one per line.
			return "referId " + referId + " \nreferText " + referText
					+ " \nreferUserName " + referUserName + " \nreplyContent "
					+ replyContent + " \nimgURL " + imgURL;
		}

	}
}
