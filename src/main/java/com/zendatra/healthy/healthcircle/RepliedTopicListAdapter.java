/*
 * Binds each TopicEntity to a row showing its title, author and a relative post time, and opens
 * TopicDetailActivity for the tapped topic. The adapter shares its list with its owner. Rows are
 * recycled through a ViewHolder stored in the view's tag, so any view state set for one position
 * must be reset for the others.
 */
package com.zendatra.healthy.healthcircle;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.utils.TimeUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class RepliedTopicListAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater mInflater;

	/**
	 * This is the caller's own list instance, so the caller's changes appear after
	 * notifyDataSetChanged.
	 */
	private List<TopicEntity> topicEntities;
	
	/**
	 * Post times are fourteen digits, from year through seconds, with no separators.
	 */
	private SimpleDateFormat sdf;

	public RepliedTopicListAdapter(Context context,List<TopicEntity> topicEntities){
		this.context=context;
		this.topicEntities=topicEntities;
		mInflater = LayoutInflater.from(context);
		sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	}

	@Override
	public int getCount() {
		return topicEntities.size();
	}

	@Override
	public TopicEntity getItem(int position) {
		return topicEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the list is cleared or reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView==null) {
			holder=new ViewHolder();
			convertView=mInflater.inflate(R.layout.item_replied_topic, null);
			holder.lay_item=(LinearLayout) convertView.findViewById(R.id.lay_item);
			holder.tv_topic_title=(TextView) convertView.findViewById(R.id.tv_topic_title);
			holder.tv_topic_user=(TextView) convertView.findViewById(R.id.tv_topic_user);
			holder.tv_release_time=(TextView) convertView.findViewById(R.id.tv_release_time);
			holder.margin_top=convertView.findViewById(R.id.margin_top);
			holder.margin_bottom=convertView.findViewById(R.id.margin_bottom);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		// Both branches are needed: without them a recycled row would keep the top margin it had
		// at its old position.
		if (position==0) {
			holder.margin_top.setVisibility(View.VISIBLE);
		}else {
			holder.margin_top.setVisibility(View.GONE);
		}
		final TopicEntity topicEntity=getItem(position);
		holder.tv_topic_title.setText(topicEntity.getTopicName());
		holder.tv_topic_user.setText(topicEntity.getUserName());
		String addTime=topicEntity.getAddTime();
		// When addTime does not parse, the row shows the raw addTime text instead.
		try {
			holder.tv_release_time.setText(TimeUtil.getDiffTime(sdf.parse(addTime)));
		} catch (ParseException e) {
			e.printStackTrace();
			holder.tv_release_time.setText(addTime);
		}

		// The listener is replaced on every bind, so a recycled row opens the topic now at its
		// position and not the one it first showed.
		holder.lay_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, TopicDetailActivity.class);
				// TopicDetailActivity reads this extra back as a Serializable under the same key.
				intent.putExtra("TopicEntity", topicEntity);
				intent.putExtra("collectAction", "0");
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder{
		LinearLayout lay_item;
		TextView tv_topic_title;
		TextView tv_topic_user;
		TextView tv_release_time;

		View margin_top;
		View margin_bottom;
	}
}
