/*
 * Feeds a list of hospitals to a list view, where row 0 shows the current location with a refresh
 * icon and later rows are other hospitals to choose from. getView builds each row through
 * ViewHolder, which binds the text and wires the clicks; row 0's view and its icon are kept in
 * fields so stopRotate can reach them later. Tapping the icon starts a spin, drops its own click
 * handler and calls RotateListener. The host calls stopRotate when done, which ends the spin and
 * re-arms the click. Tapping any other row passes its entity to OnClickHosNameListener.
 */
package com.zendatra.healthy.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.entity.HospitalEntity;
import com.zendatra.healthy.log.Logger;

import java.util.LinkedList;

public class RelocateListViewAdapter extends BaseAdapter {
	Context mContext;
	LinkedList<HospitalEntity> mData;
	LayoutInflater mLayoutInflater;
	RotateListener mRotateListener;
	OnClickHosNameListener mOnClickHosNameListener;
	/**
	 * Only stored and returned here; nothing else in this adapter reads it.
	 */
	private boolean hasLocation = false;

	public RelocateListViewAdapter(Context context,
			LinkedList<HospitalEntity> data) {
		this.mData = data;
		this.mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		rotateAnimation = AnimationUtils.loadAnimation(this.mContext,
				R.anim.rotate);
	}

	public boolean isHasLocation() {
		return hasLocation;
	}

	public void setHasLocation(boolean hasLocation) {
		this.hasLocation = hasLocation;
	}

	/**
	 * If row 0 has not been built yet, this only logs. Otherwise it clears the animation and calls
	 * enableClick, which makes the icon tappable again because the earlier tap removed its
	 * handler.
	 */
	public void stopRotate() {
		if (iv_refresh != null) {
			Logger.e("stopRotate");
			iv_refresh.clearAnimation();
			enableClick();
		} else if (iv_refresh == null) {
			Logger.e("iv_refresh == null");
		}
	}

	public void setRotateListener(RotateListener rotateListener) {
		this.mRotateListener = rotateListener;
	}

	public void setOnClickHosNameListener(OnClickHosNameListener listener) {
		mOnClickHosNameListener = listener;
	}

	public interface RotateListener {
		public void onStartRotate();
	}

	public interface OnClickHosNameListener {
		public void onClickHosName(HospitalEntity entity);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public HospitalEntity getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * One animation is shared by every tap. iv_refresh and headView are set together once, the
	 * first time row 0 is built, and are kept for the adapter's life.
	 */
	Animation rotateAnimation;
	ImageView iv_refresh;
	View headView;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View item = null;
		if (position == 0) {
			// Once built, row 0 is returned as is without rebinding, so it keeps the name and
			// click handler it got when first created.
			if (headView != null) {
				item = headView;
				return item;
			}
			item = mLayoutInflater.inflate(
					R.layout.adapter_hospital_relocate_item_label, null);
			ViewHolder mViewHolder = new ViewHolder();
			mViewHolder.init(item);
			// 第一个位置是重新定位，所以取它的iv_rotate控件
			iv_refresh = mViewHolder.iv_rotate;
			headView = item;
		} else {
			// Rows other than 0 ignore convertView and inflate a fresh view on each call.
			item = mLayoutInflater.inflate(
					R.layout.adapter_hospital_relocate_item_label, null);
			ViewHolder mViewHolder = new ViewHolder();
			mViewHolder.init(item);
		}

		HospitalEntity entity = getItem(position);
		// init stored the holder as the view's tag, so this reads back the holder from whichever
		// branch ran.
		ViewHolder mViewHolder = (ViewHolder) item.getTag();
		mViewHolder.setData(entity, position);
		mViewHolder.setListener(entity, position);
		return item;
	}

	// 设置刷新按钮的点击事件，点击后开始旋转动画并只响应一次
	private void enableClick() {
		iv_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iv_refresh.startAnimation(rotateAnimation);
				iv_refresh.setOnClickListener(null);
				if (mRotateListener != null) {
					mRotateListener.onStartRotate();
				}
			}
		});
	}

	class ViewHolder {
		View lay_hos_name;
		TextView tv_label, tv_hos_name;
		ImageView iv_rotate;

		public void init(View convertView) {
			tv_label = (TextView) convertView.findViewById(R.id.tv_label);
			tv_hos_name = (TextView) convertView.findViewById(R.id.tv_hos_name);
			lay_hos_name = convertView.findViewById(R.id.lay_hos_name);
			iv_rotate = (ImageView) convertView.findViewById(R.id.iv_rotate);
			convertView.setTag(this);
		}

		public void setData(final HospitalEntity entity, final int position) {
			if (position == 0) {
				tv_label.setVisibility(View.VISIBLE);
				tv_label.setText("您当前所在位置");
				tv_hos_name.setText(entity.getHosName());
				// Uses the outer iv_refresh, which getView assigned from this same holder just
				// before.
				iv_refresh.setVisibility(View.VISIBLE);
				lay_hos_name.setBackgroundColor(Color.WHITE);
			} else if (position == 1) {
				tv_label.setVisibility(View.VISIBLE);
				tv_label.setText("选择其他医院");
				tv_hos_name.setText(entity.getHosName());
			} else {
				tv_label.setVisibility(View.GONE);
				tv_hos_name.setText(entity.getHosName());
			}
		}

		public void setListener(final HospitalEntity entity, final int position) {
			if (position > 0) {
				lay_hos_name.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mOnClickHosNameListener != null) {
							mOnClickHosNameListener.onClickHosName(entity);
						}
					}
				});
			} else {
				lay_hos_name.setOnClickListener(null);
				// Row 0 gets no hospital callback; instead its refresh icon is armed, which relies
				// on getView having already set iv_refresh.
				enableClick();
			}
		}
	}
}
