/*
 * Turns a list of past circle searches into list rows and adds one extra row at the end that
 * clears the history. getView inflates a row or reuses one, keeps its child views in a ViewHolder
 * stored as the view's tag, and calls setDate to bind the row. Tapping an entry row passes that
 * entry's name to the activity's search. Tapping the clear row empties the shared
 * CircleSearchHistory, saves it, and hands it back to the activity to rebuild the list. The
 * adapter reads the list it was given rather than its own copy.
 */
package com.zendatra.healthy.healthcircle;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.medicine.SearchEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子搜索历史记录列表
 */
public class CircleSearchHistoryAdapter extends BaseAdapter {

	private List<SearchEntity> datas;
	private LayoutInflater mInflater;
	CircleSearchActivity mActivity;

	public CircleSearchHistoryAdapter(CircleSearchActivity context,
			List<SearchEntity> datas, ArrayList<String> strings) {
		super();
		this.mActivity = context;
		this.datas = datas;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		int count = 0;
		if (datas.size() == 0) {
			count = 0;
		} else {
			// The extra row is the clear row: 3 entries give a count of 4, with positions 0–2 as
			// entries and position 3 as the clear row, while an empty list gives 0 so no lone
			// clear row appears.
			count = datas.size() + 1;// 添加清除历史记录项
		}
		return count;

	}

	@Override
	public SearchEntity getItem(int position) {
		// Only valid below datas.size(); setDate does not call it for the clear row at the last
		// position.
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}



	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A recycled view with no holder tag is inflated again instead of being cast.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.medicine_or_disease_history_item, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.margin_top = convertView
					.findViewById(R.id.margin_top);
			holder.margin_bottom = convertView
					.findViewById(R.id.margin_bottom);
			holder.item_bottom_line = convertView
					.findViewById(R.id.item_bottom_line);
			holder.lay_item = convertView.findViewById(R.id.lay_item);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.setDate(pos);
		return convertView;
	}

	class ViewHolder {
		View margin_top;
		TextView tv_name;
		ImageView iv_img;
		View item_bottom_line;
		View lay_item;
		View margin_bottom;

		public void setDate(int pos) {
			lay_item.setBackgroundResource(R.drawable.public_listview_selector);
			// The last position is the clear row: with 2 entries getCount() is 3, so position 2
			// shows the trash icon and the clear text.
			if (pos == (getCount() - 1)&&getCount()!=1) {
				tv_name.setTextSize(16f);
				tv_name.setText("清除历史记录");
				iv_img.setImageResource(R.drawable.trashcan);
				item_bottom_line.setVisibility(View.GONE);
				margin_top.setVisibility(View.GONE);
				margin_bottom.setVisibility(View.VISIBLE);
				lay_item.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Clears the singleton's list in place and persists it, then asks the
						// activity to rebuild the list from that same history.
						CircleSearchHistory history = CircleSearchHistory
								.getInstance(mActivity);
						history.getHistory().clear();
						history.saveLocal(mActivity);
						mActivity.updateHistoryList(history);
					}
				});

			} else if (pos >= 0) {
				// The name is captured as final so this row's click listener searches for the
				// entry bound now, not for whatever a recycled view shows later.
				final String name = getItem(pos).getSearchName();
				tv_name.setTextSize(18f);
				tv_name.setText(name);
				iv_img.setImageResource(R.drawable.history);
				item_bottom_line.setVisibility(View.VISIBLE);
				// Only the first entry row shows the top margin.
				if (pos == 0) {
					margin_top.setVisibility(View.VISIBLE);
				} else {
					margin_top.setVisibility(View.GONE);
				}
				margin_bottom.setVisibility(View.GONE);
				lay_item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						mActivity.search(name);
					}
				});

			}
		}
	}

}
