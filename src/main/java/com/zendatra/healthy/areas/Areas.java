package com.zendatra.healthy.areas;

import android.content.Context;

import cn.hcure.entity.Provinces;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Provinces, cities and counties from the app's assets/areas.json, read on first use and kept.
 * Both a worker thread (AddOrEditAddressActivity) and the UI thread (ChooseCityDialog) call it,
 * so it is synchronized.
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
