/*
 * Lists doctors for one-tap booking, with one row per DoctorEntity showing a photo, name, hospital
 * and department. Rows are recycled through a ViewHolder tag. Each bind sets the row background by
 * position, so the first and last rows get corner rounding on opposite sides. Taps pass the row's
 * entity to the listener set through setOnItemClickListener.
 */
package com.zendatra.healthy.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.entity.DoctorEntity;
import com.zendatra.healthy.utils.DensityUtil;
import com.zendatra.healthy.utils.DisplayTypeUtils;
import com.zendatra.healthy.utils.DrawableFactory;

import java.util.List;

/**
 * 一键挂号（委托挂号）
 */
public class EntrustReservationAdapter extends BaseAdapter {

	/**
	 * While null, row taps are ignored.
	 */
	private MyItemClickListener<DoctorEntity> mListener; 
	
	private List<DoctorEntity> mDatas;
	
	private Context context;
	
	private DisplayTypeUtils displayManager; 
	
	int radius;
	
	public EntrustReservationAdapter(Context context, List<DoctorEntity> datas) {
		mDatas = datas;
		this.context = context;
		displayManager = new DisplayTypeUtils();
		// Uses the shared DensityUtil.radius value instead of converting dp for this context.
		radius = DensityUtil.radius;
	}
	
	/**
	 * Only swaps the list reference and does not call notifyDataSetChanged, so the view refreshes
	 * only when the caller triggers it.
	 */
	public void setmDatas(List<DoctorEntity> list) {
		mDatas = list;
	}
	
	@Override
	public int getCount() {
		// Every element is one row; there is no footer here.
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder ;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.entrustrese_list, null);
			viewHolder = new ViewHolder();
			viewHolder.lay_item = convertView.findViewById(R.id.lay_item);
			viewHolder.doc_head = (ImageView) convertView.findViewById(R.id.iv_docImg);
			viewHolder.tx_docName = (TextView) convertView.findViewById(R.id.tx_docName);
			viewHolder.tx_hosName = (TextView) convertView.findViewById(R.id.tx_hosName);
			viewHolder.tx_depName = (TextView) convertView.findViewById(R.id.tx_depName);
			convertView.setTag(viewHolder);
			
		} else  {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The background is reset on every bind because a recycled view may have held a first or
		// last row before. In a one-row list, position 0 is also getCount() - 1, but the first
		// branch wins, so that row gets only the first-row corners.
		if (position == 0) {
			viewHolder.lay_item.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(
					DrawableFactory.makeNoStrokeGradientDrawable(context.getResources().getColor(R.color.white), radius, radius, 0, 0),
					DrawableFactory.makeNoStrokeGradientDrawable(context.getResources().getColor(R.color.public_gray_border), radius, radius, 0, 0)));
		} else if (position ==  getCount() - 1) {
			viewHolder.lay_item.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(
					DrawableFactory.makeNoStrokeGradientDrawable(context.getResources().getColor(R.color.white), 0, 0, radius, radius),
					DrawableFactory.makeNoStrokeGradientDrawable(context.getResources().getColor(R.color.public_gray_border), 0, 0, radius, radius)
					));
		} else {
			viewHolder.lay_item.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(
					DrawableFactory.makeNoStrokeGradientDrawable(context.getResources().getColor(R.color.white), 0, 0, 0, 0),
					DrawableFactory.makeNoStrokeGradientDrawable(context.getResources().getColor(R.color.public_gray_border), 0, 0, 0, 0)
					));
		}
		
		// The click listener is rebuilt on each bind and captures this position's entity, so a
		// recycled row never reports a previous entity.
		final DoctorEntity data = mDatas.get(position);
		DisplayTypeUtils.displayImage(data.getImgUrl(), viewHolder.doc_head,
				displayManager.getCommon(R.drawable.doc_img_default, R.drawable.doc_img_default, R.drawable.doc_img_default));
		viewHolder.tx_docName.setText(data.getDocName());
		viewHolder.tx_hosName.setText(data.getHosName());
		viewHolder.tx_depName.setText(data.getDepName());
		viewHolder.lay_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mListener!=null){
					mListener.onItemClick(data);
				}
			}
		});
		return convertView;
	}
	
	public void setOnItemClickListener(MyItemClickListener<DoctorEntity> listener) {
		this.mListener=listener;
	}
	/**
	 * Caches the row views found at inflation so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		private ImageView doc_head;
		private View lay_item ;
		private TextView tx_docName, tx_hosName, tx_depName;
	}

}
