/*
 * Binds a list of hospitals and, once the list holds any entries, adds one extra trailing row that
 * shows a bottom-pattern layout. getView picks spacing and background from where the row sits: the
 * first row shows the top margin, the last data row shows the bottom margin, and the rows in
 * between show neither. Rows flagged isNear show a current marker, and on the first row they also
 * get a tinted background. Tapping a row passes its HospitalEntity to the listener set with
 * setOnItemClickListener.
 */
package com.zendatra.healthy.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.entity.HospitalEntity;
import com.zendatra.healthy.ui.logical.HospitalLevelUtils;
import com.zendatra.healthy.utils.DensityUtil;
import com.zendatra.healthy.utils.DisplayTypeUtils;
import com.zendatra.healthy.utils.DrawableFactory;

import java.util.List;

public class HospitalAdapter extends BaseAdapter {
    private List<HospitalEntity> mDatas;
    private Context mContext;

    private DisplayTypeUtils displayManager;
    int radius;

    /**
     * Stores the list by reference and prepares the span on spanStr.
     */
    public HospitalAdapter(Context mContext, List<HospitalEntity> mDatas) {
        this.mDatas = mDatas;
        this.mContext = mContext;
        this.displayManager = new DisplayTypeUtils();
        radius = DensityUtil.dip2px(mContext, 5);

        // spanStr is a field initializer, so it already exists when this body runs; across its
        // full length it gets 14 dip text, a green background and white text.
        spanStr.setSpan(new AbsoluteSizeSpan(14, true), 0, spanStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new BackgroundColorSpan(Color.parseColor("#5BCF8D")), 0, spanStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new ForegroundColorSpan(Color.WHITE), 0, spanStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);




    }


    @Override
    public int getCount() {
        // An empty list shows nothing, with no footer; otherwise one extra row is added, so 3
        // hospitals give a count of 4: rows 0 to 2 hold data and row 3 is the footer.
        if (mDatas.size() == 0) {
            return 0;
        } else {
            return mDatas.size() + 1;
        }
    }


    @Override
    public HospitalEntity getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // The footer view is never tagged, so when it comes back as convertView the null tag
        // forces a fresh row to be inflated instead of casting a missing holder.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_hospital_list, null);
            viewHolder = new ViewHolder();
            viewHolder.lay_item = convertView.findViewById(R.id.lay_item);
            viewHolder.iv_hosImg = (ImageView) convertView.findViewById(R.id.iv_hosImg);
            viewHolder.tx_hosName = (TextView) convertView.findViewById(R.id.tx_hosName);
            viewHolder.tv_cur_mark = (TextView) convertView.findViewById(R.id.tv_cur_mark);
            viewHolder.tx_hosType = (TextView) convertView.findViewById(R.id.tx_hosType);
            viewHolder.margin_top = convertView.findViewById(R.id.margin_top);
            viewHolder.margin_bottom = convertView.findViewById(R.id.margin_bottom);
            viewHolder.tv_canpay = (TextView) convertView.findViewById(R.id.tv_canpay);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The branches are tested in this order, so in a one-item list row 0 counts as first, not
        // last, and shows the top margin with no bottom margin.
        if (position == 0) {
            viewHolder.margin_top.setVisibility(View.VISIBLE);
            viewHolder.margin_bottom.setVisibility(View.GONE);
            if (!getItem(position).isNear) {
                viewHolder.lay_item.setBackgroundResource(R.drawable.public_listview_selector);
            } else {
                // A near hospital in the first row gets a state-list background built from two
                // flat, square-cornered rectangles instead of the shared selector.
                viewHolder.lay_item.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(
                        DrawableFactory.makeNoStrokeGradientDrawable(Color.parseColor("#EDFAF1"), 0f, 0f, 0f, 0f),
                        DrawableFactory.makeNoStrokeGradientDrawable(mContext.getResources().getColor(R.color.public_gray_border), 0f, 0f, 0f, 0f)
                ));
            }
        } else if (position == mDatas.size()) {
            // 列表末尾的底部样式行
            convertView = LayoutInflater.from(mContext).inflate(R.layout.public_bottom_pattern, null);
            viewHolder.lay_item.setBackgroundResource(R.drawable.public_listview_selector);

            // The footer returns at once, before any entity lookup, because position mDatas.size()
            // has no matching entry in mDatas.
            return convertView;
        } else if (position == mDatas.size() - 1) {
            viewHolder.lay_item.setBackgroundResource(R.drawable.public_listview_selector);
            viewHolder.margin_top.setVisibility(View.GONE);
            viewHolder.margin_bottom.setVisibility(View.VISIBLE);

        } else {

            viewHolder.lay_item.setBackgroundResource(R.drawable.public_listview_selector);
            viewHolder.margin_top.setVisibility(View.GONE);
            viewHolder.margin_bottom.setVisibility(View.GONE);
        }

        // Captured as final so the click listener below reports the entity bound in this call,
        // even after the view is recycled.
        final HospitalEntity data = mDatas.get(position);

        // The pay badge shows only when canPay is exactly "1" or "2"; null, empty or any other
        // value hides it.
        if(TextUtils.isEmpty(data.getCanPay()) || !("1".equals(data.getCanPay()) || "2".equals(data.getCanPay()))){
            viewHolder.tv_canpay.setVisibility(View.GONE);
        }else{
            viewHolder.tv_canpay.setVisibility(View.VISIBLE);
        }
        viewHolder.tx_hosName.setText(data.getHosName());

        // The current marker shows only for isNear entries and gets a flat green background.
        if (!data.isNear) {
            viewHolder.tv_cur_mark.setVisibility(View.GONE);
        } else {
            viewHolder.tv_cur_mark.setVisibility(View.VISIBLE);
            viewHolder.tv_cur_mark.setBackgroundDrawable(
                    DrawableFactory.makeNoStrokeGradientDrawable(Color.parseColor("#5BCF8D")));
        }


        // Falls back to hos_img_default for the image while loading and when loading fails.
        DisplayTypeUtils.displayImage(data.getImgUrl(), viewHolder.iv_hosImg,
                displayManager.getCommon(R.drawable.hos_img_default,
                        R.drawable.hos_img_default, R.drawable.hos_img_default));
        // The hospital level text is derived from hosType by HospitalLevelUtils.
        viewHolder.tx_hosType.setText(HospitalLevelUtils.getHositalLevel(data.getHosType()));

        // A new listener is set on every bind, which replaces the one left on a recycled view;
        // taps are ignored while no listener is set.
        viewHolder.lay_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onItemClick(data);
                }
            }
        });

        return convertView;
    }

    /**
     * Receives the tapped row's entity and stays null until setOnItemClickListener is called.
     */
    private MyItemClickListener<HospitalEntity> mListener;

    public void setOnItemClickListener(MyItemClickListener<HospitalEntity> listener) {
        mListener = listener;
    }

    SpannableString spanStr = new SpannableString("当前医院");

    /**
     * Holds the row's views so that recycled rows skip the lookups; the footer layout never uses
     * it.
     */
    static class ViewHolder {

        private View lay_item;
        private ImageView iv_hosImg;
        private TextView tx_hosName;
        private TextView tv_cur_mark;
        private TextView tx_hosType;
        private View margin_top;
        private View margin_bottom;
        private TextView tv_canpay;
    }


}
