/*
 * Feeds a list view with information entries, drawing the first entry as a wide banner and every
 * later entry as a normal row with image, title, description, read count and date. getView builds
 * the banner once and keeps its parts in fields, while normal rows are recycled through a
 * ViewHolder stored as the view tag. Both kinds put their list position in the tag of their
 * clickable layout and share the one click listener given to the constructor, so that listener
 * reads the tag to find the entry.
 */
package com.zendatra.healthy.information.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.information.entity.InfomationEntity;
import com.zendatra.healthy.ui.adapter.MyItemClickListener;
import com.zendatra.healthy.utils.DensityUtil;
import com.zendatra.healthy.utils.DisplayTypeUtils;
import com.zendatra.healthy.utils.ScreenInfo;
import com.zendatra.healthy.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HealthInformationAdapter extends BaseAdapter {
	private List<InfomationEntity> mDatas;
	private LayoutInflater mInflater;
	private Context mContext;
	private View.OnClickListener clickListener;
	private MyItemClickListener<InfomationEntity> mListener;
	private DisplayTypeUtils displayManager;
	@SuppressWarnings("unused")
	private int radius;
	private ScreenInfo screenInfo;
	private Handler mHandler = new Handler();
	private View topView;

	private TextView topContentName;
	private ImageView topImageUrl;
	private FrameLayout	 info_item_lay ;

	/**
	 * The context must be an Activity, because it is cast to one to read the screen width for the
	 * banner size; any other context throws ClassCastException here.
	 */
	public HealthInformationAdapter(Context context,
			List<InfomationEntity> datas, View.OnClickListener clickListener) {
		mDatas = datas;
		mContext = context;
		this.clickListener = clickListener;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		displayManager = new DisplayTypeUtils();
		radius = DensityUtil.dip2px(mContext, 5);
		screenInfo = new ScreenInfo((Activity) mContext);
	}

	@Override
	public int getCount() {
		// The first entry counts as a list item, so the banner takes one of the size() positions
		// rather than an extra one.
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(position ==0){
			// the banner view at the top is inflated once and reused
			if (topView == null) {
				topView = LayoutInflater.from(mContext).inflate(R.layout.item_info_top,
						null);
				// Banner height keeps a 640:278 ratio to the screen width; for a width of 1080 it
				// is 1080*278/640 = 469 after integer division.
				AbsListView.LayoutParams param = new AbsListView.LayoutParams(screenInfo.getWidth(), screenInfo.getWidth()*278/640);
				topView.setLayoutParams(param);
				info_item_lay 	= (FrameLayout)topView.findViewById(R.id.info_item_lay);
				topImageUrl = (ImageView)topView.findViewById(R.id.iv_info_img);
				topContentName = (TextView)topView.findViewById(R.id.tx_contentName);
			}
			// Whatever view the list offers for recycling is ignored at position 0, so the single
			// cached banner is always returned.
			convertView = topView;
			
			InfomationEntity entity = mDatas.get(position);
			DisplayTypeUtils.displayImage(
					entity.getImageUrl(),
					topImageUrl,displayManager.getCommon(
							R.drawable.default_info_banner,
							R.drawable.default_info_banner,
							R.drawable.default_info_banner));
			topContentName.setText(entity.getInfoTitle());
			info_item_lay.setTag(position);
			info_item_lay.setOnClickListener(clickListener);
		}else{
			ViewHolder holder;
			// The banner view carries no tag, so when it is offered for recycling at a later
			// position the null tag forces a fresh normal row instead of a cast of the banner.
			if (convertView == null||convertView.getTag() == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_info_normal,
						null);
				holder.lay_item = (LinearLayout)convertView.findViewById(R.id.lay_item);
				holder.imageUrl = (ImageView)convertView.findViewById(R.id.iv_info_img);
				holder.titleName = (TextView)convertView.findViewById(R.id.tx_titleName);
				holder.contentName = (TextView)convertView.findViewById(R.id.tx_contentName);
				holder.readNum = (TextView)convertView.findViewById(R.id.tx_readNum);
				holder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			InfomationEntity entity = mDatas.get(position);
			DisplayTypeUtils.displayImage(
					entity.getImageUrl(),
					holder.imageUrl,displayManager.getCommon(
							R.drawable.default_info_item,
							R.drawable.default_info_item,
							R.drawable.default_info_item));
			holder.titleName.setText(entity.getInfoTitle());
			holder.contentName.setText(entity.getInfoDesc());
			// When the entry has no read count, a fixed text is shown in its place.
			if (!StringUtils.isEmpty(entity.getReadNum())) {
				holder.readNum.setText(entity.getReadNum() + "  阅读");
			} else {
				holder.readNum.setText("100阅读");
			}
			// createTime is parsed with the full date-time pattern and shown with only its
			// year-month-day part; a null or unparseable value leaves the text empty.
			try {
				String time = entity.getCreateTime();
				Date date = sdf.parse(time);
				time = sdf2.format(date);
				holder.tv_time
						.setText(time);
			} catch (Exception e) {
				holder.tv_time.setText("");
			}
			// The tag must be set on every bind because a recycled row still holds the position it
			// showed before.
			holder.lay_item.setTag(position);
			holder.lay_item.setOnClickListener(clickListener);
		}
		
		return convertView;
	}

	class ViewHolder {
		LinearLayout lay_item;
		ImageView imageUrl;
		TextView titleName, contentName, readNum , tv_time;
	}

	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
	SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
}
