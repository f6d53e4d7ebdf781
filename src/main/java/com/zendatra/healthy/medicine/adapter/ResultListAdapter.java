/*
 * Renders search results in a list. Rows of type TOP_T are plain green section headings, and every
 * other row is a tappable result whose <em> highlights show in red. Tapping a result of type MED
 * or DES opens the medicine or disease detail screen, with the SearchRes passed as an intent
 * extra. getView reuses recycled rows through ViewHolder, so each branch resets every view it
 * touches. Rows with a non-empty sort value get a red 推荐 badge, and the last row gets the bottom
 * spacer.
 */
package com.zendatra.healthy.medicine.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.medicine.DiseaseDetailCMPDBActivity;
import com.zendatra.healthy.medicine.MedicineDetailCMPDBActivity;
import com.zendatra.healthy.medicine.entity.SearchRes;
import com.zendatra.healthy.utils.DensityUtil;
import com.zendatra.healthy.utils.DrawableFactory;
import com.zendatra.healthy.utils.StringUtils;

import java.util.List;

/**
 * 搜索结果列表
 */
public class ResultListAdapter extends BaseAdapter {

    /**
     * Used by the click listeners to start the detail activities; the inflater is built from it
     * once in the constructor.
     */
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Kept by reference, so getCount and getItem always read the caller's current list.
     */
    private List<SearchRes> searchResList;

    /**
     * Child views of one row, stored as the row's tag so a recycled row skips the findViewById
     * lookups.
     */
    class ViewHolder {
        LinearLayout item_ll;
        TextView nameLabel;
        TextView nameView;
        ImageView arrow_icon;
        View margin_top;
        View margin_bottom;
    }

    public ResultListAdapter(Context context, List<SearchRes> searchResList) {
        this.context = context;
        this.searchResList = searchResList;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return searchResList.size();
    }

    @Override
    public SearchRes getItem(int position) {
        return searchResList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // Only a freshly inflated row looks up its children; a recycled row already carries its
        // holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_searc_result, null);
            holder.item_ll = convertView.findViewById(R.id.item_ll);
            holder.nameLabel = convertView.findViewById(R.id.name_label);
            holder.nameView = convertView.findViewById(R.id.name_tv);
            holder.arrow_icon = convertView.findViewById(R.id.arrow_icon);
            holder.margin_top = convertView.findViewById(R.id.margin_top);
            holder.margin_bottom = convertView.findViewById(R.id.margin_bottom);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SearchRes searchRes = getItem(position);

        String nameStr = searchRes.getName();
        // Heading rows show the raw name and drop any click listener left over from a result row
        // this view showed before.
        if ("TOP_T".equals(searchRes.getType())) {
            holder.margin_top.setVisibility(View.VISIBLE);
            holder.margin_bottom.setVisibility(View.GONE);
            holder.nameView.setText(nameStr);
            holder.nameView.setTextColor(Color.parseColor("#40c768"));
            holder.arrow_icon.setVisibility(View.GONE);
            holder.item_ll.setBackgroundResource(R.drawable.shape_square_bg_white);
            holder.item_ll.setOnClickListener(null);

        } else {
            holder.margin_top.setVisibility(View.GONE);
            holder.margin_bottom.setVisibility(View.GONE);
            holder.nameView.setTextColor(Color.parseColor("#666666"));
            // Turns highlight tags into font tags for Html.fromHtml, e.g. "as<em>pirin</em>"
            // becomes "as<font color=red>pirin</font>", which renders with "pirin" in red.
            nameStr = nameStr.replaceAll("<em>", "<font color=red>").replaceAll("</em>", "</font>");
            holder.nameView.setText(Html.fromHtml(nameStr));
            holder.arrow_icon.setVisibility(View.VISIBLE);
            holder.item_ll.setBackgroundResource(R.drawable.public_listview_selector);
            // The row's current SearchRes is stored on item_ll and read back in onClick, so a tap
            // acts on the item the row shows now.
            holder.item_ll.setTag(searchRes);
            holder.item_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SearchRes sr = (SearchRes) v.getTag();

                    // Result rows of any other type do nothing when tapped.
                    if ("MED".equals(sr.getType())) {
                        //药品
                        Intent i = new Intent(context, MedicineDetailCMPDBActivity.class);
                        i.putExtra("MED", sr);
                        context.startActivity(i);
                    } else if ("DES".equals(sr.getType())) {
                        Intent i = new Intent(context, DiseaseDetailCMPDBActivity.class);
                        i.putExtra("DES", sr);
                        context.startActivity(i);
                    }

                }
            });

        }

        // A non-empty sort marks a recommended item. The badge appears, and the whole name is
        // wrapped in red, replacing the text set above; for result rows that name already has its
        // <em> tags converted.
        if (StringUtils.isEmpty(searchRes.getSort())) {
            holder.nameLabel.setVisibility(View.GONE);
        } else {
            holder.nameLabel.setText("推荐");
            holder.nameLabel.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(Color.parseColor("#f13a50"),
                    DensityUtil.radius, DensityUtil.radius, DensityUtil.radius, DensityUtil.radius));
            holder.nameLabel.setVisibility(View.VISIBLE);
            holder.nameView.setText(Html.fromHtml("<font color=red>" + nameStr + "</font>"));
        }

        // Runs last, so the final row's spacing wins over the heading branch: a TOP_T row at the
        // end loses its top spacer and gets the bottom one.
        if (position == getCount() - 1) {
            holder.margin_top.setVisibility(View.GONE);
            holder.margin_bottom.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

}
