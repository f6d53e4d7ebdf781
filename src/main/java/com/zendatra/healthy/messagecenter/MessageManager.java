/*
 * Keeps each user's push messages as one list in CacheUtil, under the key "MESSAGES_LIST_" plus
 * the current uid. Every operation reads the whole list through getAll, changes it in memory and
 * writes it back through saveAll. All public methods are synchronized on the shared instance, so
 * one caller's read-change-write finishes before another's starts. addNewMsg stamps a receipt time
 * into the message's extra JSON before appending it. hasUnRead and readMessage work on each
 * message's hasRead flag. The key is rebuilt on every call, so a change of uid switches which list
 * is seen.
 */
package com.zendatra.healthy.messagecenter;

import android.content.Context;

import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.utils.CacheUtil;
import com.zendatra.healthy.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class MessageManager {

	private static final String TAG = "JPUSH";
	/**
	 * Created by the first getInstance call; later calls return it and ignore the context they
	 * pass.
	 */
	static MessageManager instance;

	/**
	 * Produces a 14-digit year-to-second stamp. It is used only inside the synchronized addNewMsg,
	 * so calls to it never overlap.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	Context mContext;
	CacheUtil mCacheUtil;

	public MessageManager(Context context) {
		this.mContext = context;
		mCacheUtil = CacheUtil.getInstance(mContext);
	}

	public synchronized static MessageManager getInstance(Context context) {
		if (instance == null) {
			instance = new MessageManager(context);

		}
		return instance;
	}

	/**
	 * The cached object is cast unchecked to LinkedList. A null read, from a missing entry or
	 * after clearAll, becomes a new empty list, so callers never get null.
	 */
	public synchronized LinkedList<Message> getAll() {
		LinkedList<Message> list = (LinkedList<Message>) mCacheUtil
				.readObject("MESSAGES_LIST_" + UserInfoManager.getUid(mContext));
		if (list == null) {
			list = new LinkedList<Message>();
		}
		return list;
	}

	/**
	 * Casts its argument to LinkedList, so callers must pass a LinkedList or get a
	 * ClassCastException.
	 */
	public synchronized void saveAll(List<Message> Messages) {
		Logger.e(TAG, "saveAll " + "MESSAGES_LIST_" + UserInfoManager.getUid(mContext));
		mCacheUtil.saveObject((LinkedList) Messages, "MESSAGES_LIST_" + UserInfoManager.getUid(mContext));
	}

	public synchronized void clearAll() {
		Logger.e(TAG, "clearAll");
		// Stores null under the user's key; getAll turns a null read into an empty list.
		mCacheUtil.saveObject(null, "MESSAGES_LIST_" + UserInfoManager.getUid(mContext));
	}

	public synchronized void addNewMsg(Message msg) {
		if (msg == null) {
			Logger.e(TAG, "addNewMsg message null");
		} else {
			Logger.e(TAG, "JSON " + msg.getExtraJSON());
			// With no extra JSON, a new MessageExtra holding only DATE replaces it.
			if (StringUtils.isEmpty(msg.getExtraJSON())) {
				Logger.e(TAG, "JSON Empty");
				MessageExtra mExtra = new MessageExtra();
				mExtra.setDATE(sdf.format(new Date()));
				msg.setExtraJSON(mExtra.toString());
			} else {
				// An existing DATE is kept; it is only filled when the extra JSON parses and has none.
				if (msg.getMessageExtra() != null && StringUtils.isEmpty(msg.getMessageExtra().getDATE())) {
					Logger.e(TAG, "Date empty");
					MessageExtra mExtra = msg.getMessageExtra();
					mExtra.setDATE(sdf.format(new Date()));
					msg.setExtraJSON(mExtra.toString());
				}
			}
			Logger.e(TAG, msg.toString());
			// Appends at the tail, so the stored list runs from oldest to newest.
			LinkedList<Message> list = getAll();
			list.addLast(msg);
			saveAll(list);
		}
	}

	/**
	 * Stops at the first message with hasRead false; an empty list gives false.
	 */
	public synchronized boolean hasUnRead() {
		boolean result = false;
		LinkedList<Message> list = getAll();
		for (Message msg : list) {
			Logger.e("MSG", "MSG READ " + msg.hasRead);
			if (msg.hasRead == false) {
				result = true;
				return result;
			}
		}
		return result;
	}

	public synchronized void readMessage(Message msg) {
		LinkedList<Message> list = getAll();
		for (Message mMsg : list) {
			// Matches by ID and updates only the first match. The list is saved only when the flag
			// actually changes, so rereading an already-read message writes nothing.
			if (msg.getMessageID() == mMsg.getMessageID()) {
				if (mMsg.hasRead == false) {
					mMsg.hasRead = true;
					this.saveAll(list);
				}
				break;
			}
		}
	}

}
