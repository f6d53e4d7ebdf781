/*
 * Shows the user's follow list and lets each row follow or unfollow that user. getView binds a
 * recycled row to an AttentionEntity. Tapping the status icon opens a bottom popup via showAction,
 * whose button sends the concern or cancel-concern POST through the two shared requests built in
 * initRequests. The list itself is not edited here: when the server answers state "1", an
 * AttentionRefreshEvent is posted on the default EventBus so a subscriber can reload. Tapping the
 * rest of the row opens PersonInfoActivity for that user's BBS id.
 */
package com.zendatra.healthy.healthcircle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.application.author.IAuthority;
import com.zendatra.healthy.entity.UserInfoEntityNew;
import com.zendatra.healthy.entity.base.ResponseEntity;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.utils.DensityUtil;
import com.zendatra.healthy.utils.DisplayTypeUtils;
import com.zendatra.healthy.utils.DrawableFactory;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttentionMineListAdapter extends BaseAdapter {
	private Context context;
	private List<AttentionEntity> attentionEntities;
	private LayoutInflater mInflater;

	//=========================================================请求================================================
	BaseRequest<ResponseEntity> rq_concern, rq_cancel_concern;

	/**
	 * Posts Uid, the signed-in user's BBS id, and Cid, the target's BBS id. The null branch builds
	 * the requests instead of cancelling, since nothing is in flight yet.
	 */
	private void sendRQConcern(String uid, String cid) {
		if (rq_concern == null) {
			initRequests();
		} else {
			rq_concern.cancel();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("Uid", uid);
		params.put("Cid", cid);
		rq_concern.post(params);
	}

	/**
	 * Same flow as sendRQConcern against the cancel URL; a follow and an unfollow can run together
	 * because they use separate request objects.
	 */
	private void sendRQCancelConcern(String uid, String cid) {
		if (rq_cancel_concern == null) {
			initRequests();
		} else {
			rq_cancel_concern.cancel();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("Uid", uid);
		params.put("Cid", cid);
		rq_cancel_concern.post(params);
	}

	/**
	 * Replaces both requests and their listeners. Each listener runs the SimpleResponseListener
	 * handling first, then posts an AttentionRefreshEvent only on state "1"; other states and
	 * errors post nothing.
	 */
	private void initRequests() {
		rq_concern = new BaseRequest<>(ResponseEntity.class, URLs.getBBSConcerner());
		rq_concern.setOnResponse(new SimpleResponseListener<ResponseEntity>(context) {
			@Override
			public void onResponseSuccess(ResponseEntity response) {
				super.onResponseSuccess(response);
				if ("1".equals(response.getState())) {
					EventBus.getDefault().post(new AttentionRefreshEvent());
				}
			}

			@Override
			public void onResponseError(String errorMessage) {
				super.onResponseError(errorMessage);
			}
		});
		rq_cancel_concern = new BaseRequest<>(ResponseEntity.class, URLs.cancelBBSConcerner());
		rq_cancel_concern.setOnResponse(new SimpleResponseListener<ResponseEntity>(context) {
			@Override
			public void onResponseSuccess(ResponseEntity response) {
				super.onResponseSuccess(response);
				if ("1".equals(response.getState())) {
					EventBus.getDefault().post(new AttentionRefreshEvent());
				}
			}

			@Override
			public void onResponseError(String errorMessage) {
				super.onResponseError(errorMessage);
			}
		});
	}

	/**
	 * The list is kept by reference, so the caller must call notifyDataSetChanged after changing
	 * it.
	 */
	public AttentionMineListAdapter(Context context,
			List<AttentionEntity> topicEntities) {
		this.context = context;
		this.attentionEntities = topicEntities;
		mInflater = LayoutInflater.from(context);
		initRequests();
	}

	@Override
	public int getCount() {
		return attentionEntities.size();
	}

	@Override
	public AttentionEntity getItem(int position) {
		return attentionEntities.get(position);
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
			convertView = mInflater.inflate(R.layout.item_attention, null);

			holder.lay_item = (LinearLayout) convertView.findViewById(R.id.lay_item);
			holder.iv_user_head = (ImageView) convertView.findViewById(R.id.iv_user_head);
			holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
			holder.tv_user_intro = (TextView) convertView.findViewById(R.id.tv_user_intro);
			holder.iv_attention_status = (ImageView) convertView.findViewById(R.id.iv_attention_status);
			holder.margin_top = convertView.findViewById(R.id.margin_top);
			holder.margin_bottom = convertView.findViewById(R.id.margin_bottom);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches are needed because a recycled row may have been row 0; only the first row
		// shows the top spacer.
		if (position == 0) {
			holder.margin_top.setVisibility(View.VISIBLE);
		} else {
			holder.margin_top.setVisibility(View.GONE);
		}
		final AttentionEntity attentionEntity = getItem(position);
		DisplayTypeUtils.displayImage(attentionEntity.getImgurl(), holder.iv_user_head, new DisplayTypeUtils()
				.getCommon(R.drawable.per_head2, R.drawable.per_head2, R.drawable.per_head2));
		holder.tv_user_name.setText(attentionEntity.getNickname());
		holder.tv_user_intro.setText(attentionEntity.getSigned());
		// Concern "1" shows the mutual icon; any other value, null included, shows the add icon.
		if ("1".equals(attentionEntity.getConcern())) {
			holder.iv_attention_status.setImageResource(R.drawable.attention_mutual);
		} else {
			holder.iv_attention_status.setImageResource(R.drawable.attention_add);
		}

		// Reattached on every bind so the click uses this position's entity, not one from the
		// row's earlier use.
		holder.iv_attention_status.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				showAction(attentionEntity);
			}
		});
		holder.lay_item.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PersonInfoActivity.class);
				intent.putExtra("BBSId", attentionEntity.getBbsuid());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Gives the signed-in user's BBS uid, or an empty string when nobody is logged in, and that
	 * empty string is then sent as Uid.
	 */
	public String getBBSID() {
		IAuthority loginAuthor = UserInfoManager.getInstance().getCurrentUser(context);
		return loginAuthor.hasAuthor() ? ((UserInfoEntityNew) loginAuthor).getBBSUid() : "";
	}

	/**
	 * Builds a new popup on each call; the label is the unfollow text when concern is "1" and the
	 * follow text otherwise, matching the request the button sends.
	 */
	private void showAction(final AttentionEntity attention) {
		final float radius = DensityUtil.radius;
		final PopupWindow mPopupWindow;

		View content = mInflater.inflate(R.layout.pop_attention, null);
		TextView attention_action_type = (TextView) content.findViewById(R.id.attention_action_type);
		if ("1".equals(attention.getConcern())) {
			attention_action_type.setText("取消关注");
		} else {
			attention_action_type.setText("添加关注");
		}
		TextView attention_action_cancle = (TextView) content.findViewById(R.id.attention_action_cancle);

		// -1 is MATCH_PARENT for width and height, so the popup covers the screen and its
		// translucent background dims the list.
		mPopupWindow = new PopupWindow(content, -1, -1, false);

		// Each button gets a state list of two rounded backgrounds with radius DensityUtil.radius,
		// one white and one in the gray border color.
		attention_action_type.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(DrawableFactory
				.makeNoStrokeGradientDrawable(context.getResources().getColor(R.color.white), radius, radius, radius,
						radius), DrawableFactory.makeNoStrokeGradientDrawable(
				context.getResources().getColor(R.color.public_gray_border), radius, radius, radius, radius)));
		attention_action_cancle.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(DrawableFactory
				.makeNoStrokeGradientDrawable(context.getResources().getColor(R.color.white), radius, radius, radius,
						radius), DrawableFactory.makeNoStrokeGradientDrawable(
				context.getResources().getColor(R.color.public_gray_border), radius, radius, radius, radius)));
		attention_action_type.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Dismisses first, then reads concern again to choose between unfollow and follow.
				mPopupWindow.dismiss();
				if ("1".equals(attention.getConcern())) {
					sendRQCancelConcern(getBBSID(), attention.getBbsuid());
				} else {
					sendRQConcern(getBBSID(), attention.getBbsuid());
				}

			}
		});
		attention_action_cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				mPopupWindow.dismiss();
			}
		});
		mPopupWindow.setContentView(content);
		ColorDrawable bg = new ColorDrawable();
		bg.setColor(Color.parseColor("#44000000"));
		mPopupWindow.setBackgroundDrawable(bg);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.update();
		mPopupWindow.showAtLocation(content, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	class ViewHolder {
		LinearLayout lay_item;
		ImageView iv_user_head;
		TextView tv_user_name;
		TextView tv_user_intro;
		ImageView iv_attention_status;
		View margin_top, margin_bottom;

	}

}
