/*
 * Feeds a ListView of accounts where the row's role depends on its position: the first entry is
 * shown with photo, real name and phone, the last entry is drawn as an "add relatives account" row
 * whatever it holds, and entries in between are relatives shown by remark name. Every row inflates
 * the same item_accout_list layout, and getView shows, hides and re-skins its child views per
 * case, so each branch must reset every view another branch may have changed. The current user
 * from UserInfoManager decides which row gets the selected mark and what the action text says.
 * Taps on the action text go to the listener passed in, which finds the row's entity in that
 * view's tag.
 */
package com.zendatra.healthy.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.entity.UserInfoEntityNew;
import com.zendatra.healthy.utils.DensityUtil;
import com.zendatra.healthy.utils.DisplayTypeUtils;
import com.zendatra.healthy.utils.DrawableFactory;

import java.util.List;

public class AccountListAdapter extends BaseAdapter {

	/**
	 * Backing list, held by reference. Position 0 and the last position have fixed roles, so any
	 * list given here or to setData must keep that shape.
	 */
	private List<UserInfoEntityNew> userInfoEntities;
	private LayoutInflater layoutInflater;
	/**
	 * One listener shared by every row's action text; rows are told apart only by the entity
	 * stored in the view's tag.
	 */
	private View.OnClickListener clickListener;
	// dp5
	private int radius;
	private Context context;

	public AccountListAdapter(Context context, List<UserInfoEntityNew> userInfoEntities,
							  View.OnClickListener clickListener) {
		this.context = context;
		this.userInfoEntities = userInfoEntities;
		this.clickListener = clickListener;
		this.layoutInflater = LayoutInflater.from(context);
		// Converted once from dp to pixels and reused for every rounded row background.
		this.radius = DensityUtil.dip2px(context, 5);
	}

	/**
	 * Replaces the list reference rather than copying it, then asks the attached list view to
	 * rebind its rows.
	 */
	public void setData(List<UserInfoEntityNew> userInfoEntities) {
		this.userInfoEntities = userInfoEntities;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// getItemViewType and getView both assume at least one entry; an empty list simply
		// produces no rows.
		return userInfoEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return userInfoEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a slot, not an account, and changes
		// meaning after setData.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover every type getItemViewType returns apart from ITEM_VIEW_TYPE_IGNORE, which
		// here are 0 and 1.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// The type controls which rows ListView may recycle into each other. With four entries and
		// the current user at position 2, the types are 0, IGNORE, 1, 1, so the add row and the
		// current relative's row can swap views.
		int viewType;
		if (position == 0) { // 第一条数据是上层用户信息
			viewType = 0;
		} else if (position == userInfoEntities.size() - 1) { // 最后一条是添加操作
			viewType = 1;
		} else {
			UserInfoEntityNew user = UserInfoManager.getInstance().getCurrentUser(context);
			if (userInfoEntities.get(position).getUid().equals(user.getUid())) {
				viewType = 1;
			} else {
				// Rows for relatives other than the current one are never handed back as
				// convertView.
				viewType = AdapterView.ITEM_VIEW_TYPE_IGNORE;
			}
		}
		return viewType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// The view is inflated without a parent, and each child is looked up once and kept in a
		// ViewHolder stored as the row's tag, so recycled rows skip findViewById.
		if (convertView == null) {

			holder = new ViewHolder();

			convertView = layoutInflater.inflate(R.layout.item_accout_list,
					null);
			holder.lay_accountItem = (LinearLayout) convertView
					.findViewById(R.id.lay_accountItem);
			holder.accountIcon = (ImageView) convertView
					.findViewById(R.id.iv_accountIcon);
			holder.iv_add_icon = (ImageView) convertView
					.findViewById(R.id.iv_add_icon);
			holder.iv_selecrted_icon = (ImageView) convertView
					.findViewById(R.id.iv_selecrted_icon);
			holder.accountName = (TextView) convertView
					.findViewById(R.id.tx_accountName);
			holder.accountPhone = (TextView) convertView
					.findViewById(R.id.tx_accountPhone);
			holder.rightAction = ((TextView) convertView
					.findViewById(R.id.tx_action));
			holder.arrow_iv = (ImageView) convertView
					.findViewById(R.id.arrow_iv);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		// Fetched for every row, the add row included, because it ends up as the action view's
		// tag.
		UserInfoEntityNew userInfoEntity = (UserInfoEntityNew) getItem(position);

		// With one entry that entry is both first and last, so only the add row is drawn, and it
		// gets the radius on all four corner arguments.
		if (userInfoEntities.size() == 1) {
			holder.iv_add_icon.setVisibility(View.VISIBLE);
			holder.accountIcon.setVisibility(View.GONE);
			holder.accountName.setText(R.string.add_relatives_account);
			holder.accountName.setTextColor(context.getResources().getColor(R.color.public_main_color));
			holder.arrow_iv.setVisibility(View.GONE);
			holder.accountPhone.setVisibility(View.GONE);
			holder.iv_selecrted_icon.setVisibility(View.GONE);
			holder.rightAction.setText("");
			holder.lay_accountItem.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(
					DrawableFactory.makeNoStrokeGradientDrawable(context.getResources().getColor(R.color.white), radius, radius, radius, radius),
					DrawableFactory.makeNoStrokeGradientDrawable(context.getResources().getColor(R.color.public_gray_border), radius, radius, radius, radius)));

		} else {

			if (position == 0) {

				// Only the first two corner arguments get the radius, the reverse of the last
				// row's 0, 0, radius, radius, so the two ends of the list are rounded on opposite
				// sides.
				holder.lay_accountItem.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(
						DrawableFactory.makeNoStrokeGradientDrawable(context.getResources().getColor(R.color.white),
								radius, radius, 0, 0),
						DrawableFactory.makeNoStrokeGradientDrawable(context.getResources().getColor(R.color.public_gray_border),
								radius, radius, 0, 0)));


				holder.iv_add_icon.setVisibility(View.GONE);
				holder.accountIcon.setVisibility(View.VISIBLE);
				// A new DisplayTypeUtils is made on each bind, with per_head supplied for all
				// three placeholder slots.
				DisplayTypeUtils mDisplayManager = new DisplayTypeUtils();
				mDisplayManager.displayImage(userInfoEntity.getImgUrl(), holder.accountIcon,
						mDisplayManager.getCommon(R.drawable.per_head, R.drawable.per_head, R.drawable.per_head));

				UserInfoEntityNew currentUser = UserInfoManager.getInstance().getCurrentUser(context);
				// When the first entry is the current user, the action offers a password change
				// and the selected mark shows. Otherwise it offers switching to that account.
				if (userInfoEntity.getUid().equals(currentUser.getUid())) {
					holder.rightAction.setText(R.string.change_password);
					holder.rightAction.setVisibility(View.VISIBLE);
					holder.iv_selecrted_icon.setVisibility(View.VISIBLE);
				} else {
					holder.rightAction.setText(R.string.switch_account);
					holder.rightAction.setVisibility(View.VISIBLE);
					holder.iv_selecrted_icon.setVisibility(View.GONE);
				}
				holder.arrow_iv.setVisibility(View.VISIBLE);
				holder.accountPhone.setVisibility(View.VISIBLE);
				holder.accountName.setText(userInfoEntity.getRealName());
				holder.accountName.setTextColor(context.getResources().getColor(R.color.c_666666));
				holder.accountPhone.setText(userInfoEntity.getTelephone());

			} else if (position == userInfoEntities.size() - 1) {

				// Every view the other branches show is hidden or blanked here, because this row
				// may receive a recycled type-1 view from the current relative's row.
				holder.iv_add_icon.setVisibility(View.VISIBLE);
				holder.accountIcon.setVisibility(View.GONE);
				holder.accountName.setText(R.string.add_relatives_account);
				holder.accountName.setTextColor(context.getResources().getColor(R.color.public_main_color));
				holder.accountPhone.setText("");
				holder.arrow_iv.setVisibility(View.GONE);
				holder.iv_selecrted_icon.setVisibility(View.GONE);
				holder.accountPhone.setVisibility(View.GONE);

				holder.rightAction.setText("");
				holder.rightAction.setVisibility(View.GONE);

				holder.lay_accountItem.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(
						DrawableFactory.makeNoStrokeGradientDrawable(context.getResources().getColor(R.color.white),
								0, 0, radius, radius),
						DrawableFactory.makeNoStrokeGradientDrawable(context.getResources().getColor(R.color.public_gray_border),
								0, 0, radius, radius)));

			} else {
				holder.arrow_iv.setVisibility(View.VISIBLE);
				holder.accountPhone.setVisibility(View.VISIBLE);

				holder.iv_add_icon.setVisibility(View.GONE);
				holder.accountIcon.setVisibility(View.VISIBLE);
				DisplayTypeUtils mDisplayManager = new DisplayTypeUtils();
				mDisplayManager.displayImage(userInfoEntity.getImgUrl(), holder.accountIcon,
						mDisplayManager.getCommon(R.drawable.per_head, R.drawable.per_head, R.drawable.per_head));
				// Relatives are labelled by remark name, while the first row uses the real name.
				holder.accountName.setText(userInfoEntity.getRemarkName());
				holder.accountName.setTextColor(context.getResources().getColor(R.color.c_666666));
				holder.accountPhone.setText(userInfoEntity.getTelephone());
				UserInfoEntityNew currentUser = UserInfoManager.getInstance().getCurrentUser(context);
				// For the current relative only the selected mark shows; the action text is still
				// set, but hidden.
				if (userInfoEntity.getUid().equals(currentUser.getUid())) {
					holder.rightAction.setText(R.string.switch_account);
					holder.rightAction.setVisibility(View.GONE);
					holder.iv_selecrted_icon.setVisibility(View.VISIBLE);
				} else {
					holder.rightAction.setText(R.string.switch_account);
					holder.rightAction.setVisibility(View.VISIBLE);
					holder.iv_selecrted_icon.setVisibility(View.GONE);
				}

				// Middle rows use a plain selector resource instead of a rounded drawable.
				holder.lay_accountItem.setBackgroundResource(R.drawable.public_listview_selector);
			}
		}

		// Reset on every bind so a recycled action view points at the entity now shown, not the
		// one it held before.
		holder.rightAction.setOnClickListener(clickListener);
		holder.rightAction.setTag(userInfoEntity);
		return convertView;

	}

	class ViewHolder {
		LinearLayout lay_accountItem;
		ImageView accountIcon;
		ImageView iv_add_icon;
		ImageView iv_selecrted_icon;
		TextView accountName;
		TextView accountPhone;
		TextView rightAction;
		ImageView arrow_iv;
	}

}
