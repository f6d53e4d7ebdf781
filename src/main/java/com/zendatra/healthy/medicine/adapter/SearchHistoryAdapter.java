/*
 * Builds the search-history list for M_SearchActivity, optionally headed by a view of tappable
 * label chips. getCount decides how positions map to rows: with the header, position 0 is that
 * view and history entries start at 1, which is why setDate reads datas at pos - 1. Without it,
 * entries start at 0. In both modes the last position becomes a clear-history row when any history
 * exists. Row and chip taps call back into the activity to search. Clearing empties the shared
 * MedicineOrDiseaseHistory instance, saves it, and asks the activity to refresh.
 */
package com.zendatra.healthy.medicine.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.http.RequestProxy;
import com.zendatra.healthy.medicine.CommonDiseaseResponse;
import com.zendatra.healthy.medicine.M_SearchActivity;
import com.zendatra.healthy.medicine.MedicineOrDiseaseHistory;
import com.zendatra.healthy.medicine.SearchEntity;
import com.zendatra.healthy.ui.widget.NormalDialog;
import com.zendatra.healthy.ui.widget.WrapViewLayout;
import com.zendatra.healthy.utils.DensityUtil;
import com.zendatra.healthy.utils.DialogUtils;
import com.zendatra.healthy.utils.DrawableFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史adapter
 */

public class SearchHistoryAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Receives searches, label taps and refresh requests from the rows.
     */
    M_SearchActivity mActivity;
    /**
     * getItem indexes this list directly, so in header mode every entry sits one position below
     * its index.
     */
    private List<SearchEntity> datas;// 历史记录数据

    /**
     * Chip texts for the header, read only when the header view is first built.
     */
    private ArrayList<String> labels;
    /**
     * Header view, inflated on the first request for position 0 and returned for every later one,
     * whatever convertView holds.
     */
    private View firstView;
    public SearchHistoryAdapter(M_SearchActivity context, List<SearchEntity> datas,ArrayList<String> labs) {
        this.mActivity = context;
        this.datas = datas;
        this.labels = labs;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * Selects the layout with the chip header at position 0; it is read on every getCount and
     * setDate call.
     */
    boolean showFirstView = false;

    /**
     * getCount changes with this flag, so the list must be refreshed afterwards for it to show.
     */
    public void setShowFirstView(boolean showFirstView) {
        this.showFirstView = showFirstView;
    }

    @Override
    public int getCount() {
        // With the header and 3 entries the count is 5: header, entries at 1 to 3, clear row at 4.
        // With no entries only the header is shown. Without the header, 3 entries give a count of
        // 4: entries at 0 to 2 and the clear row at 3.
        if (showFirstView) {
            return datas.size() == 0 ? 1 : (datas.size() + 2);
        } else {
            return datas.size() == 0 ? 0 : (datas.size() + 1);
        }

    }

    @Override
    public SearchEntity getItem(int position) {
        // No offset is applied here, so callers subtract one in header mode.
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Child views of one history or clear row, kept as the row's tag.
     */
    class ViewHolder {
        TextView tv_name;// 搜索内容
        ImageView iv_img;
        View margin_top;
        View margin_bottom;
        View lay_item;
        View item_bottom_line;// item底部的横线

        /**
         * Fixes the background, then binds either the clear row or a history row. Both branches
         * reset text size, icon, divider, spacers and click listener, because recycled views pass
         * between the two kinds of row.
         */
        public void setDate(int pos) {
            lay_item.setBackgroundResource(R.drawable.public_listview_selector);
            if (showFirstView) {
                // In header mode a count of 1 means only the header exists, so no position counts
                // as the clear row.
                if (pos == getCount() - 1 && getCount() != 1) {
                    // 清除历史记录
                    tv_name.setTextSize(16);
                    tv_name.setText("清除历史记录");
                    iv_img.setImageResource(R.drawable.trashcan);
                    item_bottom_line.setVisibility(View.GONE);
                    margin_top.setVisibility(View.GONE);
                    margin_bottom.setVisibility(View.VISIBLE);
                    lay_item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Header mode wires the confirm action through setChoiceTwoListener
                            // and dismisses the dialog itself.
                            final NormalDialog dialog = DialogUtils.showNormalDialog(mActivity, "确认清除历史记录?", null);
                            dialog.setChoiceTwoListener(-1, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    MedicineOrDiseaseHistory history = MedicineOrDiseaseHistory.getInstance(mActivity);
                                    // The shared list is cleared in place and saved before the
                                    // activity refreshes from the same instance.
                                    history.getHistory().clear();
                                    history.saveLocal(mActivity);

                                    mActivity.updateHistoryList(history);

                                    dialog.dismiss();
                                }
                            });
                        }
                    });
                } else if (pos > 0) {
                    //历史记录
                    final String name = getItem(pos - 1).getSearchName();
                    tv_name.setTextSize(18);
                    tv_name.setText(name);
                    iv_img.setImageResource(R.drawable.history);
                    item_bottom_line.setVisibility(View.VISIBLE);
                    margin_top.setVisibility(View.GONE);
                    margin_bottom.setVisibility(View.GONE);
                    lay_item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mActivity.search(name);
                        }
                    });
                }
            } else {
                if (pos == getCount() - 1 && getCount() != 1) {
                    // 清除历史记录
                    tv_name.setTextSize(16);
                    tv_name.setText("清除历史记录");
                    iv_img.setImageResource(R.drawable.trashcan);
                    item_bottom_line.setVisibility(View.GONE);
                    margin_top.setVisibility(View.GONE);
                    margin_bottom.setVisibility(View.VISIBLE);
                    lay_item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Here the confirm action goes straight to showNormalDialog, and this
                            // code does not dismiss the dialog.
                            DialogUtils.showNormalDialog(mActivity, "确认清除历史记录?", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    MedicineOrDiseaseHistory history = MedicineOrDiseaseHistory.getInstance(mActivity);
                                    history.getHistory().clear();
                                    history.saveLocal(mActivity);

                                    mActivity.updateHistoryList(history);
                                }
                            });
                        }
                    });
                } else if (pos >= 0) {
                    //历史记录
                    final String name = getItem(pos).getSearchName();
                    tv_name.setTextSize(18);
                    tv_name.setText(name);
                    iv_img.setImageResource(R.drawable.history);
                    item_bottom_line.setVisibility(View.VISIBLE);
                    // With no header above, only the first entry carries the top spacer.
                    if (pos == 0) {
                        margin_top.setVisibility(View.VISIBLE);
                    } else {
                        margin_top.setVisibility(View.GONE);
                    }

                    margin_bottom.setVisibility(View.GONE);
                    lay_item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mActivity.search(name);
                        }
                    });
                }
            }

        }
    }

    private void setDiseases(WrapViewLayout mWrap) {
        // Cleared first, so repeated calls do not duplicate the chips.
        mWrap.removeAllViews();
        for(int i = 0; i < labels.size() ;i++){
            final String name=labels.get(i);
            TextView item = (TextView) mInflater.inflate(R.layout.wvl_disease_item, null);
            item.setText(labels.get(i));

            // State-list background made from two rounded grey shapes.
            item.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(DrawableFactory.makeNoStrokeGradientDrawable
                            (Color.parseColor("#F0EEEF"), DensityUtil.radius),
                    DrawableFactory.makeNoStrokeGradientDrawable(Color.parseColor("#A1A1A1"), DensityUtil.radius)));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A chip tap records the label in history before searching, whereas a
                    // history-row tap only searches.
                    mActivity.updateHistory(name);
                    mActivity.search(name);
                }
            });
            mWrap.addView(item);
        }
    }

    RequestProxy<CommonDiseaseResponse> rq_common_disease;

    /**
     * Returns null until getView has built the header at position 0.
     */
    public WrapViewLayout getWrapViewLayout(){
        if(firstView == null){
           return null;
        }else{
            return (WrapViewLayout) firstView.findViewById(R.id.WVL_disease_group);
        }
    }
    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        if (showFirstView) {
            if (pos == 0) {
                // Inflated and filled only once; later passes reuse firstView, so the chips keep
                // the labels present at that first build.
                if (firstView == null) {
                    firstView = convertView = mInflater.inflate(R.layout.season_high_disease_layout, null);

                    WrapViewLayout mWrap = (WrapViewLayout)convertView.findViewById(R.id.WVL_disease_group);
                    mWrap.setPaddingHor(DensityUtil.dip2px(mActivity, 15));
                    mWrap.setPaddingVertical(DensityUtil.dip2px(mActivity, 5));
                    mWrap.setSideMargin(DensityUtil.dip2px(mActivity, 10));
                    mWrap.setTextMargin(DensityUtil.dip2px(mActivity, 5));
                    this.setDiseases(mWrap);
                } else {
                    convertView = firstView;
                }
            } else {
                final ViewHolder holder;
                // The header view has no tag. When the list recycles it into a history position, a
                // fresh row is inflated instead of reading a missing holder.
                if (convertView == null || convertView.getTag() == null) {
                    holder = new ViewHolder();
                    convertView = mInflater.inflate(R.layout.medicine_or_disease_history_item, null);
                    holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                    holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
                    holder.margin_top = convertView.findViewById(R.id.margin_top);
                    holder.margin_bottom = convertView.findViewById(R.id.margin_bottom);
                    holder.item_bottom_line = convertView.findViewById(R.id.item_bottom_line);
                    holder.lay_item = convertView.findViewById(R.id.lay_item);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                holder.setDate(pos);
            }
        } else {
            final ViewHolder holder;
            if (convertView == null || convertView.getTag() == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.medicine_or_disease_history_item, null);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
                holder.margin_top = convertView.findViewById(R.id.margin_top);
                holder.margin_bottom = convertView.findViewById(R.id.margin_bottom);
                holder.item_bottom_line = convertView.findViewById(R.id.item_bottom_line);
                holder.lay_item = convertView.findViewById(R.id.lay_item);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.setDate(pos);
        }

        return convertView;
    }
}
