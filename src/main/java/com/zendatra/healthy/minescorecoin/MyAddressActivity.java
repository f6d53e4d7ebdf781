/*
 * Lets the user choose a shipping address for a gift purchase and add, edit or delete addresses.
 * The gift id comes from the starting intent. The three requests are built before the views.
 * onResume reloads the list each time the screen shows, so it is current again after a return from
 * AddOrEditAddressActivity. The address response refills mList in place, restores the selection by
 * cur_selected_id, and calls updateTopRight, which switches between selection mode and edit mode.
 * Confirming posts the purchase with the selected address; on success BuySucceededActivity opens
 * and this activity and the others on the temporary stack are finished. The adapter reads mList,
 * cur_selected_id and isEditing directly.
 */
package com.zendatra.healthy.minescorecoin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zendatra.healthy.R;
import com.zendatra.healthy.application.AppManager;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.base.PLVListAdapter;
import com.zendatra.healthy.entity.base.ResponseEntity;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.ui.widget.NormalDialog;
import com.zendatra.healthy.utils.DensityUtil;
import com.zendatra.healthy.utils.DialogUtils;
import com.zendatra.healthy.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyAddressActivity extends BaseActivity {
	PullToRefreshListView plv_address;
	BaseAdapter mListAdapter;
	/**
	 * This same list instance is handed to AddressAdapter, so it is cleared and refilled rather
	 * than reassigned; otherwise the adapter would keep showing the old list.
	 */
	ArrayList<AddressEntity> mList = new ArrayList<AddressEntity>();
	/**
	 * An empty string means nothing is selected; the id survives reloads and is matched again
	 * against each new list.
	 */
	String cur_selected_id = "";
	Button btn_yes;

	BaseRequest<QueryAddressResponse> rq_address;
	BaseRequest<ResponseEntity> rq_delete;
	BaseRequest<ResponseEntity> rq_buy_gift;
	/** 底部的确认按钮和HomeButton */
	View lay_bottom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering here lets finishActivitiesInTemp, called after a successful purchase, close
		// this activity together with the others on that stack.
		AppManager.getInstance().addToTempActivityStack(this);
		gift_id = getIntent().getStringExtra("gift_id");
		// The requests and their listeners exist before onResume posts the first query.
		initRequest();
		setContentView(R.layout.activity_my_address);
		initViews();
		// The screen starts in selection mode, where the confirm bar is shown and the edit and
		// delete buttons are hidden.
		isEditing = false;
	}

	private boolean isEditing;

	@Override
	protected void onResume() {
		super.onResume();
		queryAddresses();
	}

	private void updateTopRight() {
		// With no addresses, both the top-right toggle and the bottom bar are hidden, so neither
		// edit mode nor confirming is reachable.
		if (mList.size() == 0) {
			// 隐藏编辑按钮，隐藏底部布局
			findViewById(R.id.back_home_lay).setVisibility(View.GONE);
			lay_bottom.setVisibility(View.GONE);
		} else {
			findViewById(R.id.back_home_lay).setVisibility(View.VISIBLE);
			// The click listener is replaced on each call: it flips isEditing and calls this
			// method again, which relabels the button and shows or hides the confirm bar. Edit
			// mode hides the bar.
			if (isEditing) {
				setTopRightText("完成");
				lay_bottom.setVisibility(View.GONE);
				findViewById(R.id.back_home_lay).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								isEditing = false;
								updateTopRight();
							}
						});
			} else {
				setTopRightText("编辑");
				lay_bottom.setVisibility(View.VISIBLE);
				findViewById(R.id.back_home_lay).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								isEditing = true;
								updateTopRight();
							}
						});
			}
		}
		// Rows are rebound so that each view holder reads the new isEditing value for its edit and
		// delete buttons and its bottom margin.
		mListAdapter.notifyDataSetChanged();
	}

	private void initRequest() {
		rq_address = new BaseRequest<QueryAddressResponse>(
				QueryAddressResponse.class, URLs.getQueryshippingaddress());
		rq_address
				.setOnResponse(new SimpleResponseListener<QueryAddressResponse>(
						getActivity()) {
					@Override
					public void onResponseSuccess(QueryAddressResponse response) {
						super.onResponseSuccess(response);
						hideProgressDialog();
						if ("-1".equals(response.getUserStat())) {
							UserInfoManager.getInstance().showUserPwdErrorDialog(
									getActivity(), response.getUserStat());
						} else if ("1".equals(response.getState())) {
							mList.clear();
							mList.addAll(response.getShippingAddress());
							boolean findSelected = false;
							// Only the entry whose id equals the remembered selection is marked
							// chosen. If that address is no longer returned, for example after a
							// delete, the selection resets to empty.
							if (!StringUtils.isEmpty(cur_selected_id)) {
								for (AddressEntity address : mList) {
									if (address.getId().equals(cur_selected_id)) {
										findSelected = true;
										address.setChosen(true);
										break;
									}
								}
							}
							if (!findSelected) {
								cur_selected_id = "";
							}

							mListAdapter.notifyDataSetChanged();
							updateTopRight();
						}
					}

					@Override
					public void onResponseError(String errorMessage) {
						super.onResponseError(errorMessage);
						hideProgressDialog();
						// The top-right and bottom-bar visibility is refreshed even after an
						// error, so it matches whatever mList currently holds.
						updateTopRight();
					}
				});
		rq_delete = new BaseRequest<ResponseEntity>(ResponseEntity.class,
				URLs.getDeleteshippingaddress());
		rq_delete
				.setOnResponse(new SimpleResponseListener<ResponseEntity>(
						getActivity()) {
					@Override
					public void onResponseSuccess(ResponseEntity response) {
						super.onResponseSuccess(response);
						hideProgressDialog();
						if ("-1".equals(response.getUserStat())) {
							UserInfoManager.getInstance().showUserPwdErrorDialog(
									getActivity(), response.getUserStat());
						} else if ("1".equals(response.getState())) {
							// A successful delete reloads the list, and the reload applies the
							// selection restore again.
							queryAddresses();
						}
					}

					@Override
					public void onResponseError(String errorMessage) {
						super.onResponseError(errorMessage);
						hideProgressDialog();
					}
				});
		rq_buy_gift = new BaseRequest<ResponseEntity>(ResponseEntity.class,
				URLs.getBuyGift());
		rq_buy_gift
				.setOnResponse(new SimpleResponseListener<ResponseEntity>(
						mContext) {
					@Override
					public void onResponseSuccess(ResponseEntity response) {
						hideProgressDialog();
						super.onResponseSuccess(response);
						if ("-1".equals(response.getUserStat())) {
							UserInfoManager.getInstance().showUserPwdErrorDialog(
									getActivity(), response.getUserStat());
						} else if ("1".equals(response.getState())) {
							Intent intent = new Intent(getActivity(),
									BuySucceededActivity.class);
							getActivity().startActivity(intent);
							finish();
							AppManager.getInstance().finishActivitiesInTemp();
						}
					}

					@Override
					public void onResponseError(String errorMessage) {
						super.onResponseError(errorMessage);
						hideProgressDialog();
					}
				});
	}

	private void queryAddresses() {
		showProgressDialog();
		Map<String, String> params = new HashMap<String, String>();
		params.put("Uid", getUid());
		params.put("Password", getPassword());
		rq_address.post(params);
	}

	String gift_id;

	@Override
	protected void initViews() {
		super.initViews();
		setTitleName("设置我的地址");
		lay_bottom = findViewById(R.id.lay_bottom);
		btn_yes = (Button) findViewById(R.id.btn_yes);
		btn_yes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The remembered id is looked up in the current list rather than trusted. The
				// purchase always sends a count of "1" and an address made by joining province,
				// city, county and street without separators.
				if (!StringUtils.isEmpty(cur_selected_id)) {
					boolean findId = false;
					for (AddressEntity address : mList) {
						if (address.getId().equals(cur_selected_id)) {
							findId = true;
							requestBuyGift(gift_id, "1", cur_selected_id,
									address.getName(),
									address.getTelephone(), address
											.getProvince()
											+ address.getCity()
											+ address.getCounty()
											+ address.getAddress(),
									address.getZipcode());
							break;
						}
					}
					// The selected address is missing from the list, so the selection is cleared
					// and a warning is shown.
					if (!findId) {
						cur_selected_id = "";
						showWarnDialog("收货地址有误，请重试");
					}
				} else {
					showWarnDialog("请选择收货地址");
				}
			}
		});
		initListView();
	}

	/**
	 * @param Gid
	 *            礼物ID
	 * @param Gcount
	 *            礼物数量
	 * @param Addressid
	 *            地址ID {@link AddressEntity}
	 * @param Name
	 * @param Telephone
	 * @param Address
	 * @param Zipcode
	 */
	private void requestBuyGift(String Gid, String Gcount, String Addressid,
			String Name, String Telephone, String Address, String Zipcode) {
		showProgressDialog(false, "请稍等...");
		// cancel() is called on the purchase request before the new post.
		rq_buy_gift.cancel();
		HashMap<String, String> params = new HashMap<String, String>();
		// Appending "" turns a null argument into the text "null" instead of putting null into the
		// map.
		params.put("Gid", Gid + "");
		params.put("Gcount", Gcount + "");
		params.put("Uid", getUid());
		params.put("Password", getPassword());
		params.put("Addressid", Addressid + "");
		params.put("Name", Name + "");
		params.put("Telephone", Telephone + "");
		params.put("Address", Address + "");
		params.put("Zipcode", Zipcode + "");
		rq_buy_gift.post(params);
	}

	private void initListView() {
		plv_address = (PullToRefreshListView) findViewById(R.id.plv_address);
		mListAdapter = new AddressAdapter(getActivity(), mList);
		plv_address.setAdapter(mListAdapter);
	}

	private void deleteAddress(String Id) {
		showProgressDialog();
		// This cancels the list query, not the delete request; a successful delete triggers a
		// fresh list query anyway.
		rq_address.cancel();
		Map<String, String> params = new HashMap<String, String>();
		params.put("Id", Id);
		params.put("Uid", getUid());
		params.put("Password", getPassword());
		rq_delete.post(params);
	}

	/**
	 * Position 0 is always the "add address" row, and positions 1..n map to mDatas[pos-1]. For
	 * example, two addresses give a count of 3, and position 2 reads mDatas[1].
	 */
	public class AddressAdapter extends PLVListAdapter {

		List<AddressEntity> mDatas;

		public AddressAdapter(Activity activity, List<AddressEntity> list) {
			super(activity);
			mDatas = list;
		}

		@Override
		public int getCount() {
			return mDatas.size() + 1;
		}

		@Override
		public AddressEntity getItem(int position) {
			// Calling this for position 0 would use index -1, so only address rows call it.
			return mDatas.get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			if (pos == 0) {
				convertView = mLayoutInflater.inflate(
						R.layout.public_single_text_layout, null);
				((TextView) convertView.findViewById(R.id.tv_txt))
						.setText("添加地址");
				convertView.findViewById(R.id.margin_top).setVisibility(
						View.VISIBLE);
				View lay_item = convertView.findViewById(R.id.lay_item);
				lay_item.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mFastClick.notFastClick()) {
							Intent intent = new Intent(mActivity,
									AddOrEditAddressActivity.class);
							mActivity.startActivity(intent);
						}
					}
				});
			} else {
				AddressViewHolder mAddressViewHolder;
				if (convertView == null || convertView.getTag() == null) {
					convertView = mLayoutInflater.inflate(
							R.layout.adapter_address_item, null);
					mAddressViewHolder = new AddressViewHolder();
					mAddressViewHolder.initViews(convertView);
					convertView.setTag(mAddressViewHolder);
				} else {
					mAddressViewHolder = (AddressViewHolder) convertView
							.getTag();
				}
				// Tapping an unchosen row clears the chosen flag on every entry, marks this one
				// and remembers its id. Tapping the row that is already chosen does nothing, so a
				// selection cannot be undone by tapping.
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Logger.e("lay_item onClick " + pos);
						if (!getItem(pos).isChosen()) {
							for (AddressEntity address : mDatas) {
								address.setChosen(false);
							}
							getItem(pos).setChosen(true);
							cur_selected_id = getItem(pos).getId();
							mListAdapter.notifyDataSetChanged();
						}
					}
				});
				// pos is passed as is; it starts at 1 because of the add row, so the label reads
				// "收货地址 1" for the first address.
				mAddressViewHolder.setData(pos, getItem(pos));
			}
			return convertView;
		}

		class AddressViewHolder {
			View rb_select;
			TextView tv_address_local_id;
			TextView tv_name;
			TextView tv_phone;
			TextView tv_address;
			TextView tv_zipcode;
			/** 一开始的间距 */
			View margin_top;
			/** 结尾的间距 */
			View margin_bottom;
			/** 最外面的容器 */
			LinearLayout lay_item;
			/** 删除和编辑（编辑状态下才显示） */
			View lay_delete;
			View lay_edit;

			public void initViews(View convertView) {
				rb_select = convertView.findViewById(R.id.rb_select);
				tv_address_local_id = (TextView) convertView
						.findViewById(R.id.tv_address_local_id);
				tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
				tv_address = (TextView) convertView
						.findViewById(R.id.tv_address);
				tv_zipcode = (TextView) convertView
						.findViewById(R.id.tv_zipcode);
				margin_top = convertView.findViewById(R.id.margin_top);
				margin_bottom = convertView.findViewById(R.id.margin_bottom);
				lay_item = (LinearLayout) convertView.findViewById(R.id.lay_item);
				lay_edit = convertView.findViewById(R.id.lay_edit);
				lay_delete = convertView.findViewById(R.id.lay_delete);
			}

			public void setData(int pos, AddressEntity address) {
				setVisibility(pos);
				if (address.isChosen()) {
					rb_select.setBackgroundResource(R.drawable.address_radio_select);
				} else {
					rb_select.setBackgroundResource(R.drawable.address_radio_not_select);
				}
				tv_address_local_id.setText("收货地址 " + pos);
				tv_name.setText(address.getName());
				tv_phone.setText(address.getTelephone());
				tv_address
						.setText(address.getProvince() + address.getCity()
								+ address.getCounty() + address.getAddress());
				tv_zipcode.setText(address.getZipcode());
			}

			public void setVisibility(int pos) {
				margin_top.setVisibility(View.VISIBLE);
				// Only the last row gets a bottom margin: 71dp outside edit mode, when the confirm
				// bar is visible, and 10dp in edit mode, when the bar is hidden.
				if (pos == getCount() - 1) {
					margin_bottom.setVisibility(View.VISIBLE);
					if (isEditing) {
						ViewGroup.LayoutParams params = margin_bottom
								.getLayoutParams();
						params.height = DensityUtil.dip2px(mActivity, 10);
						margin_bottom.setLayoutParams(params);
					} else {
						ViewGroup.LayoutParams params = margin_bottom
								.getLayoutParams();
						params.height = DensityUtil.dip2px(mActivity, 71);
						margin_bottom.setLayoutParams(params);
					}

				} else {
					margin_bottom.setVisibility(View.GONE);
				}
				if (isEditing) {
					lay_delete.setVisibility(View.VISIBLE);
					lay_edit.setVisibility(View.VISIBLE);
				} else {
					lay_delete.setVisibility(View.GONE);
					lay_edit.setVisibility(View.GONE);
				}

				// The listeners are set again on every bind, so a recycled view always acts on its
				// current pos.
				lay_delete.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						NormalDialog dialog = DialogUtils.showNormalDialog(
								mContext, "确认删除收货地址?", null, "确认");
						dialog.setChoiceTwoListener("确认",
								new OnClickListener() {

									@Override
									public void onClick(View v) {
										// The id is taken when the user confirms; the delete and
										// the reload that follows it run after the dialog is
										// dismissed.
										deleteAddress(getItem(pos).getId());
										if (dialog != null
												&& dialog.isShowing()) {
											dialog.dismiss();
										}
									}
								});
					}
				});
				lay_edit.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mFastClick.notFastClick()) {
							Intent intent = new Intent(mActivity,
									AddOrEditAddressActivity.class);
							// Passing the entity as an extra needs AddressEntity to be
							// Serializable or Parcelable; the screen then opens in edit mode with
							// that address instead of a blank form.
							intent.putExtra("AddressEntity", getItem(pos));
							mActivity.startActivity(intent);
						}
					}
				});
			}

		}
	}
}
