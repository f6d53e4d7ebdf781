/*
 * Feeds a mood timeline list from a LinkedList of MoodEntity, one row per entry in list order.
 * Status text and status icon are looked up through the shared MoodManager instance, and the time
 * label comes from DateUtil. Each row's child views are cached in a ViewHolder kept in the row's
 * tag. Only the first row shows the top spacer, and only entries whose status is "2" show their
 * mood text section.
 */
package com.zendatra.healthy.find.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.find.entity.MoodEntity;
import com.zendatra.healthy.find.utils.MoodManager;
import com.zendatra.healthy.utils.DateUtil;
import com.zendatra.healthy.utils.DrawableFactory;

import java.util.LinkedList;

public class MoodTimeLineAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private LinkedList<MoodEntity> moodEntities;// 心情列表
    private MoodManager manager;
	public MoodTimeLineAdapter(Context context,LinkedList<MoodEntity> moodEntities){
		this.moodEntities=moodEntities;
		this.inflater=LayoutInflater.from(context);
		manager=MoodManager.getInstance(context);
	}
	
	@Override
	public int getCount() {
		return moodEntities.size();
	}

	@Override
	public MoodEntity getItem(int position) {
		return moodEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		// A recycled view with no tag is treated like a missing one and inflated afresh, so the
		// cast below never sees a null holder.
		if (convertView == null || convertView.getTag() == null) {
			vHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_mood_timeline, null);
			vHolder.top_view=convertView.findViewById(R.id.top_view);
			vHolder.show_time=(TextView)convertView.findViewById(R.id.show_time);
			vHolder.show_status=(TextView)convertView.findViewById(R.id.show_status);
			vHolder.show_moodinfo=(TextView)convertView.findViewById(R.id.show_moodinfo);
			vHolder.dot_view=convertView.findViewById(R.id.dot_view);
			vHolder.show_status_icon=(ImageView)convertView.findViewById(R.id.show_status_icon);
			vHolder.show_moodinfo_ll=convertView.findViewById(R.id.show_moodinfo_ll);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		// Visibility is set in both branches because rows are recycled: a view first used at
		// position 0 keeps top_view visible unless it is hidden again here.
		if(position==0){
			vHolder.top_view.setVisibility(View.VISIBLE);
		}else{
			vHolder.top_view.setVisibility(View.GONE);
		}
		
		MoodEntity entity= getItem(position);
		vHolder.show_status.setText(manager.getTimeLineStatusStr(entity.getStatus()));
		vHolder.show_time.setText(DateUtil.getTimeLineStr(entity.getAddtimer()));
		// The status is compared as the string "2"; for any other status the text is cleared and
		// the section hidden, so no stale mood text from a recycled row remains.
		if("2".equals(entity.getStatus())){
			vHolder.show_moodinfo.setText(entity.getMoodinfo());
			vHolder.show_moodinfo_ll.setVisibility(View.VISIBLE);
		}else{
			vHolder.show_moodinfo.setText("");
			vHolder.show_moodinfo_ll.setVisibility(View.GONE);
		}
		vHolder.show_status_icon.setImageResource(manager.getTimeLineIcon(entity.getStatus()));
		// A new oval drawable, built with the same grey for both colour arguments, is created and
		// set on the dot for every row bound.
		vHolder.dot_view.setBackgroundDrawable(DrawableFactory.makeOvalDrawable(Color.parseColor("#d7d7d7"), Color.parseColor("#d7d7d7")));
		return convertView;
	}
	class ViewHolder{
		View top_view ;
		TextView show_time,show_status,show_moodinfo;
		View dot_view;
		ImageView show_status_icon;
		View show_moodinfo_ll;
	}
}
