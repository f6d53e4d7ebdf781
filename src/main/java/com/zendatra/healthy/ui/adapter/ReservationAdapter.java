/*
 * Feeds the reservation records to a list view, one card per record, plus a footer row at the end
 * when the list is not empty. getView inflates or recycles a card and fills in the department,
 * visit time, hospital, charge, code, patient name, pickup hint and building and floor, then hands
 * off to setTextState. setTextState picks the icons, background colour and action button from the
 * record's state code and from whether its date has passed. The action button reports back through
 * onReservationClickListener, which setOnItemClickListener stores: again for states other than 1
 * and 2, cancel for states 1 and 2.
 */
package com.zendatra.healthy.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.entity.ReservationInfoDetailEntity;
import com.zendatra.healthy.utils.DateUtil;
import com.zendatra.healthy.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ReservationAdapter extends BaseAdapter {
	private List<ReservationInfoDetailEntity> mDatas;
	private Context mContext;
	private onReservationClickListener<ReservationInfoDetailEntity> mListener;
	/**
	 * Parses only the date part, so a parsed value is the start of the reserved day in the
	 * device's time zone.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	public ReservationAdapter(Context context,
			List<ReservationInfoDetailEntity> datas) {
		super();
		this.mDatas = datas;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		// One extra slot is the footer. With 3 records the count is 4: positions 0–2 are cards and
		// position 3 is the footer. An empty list shows nothing, not even the footer.
		return mDatas.size()==0 ? 0 : mDatas.size() + 1;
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
		ViewHolder viewHolder;
		// The footer is inflated fresh each time and gets no tag. That is why the card branch
		// below treats a convertView without a tag as unusable and inflates a new card.
		if (position == getCount() - 1) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.public_bottom_pattern, null);
		} else {
			if (convertView == null || convertView.getTag() == null) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.adapter_mine_resevationinfo2, null);
				viewHolder = new ViewHolder();
				viewHolder.img_reserve_status = (ImageView) view.
						findViewById(R.id.img_reserve_status);
				viewHolder.reservation_img = (ImageView) view
						.findViewById(R.id.reservation_img);
				viewHolder.reserve_hint_lay = view.findViewById(R.id.reserve_hint_lay);
				viewHolder.tv_address = (TextView) view.findViewById(R.id.tv_address);
				viewHolder.tv_floor_label = (TextView) view.findViewById(R.id.tv_floor_label);
				viewHolder.dep_name_and_doc_name=(TextView)view.findViewById(R.id.dep_name_and_doc_name);
				viewHolder.tx_adviseGetNum = (TextView) view
						.findViewById(R.id.tx_adviseGetNum);
				viewHolder.tx_visDate = (TextView) view
						.findViewById(R.id.tx_visDate);
				viewHolder.tx_hos = (TextView) view
						.findViewById(R.id.tx_hospital);
				viewHolder.tx_charge = (TextView) view
						.findViewById(R.id.tx_charge);
				viewHolder.tx_again = (TextView) view
						.findViewById(R.id.tx_again);
				viewHolder.tx_visNumber = (TextView) view
						.findViewById(R.id.tx_visNumber);
				viewHolder.tx_patient_name = (TextView) view
						.findViewById(R.id.tx_patient_name);
				viewHolder.tv_hint_get_number_time = (TextView) view
						.findViewById(R.id.tv_hint_get_number_time);

				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
				view = convertView;
			}
			// Only the last card, at count minus 2, shows bottom_view. Every other card hides it
			// again, because a recycled view may still have it shown from an earlier position.
			if (position == getCount() -2) {
				view.findViewById(R.id.bottom_view).setVisibility(
						View.VISIBLE);
			} else {
				view.findViewById(R.id.bottom_view).setVisibility(
						View.GONE);
			}

			final ReservationInfoDetailEntity data = mDatas.get(position);
			if(StringUtils.isEmpty(data.getDocName())){
				viewHolder.dep_name_and_doc_name.setText(data.getDepName());
			}else{
				viewHolder.dep_name_and_doc_name.setText(data.getDepName()+
						"["+data.getDocName()+"]");
			}

			viewHolder.tx_adviseGetNum.setText(data.getFetchTime());
			viewHolder.tx_visDate.setText(data.getReservedDate()
					+ "  "+DateUtil.getWeekDay(data.getReservedDate())
					+ "  "+data.getReservedTime());
			viewHolder.tx_hos.setText(data.getHosName());
			viewHolder.tx_charge.setText("￥" + data.getCharge());
			viewHolder.tx_visNumber.setText(data.getVerifyCode());
			// Every card shows the same name, taken from UserInfoManager rather than from the
			// record.
			viewHolder.tx_patient_name.setText(UserInfoManager
					.getRealName(mContext));

			String fetchTime = data.getFetchTime();
			// The split below expects the fetch time as a date and a time separated by a space,
			// with the date as year-month-day joined by hyphens and the time starting hour:minute.
			// Those five pieces are reassembled into the hint text with their unit characters.
			if (!TextUtils.isEmpty(fetchTime) && data.getFetchTime() != null) {
				String[] get_time_arry = data.getFetchTime()
						.split(" ");
				String[] get_time_day = get_time_arry[0].split("-");
				String get_time_year = get_time_day[0];
				String get_time_month = get_time_day[1];
				String get_time_day2 = get_time_day[2];

				String[] get_time_time = get_time_arry[1].split(":");
				String get_time_time_hour = get_time_time[0];
				String get_time_time_minute = get_time_time[1];

				String hintTime = "请到医院挂号机上取票，建议取号时间为" + get_time_year + 
						"年" + get_time_month + "月" + get_time_day2 + "日" + 
						get_time_time_hour + "点" + get_time_time_minute + 
						"分之前，超时预约作废。";
				Log.i("hintTime: ", hintTime);
				viewHolder.tv_hint_get_number_time.setText(hintTime);
			} else {
				viewHolder.tv_hint_get_number_time
						.setText("请到医院挂号机上取票，上午取票时间为9：30之前，下午取票时间为14：30之前");
			}
			
			//处理楼栋及楼层
			if(StringUtils.isEmpty(data.getBuildingName())&&StringUtils.isEmpty(data.getFloorName())){
				viewHolder.reserve_hint_lay.setVisibility(View.VISIBLE);
				viewHolder.tv_address.setVisibility(View.VISIBLE);
				viewHolder.tv_address.setText("暂无地址信息");
				viewHolder.tv_floor_label.setText("暂无楼层信息");
				
			}else{
				viewHolder.reserve_hint_lay.setVisibility(View.VISIBLE);
				if(StringUtils.isEmpty(data.getBuildingName())){//楼栋为空时
					viewHolder.tv_address.setVisibility(View.VISIBLE);
					viewHolder.tv_address.setText("暂无地址信息");
				}else{
					viewHolder.tv_address.setVisibility(View.VISIBLE);
					viewHolder.tv_address.setText(data.getBuildingName());
				}
				
				if(StringUtils.isEmpty(data.getFloorName())){//楼层为空时
					viewHolder.tv_floor_label.setVisibility(View.VISIBLE);
					viewHolder.tv_floor_label.setText("暂无楼层信息");
				}else{
					viewHolder.tv_floor_label.setVisibility(View.VISIBLE);
					viewHolder.tv_floor_label.setText(data.getFloorName());
				}
				
			}
		
			setTextState(data, viewHolder);
		}
		return view;
	}
	
	
	/**
	 * 设置点击事件
	 * 
	 * @param mListener
	 */
	public void setOnItemClickListener(
			onReservationClickListener<ReservationInfoDetailEntity> mListener) {
		this.mListener = mListener;
	}

	/**
	 * 更改状态填充数据
	 * @param data
	 */
	private void setTextState(
			final ReservationInfoDetailEntity data, ViewHolder viewHolder) {
		// Becomes true once the current time is past the start of the reserved day, so it is
		// already true during that day itself. Any parse failure, including a missing date, leaves
		// it false.
		boolean hideReserveStatus = false;
		
		//预约日期是否已过
		try {
			String reserveDate = data.getReservedDate();
			Date date = sdf.parse(reserveDate);
			Date now = new Date();
			if(now.getTime() > date.getTime()){
				hideReserveStatus = true;
			}
		} catch (Exception e) {
			
		}
		
		// Reset first because a recycled view may have been hidden by an earlier row; only states
		// 1 and 2 can hide it again below.
		viewHolder.img_reserve_status.setVisibility(View.VISIBLE);
		// States 1 and 2 share the status-icon logic and the pale background, but reservation_img
		// is gray for 1 and green for 2. States 0, 3, 4 and any other value keep the status icon
		// visible, each with its own drawable.
		if ("1".equals(data.getState())) {
			if(hideReserveStatus){//预约日期已过，则隐藏
				viewHolder.img_reserve_status.setVisibility(View.GONE);
			}else{
				viewHolder.img_reserve_status.setVisibility(View.VISIBLE);
				viewHolder.img_reserve_status
				.setImageResource(R.drawable.reservation_unfinished);
			}
			viewHolder.reserve_hint_lay.setBackgroundColor(Color.parseColor("#fafdf3"));
			viewHolder.reservation_img
					.setImageResource(R.drawable.reservation_gray);
		} else if ("0".equals(data.getState())) {
			viewHolder.reserve_hint_lay.setBackgroundColor(Color.parseColor("#f8f8f8"));
			viewHolder.reservation_img
					.setImageResource(R.drawable.reservation_green);
			viewHolder.img_reserve_status
					.setImageResource(R.drawable.reservation_finished);
		} else if ("2".equals(data.getState())) {
			if(hideReserveStatus){//预约日期已过，则隐藏
				viewHolder.img_reserve_status.setVisibility(View.GONE);
			}else{
				viewHolder.img_reserve_status.setVisibility(View.VISIBLE);
				viewHolder.img_reserve_status
				.setImageResource(R.drawable.reservation_unfinished);
			}
			viewHolder.reserve_hint_lay.setBackgroundColor(Color.parseColor("#fafdf3"));
			viewHolder.reservation_img
					.setImageResource(R.drawable.reservation_green);
		} else if ("3".equals(data.getState())) {
			viewHolder.reserve_hint_lay.setBackgroundColor(Color.parseColor("#f8f8f8"));
			viewHolder.reservation_img
					.setImageResource(R.drawable.reservation_gray);
			viewHolder.img_reserve_status
					.setImageResource(R.drawable.reservation_overtime);
		} else if ("4".equals(data.getState())) {
			viewHolder.reserve_hint_lay.setBackgroundColor(Color.parseColor("#f8f8f8"));
			viewHolder.reservation_img
					.setImageResource(R.drawable.reservation_gray);
			viewHolder.img_reserve_status
					.setImageResource(R.drawable.reservation_cancelled);
		} else {
			viewHolder.reservation_img
					.setImageResource(R.drawable.reservation_gray);
			viewHolder.reserve_hint_lay.setBackgroundColor(Color.parseColor("#f8f8f8"));
			viewHolder.img_reserve_status
					.setImageResource(R.drawable.reservation_cancelled);
		}
		// Each branch replaces the button's listener, so a recycled card never keeps the handler
		// of the record it showed before. setOnItemClickListener must have been called before the
		// button is tapped.
		if(!"1".equals(data.getState())&&!"2".equals(data.getState())){//状态不为1和2时，可以再次预约
			viewHolder.tx_again.setText(mContext
					.getString(R.string.appointment_minereservation_again));
			viewHolder.tx_again.setTextColor(mContext.getResources()
					.getColor(R.color.public_main_color));
			viewHolder.tx_again.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mListener.again(data);
				}
				});
		}else{//状态为1或2时，显示取消预约
			// Cancel is active only when the record's cancel flag is "0". Otherwise the same label
			// is shown in the public_gray_border colour with no click handler.
			if("0".equals(data.getCancel())){
			viewHolder.tx_again.setText(mContext
					.getString(R.string.appointment_minereservation_cancel));
			viewHolder.tx_again.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.cancel(data);
				}
			});
			viewHolder.tx_again.setTextColor(mContext.getResources()
					.getColor(R.color.public_main_color));
			}else{
				viewHolder.tx_again.setText(mContext
						.getString(R.string.appointment_minereservation_cancel));
				viewHolder.tx_again.setTextColor(mContext.getResources()
						.getColor(R.color.public_gray_border));
					viewHolder.tx_again.setOnClickListener(null);
			}
		}
	}

	/**
	 * 更改状态监听
	 * @param <T>
	 */
	public interface onReservationClickListener<T> {
		public void again(T data);

		public void cancel(T data);
	}

	/**
	 * Caches a card's views and is stored as the view's tag, so a recycled card skips the
	 * findViewById lookups.
	 */
	static class ViewHolder {
		private TextView tx_adviseGetNum, tx_visDate, tx_hos, tx_charge,
				tx_visNumber, tx_patient_name,tv_hint_get_number_time, tv_address, tv_floor_label,dep_name_and_doc_name;
		private TextView tx_again;
		ImageView img_reserve_status;
		ImageView reservation_img;
		View reserve_hint_lay;
	}

}
