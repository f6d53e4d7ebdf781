/*
 * Holds the circle search history as a serializable list kept in an object cache under one fixed
 * name. getInstance reads the cached object and falls back to a new, empty history when nothing is
 * stored. Callers change the returned list and then call saveLocal to write the whole object back.
 */
package com.zendatra.healthy.healthcircle;

import android.content.Context;

import com.zendatra.healthy.medicine.SearchEntity;
import com.zendatra.healthy.utils.CacheUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class CircleSearchHistory implements Serializable {

	public static final String CACHE_NAME = "CircleSearchHistory";
	private static final long serialVersionUID = 1L;
	private ArrayList<SearchEntity> history = new ArrayList<>();

	public CircleSearchHistory() {
	}

	public static CircleSearchHistory getInstance(Context context) {
		CircleSearchHistory local = (CircleSearchHistory) CacheUtil.getInstance(
				context).readObject(CACHE_NAME);

		if (local == null) {
			return new CircleSearchHistory();
		} else {
			return local;
		}
	}

	public void saveLocal(Context context) {
		CacheUtil ch = CacheUtil.getInstance(context);
		ch.saveObject(this, CACHE_NAME);
	}

	public ArrayList<SearchEntity> getHistory() {
		return history;
	}

	public void setHistory(ArrayList<SearchEntity> history) {
		this.history = history;
	}
}
