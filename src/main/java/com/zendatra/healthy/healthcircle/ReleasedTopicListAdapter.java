/*
 * Binds the posted-topic list to rows that show the topic name, its circle name and a relative
 * post time. Tapping a row opens TopicDetailActivity with that topic. The adapter keeps the list
 * it was given, so the owning fragment changes it in place and then calls notifyDataSetChanged.
 * Rows are reused through a ViewHolder kept in the view's tag.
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

/*
 * 我发布的话题
 */
public class ReleasedTopicListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * The same list object the caller passed in; getCount and getItem read it live.
	 */
	private List<TopicEntity> topicEntities;
	private SimpleDateFormat sdf;
	private Context context;

	public ReleasedTopicListAdapter(Context context,
			List<TopicEntity> topicEntities) {
		this.context = context;
		this.topicEntities = topicEntities;
		mInflater = LayoutInflater.from(context);
		// Parses times written as fourteen digits with no separators: year, month, day, hour,
		// minute, second.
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
		// The position doubles as the id, so an id follows the row position, not the topic.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A new row is inflated and its child views are looked up once; recycled rows take those
		// lookups from their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_released_topic, null);
			holder.lay_item = (LinearLayout) convertView
					.findViewById(R.id.lay_item);
			holder.tv_topic_title = (TextView) convertView
					.findViewById(R.id.tv_topic_title);
			holder.tv_topic_content = (TextView) convertView
					.findViewById(R.id.tv_topic_content);
			holder.tv_release_time = (TextView) convertView
					.findViewById(R.id.tv_release_time);
			holder.margin_top = convertView.findViewById(R.id.margin_top);
			holder.margin_bottom = convertView.findViewById(R.id.margin_bottom);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set in both branches because rows are recycled; only the first row shows the top spacer.
		if (position == 0) {
			holder.margin_top.setVisibility(View.VISIBLE);
		} else {
			holder.margin_top.setVisibility(View.GONE);
		}
		
		final TopicEntity topicEntity= getItem(position);
		holder.tv_topic_title.setText(topicEntity.getTopicName());
		// The second text line shows the topic's circle name, not its body.
		holder.tv_topic_content.setText(topicEntity.getCircleName());
		String addTime = topicEntity.getAddTime();
		// A time that does not match the pattern is logged, and the time text is cleared.
		try {
			holder.tv_release_time.setText(TimeUtil.getDiffTime(sdf.parse(addTime)));
		} catch (ParseException e) {
			e.printStackTrace();
			holder.tv_release_time.setText("");
		}

		holder.lay_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// topicEntity is captured per binding, so the listener opens the topic the row
				// showed when it was bound, and passes collectAction as "0".
				Intent intent = new Intent(context, TopicDetailActivity.class);
				intent.putExtra("TopicEntity", topicEntity);
				intent.putExtra("collectAction","0");			
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		LinearLayout lay_item;
		TextView tv_topic_title,tv_topic_content,tv_release_time;
		View margin_top,margin_bottom;
	}
}
