/*
 * Lists stored push messages newest first in a pull-to-refresh list, and lets the user open,
 * delete or clear them while tracking read state. updateListView rebuilds the list from
 * MessageManager each time it runs. Each change (mark read, delete, clear) saves through
 * MessageManager and then sends RECEIVE_NEW_JPUSH_NOTIFICATION. This activity's own receiver turns
 * that broadcast into another updateListView posted on mHandler. The adapter shares the same
 * mMessages instance, so a row position indexes the sorted list directly.
 */
package com.zendatra.healthy.messagecenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zendatra.healthy.R;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.ui.widget.EmptyView;
import com.zendatra.healthy.utils.DensityUtil;
import com.zendatra.healthy.utils.DrawableFactory;
import com.zendatra.healthy.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;

/**
 * 消息中心
 * 
 */
public class MessageCenterActivity extends BaseActivity {

	/**
	 * The adapter holds this same instance, so updates must clear and refill it, not replace it.
	 */
	LinkedList<Message> mMessages = new LinkedList<Message>();
	PullToRefreshListView plv_messages;
	BaseAdapter mAdapter;
	View emptyView;
	MessageManager mMessageManager;
	/**
	 * Parses the extra's DATE strings, which use a 14-digit year-to-second format.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * Display format for the time column of each row.
	 */
	SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy 年 MM 月 dd 日");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_center);
		mMessageManager = MessageManager.getInstance(getActivity());
		initViews();
		// Shown by the list only when updateListView finds no messages.
		emptyView = EmptyView.getInstance(getLayoutInflater(), "当前没有消息", R.drawable.no_message);

		IntentFilter intentFilter = new IntentFilter(JPushManager.RECEIVE_NEW_JPUSH_NOTIFICATION);
		// Registered here and unregistered in onDestroy, so the list refreshes only while this
		// activity exists.
		registerReceiver(mJPushReceiver, intentFilter);
		// Posting defers the first load until after onCreate. By then initViews has already built
		// the list view and adapter that updateListView uses.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				updateListView();
			}
		});
	}

	protected void updateListView() {
		mMessages.clear();
		// Reloads from storage every time, so in-memory edits survive only if they were saved
		// first.
		mMessages.addAll(mMessageManager.getAll());
		// Sorts before the adapter is notified, so row positions match the sorted order used by
		// the click and delete handlers.
		Collections.sort(mMessages, new SortByTime());
		Logger.e("updateListView size " + mMessages.size());
		for (Message msg : mMessages) {
			Logger.e(msg.toString());
		}
		// With no messages, back_home_lay is hidden. Its click opens the clear dialog, so there is
		// nothing to clear.
		if (mMessages.size() == 0) {
			plv_messages.setEmptyView(emptyView);
			findViewById(R.id.back_home_lay).setVisibility(View.GONE);
		} else {
			findViewById(R.id.back_home_lay).setVisibility(View.VISIBLE);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void initViews() {
		super.initViews();
		setTitleName("消息中心");
		((TextView) findViewById(R.id.tv_right_text)).setText("清空");
		// Starts visible; updateListView hides it once the list turns out to be empty.
		findViewById(R.id.back_home_lay).setVisibility(View.VISIBLE);
		findViewById(R.id.back_home_lay).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showClearDialog();
			}
		});
		initPlv();
	}

	private void initPlv() {
		plv_messages = (PullToRefreshListView) findViewById(R.id.plv_messages);
		mAdapter = new MessageListViewAdapter(getActivity(), mMessages);
		plv_messages.setAdapter(mAdapter);
	}

	@Override
	protected void onDestroy() {
		// Any exception from unregistering is ignored so that super.onDestroy still runs.
		try {
			unregisterReceiver(mJPushReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * 接收极光推送消息
	 */
	private BroadcastReceiver mJPushReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reacts only to the app's own refresh action. The rebuild is posted to mHandler
			// rather than done inside onReceive.
			if (JPushManager.RECEIVE_NEW_JPUSH_NOTIFICATION.equals(intent.getAction())) {
				Logger.e("updateListView");
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						updateListView();
					}
				});
			}
		}
	};

	/**
	 * Binds each Message to a row, styles the row by its position, and wires tap and long-press
	 * actions to it.
	 */
	private class MessageListViewAdapter extends BaseAdapter {
		Activity mActivity;
		LinkedList<Message> mMessages;
		LayoutInflater mLayoutInflater;

		public MessageListViewAdapter(Activity mActivity, LinkedList<Message> mMessages) {
			this.mActivity = mActivity;
			this.mMessages = mMessages;
			mLayoutInflater = LayoutInflater.from(mActivity);
		}

		@Override
		public int getCount() {
			return mMessages.size();
		}

		@Override
		public Message getItem(int position) {
			return mMessages.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is simply the position, so ids change whenever the list is re-sorted or an
			// item is removed.
			return position;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder = null;
			// A recycled view is reused only if it carries a ViewHolder tag; otherwise a fresh row
			// is inflated.
			if (convertView == null || convertView.getTag() == null) {
				mViewHolder = new ViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.adapter_message_item, null);
				mViewHolder.initHolder(convertView);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			// Background, data and listeners are all reset on every bind, because a recycled row
			// keeps the state of its previous position.
			mViewHolder.setBackground(pos);
			mViewHolder.setData(getItem(pos));
			mViewHolder.setClick(pos);
			return convertView;
		}

		class ViewHolder {
			TextView tv_message_title;
			TextView tv_message_time;
			View view_hasread;
			View lay_item;
			View margin_top;
			View margin_bottom;
			int radius = DensityUtil.radius;

			public void initHolder(View convertView) {
				tv_message_title = (TextView) convertView.findViewById(R.id.tv_message_title);
				tv_message_time = (TextView) convertView.findViewById(R.id.tv_message_time);
				view_hasread = convertView.findViewById(R.id.view_hasread);
				lay_item = convertView.findViewById(R.id.lay_item);
				margin_top = convertView.findViewById(R.id.margin_top);
				margin_bottom = convertView.findViewById(R.id.margin_bottom);
			}

			/**
			 * Styles rows so the list reads as one rounded block. A single row gets radius on all
			 * four corner arguments and a top margin. The first row passes radius only for the
			 * first two corner arguments. The last row passes it only for the last two and gets a
			 * bottom margin. Middle rows use the selector resource. Example with 3 rows: row 0 is
			 * the first case, row 1 the selector, and row 2 the last case.
			 */
			public void setBackground(int pos) {
				if (getCount() == 1) {
					margin_top.setVisibility(View.VISIBLE);
					margin_bottom.setVisibility(View.GONE);
					Drawable normal = DrawableFactory.makeNoStrokeGradientDrawable(0xffffffff, radius, radius, radius, radius);
					Drawable pressed = DrawableFactory.makeNoStrokeGradientDrawable(Color.parseColor("#f1f1f1"), radius, radius, radius, radius);
					lay_item.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(normal, pressed));
				} else if (pos == 0) {
					margin_top.setVisibility(View.VISIBLE);
					margin_bottom.setVisibility(View.GONE);
					Drawable normal = DrawableFactory.makeNoStrokeGradientDrawable(0xffffffff, radius, radius, 0, 0);
					Drawable pressed = DrawableFactory.makeNoStrokeGradientDrawable(Color.parseColor("#f1f1f1"), radius, radius, 0, 0);
					lay_item.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(normal, pressed));
				} else if (pos == getCount() - 1) {
					Drawable normal = DrawableFactory.makeNoStrokeGradientDrawable(0xffffffff, 0, 0, radius, radius);
					Drawable pressed = DrawableFactory.makeNoStrokeGradientDrawable(Color.parseColor("#f1f1f1"), 0, 0, radius, radius);
					lay_item.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(normal, pressed));
					margin_top.setVisibility(View.GONE);
					margin_bottom.setVisibility(View.VISIBLE);
				} else {
					lay_item.setBackgroundResource(R.drawable.public_listview_selector);
					margin_top.setVisibility(View.GONE);
					margin_bottom.setVisibility(View.GONE);
				}
			}

			public void setClick(final int pos) {
				// The message is captured at bind time, and the click handlers below index the
				// list by the same pos.
				final Message msg = mMessages.get(pos);
				lay_item.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// Returning true consumes the long press, so the tap handler does not also
						// fire.
						showDeleteDialog(pos);
						return true;
					}
				});
				lay_item.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Marks the message read only once. It saves the whole list and
						// broadcasts, so the reloaded list hides the unread dot.
						if (!mMessages.get(pos).hasRead) {
							mMessages.get(pos).hasRead = true;
							mMessageManager.saveAll(mMessages);
							Intent receive_new = new Intent(JPushManager.RECEIVE_NEW_JPUSH_NOTIFICATION);
							getActivity().sendBroadcast(receive_new);
						}
						MessageAction.doAction(mActivity, msg);
					}

				});
			}

			public void setData(Message msg) {
				if (msg.hasRead()) {
					view_hasread.setVisibility(View.GONE);
				} else {
					view_hasread.setVisibility(View.VISIBLE);
				}
				// The alert content is used as the row title, with "通知" as the fallback when it is
				// empty.
				if (!StringUtils.isEmpty(msg.getNotificationContent()))
					tv_message_title.setText(msg.getNotificationContent());
				else tv_message_title.setText("通知");
				// The time is shown only when extra JSON parses and carries a DATE. An unparsable
				// DATE is logged and leaves the field empty.
				tv_message_time.setText("");
				if (!StringUtils.isEmpty(msg.getExtraJSON())&&msg.getMessageExtra()!=null&&!StringUtils.isEmpty(msg. getMessageExtra().getDATE())) {
					try {

						Date time = sdf.parse(msg.getMessageExtra().getDATE());
						String showTime = sdf2.format(time);
						tv_message_time.setText(showTime);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}

		}
	}

	/**
	 * Confirmation dialog: btn_choice1 only dismisses, while btn_choice2 clears every stored
	 * message.
	 */
	private void showClearDialog() {
		final Dialog dialog = new Dialog(getActivity(), R.style.MyDialogStyleBottom);
		dialog.setContentView(R.layout.dialog_confirm2);
		TextView tvMsg = (TextView) dialog.findViewById(R.id.dlg_tv_msg);
		TextView dialog_title = (TextView) dialog.findViewById(R.id.dialog_title);
		Button btn_choice1 = (Button) dialog.findViewById(R.id.btn_choice1);
		Button btn_choice2 = (Button) dialog.findViewById(R.id.btn_choice2);
		tvMsg.setText("确认清空所有消息？");
		dialog_title.setText("清空");
		btn_choice1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btn_choice2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// After clearAll, the broadcast makes the receiver reload an empty list, which
				// brings up the empty view and hides the clear control.
				mMessageManager.clearAll();
				Intent receive_new = new Intent(JPushManager.RECEIVE_NEW_JPUSH_NOTIFICATION);
				getActivity().sendBroadcast(receive_new);
			}
		});
		dialog.show();

	}

	private void showDeleteDialog(final int pos) {
		final Dialog dialog = new Dialog(getActivity(), R.style.MyDialogStyleBottom);
		dialog.setContentView(R.layout.dialog_confirm2);
		TextView tvMsg = (TextView) dialog.findViewById(R.id.dlg_tv_msg);
		TextView view = (TextView) dialog.findViewById(R.id.dialog_title);
		Button btn_choice1 = (Button) dialog.findViewById(R.id.btn_choice1);
		Button btn_choice2 = (Button) dialog.findViewById(R.id.btn_choice2);
		tvMsg.setText("确认删除吗？");
		btn_choice1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btn_choice2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// pos indexes the current sorted mMessages. The remaining list is saved, then
				// reloaded at once. The broadcast then triggers one more reload through the
				// receiver.
				mMessages.remove(pos);
				mMessageManager.saveAll(mMessages);
				updateListView();
				getActivity().sendBroadcast(new Intent(JPushManager.RECEIVE_NEW_JPUSH_NOTIFICATION));
			}
		});
		dialog.show();

	}

	/**
	 * Sorts newest first. Messages without a parsable DATE come after dated ones and keep their
	 * relative order.
	 */
	public class SortByTime implements Comparator<Message> {
		@Override
		public int compare(Message msg1, Message msg2) {
			int flag = 0;
			Date d1 = parseTime(msg1);
			Date d2 = parseTime(msg2);
			if (d1 == null || d2 == null) {
				flag = d1 == d2 ? 0 : (d1 == null ? 1 : -1);
			} else if (d1.getTime() > d2.getTime()) {
				flag = -1;
			} else if (d1.getTime() < d2.getTime()) {
				flag = 1;
			}
			return flag;
		}

		private Date parseTime(Message msg) {
			try {
				// Any failure returns null: a null extra, a null or empty DATE, or text that does
				// not match sdf.
				return sdf.parse(msg.getMessageExtra().getDATE());
			} catch (Exception e) {
				return null;
			}
		}
	}
}
