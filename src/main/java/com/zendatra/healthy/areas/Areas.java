package com.zendatra.healthy.areas;

import android.content.Context;

import cn.hcure.entity.Provinces;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * 省、市、区县数据: 随应用发布的 assets/areas.json, 第一次用到时读入并缓存. 工作线程(AddOrEditAddressActivity)
 * 和界面线程(ChooseCityDialog)都会调用, 所以加锁.
 */
public class Areas {
	public static final String FILE = "areas.json";
	public static Provinces Provinces;

	public static synchronized Provinces getProvinces(Context context) {
		if (Provinces == null) {
			try (Reader reader = new InputStreamReader(context.getAssets().open(FILE), "UTF-8")) {
				Provinces = new Gson().fromJson(reader, cn.hcure.entity.Provinces.class);
			} catch (IOException e) {
				throw new IllegalStateException(FILE, e);
			}
		}
		return Provinces;
	}
}
