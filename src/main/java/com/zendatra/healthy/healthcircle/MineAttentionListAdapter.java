/*
 * Binds the attention list to rows that show an avatar, a nickname, a signature and a status icon
 * for a mutual or one-way follow. Tapping the row body opens PersonInfoActivity with the row's
 * bbsuid as "BBSId". Tapping the status icon opens a bottom popup through showAction. Confirming
 * the popup sends the unfollow request with the current user's forum id and the row's bbsuid. A
 * successful unfollow posts an AttentionRefreshEvent, which makes MineAttentionFragment reload the
 * list. The list belongs to the caller, and this adapter only reads it.
 */
package com.zendatra.healthy.healthcircle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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

/**
 * @描述 关注列表item的适配器
 */
public class MineAttentionListAdapter extends BaseAdapter {

	private List<AttentionEntity> attentionEntities;
	private LayoutInflater mInflater;

	/**
	 * The one reusable unfollow request: it is built by initRequests and also created in the
	 * constructor.
	 */
	BaseRequest<ResponseEntity> rq_cancel_concern;
	private Context context;
	
	/**
	 * 发送取消关注的请求
	 */
	private void sendRQCancelConcern(String Uid,String Cid) {

		// If the request exists, any unfollow still pending on it is cancelled before the new one
		// is posted.
		if (rq_cancel_concern == null) {
			initRequests();
		} else {
			rq_cancel_concern.cancel();
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("Uid", Uid);
		params.put("Cid", Cid);
		rq_cancel_concern.post(params);
	}

	private void initRequests() {
		rq_cancel_concern = new BaseRequest<ResponseEntity>(ResponseEntity.class, URLs.cancelBBSConcerner());

		rq_cancel_concern.setOnResponse(new SimpleResponseListener<ResponseEntity>(context) {

			@Override
			public void onResponseSuccess(ResponseEntity response) {
				super.onResponseSuccess(response);
				// Only a state of "1" triggers the reload event; other states get the base
				// listener's handling only.
				if ("1".equals(response.getState())) {
					EventBus.getDefault().post(new AttentionRefreshEvent());//取消关注成功，发动广播消息，刷新界面
				}
			}
			@Override
			public void onResponseError(String errorMessage) {
				super.onResponseError(errorMessage);
			}
		});
	}
	
	public MineAttentionListAdapter(Context context, List<AttentionEntity> attentionEntities) {
		super();
		this.context = context;
		this.attentionEntities = attentionEntities;
		mInflater = LayoutInflater.from(context);
		// The context field is set first because the response listener is built with it.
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

		// Rows are recycled, and their child views are kept in the tag.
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
		if (position == 0) {
			holder.margin_top.setVisibility(View.VISIBLE);
		} else {
			holder.margin_top.setVisibility(View.GONE);
		}

		final AttentionEntity attentionEntity = getItem(position);

		int listDefaultImg = R.drawable.per_head2;
		DisplayTypeUtils.displayImage(attentionEntity.getImgurl(), holder.iv_user_head,
				new DisplayTypeUtils().getCommon(listDefaultImg, listDefaultImg, listDefaultImg));
		holder.tv_user_name.setText(attentionEntity.getNickname());
		holder.tv_user_intro.setText(attentionEntity.getSigned());

		// A concern value of "1" shows the mutual icon; any other value, null included, shows the
		// one-way icon.
		if ("1".equals(attentionEntity.getConcern())) {
			holder.iv_attention_status.setImageResource(R.drawable.attention_mutual);
		} else {
			holder.iv_attention_status.setImageResource(R.drawable.attention_has);
		}

		// Listeners are set again on each bind so they capture this row's entity and not a
		// recycled row's entity.
		holder.iv_attention_status.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAction(attentionEntity);
			}
		});
		holder.lay_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PersonInfoActivity.class);
				intent.putExtra("BBSId", attentionEntity.getBbsuid());
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	//当前登录用户的论坛ID，未登录时为空
	public String getBBSID() {
		IAuthority loginAuthor = UserInfoManager.getInstance().getCurrentUser(context);
		if (loginAuthor.hasAuthor()) {
			// The cast relies on the logged-in authority object being a UserInfoEntityNew.
			return ((UserInfoEntityNew) loginAuthor).getBBSUid();
		} else {
			return "";
		}
	}
	
	class ViewHolder {
		LinearLayout lay_item;
		ImageView iv_user_head;

		TextView tv_user_name;
		TextView tv_user_intro;
		ImageView iv_attention_status;
		View margin_top;
		View margin_bottom;
	}

	
	private void showAction(final AttentionEntity attention) {

		// One radius is used for all four corners of both popup buttons.
		float radius = DensityUtil.radius;

		View content = mInflater.inflate(R.layout.pop_attention, null);
		TextView attention_action_type = (TextView) content.findViewById(R.id.attention_action_type);
		attention_action_type.setText("取消关注");
		TextView attention_action_cancle = (TextView) content.findViewById(R.id.attention_action_cancle);

		// The popup fills the screen, so its translucent background dims everything behind the two
		// buttons.
		final PopupWindow mPopupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
		// Each button gets a rounded state-list background built from white and the gray border
		// colour.
		attention_action_type.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(
				DrawableFactory.makeNoStrokeGradientDrawable(context.getResources().getColor(R.color.white), radius, radius, radius, radius),
				DrawableFactory.makeNoStrokeGradientDrawable(context.getResources().getColor(R.color.public_gray_border), radius, radius, radius, radius)));

		attention_action_cancle.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(
				DrawableFactory.makeNoStrokeGradientDrawable(context.getResources().getColor(R.color.white), radius, radius, radius, radius),
				DrawableFactory.makeNoStrokeGradientDrawable(context.getResources().getColor(R.color.public_gray_border), radius, radius, radius, radius)));
		attention_action_type.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is dismissed before the request is sent, so it closes whatever the
				// request's outcome.
				mPopupWindow.dismiss();
				// The current user's forum id is sent as Uid and the followed user's bbsuid as
				// Cid.
				sendRQCancelConcern(getBBSID(),attention.getBbsuid());
			}
		});
		attention_action_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		mPopupWindow.setContentView(content);
		ColorDrawable bg = new ColorDrawable();
		// The colour is ARGB black with alpha 0x44, a light translucent shade.
		bg.setColor(Color.parseColor("#44000000"));
		mPopupWindow.setBackgroundDrawable(bg);
		// A background drawable plus outside-touchable and focusable lets touches outside the
		// content and the back key close the popup.
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.update();
		// Shown at the bottom centre with no offset.
		mPopupWindow.showAtLocation(content, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

}
