/*
 * Shows the user's Umeng feedback conversation as a chat list and lets them post new messages.
 * onCreate builds the views and creates the FeedbackAgent. It pushes the logged-in user's phone
 * and name as contact info, copies the default conversation's replies into replies2, and syncs
 * once with no canned reply. Sending appends a local "sending" row, records its index in
 * user_position, then syncs with the canned reply enabled. The sync callback marks those rows
 * sent, appends incoming and canned replies, and refreshes the adapter through mHandler.
 */
package com.zendatra.healthy.umeng.feedback;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zendatra.healthy.R;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.application.author.IAuthority;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.entity.UserInfoEntityNew;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.ui.widget.EmptyView;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FeedBackActivity extends BaseActivity  {


	private PullToRefreshListView mListView;
	private EditText inputEdit;
	private Button sendBtn;

	/**
	 * Created in onCreate after initView, so the click listener must not run before onCreate
	 * finishes.
	 */
	private FeedbackAgent mAgent;

	private Conversation mComversation;
	private Context mContext;
	private ReplyAdapter adapter;

	private final int VIEW_TYPE_COUNT = 2;
	private final int VIEW_TYPE_USER = 0;
	private final int VIEW_TYPE_DEV = 1;
	private final String TAG = FeedBackActivity.class.getName();
	/**
	 * Holds the conversation's own reply list as returned in onCreate. The adapter never reads it.
	 */
	private List<Reply> replies = new ArrayList<Reply>();
	/**
	 * This is the list the adapter reads. It starts as a copy of the conversation's replies, and
	 * rows are appended to it: pending user messages, received dev replies and the canned reply.
	 */
	private LinkedList<Reply> replies2 = new LinkedList<Reply>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom);
		setTitleName("意见反馈");
		mContext = this;
		
		initView();
		// The agent must exist before initUmUser, which reads and replaces its user info.
		mAgent = new FeedbackAgent(this);
		initUmUser();
		// 获取默认的Conversation
		mComversation = mAgent.getDefaultConversation();
		replies = mComversation.getReplyList();
		// The elements are copied into a separate list, so rows added locally later never enter
		// the conversation's list. Later server replies reach replies2 only through the sync
		// callback.
		replies2.addAll(replies);
		adapter = new ReplyAdapter();
		//设置listview显示为空时，显示指定布局
		mListView.setEmptyView(EmptyView.getInstance(getLayoutInflater(), "快给我们提些意见吧",
				R.drawable.no_feedback));
				
		mListView.setAdapter(adapter);
		// The first sync only fetches the conversation, so no canned reply is added on entry.
		sync(false);
	}

	/***
	 * UMeng反馈的用户信息
	 */
	private void initUmUser() {
		// When hasAuthor is true, the user is cast to UserInfoEntityNew to read the phone and real
		// name.
		IAuthority loginUser = UserInfoManager.getInstance().getCurrentUser(
				getActivity());
		if (loginUser.hasAuthor()) {
			UserInfo info = mAgent.getUserInfo();
			// A fresh UserInfo carrying the merged contact map is what gets stored. The existing
			// info object only serves as the source of earlier contact entries.
			UserInfo mUserInfo = new UserInfo();
			if (info == null) {
				info = new UserInfo();
			}
			
			Map<String, String> contact = info.getContact();
			if (null == contact) {
				contact = new HashMap<String, String>();
			}
			contact.put("电话", ((UserInfoEntityNew) loginUser).getTelephone());
			contact.put("姓名", ((UserInfoEntityNew) loginUser).getRealName());
			info.setContact(contact);
			mUserInfo.setContact(contact);
			mAgent.setUserInfo(mUserInfo);
			// The upload to the server runs on a new thread so it does not block the UI.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// 用户信息更新到服务器
					mAgent.updateUserInfo();
				}
			}).start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		mListView = (PullToRefreshListView) findViewById(R.id.fb_reply_list);
		// Pull-to-refresh is disabled, so the list changes only through sends and sync callbacks.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		sendBtn = (Button) findViewById(R.id.fb_send_btn);
		inputEdit = (EditText) findViewById(R.id.fb_send_content);
		// This sets the starting colour. The field is normally empty at creation, so the button
		// starts gray.
		String inpuStr = inputEdit.getText().toString().trim();
		if (inpuStr.length() > 0) {
			sendBtn.setTextColor(getResources().getColor(R.color.blue));
		} else {
			sendBtn.setTextColor(getResources().getColor(R.color.gray));
		}
		
		inputEdit.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						if (s.toString().trim().length() > 0) {
							sendBtn.setTextColor(getResources().getColor(
									R.color.blue));
						} else {
							sendBtn.setTextColor(getResources().getColor(
									R.color.gray));
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					
					}
				});
		
		sendBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

				String content = inputEdit.getText().toString().trim();
				
				if(content.length() > 0){
					
					// The text is cleared only after it has been captured in content.
					inputEdit.getEditableText().clear();
					if (!TextUtils.isEmpty(content)) {

						// addUserReply queues the message in the conversation for sync to send.
						// The Reply built below is a separate display row.
						mComversation.addUserReply(content);
						Reply r = new Reply("", "dev_reply", "dev_reply",
								System.currentTimeMillis());
						r.content = content;
						r.created_at = System.currentTimeMillis();
						// Setting type to user_reply makes getItemViewType treat this row as a
						// user row. A status of "sending" shows the progress bar.
						r.type = "user_reply";
						r.status = "sending";
						replies2.add(r);
						// The index stays valid because replies2 is only ever appended to.
						user_position.add(replies2.size() - 1);
						// Refreshes the list at once, so the pending row appears before the server
						// answers.
						mHandler.sendMessage(new Message());
						sync(true);
					}
				}
				
			}
			
		});
		
		
	}

	//正在发送的用户回复在列表中的位置
	private List<Integer> user_position = new ArrayList<Integer>();
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	//提交对话内容到服务器，并更新聊天记录
	private void sync(final boolean addAutoReply) {
		
		mComversation.sync(new SyncListener() {
			public void onSendUserReply(List<Reply> replyList) {

				}

				public void onReceiveDevReply(List<Reply> replyList) {
					// Every pending row is marked sent, whether or not replies came back. For
					// example, two quick sends record indexes [5, 6]; both are marked, then the
					// list is cleared.
					if (replies2.size() > 0) {
						for (Integer i : user_position) {
							
							replies2.get(i).status = "sent";

						}

						user_position.clear();
					}
					if (replyList != null) {
						replies2.addAll(replyList);
					}
					//模拟自动回复开关
					if (addAutoReply) {
						Reply r = new Reply("", "dev_reply", "dev_reply",
								System.currentTimeMillis());
						r.content = "谢谢您的反馈，我们已经收到您的意见了，我们会尽快处理的。";
						r.created_at = System.currentTimeMillis();
						r.type = "dev_reply";
						replies2.add(r);
					}
					

					// The refresh goes through mHandler so notifyDataSetChanged runs on the thread
					// that created the handler.
					mHandler.sendMessage(new Message());
					// 处理开发者回复回调
					if (replyList != null && replyList.size() < 1) {
						return;
					}
				}
		});
	}
	
	/**
	 * The handler is created during activity construction, so it is bound to the main thread's
	 * Looper.
	 */
	private Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
		}
		
	};
	
	/***
	 * 对话列表
	 *
	 */
	class ReplyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return replies2.size();
		}

		@Override
		public Object getItem(int position) {
			return replies2.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public int getViewTypeCount() {

			return VIEW_TYPE_COUNT;
		}

		@Override
		public int getItemViewType(int position) {

			// Any type other than "dev_reply", including null, counts as a user row.
			String type = replies2.get(position).type;
			if ("dev_reply".equals(type)) {
				return VIEW_TYPE_DEV;
			} else {
				return VIEW_TYPE_USER;
			}

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Reply r = replies2.get(position);
			View view = convertView;

			ViewHolder holder = null;

			// Views are inflated only when none is recycled. With two view types declared, a
			// recycled view always comes from a row of the same type.
			if (convertView == null) {
				switch (getItemViewType(position)) {
				case VIEW_TYPE_USER:
					view = LayoutInflater.from(mContext).inflate(
							R.layout.custom_fb_dev_reply, null);
					break;
				case VIEW_TYPE_DEV:
					view = LayoutInflater.from(mContext).inflate(
							R.layout.custom_fb_user_reply, null);
					break;
				default:
					break;
				}
				// The holder caches the four lookups on the view so recycled rows skip
				// findViewById.
				holder = new ViewHolder();
				holder.replyContent = (TextView) view
						.findViewById(R.id.fb_reply_content);
				holder.replyProgressBar = (ProgressBar) view
						.findViewById(R.id.fb_reply_progressBar);
				holder.replyStateFailed = (ImageView) view
						.findViewById(R.id.fb_reply_state_failed);
				holder.replyData = (TextView) view.findViewById(R.id.fb_reply_date);

				view.setTag(holder);

			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.replyContent.setText(r.content);

			// Status icons are updated only for user rows; dev rows keep the visibility their
			// layout already has.
			if (!"dev_reply".equals(r.type)) {
				if ("not_sent".equals(r.status)) {
					holder.replyStateFailed.setVisibility(View.VISIBLE);
				} else {
					holder.replyStateFailed.setVisibility(View.GONE);
				}
				if ("sending".equals(r.status)) {
					holder.replyProgressBar.setVisibility(View.VISIBLE);
				} else {
					holder.replyProgressBar.setVisibility(View.GONE);
				}
			}
			// A row shows its own time when the next reply came more than 100000 ms later. For
			// example, with r at 0 and the next reply at 150000, r's time is shown. The last row
			// never shows a time.
			if (position + 1 < replies2.size()) {

				Reply r2 = replies2.get(position + 1);

				// 如果存在两个回复之间相隔100000毫秒，界面上就显示两个回复之间的时间，
				if (r2.created_at - r.created_at > 100000) {
					Date replyTime = new Date(r.created_at);
					
					holder.replyData.setText(sdf.format(replyTime));
					Logger.e("sdf.format(replyTime) " + sdf.format(replyTime) + "position" + position);
					holder.replyData.setText(sdf.format(replyTime));
					holder.replyData.setVisibility(View.VISIBLE);
				
				} else {
					// The text is cleared and hidden because a recycled view may still show the
					// time of an earlier row.
					holder.replyData.setText("");
					holder.replyData.setVisibility(View.GONE);
				}

			} else {
				holder.replyData.setText("");
				holder.replyData.setVisibility(View.GONE);
			}

			return view;
		}

		class ViewHolder {

			TextView replyContent;
			ProgressBar replyProgressBar;
			ImageView replyStateFailed;
			TextView replyData;

		}
	}

}
