/*
 * Renders a department's mixed row list where each mDatas element picks its own layout. A
 * DoctorEntity gives a doctor row, a String gives a section label, and a List gives a fixed entry
 * that opens NormalSchedulesActivity. One extra footer row follows the data. getView inflates a
 * fresh layout for the element's runtime type on each call and ignores convertView. Doctor rows
 * report taps to the registered listener, while the List row starts the schedules screen itself
 * using the hospital and department values given to the constructor.
 */
package com.zendatra.healthy.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.entity.DoctorEntity;
import com.zendatra.healthy.ui.NormalSchedulesActivity;
import com.zendatra.healthy.utils.DensityUtil;
import com.zendatra.healthy.utils.DisplayTypeUtils;
import com.zendatra.healthy.utils.DrawableFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 科室医生列表适配器，末尾附加一个底部条目
 */
public class DoctorAdapter extends BaseAdapter {

	/**
	 * Receives the tapped DoctorEntity; while it is null, taps on doctor rows do nothing.
	 */
	private MyItemClickListener<DoctorEntity> mListener;

	/**
	 * Mixed element types; the runtime type of each element decides which layout its row gets.
	 */
	private List<Object> mDatas;

	private Context mContext;

	private DisplayTypeUtils displayManager;

	/**
	 * Shown on every doctor row as "hosName/depName" and sent as extras when the List row is
	 * tapped; hosCode stores the constructor's hosId argument.
	 */
	private String hosName, hosCode, depName, depId;

	/**
	 * Corner radius for the label and entry backgrounds: 5 dp passed through DensityUtil.dip2px
	 * for this context.
	 */
	int radius;

	public DoctorAdapter(Context context, List<Object> datas, String hosName, String hosId, String depName, String depId) {
		mDatas = datas;
		mContext = context;
		displayManager = new DisplayTypeUtils();
		this.hosName = hosName;
		this.hosCode = hosId;
		this.depName = depName;
		this.depId = depId;
		radius = DensityUtil.dip2px(mContext, 5);
	}

	@Override
	public int getCount() {
		// A non-empty list gets one extra footer, so 4 elements give a count of 5 with position 4
		// as the footer. An empty list gives 0 and no footer.
		return mDatas.size() == 0 ? 0 : mDatas.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Rows read their data straight from mDatas by position inside getView, not through
		// getItem or getItemId.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A position equal to the data size can only be the appended footer row.
		if (position == mDatas.size()) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.public_bottom_pattern, null);
		} else {
			// A fresh inflate with no tag each time, so a row never reuses a view holding another
			// row type's layout.
			if (mDatas.get(position) instanceof com.zendatra.healthy.entity.DoctorEntity) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_doctor_list, null);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.lay_item = convertView.findViewById(R.id.lay_item);
				viewHolder.booking_status = (TextView) convertView.findViewById(R.id.booking_status);
				viewHolder.iv_docImg = (ImageView) convertView.findViewById(R.id.iv_docImg);
				viewHolder.tx_docName = (TextView) convertView.findViewById(R.id.tx_docName);
				viewHolder.tx_docType = (TextView) convertView.findViewById(R.id.tx_docType);
				viewHolder.tx_hos_dep = (TextView) convertView.findViewById(R.id.tx_hos_dep);
				viewHolder.tx_good_at = (TextView) convertView.findViewById(R.id.tx_good_at);
				
				// With one element, both margins are shown. Otherwise the first position shows its
				// top margin and the last data index shows its bottom margin, whatever that last
				// element's type. Middle rows hide the bottom margin.
				if (mDatas.size() == 1 && position != mDatas.size()) {
					convertView.findViewById(R.id.margin_top).setVisibility(View.VISIBLE);
					convertView.findViewById(R.id.margin_bottom).setVisibility(View.VISIBLE);
				} else if (position == 0) {
					convertView.findViewById(R.id.margin_top).setVisibility(View.VISIBLE);
				} else if (position == mDatas.size() - 1) {
					convertView.findViewById(R.id.margin_bottom).setVisibility(View.VISIBLE);
				} else {
					convertView.findViewById(R.id.margin_bottom).setVisibility(View.GONE);
				}
				final DoctorEntity data = (DoctorEntity) mDatas.get(position);
				DisplayTypeUtils.displayImage(data.getImgUrl(), viewHolder.iv_docImg,
						displayManager.getCommon(R.drawable.doc_img_default, R.drawable.doc_img_default, R.drawable.doc_img_default));
				viewHolder.tx_docName.setText(data.getDocName());
				viewHolder.tx_docType.setText(data.getPrincipalship());
				viewHolder.lay_item.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mListener != null) {
							mListener.onItemClick(data);
						}
					}
				});

				// hasSch codes: "0" means no slots and "1" means slots available, while "2" means
				// fully booked and shares the background of "0". Any other value leaves the status
				// label as inflated.
				if (data.getHasSch().equals("0")) {
					viewHolder.booking_status.setText("无号");
					viewHolder.booking_status.setBackgroundResource(R.drawable.doctor_yueman_bg);
				} else if (data.getHasSch().equals("1")) {
					viewHolder.booking_status.setText("有号");
					viewHolder.booking_status.setBackgroundResource(R.drawable.doctor_youhao_bg);
				} else if (data.getHasSch().equals("2")) {
					viewHolder.booking_status.setText("约满");
					viewHolder.booking_status.setBackgroundResource(R.drawable.doctor_yueman_bg);
				}
				
				// Hospital and department text come from the constructor values, not from the
				// doctor entity.
				viewHolder.tx_hos_dep.setText(hosName + "/" + depName);
				viewHolder.tx_good_at.setText(data.getDocIntro());
			}

			else if (mDatas.get(position) instanceof String) {
				// A String element is a section label on a white background, with the radius
				// passed in the first two corner arguments. The List row below passes it in the
				// last two.
				String label = (String) mDatas.get(position);
				View lay_label = LayoutInflater.from(mContext).inflate(R.layout.normal_reserve_top, null, false);
				TextView txt_label = (TextView) lay_label.findViewById(R.id.txt_label);
				txt_label.setText(label);
				txt_label.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(
						mContext.getResources().getColor(R.color.white), radius, radius, 0, 0));
				convertView = lay_label;
			}

			else if (mDatas.get(position) instanceof List) {
				// The list's contents are never read; only its type selects this entry row.
				@SuppressWarnings("unused")
				ArrayList label = (ArrayList) mDatas.get(position);
				convertView = LayoutInflater.from(mContext).inflate(R.layout.normal_reserve_bottom, null);
				((TextView) convertView.findViewById(R.id.txt_label)).setText(R.string.appointment_normal_content);
				// Builds a state list from two corner-rounded drawables, one white and one in the
				// public_gray_border colour.
				convertView.findViewById(R.id.lay_item).setBackgroundDrawable(
						DrawableFactory.makeStateListDrawable(
								DrawableFactory.makeNoStrokeGradientDrawable(mContext.getResources().getColor(R.color.white), 0, 0,
										radius, radius),
								DrawableFactory.makeNoStrokeGradientDrawable(mContext.getResources().getColor(R.color.public_gray_border), 0,
										0, radius, radius)));
				convertView.findViewById(R.id.lay_item).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Passes the constructor values to NormalSchedulesActivity under the keys
						// HosName, HosCode, DepName and DepId.
						Intent intent = new Intent(mContext, NormalSchedulesActivity.class);
						intent.putExtra("HosName", hosName);
						intent.putExtra("HosCode", hosCode);
						intent.putExtra("DepName", depName);
						intent.putExtra("DepId", depId);
						mContext.startActivity(intent);
					}
				});
			}
		}
		return convertView;
	}

	/**
	 * The click handlers read mListener when a tap happens, so setting it later also applies to
	 * rows already shown.
	 */
	public void setOnItemClickListener(MyItemClickListener<DoctorEntity> listener) {
		this.mListener = listener;
	}

	static class ViewHolder {
		private View lay_item;
		private TextView booking_status, tx_docName, tx_docType, tx_hos_dep, tx_good_at;
		private ImageView iv_docImg;
	}

}
