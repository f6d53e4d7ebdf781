/*
 * Feeds a list view with one row per medication reminder, taken from a list the caller owns,
 * showing medicine, user, remark, reminder times and an on/off switch image. getView inflates the
 * row layout only when no recycled row is given, caches its child views in a ViewHolder stored as
 * the row's tag, and rebinds every field on each call. The switch image passes clicks to the
 * listener given at construction and carries the bound entity as its tag, so that listener can
 * tell which reminder was tapped.
 */
package com.zendatra.healthy.find.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.find.entity.MedicationToRemindEntity;

import java.util.List;

public class MedicationToRemindQVLAdapter extends BaseAdapter{

	private List<MedicationToRemindEntity> medicationReminds;
	private LayoutInflater inflater;
	private Context context;
	private OnClickListener clickListener;
	public MedicationToRemindQVLAdapter(Context context,List<MedicationToRemindEntity> medicationReminds,OnClickListener clickListener){
		this.context=context;
		this.clickListener = clickListener;
		this.medicationReminds=medicationReminds;
		this.inflater=LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return medicationReminds.size();
	}

	@Override
	public MedicationToRemindEntity getItem(int position) {
		return medicationReminds.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so it changes whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_medication_remind, null);
			vHolder.remind_medicine_name = (TextView) convertView.findViewById(R.id.remind_medicine_name);
			vHolder.remind_user_name = (TextView) convertView.findViewById(R.id.remind_user_name);
			vHolder.remind_remark = (TextView) convertView.findViewById(R.id.remind_remark);
			vHolder.remind_time = (TextView) convertView.findViewById(R.id.remind_time);
			vHolder.switch_remind = (ImageView) convertView.findViewById(R.id.switch_remind);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		MedicationToRemindEntity remind = getItem(position);
		vHolder.remind_user_name.setText(remind.getUser_name());
		vHolder.remind_medicine_name.setText(remind.getMed_name());
		vHolder.remind_remark.setText(remind.getRemark());
		// The time field is comma separated; for example "08:00,12:00" is shown as "   08:00
		// 12:00".
		String[] timeStrings = remind.getTime().split(",");
		// The text is cleared first because a recycled row still holds the previous times, and
		// append would otherwise add to them.
		vHolder.remind_time.setText("");
		for (int i = 0; i < timeStrings.length; i++) {
			vHolder.remind_time.append("   "+timeStrings[i]);
		}
		// A value of 0 shows switch_on; any other value shows switch_off.
		if(remind.getIsOpen()==0){ // 表示开启
			vHolder.switch_remind.setImageResource(R.drawable.switch_on);
		}else{
			vHolder.switch_remind.setImageResource(R.drawable.switch_off);
		}
		vHolder.switch_remind.setOnClickListener(clickListener);
		// The tag is set again on every bind so a recycled switch never points at the entity of
		// its previous row.
		vHolder.switch_remind.setTag(remind);
		return convertView;
	}
	
	class ViewHolder{  
		 TextView remind_medicine_name,remind_user_name,remind_remark,remind_time;
		 ImageView switch_remind;
	}
}
