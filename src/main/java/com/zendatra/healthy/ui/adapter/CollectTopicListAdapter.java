/*
 * Shows collected health-circle topics, each row with the poster's avatar and name, the topic
 * title, an optional label and the time since it was added. Tapping a row opens
 * TopicDetailActivity, passing the TopicEntity and a collectAction extra of "1". One
 * SimpleDateFormat, made in the constructor, parses the add time of every row.
 */
package com.zendatra.healthy.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.fragment.cricleimageview.CircleImageView;
import com.zendatra.healthy.healthcircle.TopicDetailActivity;
import com.zendatra.healthy.healthcircle.TopicEntity;
import com.zendatra.healthy.utils.DisplayTypeUtils;
import com.zendatra.healthy.utils.DrawableFactory;
import com.zendatra.healthy.utils.TimeUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class CollectTopicListAdapter extends BaseAdapter {

	private List<TopicEntity> topicEntities;
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Pattern yyyyMMddHHmmss, fourteen digits from year to second. The instance is shared by all
	 * rows, and SimpleDateFormat is not thread-safe, so parsing must stay on the thread that calls
	 * getView.
	 */
	private java.text.SimpleDateFormat sdf;

	public CollectTopicListAdapter(Context context, List<TopicEntity> topicEntities) {
		this.context = context;
		this.topicEntities = topicEntities;
		mInflater = LayoutInflater.from(context);
		sdf = new java.text.SimpleDateFormat("yyyyMMddHHmmss");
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		
		if (convertView == null) {
			
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.item_collect_topic, null);
			holder.lay_item = (LinearLayout)convertView.findViewById(R.id.lay_item);
			holder.iv_user_head = (CircleImageView) convertView.findViewById(R.id.iv_user_head);
			holder.tv_topic_username = (TextView) convertView.findViewById(R.id.tv_topic_username);
			holder.tv_topic_title = (TextView) convertView.findViewById(R.id.tv_topic_title);
			holder.tv_label1 = (TextView) convertView.findViewById(R.id.tv_label1);
			holder.tv_topic_time = (TextView) convertView.findViewById(R.id.tv_topic_time);
			holder.margin_top = convertView.findViewById(R.id.margin_top);
			holder.margin_bottom = convertView.findViewById(R.id.margin_bottom);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The else branch is needed because a recycled view that was once the first row would
		// otherwise keep its top spacer.
		if(position == 0){
			holder.margin_top.setVisibility(View.VISIBLE);
		}else{
			holder.margin_top.setVisibility(View.GONE);
		}

		final TopicEntity topicEntity = getItem(position);

		// A new DisplayTypeUtils is made on each bind, with default_circle_img for all three
		// placeholder slots.
		DisplayTypeUtils mDisplayManager = new DisplayTypeUtils();
		mDisplayManager.displayImage(topicEntity.getUserimg(), holder.iv_user_head,
				mDisplayManager.getCommon(R.drawable.default_circle_img, R.drawable.default_circle_img, R.drawable.default_circle_img));
		holder.tv_topic_title.setText(topicEntity.getTopicName());
		// TextUtils.isEmpty treats null and "" alike. Both text and background are cleared in that
		// case, since a recycled row may still show the previous row's label.
		if (!TextUtils.isEmpty(topicEntity.getLabel())) {
			holder.tv_label1.setText(topicEntity.getLabel());
			holder.tv_label1.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(Color.parseColor("#5FB3F6")));
			holder.tv_label1.setTextColor(Color.WHITE);
		} else {
			holder.tv_label1.setText("");
			holder.tv_label1.setBackgroundDrawable(null);
		}
		holder.tv_topic_username.setText(topicEntity.getUserName());
		String addTime = topicEntity.getAddTime();
		// A ParseException is caught and clears the time view. A null addTime makes
		// parse throw NullPointerException, which is not caught here.
		try {
			// DateFormat.parse(String) reads from the start of the string and ignores any trailing
			// text. The default lenient mode rolls values such as month 13 into the next year
			// rather than throwing.
			holder.tv_topic_time.setText(TimeUtil.getDiffTime(sdf.parse(addTime)));
		} catch (ParseException e) {
			e.printStackTrace();
			holder.tv_topic_time.setText("");
		}

		// The handler captures this row's entity, so each bind replaces the one left on a recycled
		// view.
		holder.lay_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, TopicDetailActivity.class);
				intent.putExtra("TopicEntity", topicEntity);
				intent.putExtra("collectAction", "1");
				context.startActivity(intent);
			}
		});

		return convertView;
		
	}

	class ViewHolder {
		LinearLayout lay_item;
		CircleImageView iv_user_head;
		TextView tv_topic_username;
		TextView tv_topic_title;
		TextView tv_label1;
		TextView tv_topic_time;
		View margin_top,margin_bottom;
	}

}
