/*
 * Caches two circle lists per user through CacheUtil, each under a fixed prefix plus the current
 * user id. The user's own circles are stored wrapped in a CircleListResponse, and the full list is
 * stored as a bare ArrayList. Add and delete read the whole list, change it and write it back. All
 * of these methods synchronize on the one shared instance, so those read-modify-write steps don't
 * interleave. Clearing saves null, which the getters turn into an empty list.
 */
package com.zendatra.healthy.healthcircle;

import android.content.Context;

import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.utils.CacheUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子列表本地缓存
 */
public class CircleCollectCacheManager {

	private static final String TAG = "JPUSH";
	Context mContext;
	CacheUtil mCacheUtil;

	public CircleCollectCacheManager(Context context) {
		mContext = context;
		mCacheUtil = CacheUtil.getInstance(mContext);
	}

	static CircleCollectCacheManager instance;

	/**
	 * Lazily created; the first caller's context is kept for good, and the key is rebuilt from
	 * UserInfoManager.getUid at every call, so switching users changes which entry is read.
	 */
	public synchronized static CircleCollectCacheManager getInstance(
			Context context) {
		if (instance == null) {
			instance = new CircleCollectCacheManager(context);
		}
		return instance;
	}

	/**
	 * Never returns null: a missing cache entry or a null inner list yields a new empty list.
	 */
	public synchronized ArrayList<CircleEntity> getAllMineCircle() {
		CircleListResponse circlelistResponse = (CircleListResponse) mCacheUtil
				.readObject("MINE_CIRCLE_LIST_CACHE_"
						+ UserInfoManager.getUid(mContext));
		ArrayList<CircleEntity> list = circlelistResponse == null ? null
				: circlelistResponse.getCommList();
		if (list == null) {
			list = new ArrayList<CircleEntity>();
		}
		return list;
	}

	public synchronized void saveAllMineCircle(ArrayList<CircleEntity> list) {

		Logger.e(TAG,
				"saveAll MINE_CIRCLE_LIST_CACHE_"
						+ UserInfoManager.getUid(mContext));
		CircleListResponse circlelistResponse = new CircleListResponse();
		circlelistResponse.setCommList(list);
		mCacheUtil.saveObject(circlelistResponse,
				"MINE_CIRCLE_LIST_CACHE_"
						+ UserInfoManager.getUid(mContext));
	}

	public synchronized void clearAllMineCircle() {

		Logger.e(TAG, "clearAll");
		mCacheUtil.saveObject(null, "MINE_CIRCLE_LIST_CACHE_"
				+ UserInfoManager.getUid(mContext));
	}

	public synchronized void addNewMineCircle(CircleEntity circleEntity) {

		if (circleEntity == null) {
			Logger.e(TAG, "addNewMsg message null");
			return;
		}
		ArrayList<CircleEntity> list = getAllMineCircle();
		list.add(circleEntity);
		saveAllMineCircle(list);
	}

	public synchronized void delMineCircle(CircleEntity circleEntity) {

		if (circleEntity == null) {
			Logger.e(TAG, "addNewMsg message null");
			return;
		}
		ArrayList<CircleEntity> list = getAllMineCircle();
		boolean isHas = false;
		for (CircleEntity circle : list) {
			// Matches by id, then swaps in the cached instance so remove(Object) finds that exact
			// object; if several entries share the id, only the last one matched is removed.
			if (circleEntity.getId().equals(circle.getId())) {
				isHas = true;
				circleEntity = circle;
			}
		}
		if (isHas) {
			list.remove(circleEntity);
			saveAllMineCircle(list);
		}
	}

	/*
	 * 所有圈子
	 */
	public synchronized ArrayList<CircleEntity> getAllCircle() {
		// Unchecked cast: the entry must be the ArrayList written by saveAllCircle.
		ArrayList<CircleEntity> list = (ArrayList<CircleEntity>) mCacheUtil
				.readObject("CIRCLE_LIST_CACHE_"
						+ UserInfoManager.getUid(mContext));
		if (list == null) {
			list = new ArrayList<CircleEntity>();
		}
		return list;
	}

	public synchronized void saveAllCircle(List<CircleEntity> list) {

		Logger.e(TAG,
				"saveAll CIRCLE_LIST_CACHE_"
						+ UserInfoManager.getUid(mContext));
		// The caller must pass an ArrayList despite the List parameter, or this cast throws
		// ClassCastException.
		mCacheUtil.saveObject((ArrayList<CircleEntity>) list,
				"CIRCLE_LIST_CACHE_" + UserInfoManager.getUid(mContext));
	}

	public synchronized void clearAllCircle() {

		Logger.e(TAG, "clearAll");
		mCacheUtil.saveObject(null, "CIRCLE_LIST_CACHE_"
				+ UserInfoManager.getUid(mContext));
	}

	public synchronized void addNewAllCircle(CircleEntity circleEntity) {

		if (circleEntity == null) {
			Logger.e(TAG, "addNewMsg message null");
			return;
		}
		ArrayList<CircleEntity> list = getAllCircle();
		list.add(circleEntity);
		saveAllCircle(list);
	}

}
