/*
 * Lists ordinary schedules as a head row, one row per NormalSchEntity and a footer, and reports
 * taps on bookable rows through MyItemClickListener. Position 0 is the head, positions 1 to n map
 * to mDatas.get(position - 1), and position n + 1 is the public_bottom_pattern footer. With an
 * empty list the count is 0 and nothing shows. Head and schedule rows reuse convertView through
 * tagged view holders, while the footer is inflated again on each call. Each schedule row shows
 * the date, weekday and time, the fee, and a booking control whose text, look and clickability
 * follow the schedule state.
 */
package com.zendatra.healthy.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.entity.DoctorEntity;
import com.zendatra.healthy.entity.NormalSchEntity;
import com.zendatra.healthy.utils.DateUtil;
import com.zendatra.healthy.utils.DensityUtil;
import com.zendatra.healthy.utils.DisplayTypeUtils;
import com.zendatra.healthy.utils.DrawableFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NormalSchedulesAdapter extends BaseAdapter {

	/**
	 * Only the reference is stored, so the caller's list size is read again on every getCount
	 * call.
	 */
	List<NormalSchEntity> mDatas;
	private Context mContext;
	private DoctorEntity mDoctor;
	private MyItemClickListener<NormalSchEntity> mListener;
	/**
	 * getItemViewType never returns foot, so the footer row reports body.
	 */
	private static final int head = 0;
	private static final int body = 1;
	private static final int foot = 2;
	private String hosName;// 该排班科室对应的医院名称
	private String depName;// 该排班对应的科室名称
	private DisplayTypeUtils displayManager;
	/**
	 * When true, the head shows the online payment icon; it is read each time the head is bound.
	 */
	boolean showpay;
	int radius;

	public NormalSchedulesAdapter(Context context,
			ArrayList<NormalSchEntity> datas, String hosName, String depName,boolean showpay) {
		this.showpay = showpay;
		this.mDatas = datas;
		this.mContext = context;
		this.hosName = hosName;
		this.depName = depName;
		displayManager = new DisplayTypeUtils();
		radius = DensityUtil.dip2px(mContext, 5);
	}

	public void setShowPay(boolean showpay){
		this.showpay =showpay;
	}
	@Override
	public int getCount() {
		// The head and footer add two positions, but only when there is at least one schedule.
		// Three schedules give 5 positions: head 0, schedules 1 to 3, footer 4.
		return (mDatas.size() > 0 ? (mDatas.size() + 2) : 0 );
	}

	@Override
	public Object getItem(int position) {
		// Always null. A row's schedule leaves the adapter only through the click listener.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// The two types are head and body; the footer shares the body type.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return head;
		} else {
			return body;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		switch (type) {
		case head:
			ViewHolderHead viewHolderHead;
			// A new head view gets its holder stored as its tag by initHeadView; a recycled head
			// view already carries one.
			if(convertView ==null){
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.adapter_normal_schedules_head, parent, false);
				viewHolderHead = initHeadView(convertView);
			}else{
				viewHolderHead = (ViewHolderHead) convertView.getTag();
			}
			setDataToHead(viewHolderHead);
			break;
		case body:
			// The footer reports the body type, so it is caught here before any holder work. It is
			// inflated each time without a holder tag.
			if(position==mDatas.size()+1){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.public_bottom_pattern, null);
				return convertView;
			}
			final ViewHolderBody viewHolderBody;
			// The tag check is needed because a recycled body-type view may be the footer, which
			// has no ViewHolderBody tag set here. Such a view is dropped and a schedule layout is
			// inflated instead.
			if (convertView == null || convertView.getTag() == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.adapter_doctor_schedules, parent, false);
				viewHolderBody = initBodyView(convertView);
			} else {
				viewHolderBody = (ViewHolderBody) convertView.getTag();
			}
			// Only the last schedule (position n) shows margin_bottom. Every other row must hide
			// it again, because a recycled row may still have it visible.
			if(position==mDatas.size()){
				viewHolderBody.margin_bottom.setVisibility(View.VISIBLE);
			}else{
				viewHolderBody.margin_bottom.setVisibility(View.GONE);
			}
			setDataToBody(viewHolderBody, position);
			break;
		default:

			break;
		}
		return convertView;
	}

	/**
	 * 
	 * 加载和初始化头布局
	 * 
	 * @param view
	 */
	private ViewHolderHead initHeadView(View view) {
		ViewHolderHead viewHolderHead = new ViewHolderHead();
		viewHolderHead.tx_hosName = (TextView) view
				.findViewById(R.id.tx_hosName);
		viewHolderHead.head_lay = view.findViewById(R.id.head_lay);
		viewHolderHead.iv_online_pay = (ImageView) view.findViewById(R.id.iv_online_pay);
		view.setTag(viewHolderHead);
		return viewHolderHead;
	}

	private void setDataToHead(ViewHolderHead viewHolder) {
		if(showpay){
			viewHolder.iv_online_pay.setVisibility(View.VISIBLE);
		}else{
			viewHolder.iv_online_pay.setVisibility(View.GONE);
		}
		viewHolder.tx_hosName.setText(hosName);
		// The head background is a plain white shape with all four corner arguments 0.
		viewHolder.head_lay.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(mContext.getResources().getColor(R.color.white), 0, 0, 0, 0));
	}

	/**
	 * 
	 * 加载和初始化体布局
	 * 
	 * @param view
	 */
	private ViewHolderBody initBodyView(View view) {
		ViewHolderBody viewHolder = new ViewHolderBody();
		viewHolder.tx_date = (TextView) view.findViewById(R.id.tx_date);
		viewHolder.tx_registerType = (TextView) view
				.findViewById(R.id.tx_registerType);
		viewHolder.tx_money = (TextView) view.findViewById(R.id.tx_money);
		viewHolder.btn_appointment = (Button) view.findViewById(R.id.btn_appointment);
		viewHolder.margin_bottom = view.findViewById(R.id.margin_bottom);
		viewHolder.lay_item = view.findViewById(R.id.lay_item);
		viewHolder.yuyue_lay = view.findViewById(R.id.yuyue_lay);
		viewHolder.txt_yuyue = (TextView) view.findViewById(R.id.txt_yuyue);
		viewHolder.img_yuyue = (ImageView) view.findViewById(R.id.img_yuyue);
		view.setTag(viewHolder);
		return viewHolder;
	}

	/**
	 * 将String类型转化成Int类型
	 * 
	 * @param str
	 */
	private int stringToInt(String str) {
		// Throws NumberFormatException for null or non-numeric text.
		return Integer.parseInt(str);
	}

	/**
	 * 
	 * 加载体布局的数据内容
	 * 
	 * @param viewHolder
	 * @param position
	 */
	private void setDataToBody(final ViewHolderBody viewHolder,
			final int position) {
		// position - 1 skips the head row, so position 1 reads the first schedule.
		final NormalSchEntity data = mDatas.get(position - 1);
		String fee = "挂号费:" + data.getCharge() + "元";
		// workDate is read as yyyy-MM-dd through fixed offsets 0–4, 5–7 and 8–10. A shorter string
		// throws from substring, and non-digits there throw from parseInt.
		int year = stringToInt(data.getWorkDate().substring(0, 4));
		int month = stringToInt(data.getWorkDate().substring(5, 7));
		int day = stringToInt(data.getWorkDate().substring(8, 10));
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month - 1, day);
		int weekDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		// Html.fromHtml renders the date, the weekday from DateUtil.getWeekDay and the work time
		// together, so any markup in these strings is interpreted.
		viewHolder.tx_date.setText(Html.fromHtml(data.getWorkDate() + " "
				+ DateUtil.getWeekDay(data.getWorkDate()) + data.getWorkTime()));
		viewHolder.tx_registerType.setText("普通号");
		viewHolder.tx_money.setText(fee);
		// A new listener is attached on every bind, which restores clicks on a recycled row.
		// updateYuyueLay runs after it so that states 1 to 3 can remove it again. The listener
		// looks up mListener at click time, so a listener set later still receives the event.
		viewHolder.yuyue_lay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mListener != null) {
					mListener.onItemClick(data);
				}
			}
		});
		updateYuyueLay(data.getSchState(),viewHolder.yuyue_lay,viewHolder.txt_yuyue,viewHolder.img_yuyue);
	}

	/**
	 * 根据预约状态设置预约View
	 * 
	 * @param State
	 * @param yuyue_lay
	 * @param txt_yuyue
	 * @param img_yuyue
	 */
	private void updateYuyueLay(String State, View yuyue_lay,TextView txt_yuyue,ImageView img_yuyue) {
		// Integer.valueOf throws for a null or non-numeric state. State 0 keeps the click
		// listener. States 1, 2 and 3 each show their own message in gray with yuyue_full and
		// remove the listener. Any other number leaves the views as they are.
		int yuyueState = Integer.valueOf(State);
		switch (yuyueState) {
		case 0:
			txt_yuyue.setText(mContext
					.getString(R.string.appointment_order));
			txt_yuyue.setTextColor(mContext.getResources().getColor(R.color.public_main_color));
			// The bookable icon is a state list built from yuyue and yuyue_down.
			img_yuyue.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(mContext.getResources().getDrawable(R.drawable.yuyue),
					mContext.getResources().getDrawable(R.drawable.yuyue_down)));
			break;
		case 1:
			txt_yuyue
					.setText(mContext.getString(R.string.appointment_outofdate));
			txt_yuyue.setTextColor(mContext.getResources().getColor(R.color.gray));
			img_yuyue.setBackgroundResource(R.drawable.yuyue_full);
			yuyue_lay.setOnClickListener(null);
			break;
		case 2:
			txt_yuyue.setText(mContext
					.getString(R.string.appointment_stop));
			txt_yuyue.setTextColor(mContext.getResources().getColor(R.color.gray));
			img_yuyue.setBackgroundResource(R.drawable.yuyue_full);
			yuyue_lay.setOnClickListener(null);
			break;
		case 3:
			txt_yuyue.setText(mContext
					.getString(R.string.appointment_full));
			txt_yuyue.setTextColor(mContext.getResources().getColor(R.color.gray));
			img_yuyue.setBackgroundResource(R.drawable.yuyue_full);
			yuyue_lay.setOnClickListener(null);
			break;
		}
	}

	/**
	 * head
	 */
	static class ViewHolderHead {
		/**
		 * initHeadView caches these as the head view's tag.
		 */
		TextView tx_hosName;
		View head_lay;
		ImageView iv_online_pay;
	}

	/**
	 * body
	 */
	static class ViewHolderBody {
		/**
		 * initBodyView caches these as a schedule row's tag. Whether a recycled view has this tag
		 * is how getView tells a schedule row from a recycled footer.
		 */
		private TextView tx_date;
		private TextView tx_registerType;
		private TextView tx_money;
	    private Button btn_appointment;
	    View margin_bottom;
	    View lay_item;
	    View yuyue_lay;
	    TextView txt_yuyue;
	    ImageView img_yuyue;
	}

	/**
	 * Can be called before or after rows are bound, because clicks look the listener up when they
	 * happen.
	 */
	public void setOnItemClickListener(MyItemClickListener<NormalSchEntity> mListener) {
		this.mListener = mListener;
	}

	/**
	 * Applies the same state codes as updateYuyueLay, but to a Button. "0" gets the booking text
	 * with white-to-green colors and background. "1" to "3" get gray text on white and lose their
	 * click listener. Any other string, including null, changes nothing.
	 */
	public void getAppointmentState(String type, Button btn) {
		if ("0".equals(type)) {
			btn.setText(mContext.getString(R.string.appointment_order));
			btn.setTextColor(mContext.getResources().getColorStateList(
					R.drawable.color_white_to_green));
			btn.setBackgroundResource(R.drawable.appointment_click_green_to_white);
		} else if ("1".equals(type)) {
			btn.setText(mContext.getString(R.string.appointment_outofdate));
			btn.setTextColor(mContext.getResources().getColor(R.color.gray));
			btn.setBackgroundResource(R.color.white);
			btn.setOnClickListener(null);
		} else if ("2".equals(type)) {
			btn.setText(mContext.getString(R.string.appointment_stop));
			btn.setTextColor(mContext.getResources().getColor(R.color.gray));
			btn.setBackgroundResource(R.color.white);
			btn.setOnClickListener(null);
		} else if ("3".equals(type)) {
			btn.setText(mContext.getString(R.string.appointment_full));
			btn.setTextColor(mContext.getResources().getColor(R.color.gray));
			btn.setBackgroundResource(R.color.white);
			btn.setOnClickListener(null);
		}
	}
}
