/*
 * Binds the gift orders that the fragment shares into list rows, showing each order's id, its
 * status text and colour from GiftOrderStatus, an image and the gift name. Rows are reused through
 * a ViewHolder kept in the view tag, and tapping a row opens GiftOrderDetailsActivity for that
 * order.
 */
package com.zendatra.healthy.minescorecoin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.entity.GiftOrderEntity;
import com.zendatra.healthy.minescorecoin.utils.GiftOrderStatus;
import com.zendatra.healthy.utils.DensityUtil;
import com.zendatra.healthy.utils.DisplayTypeUtils;
import com.zendatra.healthy.utils.DrawableFactory;
import com.zendatra.healthy.utils.FastClick;

import java.util.ArrayList;

public class MyExchangeListAdapter extends BaseAdapter {

	/**
	 * The same list that the fragment fills, so getCount reflects its changes once
	 * notifyDataSetChanged is called.
	 */
	ArrayList<GiftOrderEntity> mGifts;
	Activity mActivity;
	LayoutInflater mLayoutInflater;
	FastClick mFastClick = FastClick.getInstance();

	int radius;
	private DisplayTypeUtils displayManager;

	public MyExchangeListAdapter(Activity activity,
			ArrayList<GiftOrderEntity> mGifts) {
		mActivity = activity;
		this.mGifts = mGifts;
		mLayoutInflater = LayoutInflater.from(mActivity);
		displayManager = new DisplayTypeUtils();
		radius = DensityUtil.radius;
	}

	@Override
	public int getCount() {
		return mGifts.size();
	}

	@Override
	public GiftOrderEntity getItem(int arg0) {
		return mGifts.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the row id.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder mViewHolder = null;

		// New rows get a holder stored in their tag by init; recycled rows read it back, which
		// depends on init having set that tag.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.adapter_myexchange_list_item, null);
			mViewHolder = new ViewHolder();
			mViewHolder.init(convertView);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		mViewHolder.setBackground(position);
		mViewHolder.setData(getItem(position));
		return convertView;
	}

	class ViewHolder {

		View lay_item;
		TextView order_number;
		TextView order_status;
		TextView tv_gift_name;
		ImageView iv_gift_img;

		public void init(View convertView) {
			lay_item = convertView.findViewById(R.id.lay_item);
			order_number = (TextView) convertView
					.findViewById(R.id.order_number);
			order_status = (TextView) convertView
					.findViewById(R.id.order_status);
			tv_gift_name = (TextView) convertView
					.findViewById(R.id.tv_gift_name);
			iv_gift_img = (ImageView) convertView
					.findViewById(R.id.iv_gift_img);
			convertView.setTag(this);
		}

		/**
		 * The position is not used: every row gets the same white background, built again on each
		 * bind.
		 */
		public void setBackground(int position) {
			lay_item.setBackgroundDrawable(DrawableFactory
					.makeNoStrokeGradientDrawable(Color.WHITE, 0, 0, 0, 0));
		}

		public void setData(final GiftOrderEntity entity) {
			order_number.setText(entity.getId());
			order_status.setText(GiftOrderStatus.getStatusStr(entity.getDealstate()));
			order_status.setTextColor(GiftOrderStatus.getStatusTextColor(entity.getDealstate()));
			
			
			// A null URL shows the default picture and drops the row's earlier load.
			DisplayTypeUtils.displayImage(entity.getImgurl(), iv_gift_img,
					displayManager.getCommon(R.drawable.gift_default,
							R.drawable.gift_default,
							R.drawable.gift_default));
			// A null name clears the text, so a recycled row does not keep the previous order's
			// name.
			if (entity.getGoodname() != null) {
				tv_gift_name.setText(entity.getGoodname());
			} else {
				tv_gift_name.setText("");
			}

			// The listener is replaced on each bind, so a recycled row opens the order it now
			// shows, passed under the key "GiftOrderEntity".
			lay_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mActivity,
							GiftOrderDetailsActivity.class);
					intent.putExtra("GiftOrderEntity", entity);
					mActivity.startActivity(intent);
				}
			});
		}

	}
}
