/*
 * Abstract list adapter base that keeps the hosting activity and an inflater for building row
 * views.
 */
package com.zendatra.healthy.base;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.zendatra.healthy.utils.DensityUtil;

public abstract class PLVListAdapter extends BaseAdapter {

    public int radius = DensityUtil.radius;

    public Activity mActivity;

    public LayoutInflater mLayoutInflater;

    /**
     * The inflater is built once from the activity so subclasses can reuse it for every row.
     */
    public PLVListAdapter(Activity context) {
        mActivity = context;
        mLayoutInflater = LayoutInflater.from(mActivity);
    }
}
