/*
 * Shows a list of gift entities as rows with a title, a price plus a fixed coin suffix, an image
 * and a buy button. getView inflates a row or reuses one, then updates its ViewHolder, which is
 * kept in the view's tag, in three steps: setBackground sets the margins for the row's position,
 * setData fills the text and image, and updateState sets up the button. Rapid taps on the buy
 * button are dropped through a shared FastClick. A signed-in user goes to MyAddressActivity with
 * the gift id, and anyone else goes to LoginActivity. The adapter keeps the list it was given, not
 * a copy.
 */
package com.zendatra.healthy.minescorecoin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.entity.GiftEntity;
import com.zendatra.healthy.ui.LoginActivity;
import com.zendatra.healthy.utils.DensityUtil;
import com.zendatra.healthy.utils.DisplayTypeUtils;
import com.zendatra.healthy.utils.DrawableFactory;
import com.zendatra.healthy.utils.FastClick;

import java.util.ArrayList;

public class GiftMallListAdapter extends BaseAdapter {

	Activity mActivity;
	ArrayList<GiftEntity> mGifts;
	LayoutInflater mLayoutInflater;

	/**
	 * Obtained from FastClick.getInstance() and checked in each buy click, so repeated taps in
	 * quick succession start only one screen.
	 */
	FastClick mFastClick = FastClick.getInstance();

	private DisplayTypeUtils displayManager;
	int radius;

	public GiftMallListAdapter(Activity mActivity,
			ArrayList<GiftEntity> groupList) {
		super();
		this.mActivity = mActivity;
		this.mGifts = groupList;
		mLayoutInflater = LayoutInflater.from(mActivity);
		displayManager = new DisplayTypeUtils();
		radius = DensityUtil.radius;
	}

	@Override
	public int getCount() {
		return mGifts.size();
	}

	@Override
	public GiftEntity getItem(int arg0) {
		return mGifts.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position is used as the id, so ids are not stable if the list order changes.
		return arg0;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		ViewHolder mViewHolder;
		// A row is inflated and given a holder only once; recycled rows get their holder back
		// through the tag set in init. Every bind then runs all three updates, because a recycled
		// row still has the previous gift's margins, text and listener.
		if (view == null) {
			view = mLayoutInflater.inflate(
					R.layout.adapter_giftmall_list_item_2, null);
			mViewHolder = new ViewHolder();
			mViewHolder.init(view);
		} else {
			mViewHolder = (ViewHolder) view.getTag();
		}
		// setBackground reads getCount(), so it follows the list size at the moment of binding.
		mViewHolder.setBackground(position);
		mViewHolder.setData(getItem(position));
		mViewHolder.updateState(getItem(position));
		return view;
	}

	class ViewHolder {
		View lay_item;
		TextView tv_title;
		TextView tv_gift_price;
		ImageView iv_gift_img;
		View margin_top;
		View margin_bottom;
		Button btn_buy_gift;

		public void init(View view) {
			lay_item = view.findViewById(R.id.lay_item);
			tv_title = (TextView) view.findViewById(R.id.tv_title);
			tv_gift_price = (TextView) view.findViewById(R.id.tv_gift_price);
			iv_gift_img = (ImageView) view.findViewById(R.id.iv_gift_img);
			margin_top = view.findViewById(R.id.margin_top);
			margin_bottom = view.findViewById(R.id.margin_bottom);
			btn_buy_gift = (Button) view.findViewById(R.id.btn_buy_gift);
			// Storing the holder here is what lets getView find it again in the else branch.
			view.setTag(this);
		}

		public void updateState(final GiftEntity entity) {
			// The stock string is trimmed before the check: " 0 " counts as sold out, but "00" or
			// "-1" does not and leaves the button active.
			if ("0".equals(entity.getCount().trim())) {
				// The listener must be cleared because a recycled row may still carry the click
				// handler of an in-stock gift.
				btn_buy_gift.setOnClickListener(null);
				btn_buy_gift
						.setBackgroundDrawable(DrawableFactory
								.makeNoStrokeGradientDrawable(
										mActivity.getResources().getColor(
												R.color.public_gray_border),
										DensityUtil.dip2px(mActivity, 8)));
				btn_buy_gift.setTextColor(Color.parseColor("#666666"));
			} else {
				// The anonymous listener captures this row's entity, so a tap always uses the gift
				// that was bound last.
				btn_buy_gift.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mFastClick.notFastClick()) {
							if (UserInfoManager.hasAuthor(mActivity)) {
								Intent intent = new Intent(mActivity,
										MyAddressActivity.class);
								intent.putExtra("gift_id", entity.getId());
								mActivity.startActivity(intent);
							} else {
								Intent intent = new Intent(mActivity,
										LoginActivity.class);
								mActivity.startActivity(intent);
							}
						}
					}
				});
				// The in-stock button gets a state-list background built from the main colour and
				// the special green, each with 8dp corners.
				btn_buy_gift
						.setBackgroundDrawable(DrawableFactory
								.makeStateListDrawable(
										DrawableFactory
												.makeNoStrokeGradientDrawable(
														mActivity
																.getResources()
																.getColor(
																		R.color.public_main_color),
														DensityUtil.dip2px(
																mActivity, 8)),
										DrawableFactory
												.makeNoStrokeGradientDrawable(
														mActivity
																.getResources()
																.getColor(
																		R.color.public_green_special),
														DensityUtil.dip2px(
																mActivity, 8))));
				btn_buy_gift.setTextColor(Color.WHITE);
			}
		}

		public void setBackground(int position) {
			// The first row shows only the top margin and the last row only the bottom margin. In
			// a one-item list, position 0 is also count-1, and the first branch wins, so only the
			// top margin shows.
			if (position == 0) {
				margin_top.setVisibility(View.VISIBLE);
				margin_bottom.setVisibility(View.GONE);
				lay_item.setBackgroundDrawable(DrawableFactory
						.makeNoStrokeGradientDrawable(Color.WHITE, 0, 0, 0, 0));
			} else if (position == getCount() - 1) {
				margin_top.setVisibility(View.GONE);
				margin_bottom.setVisibility(View.VISIBLE);
				lay_item.setBackgroundDrawable(DrawableFactory
						.makeNoStrokeGradientDrawable(Color.WHITE, 0, 0, 0, 0));
			} else {
				margin_top.setVisibility(View.GONE);
				margin_bottom.setVisibility(View.GONE);
				// Middle rows use a plain colour, with no gradient drawable.
				lay_item.setBackgroundColor(Color.WHITE);
			}
		}

		public void setData(GiftEntity entity) {
			// A null name clears the title so a recycled row doesn't keep the previous gift's
			// title.
			if (entity.getName() != null) {
				tv_title.setText(entity.getName());
			} else {
				tv_title.setText("");
			}
			// The price is turned into a span that is red and 18dip, since the true flag means
			// dip. A null price becomes an empty span here but is not shown.
			SpannableString spanstr = new SpannableString(
					entity.getPrice() == null ? "" : entity.getPrice());
			ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
					Color.RED);
			// 设置字体颜色
			spanstr.setSpan(foregroundColorSpan, 0, spanstr.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			AbsoluteSizeSpan spanAbsoluteSize = new AbsoluteSizeSpan(18, true);
			spanstr.setSpan(spanAbsoluteSize, 0, spanstr.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			// The suffix starts with a space and is styled gray at 14dip, so a price of "120"
			// shows as a large red "120" followed by the small gray suffix.
			SpannableString spanstr2 = new SpannableString(" 健康币");
			ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(
					Color.parseColor("#666666"));
			spanstr2.setSpan(foregroundColorSpan2, 0, spanstr2.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			AbsoluteSizeSpan spanAbsoluteSize2 = new AbsoluteSizeSpan(14, true);
			spanstr2.setSpan(spanAbsoluteSize2, 0, spanstr2.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// With no price the field is cleared entirely rather than showing the suffix alone.
			if (entity.getPrice() != null) {
				tv_gift_price.setText(spanstr);
				tv_gift_price.append(spanstr2);
			} else {
				tv_gift_price.setText("");
			}
			// A null URL shows the default picture and drops the row's earlier load.
			DisplayTypeUtils.displayImage(entity.getImgUrl(),
					iv_gift_img, displayManager.getCommon(
							R.drawable.gift_default,
							R.drawable.gift_default,
							R.drawable.gift_default));
		}
	}

}
