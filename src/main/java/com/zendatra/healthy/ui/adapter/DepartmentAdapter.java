/*
 * Binds a hospital's department list to list rows, each showing the department name and a badge
 * for the kinds of schedules it offers, and passes a tapped department to the listener set through
 * setOnItemClickListener. getView has two layouts chosen by fromSite: one puts a hospital details
 * header at position 0 that opens HospitalMicroSite with departments after it, the other starts
 * departments at position 0 and ends with a footer row. Each getView call inflates a new row, and
 * updateMark picks the badge from two flags on each department.
 */
package com.zendatra.healthy.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.entity.DepartmentEntity;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.ui.HospitalMicroSite;
import com.zendatra.healthy.utils.DensityUtil;
import com.zendatra.healthy.utils.DrawableFactory;

import java.util.List;

/**
 * 科室列表adapter
 */
public class DepartmentAdapter extends BaseAdapter{
	
	private List<DepartmentEntity> mDatas;
	private MyItemClickListener<DepartmentEntity> mListener;
	/**
	 * Chooses the row layout in getView; the constructor sets it to true.
	 */
	boolean fromSite = false;
	String hos_code,hos_name;
	
	private Context mContext;
	
	/**
	 * Corner radius in pixels for the header's top corners, from 5 dp.
	 */
	int radius = 0;

	String fillterTag;

	public DepartmentAdapter(Context context,
			List<DepartmentEntity> aList, String _hos_code,String _hos_name,boolean fromSite,String fillterTag) {
		this.mDatas = aList;
		this.mContext = context;
		this.hos_code = _hos_code;
		this.hos_name = _hos_name;
		
		this.fromSite = true;
		
		this.radius = DensityUtil.dip2px(mContext, 5.0f);
		
		this.fillterTag = fillterTag;
	}

	@Override
	public int getCount() {
		// Both layouts have one extra row, the header before the departments or the footer after
		// them; an empty list gives 0 rows.
		if(fromSite){
			return mDatas.size()==0?0:mDatas.size()+1;
		}else{
			return mDatas.size()==0?0:mDatas.size()+1;
		}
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if(!fromSite){
			// Position 0 is the header, with a white and a gray rounded-top background combined
			// into a state list.
			if(position==0){
				 view =  LayoutInflater.from(mContext).inflate(R.layout.hospital_detail_layout, null);
				 view.findViewById(R.id.lay_details).setOnClickListener(new View.OnClickListener() {
					 @Override
					 public void onClick(View v) {
						 Intent intent = new Intent(mContext,HospitalMicroSite.class);
						 intent.putExtra("HosCode", hos_code);
						 intent.putExtra("HosName", hos_name);
						 mContext.startActivity(intent);
					 }
				 });
				 view.findViewById(R.id.lay_details).setBackgroundDrawable(
							DrawableFactory.makeStateListDrawable(
									DrawableFactory.makeNoStrokeGradientDrawable(
											mContext.getResources().getColor(R.color.white),
											radius, radius, 0, 0),
									DrawableFactory.makeNoStrokeGradientDrawable(
											mContext.getResources().getColor(R.color.public_gray_border),
											radius, radius, 0, 0)));
				 ((TextView)view.findViewById(R.id.tx_addtitle)).setText("查看医院详情");
			}else{
				view =  LayoutInflater.from(mContext).inflate(R.layout.adapter_department_list, null);
			
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.lay_item = view.findViewById(R.id.lay_item);
				viewHolder.tx_departName = (TextView)view.findViewById(R.id.tx_departName);
				viewHolder.margin_top = view.findViewById(R.id.margin_top);
				viewHolder.margin_bottom = view.findViewById(R.id.margin_bottom);
				// Here positions 1 to size hold departments, so position size is the last one and
				// gets the bottom margin; e.g. 3 departments fill positions 1 to 3.
				if(position == mDatas.size()){
					viewHolder.margin_top.setVisibility(View.GONE);
					viewHolder.margin_bottom.setVisibility(View.VISIBLE);
				}else{
					viewHolder.margin_top.setVisibility(View.GONE);
					viewHolder.margin_bottom.setVisibility(View.GONE);
				}
				// Shifted by one because the header takes position 0.
				final DepartmentEntity data = mDatas.get(position-1);
				viewHolder.tx_departName.setText(data.getDepName());
				updateMark(view,data);
				viewHolder.lay_item.setOnClickListener(new View.OnClickListener() {
					 @Override
					 public void onClick(View v) {
						 if(mListener!=null){
								mListener.onItemClick(data);
						 }
					 }
				});
			}
			
		}else{
			view =  LayoutInflater.from(mContext).inflate(R.layout.adapter_department_list, null);
			
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.lay_item = view.findViewById(R.id.lay_item);
			viewHolder.tx_departName = (TextView)view.findViewById(R.id.tx_departName);
			viewHolder.margin_top = view.findViewById(R.id.margin_top);
			viewHolder.margin_bottom = view.findViewById(R.id.margin_bottom);
			// Order matters: a single department at position 0 gets both margins, and because the
			// checks for position 0 and size-1 come first, only position size reaches the footer
			// branch. E.g. with 3 departments positions 0, 1 and 2 get a top, no and a bottom
			// margin, and position 3 is the footer.
			if(mDatas.size()==1&&position!=mDatas.size()){
				viewHolder.margin_top.setVisibility(View.VISIBLE);
				viewHolder.margin_bottom.setVisibility(View.VISIBLE);
			}else if(position == 0){
				viewHolder.margin_top.setVisibility(View.VISIBLE);
				viewHolder.margin_bottom.setVisibility(View.GONE);
			}else if(position == mDatas.size()-1){
				viewHolder.margin_top.setVisibility(View.GONE);
				viewHolder.margin_bottom.setVisibility(View.VISIBLE);
			}else if(position == mDatas.size()){
				// The footer returns early so the code below never reads mDatas at an index past
				// its end.
				view =  LayoutInflater.from(mContext).inflate(R.layout.public_bottom_pattern, null);
				return view;
			}else{
				viewHolder.margin_top.setVisibility(View.GONE);
				viewHolder.margin_bottom.setVisibility(View.GONE);
			}
			
			// In this layout positions match list indexes directly.
			final DepartmentEntity data = mDatas.get(position);
			updateMark(view,data);
			viewHolder.tx_departName.setText(data.getDepName());
			viewHolder.lay_item.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 if(mListener!=null){
							mListener.onItemClick(data);
					 }
				 }
			});
		}
		return view;
		
	}
	
	/**
	 * Only the string "1" counts as set for HasDocSch and HasNorSch: both set gives a combined
	 * label, only HasDocSch its own label, both in one colour, only HasNorSch a label in another
	 * colour, and neither hides the badge. The 12 dp radius here is separate from the field used
	 * for the header.
	 */
	private void updateMark(View v, DepartmentEntity data) {
		
		int radius = DensityUtil.dip2px(mContext, 12.0f);
		
		TextView tv_has_doc_or_nor = (TextView) v.findViewById(R.id.tv_has_doc_or_nor);
		
		Logger.e("hasDoc "+data.getHasDocSch()+" hasNor "+data.getHasNorSch());
		
		if("1".equals(data.getHasDocSch())&&"1".equals(data.getHasNorSch())){
			tv_has_doc_or_nor.setVisibility(View.VISIBLE);
			
			tv_has_doc_or_nor.setText("专家号/普通号");
			tv_has_doc_or_nor.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(Color.parseColor("#73E2A5"), radius, radius, radius, radius));
		}else if("1".equals(data.getHasDocSch())&&!"1".equals(data.getHasNorSch())){
			tv_has_doc_or_nor.setVisibility(View.VISIBLE);
			
			tv_has_doc_or_nor.setText("专家号");
			tv_has_doc_or_nor.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(Color.parseColor("#73E2A5"), radius, radius, radius, radius));
		}else if(!"1".equals(data.getHasDocSch())&&"1".equals(data.getHasNorSch())){
			tv_has_doc_or_nor.setVisibility(View.VISIBLE);
			
			tv_has_doc_or_nor.setText("普通号");
			tv_has_doc_or_nor.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(Color.parseColor("#F9B570"), radius, radius, radius, radius));
		}else{
			tv_has_doc_or_nor.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Groups a row's views only for one getView call; it is never stored as a tag.
	 */
	static class ViewHolder{
		private TextView tx_departName;
		private View lay_item;
		private View margin_top;
		private View margin_bottom;
	}
	
	/**
	 * Without a listener, taps on department rows do nothing.
	 */
	public void setOnItemClickListener(MyItemClickListener<DepartmentEntity> listener) {
		this.mListener = listener;
	}

}
