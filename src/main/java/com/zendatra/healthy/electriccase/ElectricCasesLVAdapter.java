/*
 * Binds the shared case list to the list view, showing a single placeholder row when the list is
 * empty. getCount recomputes noData on each call, and getView relies on that flag. Each real row
 * shows name, gender, age and detail. A tap opens the detail screen and a long press asks to
 * delete the case, both through the owning activity.
 */
package com.zendatra.healthy.electriccase;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendatra.healthy.R;

import java.util.ArrayList;

public class ElectricCasesLVAdapter extends BaseAdapter {
	ElectricCaseListActivity mActivity;
	LayoutInflater mInflater;
	ArrayList<ElectricCaseEntity> mCases;
	boolean noData = false;

	public ElectricCasesLVAdapter(ElectricCaseListActivity activity,
			ArrayList<ElectricCaseEntity> mData) {
		this.mActivity = activity;
		this.mCases = mData;
		mInflater = LayoutInflater.from(mActivity);
	}

	@Override
	public int getCount() {
		noData = mCases.size() == 0 ? true : false;
		// An empty list still reports one row so the placeholder can be shown.
		return mCases.size() == 0 ? 1 : mCases.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup arg2) {
		ViewHolder mViewHolder;
		if (noData) {
			// With a count of 1, position 0 is the only position asked for.
			if (pos == 0) {
				convertView = mInflater.inflate(R.layout.electriccase_nodata,null);
			}
		}else{
			// The placeholder carries no tag, so a recycled placeholder is inflated afresh instead
			// of being cast to a ViewHolder.
			if (convertView != null && convertView.getTag() != null) {
				mViewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.electriccase_item, null);
				mViewHolder = new ViewHolder();
				mViewHolder.initViews(convertView);
				convertView.setTag(mViewHolder);
			}
			
			// The first row shows a top margin and the last a bottom margin; a single row matches
			// only the first branch, so it gets only the top margin.
			if (pos == 0) { // first item
				mViewHolder.margin_top.setVisibility(View.VISIBLE);
				mViewHolder.margin_bottom.setVisibility(View.GONE);
			} else if (pos == getCount() - 1) { // last item
				mViewHolder.margin_top.setVisibility(View.GONE);
				mViewHolder.margin_bottom.setVisibility(View.VISIBLE);
			} else {
				mViewHolder.margin_top.setVisibility(View.GONE);
				mViewHolder.margin_bottom.setVisibility(View.GONE);
			}
			String title = mCases.get(pos).getName();
			// Gender "0" shows 男 and every other value shows 女, then age follows, e.g. "患者1 男
			// 19岁".
			title += "0".equals(mCases.get(pos).gender) ? " 男 " : " 女 ";
			title += mCases.get(pos).age;
			mViewHolder.tv_name.setText(title);
			mViewHolder.tv_detail.setText(mCases.get(pos).getDetail());
			// Listeners are reset on every bind because recycled views would otherwise keep an
			// earlier row's position.
			mViewHolder.lay_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mActivity.enterDetail(mCases.get(pos));
				}
			});
			mViewHolder.lay_item.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					mActivity.showDeleteDialog(mCases.get(pos));
					return true;
				}
			});
		}
		
		return convertView;

	}

	class ViewHolder {
		public View margin_top;
		public View margin_bottom;
		public View lay_item;
		public TextView tv_detail;
		public TextView tv_name;
		
		public void initViews(View convertView) {
			tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			tv_detail = (TextView) convertView.findViewById(R.id.tv_detail);
			margin_top = convertView.findViewById(R.id.margin_top);
			margin_bottom = convertView.findViewById(R.id.margin_bottom);
			lay_item = convertView.findViewById(R.id.lay_item);
		}
	}
}
