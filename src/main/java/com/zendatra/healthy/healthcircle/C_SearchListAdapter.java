/*
 * Lists topic search results, marking each occurrence of the search text in titles and bodies in
 * green, then rendering them as HTML. setSearchStr must be called before the list redraws for the
 * marking to apply; a null or empty search string leaves the text unmarked. Only the first row
 * shows the list heading and top spacer. Tapping a row opens TopicDetailActivity with the whole
 * TopicEntity.
 */
package com.zendatra.healthy.healthcircle;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class C_SearchListAdapter extends BaseAdapter {
	/**
	 * Parses the server's 14-digit yyyyMMddHHmmss add time; dateFormat2 then shows only month and
	 * day, dropping year and time of day.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	private SimpleDateFormat dateFormat2 = new SimpleDateFormat("MM-dd");
	private Context context;
	private List<TopicEntity> searchResList;
	private LayoutInflater mInflater;
	private String searchStr;

	public C_SearchListAdapter(Context context, List<TopicEntity> searchResList) {
		this.context = context;
		this.searchResList = searchResList;
		mInflater = LayoutInflater.from(context);
	}

	public String getSearchStr() {
		return searchStr;
	}

	public void setSearchStr(String searchStr) {
		this.searchStr = searchStr;
	}

	@Override
	public int getCount() {
		return searchResList.size();
	}

	@Override
	public TopicEntity getItem(int position) {
		return searchResList.get(position);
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
			convertView = mInflater.inflate(R.layout.item_c_search_show, null);

			holder.lay_item = (LinearLayout) convertView.findViewById(R.id.lay_item);
			holder.list_title = (TextView) convertView.findViewById(R.id.list_title);
			holder.tv_topic_title = (TextView) convertView.findViewById(R.id.tv_topic_title);
			holder.tv_topic_content = (TextView) convertView.findViewById(R.id.tv_topic_content);
			holder.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
			holder.tv_release_time = (TextView) convertView.findViewById(R.id.tv_release_time);
			holder.margin_top = convertView.findViewById(R.id.margin_top);
			holder.margin_bottom = convertView.findViewById(R.id.margin_bottom);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches set visibility because a recycled view from row 0 would otherwise keep the
		// heading and spacer shown.
		if (position == 0) {
			holder.list_title.setVisibility(View.VISIBLE);
			holder.margin_top.setVisibility(View.VISIBLE);
		} else {
			holder.list_title.setVisibility(View.GONE);
			holder.margin_top.setVisibility(View.GONE);
		}

		final TopicEntity searchRes = getItem(position);
		String topic_title = searchRes.getTopicName();
		String topic_content = searchRes.getTopicContent();

		// highlight the literal search text
		if(!StringUtils.isEmpty(searchStr)){
			// String.replace swaps every exact, case-sensitive match, so searching "tea" in "tea
			// and green tea" yields two green spans. The text then goes through Html.fromHtml, so
			// any markup already in a topic is interpreted too.
			if(!StringUtils.isEmpty(topic_title))
			topic_title = topic_title.replace(searchStr, "<font color = #43cd80>" + searchStr + "</font>");
			if(!StringUtils.isEmpty(topic_content))
			topic_content = topic_content.replace(searchStr, "<font color = #43cd80>" + searchStr + "</font>");
		}
		holder.tv_topic_title.setText(Html.fromHtml(topic_title));
		holder.tv_topic_content.setText(Html.fromHtml(topic_content));

		holder.tv_nickname.setText(searchRes.getUserName());
		String time = searchRes.getAddTime();
		// A time that fails to parse is logged, and the release time view is cleared.
		try {
			holder.tv_release_time.setText(dateFormat2.format(dateFormat.parse(time)));
		} catch (ParseException e) {
			e.printStackTrace();
			holder.tv_release_time.setText("");
		}

		holder.lay_item.setTag(searchRes);
		holder.lay_item.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, TopicDetailActivity.class);
				// The TopicEntity goes as an extra, so it must be Serializable or Parcelable;
				// collectAction is always "0" from this list.
				intent.putExtra("TopicEntity", searchRes);
				intent.putExtra("collectAction", "0");
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		LinearLayout lay_item;
		TextView list_title, tv_topic_title, tv_topic_content, tv_nickname, tv_release_time;
		View margin_top, margin_bottom;
	}

}
