/*
 * Keeps the current user's mood entries as a LinkedList in CacheUtil under "MOOD_LIST_" plus the
 * user id, and maps status codes "0", "1" and "2" to timeline icons and labels. One shared
 * instance comes from getInstance. The list methods are synchronized, so the read-append-save in
 * addNewMood cannot interleave with another list call on that instance.
 */
package com.zendatra.healthy.find.utils;

import android.content.Context;

import com.zendatra.healthy.R;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.find.entity.MoodEntity;
import com.zendatra.healthy.utils.CacheUtil;

import java.util.LinkedList;
import java.util.List;

/**
 * 心情管理
 * 
 * 
 */
public class MoodManager {

	private Context mContext;
	private CacheUtil mCacheUtil;
	/**
	 * Holds the context passed on the first getInstance call.
	 */
	private static MoodManager instance;

	/**
	 * 心情管理
	 * 
	 * @param mContext
	 */
	public MoodManager(Context mContext) {
		this.mContext = mContext;
		mCacheUtil = CacheUtil.getInstance(this.mContext);
	}

	/**
	 * 获取实例
	 * 
	 * @param context
	 * @return
	 */
	public synchronized static MoodManager getInstance(Context context) {
		// Contexts passed on later calls are ignored.
		if (instance == null) {
			instance = new MoodManager(context);
		}
		return instance;
	}

	/**
	 * 获取全部
	 * 
	 * @return
	 */
	public synchronized LinkedList<MoodEntity> getAll() {
		// The key changes with the logged-in uid, so each user gets a separate list. A stored
		// object of another type would fail this cast.
		LinkedList<MoodEntity> meds = (LinkedList<MoodEntity>) mCacheUtil
				.readObject("MOOD_LIST_"
						+ UserInfoManager.getUid(mContext));
		// Null when nothing was saved yet or after clearAll, so callers always get a list.
		if (meds == null) {
			meds = new LinkedList<MoodEntity>();
		}
		return meds;
	}

	/**
	 * 全部保存
	 * 
	 * @param meds
	 */
	public synchronized void saveAll(List<MoodEntity> meds) {
		// The cast means callers must pass a LinkedList; any other List type throws
		// ClassCastException.
		mCacheUtil.saveObject(
				(LinkedList<MoodEntity>) meds,
				"MOOD_LIST_"
						+ UserInfoManager.getUid(mContext));
	}

	/**
	 * 全部删除
	 */
	public synchronized void clearAll() {
		// Storing null makes the next getAll return an empty list.
		mCacheUtil.saveObject(null, "MOOD_LIST_"
				+ UserInfoManager.getUid(mContext));
	}

	/**
	 * 添加一条
	 * 
	 * @param Mood
	 */
	public synchronized void addNewMood(MoodEntity Mood) {

		// A null mood is ignored rather than stored.
		if (Mood != null) {
			LinkedList<MoodEntity> meds = getAll();
			meds.addLast(Mood);
			saveAll(meds);
		}
	}

	/**
	 * 获得心情时间线信息
	 * 
	 * @param status
	 * @return
	 */
	public int getTimeLineIcon(String status) {
		// Stays -1 for any unknown status, so callers must check before using it as a drawable id.
		int icon = -1;
		// 0表示心情不错 1表示一般般 2表示心情不好
		if ("0".equals(status)) {
			icon = R.drawable.timeline_happy;
		} else if ("1".equals(status)) {
			icon = R.drawable.timeline_ordinary;
		} else if ("2".equals(status)) {
			icon = R.drawable.timeline_bad;
		}

		return icon;
	}

	/**
	 * 获得心情时间线信息
	 * 
	 * @param status
	 * @return
	 */
	public String getTimeLineStatusStr(String status) {
		// Stays empty for any unknown status.
		String statusStr = "";
		// 0表示心情不错 1表示一般般 2表示心情不好
		if ("0".equals(status)) {
			statusStr = "心情不错";
		} else if ("1".equals(status)) {
			statusStr = "一般般~";
		} else if ("2".equals(status)) {
			statusStr = "状态不佳";
		}

		return statusStr;
	}

}
