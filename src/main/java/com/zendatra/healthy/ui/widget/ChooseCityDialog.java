/*
 * Dialog with three linked wheels for picking a province, a city in it and a zone in that city,
 * backed by the Provinces tree loaded from Areas when the dialog is built. Each adapter indexes
 * into that tree by the positions of the wheels to its left. A province change rebuilds the city
 * adapter and then the zone adapter; a city change rebuilds only the zones. On confirm, the names
 * at the current positions are read out and passed to the registered OnDataChangedListener.
 */
package com.zendatra.healthy.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import cn.hcure.entity.City;
import cn.hcure.entity.County;
import cn.hcure.entity.Province;
import cn.hcure.entity.Provinces;

import com.zendatra.healthy.R;
import com.zendatra.healthy.areas.Areas;
import com.zendatra.healthy.log.Logger;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class ChooseCityDialog extends Dialog {
    private LayoutInflater mInflater;

    private Button btn_no;
    private Button btn_yes;
    /**
     * Holds the last confirmed selection; each is set to an empty string when its level cannot be
     * read.
     */
    private String province = "";
    private String city = "";
    private String zone = "";

    private Context mContext;
    /**
     * Assigned before initView, so the adapters, which read it on every count and text query,
     * never see it unset.
     */
    Provinces provinces;

    public ChooseCityDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        provinces = Areas.getProvinces(mContext);

        initView();

    }

    private void initView() {

        mInflater = LayoutInflater.from(mContext);
        View view = mInflater.inflate(R.layout.dialog_choose_city, null);
        setContentView(view, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT));

        WindowManager windowManager = getWindow().getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);

        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = (int) (dm.widthPixels * 0.9);
        getWindow().setAttributes(p);

        btn_no = (Button) view.findViewById(R.id.btn_no);
        btn_no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ChooseCityDialog.this.isShowing()) {
                    ChooseCityDialog.this.dismiss();
                }

            }
        });
        btn_yes = (Button) view.findViewById(R.id.btn_yes);
        btn_yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ChooseCityDialog.this.isShowing()) {
                    ChooseCityDialog.this.dismiss();
                }
                // Nothing is read when no listener is set, and in that case province, city and
                // zone keep their earlier values.
                if (mOnDataChangedListener != null) {
                    // Each level is read in its own try block, so a failure at a deeper level only
                    // blanks that level and those below it. For example, a province whose city
                    // list is null yields (name, "", "").
                    try {
                        province = provinces.getProvinces().get(wv_province.getCurrentItem()).getProvince();
                    } catch (Exception e) {
                        province = "";
                    }
                    try {
                        city = provinces.getProvinces().get(wv_province.getCurrentItem()).getCityList().get(wv_city.getCurrentItem()).getCity();
                    } catch (Exception e) {
                        city = "";
                    }
                    try {
                        zone = provinces.getProvinces().get(wv_province.getCurrentItem()).getCityList().get(wv_city.getCurrentItem()).getCityList().get(wv_zone.getCurrentItem()).getName();
                    } catch (Exception e) {
                        zone = "";
                    }

                    mOnDataChangedListener.onDataChanged(province, city, zone);

                }

            }
        });

        initWheels(view);

    }


    private WheelView wv_province;
    private WheelView wv_city;
    private WheelView wv_zone;
    private void initWheels(View view) {
        this.wv_province = (WheelView) view.findViewById(R.id.wv_province);
        this.wv_city = (WheelView) view.findViewById(R.id.wv_city);
        this.wv_zone = (WheelView) view.findViewById(R.id.wv_zone);

        this.wv_province.setWheelBackground(R.drawable.dialog_choose_area_bg);
        this.wv_city.setWheelBackground(R.drawable.dialog_choose_area_bg);
        this.wv_zone.setWheelBackground(R.drawable.dialog_choose_area_bg);

        this.wv_province.setShadowColor(0, 0, 0);
        this.wv_city.setShadowColor(0, 0, 0);
        this.wv_zone.setShadowColor(0, 0, 0);

        // All three wheels show five rows, with the same background and a black shadow color.
        this.wv_province.setVisibleItems(5);
        this.wv_city.setVisibleItems(5);
        this.wv_zone.setVisibleItems(5);

        // The first adapters point at the first province and its first city, matching wheel
        // positions 0.
        this.wv_province.setViewAdapter(new ProvinceAdapter(mContext));
        this.wv_city.setViewAdapter(new CityAdapter(mContext, 0));
        this.wv_zone.setViewAdapter(new ZoneAdapter(mContext, 0, 0));
        this.wv_province.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Skipped during a scroll; onScrollingFinished below repeats the same two updates
                // once the wheel settles.
                if (province_scrolling) {
                    return;
                }
                // updateCities must run first. It resets the city wheel to 0, so the
                // getCurrentItem call on wv_city that follows reads the new position and the zones
                // match the new province's first city.
                updateCities(newValue);
                updateZones(wv_province.getCurrentItem(), wv_city.getCurrentItem());
            }
        });

        this.wv_city.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (city_scrolling) {
                    return;
                }
                // A city change leaves the province and city lists alone and rebuilds only the
                // zones.
                updateZones(wv_province.getCurrentItem(), wv_city.getCurrentItem());
            }
        });
        this.wv_province.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
                province_scrolling = true;

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                province_scrolling = false;
                updateCities(wv_province.getCurrentItem());
                updateZones(wv_province.getCurrentItem(), wv_city.getCurrentItem());
            }
        });
        this.wv_city.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
                city_scrolling = true;
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                city_scrolling = false;
                Logger.e("is province scrolling " + province_scrolling);
                // If the province wheel is still scrolling, its own scroll-finish handler will
                // rebuild both cities and zones, so this handler leaves the zones alone.
                if (!province_scrolling) {
                    updateZones(wv_province.getCurrentItem(), wv_city.getCurrentItem());
                }
            }
        });

    }

    // While a wheel is being scrolled, dependent wheels are refreshed only when scrolling finishes
    private boolean province_scrolling = false;
    private boolean city_scrolling = false;

    /**
     * Replaces the adapter rather than changing its index, and moves the wheel back to the first
     * city. For example, moving from province 3 to province 5 shows province 5's cities starting
     * at position 0.
     */
    private void updateCities(int province_index) {
        CityAdapter ca = new CityAdapter(mContext, province_index);
        wv_city.setViewAdapter(ca);
        wv_city.setCurrentItem(0);
    }

    /**
     * The zone wheel restarts at 0, since the old zone position may not exist in the new list.
     */
    private void updateZones(int province_index, int city_index) {
        wv_zone.setViewAdapter(new ZoneAdapter(mContext, province_index, city_index));
        wv_zone.setCurrentItem(0);
    }

    private class ProvinceAdapter extends AbstractWheelTextAdapter {

        protected ProvinceAdapter(Context context) {
            super(context);
            this.setTextSize(17);
            this.setTextColor(Color.parseColor("#333333"));
        }

        @Override
        public int getItemsCount() {
            return provinces.getProvinces().size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return provinces.getProvinces().get(index).getProvince();
        }
    }

    private class CityAdapter extends AbstractWheelTextAdapter {
        /**
         * The position of the province whose cities this adapter lists. It is fixed per instance,
         * which is why a new adapter is built for each province change.
         */
        int index;

        protected CityAdapter(Context context, int index) {
            super(context);
            this.index = index;
            this.setTextSize(17);
            this.setTextColor(Color.parseColor("#333333"));
        }

        @Override
        public int getItemsCount() {
            // A province whose city list is null shows an empty city wheel instead of failing.
            return provinces.getProvinces().get(index).getCityList() == null ? 0 : provinces.getProvinces().get(index).getCityList().size();
        }

        @Override
        protected CharSequence getItemText(int pos) {
            return provinces.getProvinces().get(index).getCityList().get(pos).getCity();
        }
    }

    private class ZoneAdapter extends AbstractWheelTextAdapter {

        int province_index;
        int city_index;

        protected ZoneAdapter(Context context, int province_index, int city_index) {
            super(context);
            this.province_index = province_index;
            this.city_index = city_index;
            this.setTextSize(17);
            this.setTextColor(Color.parseColor("#333333"));
        }

        @Override
        public int getItemsCount() {
            // Returns 0 when the province has no city list or the chosen city has no zone list.
            // Otherwise it returns the size of the zone list under cityList[city_index] of
            // provinces[province_index].
            return provinces.getProvinces().get(province_index).getCityList() != null ?
                    provinces.getProvinces().get(province_index).getCityList().get(city_index).getCityList() == null ? 0 :
                            provinces.getProvinces().get(province_index).getCityList().get(city_index).getCityList().size() : 0;
        }

        @Override
        protected CharSequence getItemText(int pos) {
            // Reads the zone name along the same path that getItemsCount counts.
            return provinces.getProvinces().get(province_index).getCityList().get(city_index).getCityList().get(pos).getName();
        }
    }

    /**
     * Optional; it is read only when the yes button is pressed, so it can be set at any time
     * before that.
     */
    OnDataChangedListener mOnDataChangedListener;

    public void setOnDataChangedListener(OnDataChangedListener mOnDataChangedListener) {
        this.mOnDataChangedListener = mOnDataChangedListener;
    }

    public interface OnDataChangedListener {
        /**
         * A level that could not be read arrives as an empty string.
         */
        void onDataChanged(String province, String city, String zone);
    }

}
