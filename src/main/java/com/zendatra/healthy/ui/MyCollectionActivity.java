/*
 * Shows a pull-to-refresh list of either the user's followed doctors or saved hospitals, picked
 * once from the "collection_type" intent extra, which defaults to doctors. onCreate must run
 * initView, then initList, then initRequest: the list view has to exist before an adapter is
 * attached, and the request listener writes into the lists and adapters built by initList. Each
 * onResume and each pull-down calls loadData, which cancels any pending query and posts a new one
 * through the single shared request. Network and local responses fill the shared Hospitals or
 * Doctors list in place. Every outcome then posts a message that ends the refresh animation.
 */
package com.zendatra.healthy.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zendatra.healthy.R;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.entity.DoctorEntity;
import com.zendatra.healthy.entity.HospitalEntity;
import com.zendatra.healthy.entity.UserInfoEntityNew;
import com.zendatra.healthy.entity.response.CollectionResponse;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.ui.adapter.MyItemClickListener;
import com.zendatra.healthy.ui.logical.HospitalLevelUtils;
import com.zendatra.healthy.ui.widget.EmptyView;
import com.zendatra.healthy.utils.DensityUtil;
import com.zendatra.healthy.utils.DisplayTypeUtils;
import com.zendatra.healthy.utils.DrawableFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 关注的医院(医生)
 */
public class MyCollectionActivity extends BaseActivity {

	public static final String COLLECTION_CACHE = "MyCollectionActivity_cache";

	public static final int TYPE_DOC = 1;
	public static final int TYPE_HOS = 2;
	/**
	 * Read only in onCreate; a value other than TYPE_DOC or TYPE_HOS sets no title, attaches no
	 * adapter and sends no CollectionType parameter.
	 */
	int type = TYPE_DOC; // 1表示关注的医生，2表示收藏的医院

	// View
	private PullToRefreshListView mListView;
	private HospitalCollectionAdapter hosAdapter; // 医院适配器
	private DocCollectionAdapter docAdapter; // 医生适配器
	private TextView tx_title, tx_hos, tx_dep, tx_doc;

	// Variable
	private String userId;
	/**
	 * The adapters keep references to these two lists, so they are only changed in place with
	 * clear/addAll; assigning a new list here would leave the adapters showing stale data.
	 */
	private List<HospitalEntity> Hospitals = new ArrayList<HospitalEntity>();
	private List<DoctorEntity> Doctors = new ArrayList<DoctorEntity>();
	private BaseRequest<CollectionResponse> request;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getIntent().getIntExtra("collection_type", TYPE_DOC);
		setContentView(R.layout.activity_my_collection);
		initView();
		initList();
		initRequest();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadData();
	}

	private void initView() {
		switch (type) {
		case TYPE_DOC:
			setTitleName("关注的医生");
			break;
		case TYPE_HOS:
			setTitleName("收藏的医院");
			break;
		default:
			break;
		}
		mListView = (PullToRefreshListView) findViewById(R.id.plv_schedules);
		mListView.setOnRefreshListener(onRefreshListener);
	}

	/**
	 * Builds the one request object that loadData reuses; every callback hides the progress dialog
	 * and schedules the end of the refresh animation, whether or not the query succeeded.
	 */
	private void initRequest() {
		UserInfoEntityNew mUserInfo = UserInfoManager.getInstance()
				.getCurrentUser(this);
		userId = mUserInfo.getIDCardNo();
		request = new BaseRequest<CollectionResponse>(CollectionResponse.class,
				URLs.getCollectmanager());
		request.setOnResponse(new SimpleResponseListener<CollectionResponse>(
				this) {

			@Override
			public void onResponseSuccess(CollectionResponse response) {// 联网请求结束调用
				super.onResponseSuccess(response);
				MyCollectionActivity.this.hideProgressDialog();
				// Only state "1" replaces the list contents; any other state leaves the previous
				// rows on screen but still finishes the refresh.
				if (response.getState().equals("1")) {
					if (type == TYPE_HOS) {
						Hospitals.clear();
						Hospitals.addAll(response.getHospitals());
						hosAdapter.notifyDataSetChanged();
						// An empty result gives the adapter a count of 0, so the list falls back
						// to this empty view. Once set, the view stays attached for later empty
						// results.
						if (response.getHospitals().size() == 0) {
							mListView.setEmptyView(EmptyView.getInstance(
									getLayoutInflater(), "您还没有收藏的医院",
									R.drawable.no_hospital));
						}

					} else if (type == TYPE_DOC) {
						Doctors.clear();
						Doctors.addAll(response.getDoctors());
						docAdapter.notifyDataSetChanged();
						if (response.getDoctors().size() == 0) {
							mListView.setEmptyView(EmptyView.getInstance(
									getLayoutInflater(), "您还没有关注的医生",
									R.drawable.no_doc_list));
						}
					}
				}
				// Posting through the handler defers onRefreshComplete until after the current
				// callback returns, on the handler's thread.
				udpateUIHandler.sendEmptyMessageDelayed(0, 0);
			}

			@Override
			public void onResponseError(String erroMessage) {
				super.onResponseError(erroMessage);
				MyCollectionActivity.this.hideProgressDialog();
				udpateUIHandler.sendEmptyMessageDelayed(0, 0);
			}

			@Override
			public void onResponseLocal(CollectionResponse response) {
				super.onResponseLocal(response);
				MyCollectionActivity.this.hideProgressDialog();
				if (response.getState().equals("1")) {
					if (type == TYPE_HOS) {
						Hospitals.clear();
						Hospitals.addAll(response.getHospitals());
						hosAdapter.notifyDataSetChanged();
						if (response.getHospitals().size() == 0) {
							mListView.setEmptyView(EmptyView.getInstance(
									getLayoutInflater(), "您还没有收藏的医院",
									R.drawable.no_hospital));
						}

					} else if (type == TYPE_DOC) {
						Doctors.clear();
						Doctors.addAll(response.getDoctors());
						docAdapter.notifyDataSetChanged();
						if (response.getDoctors().size() == 0) {
							mListView.setEmptyView(EmptyView.getInstance(
									getLayoutInflater(), "您还没有关注的医生",
									R.drawable.no_doc_list));
						}
					}
				}
				udpateUIHandler.sendEmptyMessageDelayed(0, 0);
			}
		});

	}

	/**
	 * Both adapters are created regardless of type, since the response listener calls
	 * notifyDataSetChanged on the adapter for the current type. Hospital clicks go through the
	 * listener set here, while doctor rows handle their own clicks inside DocCollectionAdapter.
	 */
	private void initList() {
		hosAdapter = new HospitalCollectionAdapter(this, Hospitals);
		hosAdapter
				.setOnItemClickListener(new MyItemClickListener<HospitalEntity>() {

					@Override
					public void onItemClick(HospitalEntity t) {
						Intent intent = new Intent(mContext,
								HospitalMicroSite.class);
						// The hospital page receives the code and name as separate string extras
						// under the keys "HosCode" and "HosName".
						intent.putExtra("HosCode", t.getHosCode());
						intent.putExtra("HosName", t.getHosName());
						mContext.startActivity(intent);
					}

				});
		docAdapter = new DocCollectionAdapter(this, Doctors);
		switch (type) {
		case TYPE_DOC:
			mListView.setAdapter(docAdapter);
			break;
		case TYPE_HOS:
			mListView.setAdapter(hosAdapter);
			break;
		default:
			break;
		}
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		// Cancelling first means a slow earlier query is dropped before the new one is posted.
		if (request != null) {
			request.cancel();
		}
		UserInfoEntityNew mUserInfo = UserInfoManager.getInstance()
				.getCurrentUser(this);
		Map<String, String> params = new HashMap<String, String>();
		switch (type) {
		case TYPE_DOC:
			// Doctors are queried with CollectionType "3" and hospitals with "1"; the response
			// listener still uses type to decide which list to fill.
			params.put("CollectionType", "3");
			break;
		case TYPE_HOS:
			params.put("CollectionType", "1");
			break;
		default:
			break;
		}
		params.put("Token", "");
		params.put("Type", "Query");
		// The user is looked up again on every load rather than taken from initRequest.
		params.put("Uid", mUserInfo.getUid());
		request.post(params);
	}

	/**
	 * 下拉刷新
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> listview) {
			if (request != null)
				request.cancel();
			loadData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

		}

	};

	/**
	 * Created during field initialisation, so it is bound to the thread that builds the activity.
	 * Its only job is to stop the pull-to-refresh indicator.
	 */
	private Handler udpateUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mListView.onRefreshComplete();
		}
	};

	/**
	 * Holds the hospital rows plus one trailing footer row. Clicks are handled on each row's
	 * lay_item view instead of through the list's item-click callback.
	 */
	public class HospitalCollectionAdapter extends BaseAdapter {

		private List<HospitalEntity> mDatas;
		private Context mContext;
		private DisplayTypeUtils displayManager;
		private MyItemClickListener<HospitalEntity> mListener;
		int radius;

		public HospitalCollectionAdapter(Context context,
				List<HospitalEntity> datas) {
			mDatas = datas;
			mContext = context;
			displayManager = new DisplayTypeUtils();
			// Corner radius of 5 dp converted to pixels, used for the rounded ends of the group.
			radius = DensityUtil.dip2px(mContext, 5);
		}

		@Override
		public int getCount() {
			// Adds one footer position after the data. For example, 3 hospitals give a count of 4:
			// positions 0 to 2 are hospitals and position 3 is the footer. An empty list gives 0,
			// so no lone footer appears and the empty view shows instead.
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
			ViewHolder viewHolder = null;// 声明并初始化一个ViewHolder
			// The footer is inflated fresh each time and has no ViewHolder tag, which is why the
			// data branch checks the tag before reusing a recycled view.
			if (position == getCount() - 1) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.public_bottom_pattern, null);
			} else {
				// 回收的可能是底部视图，它没有ViewHolder
				if (convertView == null
						|| !(convertView.getTag() instanceof ViewHolder)) {
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.adapter_hospital_collection, null);
					viewHolder = new ViewHolder();
					viewHolder.lay_item = convertView.findViewById(R.id.lay_item);
					viewHolder.iv_hosImg = (ImageView) convertView.findViewById(R.id.iv_hosImg);
					viewHolder.tx_hosName = (TextView) convertView.findViewById(R.id.tx_hosName);
					viewHolder.tx_hosType = (TextView) convertView.findViewById(R.id.tx_hosType);
					viewHolder.margin_top = convertView.findViewById(R.id.margin_top);
					viewHolder.margin_bottom = convertView.findViewById(R.id.margin_bottom);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				// Recycled rows can come from any position, so every branch sets the background
				// and both margins. With 3 items, row 0 gets radius on the first two corner
				// arguments and a top margin, row 2 gets radius on the last two and a bottom
				// margin, and row 1 gets the plain selector with no margins. A single item is
				// rounded on all four corners.
				if (mDatas.size() == 1) {
					viewHolder.lay_item
							.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(
									DrawableFactory.makeNoStrokeGradientDrawable(
											mContext.getResources().getColor(R.color.white),
											radius, radius, radius, radius),
									DrawableFactory.makeNoStrokeGradientDrawable(
											mContext.getResources().getColor(R.color.public_gray_border),
											radius, radius, radius, radius)));
					viewHolder.margin_top.setVisibility(View.VISIBLE);
					viewHolder.margin_bottom.setVisibility(View.VISIBLE);
				} else if (position == 0) {
					viewHolder.lay_item.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(
							DrawableFactory.makeNoStrokeGradientDrawable(
									mContext.getResources().getColor(R.color.white),
									radius, radius, 0, 0),
							DrawableFactory.makeNoStrokeGradientDrawable(
									mContext.getResources().getColor(R.color.public_gray_border),
									radius, radius, 0, 0)));
					viewHolder.margin_top.setVisibility(View.VISIBLE);
					viewHolder.margin_bottom.setVisibility(View.GONE);
				} else if (position == mDatas.size() - 1){
					viewHolder.lay_item.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(
							DrawableFactory.makeNoStrokeGradientDrawable(
									mContext.getResources().getColor(R.color.white),
									0, 0, radius, radius),
							DrawableFactory.makeNoStrokeGradientDrawable(
									mContext.getResources().getColor(R.color.public_gray_border),
									0, 0, radius, radius)));
					viewHolder.margin_top.setVisibility(View.GONE);
					viewHolder.margin_bottom.setVisibility(View.VISIBLE);
				} else {
					viewHolder.lay_item
							.setBackgroundResource(R.drawable.public_listview_selector);
					viewHolder.margin_top.setVisibility(View.GONE);
					viewHolder.margin_bottom.setVisibility(View.GONE);
				}
				// Captured as final so the click listener, which is replaced on every bind,
				// reports the entity now shown in this row rather than one from an earlier use of
				// the view.
				final HospitalEntity data = mDatas.get(position);
				DisplayTypeUtils.displayImage(
						data.getImgUrl(),
						viewHolder.iv_hosImg,
						displayManager.getCommon(R.drawable.hos_img_default,
								R.drawable.hos_img_default,
								R.drawable.hos_img_default));
				viewHolder.tx_hosName.setText(data.getHosName());
				// The list shows the level text mapped from the hospital type code, not the raw
				// code.
				viewHolder.tx_hosType.setText(HospitalLevelUtils
						.getHositalLevel(data.getHosType()));

				viewHolder.lay_item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mListener != null) {
							mListener.onItemClick(data);
						}
					}
				});
			}
			return convertView;
		}

		private class ViewHolder {
			private View lay_item, margin_top, margin_bottom;
			private ImageView iv_hosImg;
			private TextView tx_hosName, tx_hosType;
		}

		public void setOnItemClickListener(
				MyItemClickListener<HospitalEntity> listener) {
			mListener = listener;
		}

	}// 医院收藏适配器

	/**
	 * 关注的医生适配器
	 */
	private class DocCollectionAdapter extends BaseAdapter {

		/**
		 * Unlike the hospital adapter, this one inflates a new view on every getView call and
		 * ignores the recycled view. Because of that, each branch only switches on the margin it
		 * needs and leaves the others at their layout defaults.
		 */
		List<DoctorEntity> mDatas;
		Context mContext;
		LayoutInflater inflater;
		DisplayTypeUtils displayManagerDoc;
		int radius;

		public DocCollectionAdapter(Context context, List<DoctorEntity> datas) {
			mDatas = datas;
			mContext = context;
			displayManagerDoc = new DisplayTypeUtils();

			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			radius = DensityUtil.radius;
		}

		@Override
		public int getCount() {
			// Same footer rule as the hospital adapter: data rows plus one footer, or 0 when there
			// are no doctors.
			return mDatas.size() == 0 ? 0 : mDatas.size() + 1;
		}

		@Override
		public DoctorEntity getItem(int position) {
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int pos, View view, ViewGroup viewGroup) {
			View itemView;
			if (getCount() - 1 == pos) {
				itemView = getLayoutInflater().inflate(R.layout.public_bottom_pattern,
						null);
			} else {
				itemView = inflater.inflate(R.layout.adapter_doctor_collection, null);
				if (mDatas.size() == 1) {
					itemView.findViewById(R.id.lay_item).setBackgroundDrawable(DrawableFactory
							.makeStateListDrawable(
									DrawableFactory.makeNoStrokeGradientDrawable(
											getResources().getColor(R.color.white),
											radius, radius, radius, radius),
									DrawableFactory.makeNoStrokeGradientDrawable(
											getResources().getColor(R.color.public_gray_border),
											radius, radius, radius, radius)));
					itemView.findViewById(R.id.margin_top).setVisibility(View.VISIBLE);
					itemView.findViewById(R.id.margin_bottom).setVisibility(View.VISIBLE);
				} else if (pos == getCount() - 2) {
					itemView.findViewById(R.id.lay_item).setBackgroundDrawable(DrawableFactory
							.makeStateListDrawable(
									DrawableFactory.makeNoStrokeGradientDrawable(
											getResources().getColor(R.color.white), 0, 0, radius, radius),
									DrawableFactory.makeNoStrokeGradientDrawable(
											getResources().getColor(R.color.public_gray_border),
											0, 0, radius, radius)));
					itemView.findViewById(R.id.margin_bottom).setVisibility(View.VISIBLE);
				} else if (pos == 0) {
					itemView.findViewById(R.id.lay_item).setBackgroundDrawable(DrawableFactory
							.makeStateListDrawable(
									DrawableFactory.makeNoStrokeGradientDrawable(
											getResources().getColor(R.color.white),
											radius, radius, 0, 0),
									DrawableFactory.makeNoStrokeGradientDrawable(
											getResources().getColor(R.color.public_gray_border),
											radius, radius, 0, 0)));
					itemView.findViewById(R.id.margin_top).setVisibility(View.VISIBLE);
				} else {
					itemView.findViewById(R.id.lay_item).setBackgroundResource(R.drawable.public_listview_selector);
				}
				// Only reached for positions below the footer, so the index is always within
				// mDatas.
				final DoctorEntity doc = getItem(pos);
				ImageView iv_docImg = (ImageView) itemView
						.findViewById(R.id.iv_docImg);
				TextView tx_docName = (TextView) itemView
						.findViewById(R.id.tx_docName);
				TextView tx_hosName = (TextView) itemView
						.findViewById(R.id.tx_hosName);
				TextView tx_principalship = (TextView) itemView
						.findViewById(R.id.tx_principalship);

				DisplayTypeUtils.displayImage(
						doc.getImgUrl(),
						iv_docImg,
						displayManagerDoc.getCommon(R.drawable.doc_img_default,
								R.drawable.doc_img_default,
								R.drawable.doc_img_default));
				// Hospital and department names are joined with "/" in one text view.
				tx_hosName.setText(doc.getHosName() + "/" + doc.getDepName());
				tx_docName.setText(doc.getDocName());
				tx_principalship.setText(doc.getPrincipalship());

				// The whole row opens the doctor's schedule page. DoctorEntity is passed as an
				// extra, which requires it to be Serializable or Parcelable for this putExtra
				// overload.
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intentdoc = new Intent(mContext,
								DoctorSchedulesActivity.class);
						intentdoc.putExtra("doctor", doc);
						mContext.startActivity(intentdoc);
					}
				});
			}

			return itemView;
		}

	}// 医生关注适配器
}
