/*
 * Shows one gift order's details. onCreate reads a serialized GiftOrderEntity from the intent and
 * uses its uid and id to post a single-order request. The reply is searched for the same id, and
 * the match replaces the held entity and is bound to the views by setViewData. For orders in
 * dealstate 3 or 4 the screen offers delete, which asks for confirmation, posts requestDel and
 * finishes on success, and re-exchange, which opens MyAddressActivity. Each request object is
 * built on first use and then reused, with any pending call cancelled before a new post. A
 * progress dialog is shown before each post and hidden in each callback.
 */
package com.zendatra.healthy.minescorecoin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.application.AppManager;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.entity.GiftOrderEntity;
import com.zendatra.healthy.entity.base.ResponseEntity;
import com.zendatra.healthy.entity.response.GiftSingleOrderResponse;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.minescorecoin.utils.GiftOrderStatus;
import com.zendatra.healthy.ui.widget.NormalDialog;
import com.zendatra.healthy.utils.DensityUtil;
import com.zendatra.healthy.utils.DialogUtils;
import com.zendatra.healthy.utils.DisplayTypeUtils;
import com.zendatra.healthy.utils.DrawableFactory;
import com.zendatra.healthy.utils.FastClick;
import com.zendatra.healthy.utils.ToastBuilder;

import java.util.HashMap;

/**
 * 礼品订单详情
 * 
 */
public class GiftOrderDetailsActivity extends BaseActivity {

	/**
	 * Set to the activity itself in onCreate and used by the listeners for toasts and intents.
	 */
	private Context mContext;
	/**
	 * This starts as the intent's object, of which only the id and uid are read, and is then
	 * replaced by the server's copy, which all later clicks use.
	 */
	private GiftOrderEntity giftOrderEntity;
	/**
	 * Made visible when a matching order is bound and hidden when the reply holds no orders.
	 */
	private View show_content_rl;

	private TextView order_number;
	private TextView order_status;

	private TextView tv_gift_name;
	private ImageView iv_gift_img;

	private TextView gift_price;
	private TextView shipping_address;
	private TextView linkman_and_telephone;
	private TextView friendship_remind;
	private TextView order_time;

	private TextView out_time;
	private View more_action;
	private LinearLayout ll_out_time;
	private TextView del_order;
	private TextView again_exchange;

	private DisplayTypeUtils displayManager;

	FastClick mFastClick = FastClick.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addToTempActivityStack(this);
		setContentView(R.layout.activity_order_details);
		setTitleName("订单详情");
		mContext = this;
		displayManager = new DisplayTypeUtils();
		// Views must be looked up before the request starts, because the response callback binds
		// data into them.
		findview();
		giftOrderEntity = (GiftOrderEntity) getIntent().getSerializableExtra(
				"GiftOrderEntity");
		// Callers must put a GiftOrderEntity under the "GiftOrderEntity" key with a uid and id
		// set.
		requestGift(giftOrderEntity.getUid(), giftOrderEntity.getId());
	}

	private void findview() {
		show_content_rl = findViewById(R.id.show_content_rl);
		order_number = (TextView) findViewById(R.id.order_number);
		order_status = (TextView) findViewById(R.id.order_status);

		tv_gift_name = (TextView) findViewById(R.id.tv_gift_name);
		iv_gift_img = (ImageView) findViewById(R.id.iv_gift_img);

		gift_price = (TextView) findViewById(R.id.gift_price);
		shipping_address = (TextView) findViewById(R.id.shipping_address);
		linkman_and_telephone = (TextView) findViewById(R.id.linkman_and_telephone);
		friendship_remind = (TextView) findViewById(R.id.friendship_remind);

		order_time = (TextView) findViewById(R.id.order_time);
		out_time = (TextView) findViewById(R.id.out_time);

		more_action = findViewById(R.id.more_action);
		ll_out_time = (LinearLayout) findViewById(R.id.ll_out_time);
		del_order = (TextView) findViewById(R.id.del_order);
		again_exchange = (TextView) findViewById(R.id.again_exchange);

	}

	private void setViewData() {
		order_number.setText(giftOrderEntity.getId());
		// The status text and colour both come from GiftOrderStatus, keyed by dealstate.
		order_status.setText(GiftOrderStatus.getStatusStr(giftOrderEntity
				.getDealstate()));
		order_status.setTextColor(GiftOrderStatus.getStatusTextColor(giftOrderEntity
				.getDealstate()));

		tv_gift_name.setText(giftOrderEntity.getGoodname());

		DisplayTypeUtils.displayImage(giftOrderEntity.getImgurl(), iv_gift_img,
				displayManager.getCommon(R.drawable.gift_default,
						R.drawable.gift_default, R.drawable.gift_default));
		

		gift_price.setText("健康币：" + giftOrderEntity.getPrice());
		shipping_address.setText(giftOrderEntity.getAddress());
		linkman_and_telephone.setText(giftOrderEntity.getName() + "    "
				+ giftOrderEntity.getTelephone());

		order_time.setText(giftOrderEntity.getOrdertime());
		// 3:已派发 4:已完成
		if (giftOrderEntity.getDealstate() == 3
				|| giftOrderEntity.getDealstate() == 4) {
			// The out-time row and the action row appear only for these two states. The else
			// branch hides them for all other states.
			ll_out_time.setVisibility(View.VISIBLE);
			more_action.setVisibility(View.VISIBLE);
			out_time.setText(giftOrderEntity.getOuttime());

			del_order.setBackgroundDrawable(DrawableFactory
					.makeStateListDrawable(DrawableFactory
							.makeStrokeGradientDrawable(this,
									Color.parseColor("#f1f2f1"),
									Color.parseColor("#333333")),
							DrawableFactory.makeStrokeGradientDrawable(this,
									Color.parseColor("#f1f2f1"),
									Color.parseColor("#999999"))));
			del_order.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (mFastClick.notFastClick()) {
						// The dialog only confirms; the delete request is sent only when the
						// second choice is tapped.
						NormalDialog dialog = DialogUtils.showNormalDialog(
								getActivity(), "确认删除此订单吗?", null);
						dialog.setChoiceTwoListener("确定", new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								// Argument order is id then uid, matching requestDel(id, Uid).
								requestDel(giftOrderEntity.getId(),
										giftOrderEntity.getUid());
							}
						});
					}

				}
			});
			again_exchange
					.setBackgroundDrawable(DrawableFactory
							.makeStateListDrawable(
									DrawableFactory
											.makeNoStrokeGradientDrawable(
													getResources().getColor(
															R.color.public_main_color),
													DensityUtil.radius),
									DrawableFactory
											.makeNoStrokeGradientDrawable(
													getResources()
															.getColor(
																	R.color.public_green_special),
													DensityUtil.radius)));

			again_exchange.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (mFastClick.notFastClick()) {
						Intent intent = new Intent(mContext,
								MyAddressActivity.class);
						// Re-exchange passes the goods id from getGid, not the order id, under the
						// same "gift_id" key the gift list's buy button uses.
						intent.putExtra("gift_id", giftOrderEntity.getGid());
						startActivity(intent);
					}

				}
			});
		} else {
			ll_out_time.setVisibility(View.GONE);
			more_action.setVisibility(View.GONE);
		}

		// Only states 1, 3 and 4 set a reminder; any other state leaves the text the layout
		// already has.
		if (giftOrderEntity.getDealstate() == 1) {
			friendship_remind.setText("我们将尽快安排发货，请耐心等待");
		} else if (giftOrderEntity.getDealstate() == 3) {
			friendship_remind.setText("您的订单已发货，如有疑问请联系客服");
		}  else if (giftOrderEntity.getDealstate() == 4) {
			friendship_remind.setText("您的订单已完成，如有疑问请联系客服");
		}
	}

	/**
	 * 礼物接口
	 */
	BaseRequest<GiftSingleOrderResponse> rq_gift;

	/**
	 * Called once from requestGift; later requests reuse this object and its listener.
	 */
	private void initGiftListRequest() {
		rq_gift = new BaseRequest<GiftSingleOrderResponse>(
				GiftSingleOrderResponse.class, URLs.getQuerysinglegiftorder());
		rq_gift.setOnResponse(new SimpleResponseListener<GiftSingleOrderResponse>(
				getActivity()) {

			@Override
			public void onResponseSuccess(GiftSingleOrderResponse response) {
				super.onResponseSuccess(response);
				onResponse(response);

			}

			@Override
			public void onResponseError(String errorMessage) {
				super.onResponseError(errorMessage);
				GiftOrderDetailsActivity.this.hideProgressDialog();
			}

			private void onResponse(GiftSingleOrderResponse response) {
				GiftOrderDetailsActivity.this.hideProgressDialog();
				// A null or empty order list hides the content area; the progress dialog has
				// already been hidden above.
				if (response != null
						&& response.getSingleGiftOrder() != null
						&& response.getSingleGiftOrder().size() > 0) {
					for (GiftOrderEntity entity : response.getSingleGiftOrder()) {
						// Orders are matched by id. Each match rebinds the views, and if nothing
						// matches the views stay unbound with their visibility unchanged.
						if (giftOrderEntity.getId().equals(entity.getId())) {
							giftOrderEntity = entity;
							show_content_rl.setVisibility(View.VISIBLE);
							setViewData();
						}
					}
				} else {
					show_content_rl.setVisibility(View.GONE);
				}
			}

		});
	}

	// 请求网络
	private void requestGift(String uid, String id) {
		showProgressDialog();
		// On the first call the request is built. Later calls cancel the pending request, so only
		// the latest post reaches the listener.
		if (rq_gift == null) {
			initGiftListRequest();
		} else {
			rq_gift.cancel();
		}
		HashMap<String, String> params = new HashMap<String, String>();
		// The keys are capitalised as "Uid" and "Id" in the posted parameters.
		params.put("Uid", uid);
		params.put("Id", id);
		rq_gift.post(params);
	}

	BaseRequest<ResponseEntity> rq_del_order;

	private void initDelOrderRequest() {
		rq_del_order = new BaseRequest<ResponseEntity>(ResponseEntity.class, URLs.getDeleteGiftOrder());
		rq_del_order.setOnResponse(new SimpleResponseListener<ResponseEntity>(mContext) {

			@Override
			public void onResponseSuccess(ResponseEntity response) {
				GiftOrderDetailsActivity.this.hideProgressDialog();
				// State "1" shows a toast and closes the screen. State "0" with user state "-1"
				// opens the password-error dialog, and any other "0" reply shows the error code
				// and message. Other states only hide the progress dialog.
				if ("1".equals(response.getState())) {// 成功
					ToastBuilder.showOKToast(mContext, "删除成功！");
					GiftOrderDetailsActivity.this.finish();
				} else if ("0".equals(response.getState())) {// 失败
					if("-1".equals(response.getUserStat())){
						UserInfoManager.getInstance().showUserPwdErrorDialog(mContext, response.getUserStat());
					}else{
						ToastBuilder.showWarnToast(mContext, response.getErrorCode() + " " + response.getErrorMessage());
					}
				}
			}

			@Override
			public void onResponseError(String errorMessage) {
				super.onResponseError(errorMessage);
				GiftOrderDetailsActivity.this.hideProgressDialog();
			}
		});
	}
	
	private void requestDel(String id, String Uid) {
		showProgressDialog(false, "请稍等...");
		if (rq_del_order == null) {
			initDelOrderRequest();
		} else {
			rq_del_order.cancel();
		}
		HashMap<String, String> params = new HashMap<String, String>();
		// StringBuilder.append turns a null id into the text "null", so the parameter is never
		// null.
		params.put("Id", new StringBuilder().append(id).toString());
		params.put("Uid", new StringBuilder().append(Uid).toString());
		rq_del_order.post(params);
	}
}
