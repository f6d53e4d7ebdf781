/*
 * Holds the search history list and stores it whole through CacheUtil under CACHE_NAME.
 * getInstance returns the cached object, or a new empty one when nothing is stored. getHistory
 * hands out the live list, so callers change it directly and must call saveLocal to persist the
 * change.
 */
package com.zendatra.healthy.medicine;

import android.content.Context;

import com.zendatra.healthy.utils.CacheUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class MedicineOrDiseaseHistory implements Serializable{
	public static final String CACHE_NAME = "MedicineOrDiseaseHistory";
	/**
	 * Changing this value stops previously saved objects from deserializing.
	 */
	private static final long serialVersionUID = 1L;
	
	private ArrayList<SearchEntity> history = new ArrayList<SearchEntity>();

	public static MedicineOrDiseaseHistory getInstance(Context context) {
		Object obj = CacheUtil.getInstance(context)
				.readObject(CACHE_NAME);
		MedicineOrDiseaseHistory local;
		if (obj == null) {
			local = new MedicineOrDiseaseHistory();
		} else {
			// Throws ClassCastException if some other type was stored under the same key.
			local = (MedicineOrDiseaseHistory) obj;
		}
		return local;
	}
	
	public void saveLocal(Context context) {
		CacheUtil.getInstance(context).saveObject(this, CACHE_NAME);
	}

	public ArrayList<SearchEntity> getHistory() {
		return history;
	}

	public void setHistory(ArrayList<SearchEntity> history) {
		this.history = history;
	}
	
}
