/*
 * Binds delegated appointment records to rows of a list in MyDelegateAppointmentActivity, with one
 * extra footer row after the last record. Each row shows the record's department, doctor, times,
 * hospital, price and location, and setTextState picks the row's status look and action button
 * from the record's Succeed code. The action button calls the listener set in the constructor,
 * which opens a confirmation dialog either for cancelling, leading to postCancelDelegation, or for
 * delegating again, leading to DoctorSchedulesActivity. A single cancel request object is built on
 * first use and reused, and its success handler reloads the activity's list.
 */
package com.zendatra.healthy.ui.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.entity.DelegateAppointmentDetailEntity;
import com.zendatra.healthy.entity.DoctorEntity;
import com.zendatra.healthy.entity.base.ResponseEntity;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.ui.DoctorSchedulesActivity;
import com.zendatra.healthy.ui.MyDelegateAppointmentActivity;
import com.zendatra.healthy.ui.widget.NormalDialog;
import com.zendatra.healthy.utils.DialogUtils;
import com.zendatra.healthy.utils.StringUtils;
import com.zendatra.healthy.utils.ToastBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的窗口页面的listview的adapter
 * 
 */
public class DelegateReservationAdapter extends BaseAdapter {
	/**
	 * 泛型列表
	 */

	private List<DelegateAppointmentDetailEntity> mDatas;
	/**
	 * Read at click time by every row button, so replacing it through setOnItemClickListener also
	 * changes what rows already on screen do.
	 */
	private onReservationClickListener<DelegateAppointmentDetailEntity> mListener;
	private MyDelegateAppointmentActivity mActivity;

	/**
	 * Built lazily by initRequest on the first cancel and kept for later ones.
	 */
	private BaseRequest<ResponseEntity> cancel_delegate_request;

	/**
	 * 构造函数注入上下文
	 * 
	 * @param context
	 */
	public DelegateReservationAdapter(MyDelegateAppointmentActivity context,
			List<DelegateAppointmentDetailEntity> aList) {
		// Keeps the given list reference rather than a copy, so later changes to that list appear
		// in rows the next time they are bound.
		this.mDatas = aList;
		this.mActivity = context;
		setOnItemClickListener(new onReservationClickListener<DelegateAppointmentDetailEntity>() {
			@Override
			public void cancel(DelegateAppointmentDetailEntity t) {
				showCancelReserveDialog(t);
			}

			@Override
			public void again(DelegateAppointmentDetailEntity t) {
				showDelegateReserveAgainDialog(t);
			}
		});
	}

	@Override
	public int getCount() {
		// An empty list gives no rows at all, not even the footer; otherwise one footer row
		// follows the records, e.g. 3 records give a count of 4.
		return mDatas.size() == 0 ? 0 : mDatas.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// The last position is the footer, inflated fresh and never tagged; e.g. with 3 records
		// position 3 is the footer and positions 0 to 2 map to mDatas.
		if (position == getCount() - 1) {
			view = LayoutInflater.from(mActivity).inflate(
					R.layout.public_bottom_pattern, null);
		} else {
			ViewHolder viewHolder;
			// A recycled view may be the untagged footer, so a missing tag forces a new record row
			// instead of casting a null holder.
			if (convertView == null || convertView.getTag() == null) {
				convertView = LayoutInflater.from(mActivity).inflate(
						R.layout.adapter_mine_delegate_resevationinfo2, null);
				viewHolder = new ViewHolder();
				viewHolder.img_reserve_status = (ImageView) convertView
						.findViewById(R.id.img_reserve_status);
				viewHolder.reservation_img = (ImageView) convertView
						.findViewById(R.id.reservation_img);
				viewHolder.reserve_hint_lay = convertView
						.findViewById(R.id.reserve_hint_lay);
				viewHolder.tv_address = (TextView) convertView
						.findViewById(R.id.tv_address);
				viewHolder.tv_floor_label = (TextView) convertView
						.findViewById(R.id.tv_floor_label);
				viewHolder.dep_name_and_doc_name = (TextView) convertView
						.findViewById(R.id.dep_name_and_doc_name);
				viewHolder.tx_adviseGetNum = (TextView) convertView
						.findViewById(R.id.tx_adviseGetNum);
				viewHolder.tx_visDate = (TextView) convertView
						.findViewById(R.id.tx_visDate);
				viewHolder.tx_hos = (TextView) convertView
						.findViewById(R.id.tx_hospital);
				viewHolder.tx_charge = (TextView) convertView
						.findViewById(R.id.tx_charge);
				viewHolder.tx_again = (TextView) convertView
						.findViewById(R.id.tx_again);
				viewHolder.tx_visNumber = (TextView) convertView
						.findViewById(R.id.tx_visNumber);
				viewHolder.tx_patient_name = (TextView) convertView
						.findViewById(R.id.tx_patient_name);
				viewHolder.visNumber_lay = convertView
						.findViewById(R.id.visNumber_lay);
				viewHolder.tx_delegate_status = (TextView) convertView
						.findViewById(R.id.tx_delegate_status);

				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Only the last record row, at getCount()-2, shows the bottom spacer; the else branch
			// resets it because a recycled row may still have it visible.
			if (position == getCount() - 2) {
				convertView.findViewById(R.id.bottom_view).setVisibility(
						View.VISIBLE);
			} else {
				convertView.findViewById(R.id.bottom_view).setVisibility(
						View.GONE);
			}
			final DelegateAppointmentDetailEntity data = mDatas.get(position);

			// Without a doctor name only the department shows; otherwise department "A" and doctor
			// "B" give "A[B]".
			if (StringUtils.isEmpty(data.getDocName()))
				viewHolder.dep_name_and_doc_name.setText(data.getDepName());
			else
				viewHolder.dep_name_and_doc_name.setText(data.getDepName()
						+ "[" + data.getDocName() + "]");
			viewHolder.tx_adviseGetNum.setText(data.getFetchTime());// 就诊时间
			viewHolder.tx_visDate.setText(data.getReservedTime());// 就诊日期
			viewHolder.tx_hos.setText(data.getHosName()); // 医院
			viewHolder.tx_charge.setText("￥" + data.getPrice());// 费用
			// The verify code row must be set visible again on recycled rows whose record has a
			// code, since an earlier record may have hidden it.
			if (StringUtils.isEmpty(data.getVerifyCode())) {
				viewHolder.visNumber_lay.setVisibility(View.GONE);
			} else {
				viewHolder.visNumber_lay.setVisibility(View.VISIBLE);
				viewHolder.tx_visNumber.setText(data.getVerifyCode());
			}

			// The patient name comes from UserInfoManager rather than from the record, so every
			// row shows the same name.
			viewHolder.tx_patient_name.setText(UserInfoManager
					.getRealName(mActivity));
			// The location strip is hidden only when both building and floor are empty; otherwise
			// each of the two labels is shown or hidden on its own.
			if (StringUtils.isEmpty(data.getBuildingName())
					&& StringUtils.isEmpty(data.getFloorName())) {
				viewHolder.reserve_hint_lay.setVisibility(View.GONE);
			} else {
				viewHolder.reserve_hint_lay.setVisibility(View.VISIBLE);
				if (StringUtils.isEmpty(data.getBuildingName())) {
					viewHolder.tv_address.setVisibility(View.GONE);
				} else {
					viewHolder.tv_address.setVisibility(View.VISIBLE);
					viewHolder.tv_address.setText(data.getBuildingName());
				}
				if (StringUtils.isEmpty(data.getFloorName())) {
					viewHolder.tv_floor_label.setVisibility(View.GONE);
				} else {
					viewHolder.tv_floor_label.setVisibility(View.VISIBLE);
					viewHolder.tv_floor_label.setText(data.getFloorName());
				}
			}
			setTextState(data, viewHolder);

			view = convertView;
		}
		return view;
	}

	/**
	 * Callback for a row's action button: cancel is used for records with Succeed "0" and again
	 * for every other status, each given that row's record.
	 */
	public static interface onReservationClickListener<T> {
		void cancel(T t);

		void again(T t);

	}

	public void setOnItemClickListener(
			onReservationClickListener<DelegateAppointmentDetailEntity> listener) {
		this.mListener = listener;
	}

	/**
	 * Caches a record row's child views; it is stored as the row's tag, which is how getView tells
	 * record rows from the footer.
	 */
	static class ViewHolder {
		private TextView tx_visDate;
		private TextView tx_patient_name;
		private TextView tx_charge;
		private TextView tx_hos;
		private TextView dep_name_and_doc_name;
		private TextView tx_adviseGetNum;
		View reserve_hint_lay;
		private TextView tv_address;
		private TextView tv_floor_label;
		View visNumber_lay;
		private TextView tx_visNumber;
		private TextView tx_again;
		ImageView reservation_img;
		private TextView tx_delegate_status;
		ImageView img_reserve_status;
	}

	/**
	 * Codes "0" to "3" each get their own status text, icon and strip colour, and any other value,
	 * null included, falls back to the failed icon with grey text. The button below depends only
	 * on whether the code is "0".
	 */
	private void setTextState(
			final DelegateAppointmentDetailEntity data, ViewHolder viewHolder) {
		if ("0".equals(data.getSucceed())) {// 进行中
			viewHolder.reserve_hint_lay.setBackgroundColor(Color
					.parseColor("#f8f8f8"));
			viewHolder.reservation_img
					.setImageResource(R.drawable.delegation_doing);
			viewHolder.tx_delegate_status.setText("委托处理中...");
			viewHolder.tx_delegate_status.setTextColor(mActivity.getResources()
					.getColor(R.color.orange));
		} else if ("1".equals(data.getSucceed())) {// 成功
			viewHolder.reserve_hint_lay.setBackgroundColor(Color
					.parseColor("#fafdf3"));
			viewHolder.reservation_img
					.setImageResource(R.drawable.delegation_success);
			viewHolder.tx_delegate_status.setText("委托预约成功");
			viewHolder.tx_delegate_status.setTextColor(mActivity.getResources()
					.getColor(R.color.orange));
		} else if ("2".equals(data.getSucceed())) {// 号没拨到
			viewHolder.reserve_hint_lay.setBackgroundColor(Color
					.parseColor("#f8f8f8"));
			viewHolder.reservation_img
					.setImageResource(R.drawable.delegation_failed);
			viewHolder.tx_delegate_status.setText("系统没抢到号");
			viewHolder.tx_delegate_status.setTextColor(Color
					.parseColor("#999999"));
		} else if ("3".equals(data.getSucceed())) {// 用户手动取消委托
			viewHolder.reserve_hint_lay.setBackgroundColor(Color
					.parseColor("#f8f8f8"));
			viewHolder.reservation_img
					.setImageResource(R.drawable.delegation_failed);
			viewHolder.tx_delegate_status.setText("您取消了委托");
			viewHolder.tx_delegate_status.setTextColor(Color
					.parseColor("#999999"));
		} else {
			viewHolder.reservation_img
					.setImageResource(R.drawable.delegation_failed);
			viewHolder.reserve_hint_lay.setBackgroundColor(Color
					.parseColor("#f8f8f8"));
			viewHolder.tx_delegate_status.setText("您取消了委托or系统没抢到号");
			viewHolder.tx_delegate_status.setTextColor(Color
					.parseColor("#999999"));
		}

		// Only a record with code "0" offers cancelling; all others, including null or unknown
		// codes, offer delegating again. The click listener is rebound on every bind so a recycled
		// row acts on its current record.
		if ("0".equals(data.getSucceed())) {// 0
			// 进行中可以取消
			viewHolder.tx_again.setText("取消委托");// 再次预约or买号or取消
													// Succeed 0是进行中
			viewHolder.tx_again.setTextColor(Color.parseColor("#666666"));
			viewHolder.tx_again.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mListener.cancel(data);
				}
			});
		} else {// 已完成
			viewHolder.tx_again.setText("再次委托");// 再次预约or买号or取消
			viewHolder.tx_again.setTextColor(mActivity.getResources().getColor(
					R.color.public_main_color));
			viewHolder.tx_again.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mListener.again(data);
				}
			});
		}
	}

	/**
	 * Asks for confirmation, then opens DoctorSchedulesActivity for the same hospital, department
	 * and doctor, passing a DoctorEntity copied from the record plus delegate_only set to true.
	 * The doctor part of the message is left out when the record has no doctor name.
	 */
	private void showDelegateReserveAgainDialog(
			final DelegateAppointmentDetailEntity mEntity) {
		final NormalDialog dialog = new NormalDialog(mActivity,
				R.style.dialog_warn);
		dialog.setTextViewContent("您是否要再次代理预约:" + mEntity.getHosName() + ","
				+ mEntity.getDepName()
				+ (StringUtils.isEmpty(mEntity.getDocName()) ? "" : ","
						+ mEntity.getDocName()));
		dialog.show();
		// The dialog is dismissed only after the activity has been started, and only if it is
		// still showing.
		dialog.setChoiceTwoListener(-1, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(mActivity, DoctorSchedulesActivity.class);
				final DoctorEntity doctor = new DoctorEntity();
				doctor.setDepId(mEntity.getDepId());
				doctor.setDepName(mEntity.getDepName());
				doctor.setDocId(mEntity.getDocId());
				doctor.setDocName(mEntity.getDocName());
				doctor.setHosCode(mEntity.getHosCode());
				doctor.setHosName(mEntity.getHosName());
				it.putExtra("doctor", doctor);
				it.putExtra("delegate_only", true);
				mActivity.startActivity(it);
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * The first button gets a label with no listener; the second closes the dialog before the
	 * cancel is posted.
	 */
	private void showCancelReserveDialog(
			final DelegateAppointmentDetailEntity mEntity) {
		final NormalDialog dialog = new NormalDialog(mActivity,
				R.style.dialog_warn);

		dialog.setTextViewContent("您确定要取消当前委托预约吗?");
		dialog.show();
		dialog.setChoiceOneButton("放弃", null);
		dialog.setChoiceTwoListener("取消委托预约",
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}

						postCancelDelegation(mEntity);
					}
				});
	}

	/**
	 * On success it hands a non-empty UserStat to UserInfoManager.showUserPwdErrorDialog, hides
	 * the progress dialog opened by postCancelDelegation, and only when the HTTP state is SUCCESS
	 * shows a toast and reloads the list through loadData. On error it only hides the progress
	 * dialog, so the list stays as it was.
	 */
	private void initRequest() {
		cancel_delegate_request = new BaseRequest<ResponseEntity>(
				ResponseEntity.class, URLs.CancelDelegateTask());
		cancel_delegate_request
				.setOnResponse(new SimpleResponseListener<ResponseEntity>(
						mActivity) {
					@Override
					public void onResponseSuccess(ResponseEntity response) {
						super.onResponseSuccess(response);
						if (!StringUtils.isEmpty(response.getUserStat())) {
							UserInfoManager.getInstance()
									.showUserPwdErrorDialog(mActivity,
											response.getUserStat());
						}

						DialogUtils.hideProgressDialog(mActivity);
						if (response.getHttpState() == ResponseEntity.HttpState.SUCCESS) {
							ToastBuilder.showToast(mActivity, "取消成功",
									R.drawable.toast_finished, 1000);
							mActivity.loadData(1, 100, "");
						}
					}

					@Override
					public void onResponseError(String errorMessage) {
						super.onResponseError(errorMessage);

						DialogUtils.hideProgressDialog(mActivity);
					}
				});
	}

	/**
	 * Shows the progress dialog that the handlers in initRequest hide, then posts the stored phone
	 * number and password with the record's TaskId to the cancel endpoint.
	 */
	private void postCancelDelegation(
			final DelegateAppointmentDetailEntity mEntity) {
		DialogUtils.showProgressDialog(mActivity, false, "处理中...");
		// The request is built on first use; on later calls cancel() is called on the earlier
		// request before posting again.
		if (cancel_delegate_request == null) {
			initRequest();
		} else {
			cancel_delegate_request.cancel();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("Telephone", UserInfoManager.getPhoneNumber(mActivity));
		params.put("Password", UserInfoManager.getPassword(mActivity));
		params.put("TaskId", mEntity.getTaskId());

		cancel_delegate_request.post(params);
	}
}
