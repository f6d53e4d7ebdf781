/*
 * Shows the signed-in user's saved hospitals, departments or doctors in a pull-to-refresh list,
 * chosen by the collectionType string "1", "2" or "3". The constructor inflates the layout and
 * builds the three adapters over shared lists. It then sets up a request whose success handler
 * refills the matching list and swaps in that list's adapter, and finally posts the query through
 * a caching proxy. Pulling down cancels the pending request and posts again. Every response,
 * success or error, ends the refresh indicator through a handler.
 */
package com.zendatra.healthy.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zendatra.healthy.R;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.application.author.IAuthority;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.entity.DepartmentEntity;
import com.zendatra.healthy.entity.HospitalEntity;
import com.zendatra.healthy.entity.UserInfoEntityNew;
import com.zendatra.healthy.entity.response.CollectionResponse;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.IPost;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.proxy.GetCacheHandler;
import com.zendatra.healthy.proxy.ProxyFactory;
import com.zendatra.healthy.ui.adapter.DoctorAdapter;
import com.zendatra.healthy.ui.adapter.HospitalAdapter;
import com.zendatra.healthy.ui.adapter.MyItemClickListener;
import com.zendatra.healthy.utils.DensityUtil;
import com.zendatra.healthy.utils.DrawableFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCollectionView extends LinearLayout{


	private DoctorAdapter docAdapter;
	private HospitalAdapter hosAdapter;
	private DepartmentAdapter depAdapter;
	private BaseActivity mContext;
	private PullToRefreshListView plvHospital;
	/**
	 * Chooses both the list and adapter that responses fill and the cache key suffix; any value
	 * other than "1", "2" or "3" leaves every list empty.
	 */
	private String collectionType="";
	private List<HospitalEntity> Hospitals=new ArrayList<HospitalEntity>();
	private List<DepartmentEntity> Departments=new ArrayList<DepartmentEntity>();
	/**
	 * Declared as a list of Object because DoctorAdapter is built over this list; responses
	 * replace its contents in place, so the adapter keeps the same reference.
	 */
	private List<Object> Doctors=new ArrayList<Object>();
	private BaseRequest<CollectionResponse> request;
	private String token="";
	private String type = "Query";
	private String userId;
	/**
	 * Base cache key with collectionType appended, so each type caches separately; for example
	 * departments use "MyCollectionView_cache2".
	 */
	private String LIST_CACHE = "MyCollectionView_cache";
	private UserInfoEntityNew loginUser;
	private IPost requsetProxy;
	private GetCacheHandler<CollectionResponse> cacheHandler;
	/**
	 * Created on the thread that builds the view, so onRefreshComplete runs on that thread's
	 * looper rather than inside the network callback.
	 */
	private Handler udpateUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			plvHospital.onRefreshComplete();
		};
	};
	public MyCollectionView(BaseActivity context,String collectionType) {
		super(context);
		mContext = context;
		this.collectionType=collectionType;
		init();
	}
	
	/**
	 * Order matters: initList looks up plv_schedules, which exists only after initView adds the
	 * layout, and loadData posts through requsetProxy, which initRequest creates.
	 */
	private void init() {
		initView();
		initList();
		initRequest();
		IAuthority loginAuthor = UserInfoManager.getInstance().getCurrentUser(mContext);
		// When nobody is signed in, userId stays null and loadData sends the text "null" as
		// UserId.
		if (loginAuthor.hasAuthor()) {
			loginUser = (UserInfoEntityNew) loginAuthor;
			userId = loginUser.getIDCardNo();
		}
		loadData(type, userId, collectionType,token);
	}

	private void initView(){
		View  viewGroup=mContext.getLayoutInflater().inflate(R.layout.widget_reservation_list, null);
		addView(viewGroup,-1,-1);
	}

	private void initRequest() {
		request = new BaseRequest<CollectionResponse>(CollectionResponse.class,
				URLs.getCollectmanager());
		request.setOnResponse(new SimpleResponseListener<CollectionResponse>(mContext) {
			public void onResponseSuccess(CollectionResponse response) {
				super.onResponseSuccess(response);
				// Only state "1" updates a list; any other state keeps the previous rows and just
				// ends the refresh.
				if (response.getState().equals("1")){
					if (collectionType.equals("1")){
					Hospitals.clear();
					Hospitals.addAll(response.getHospitals());
					// Lists are cleared and refilled rather than replaced, because each adapter
					// holds the list reference it was given in initList.
					plvHospital.setAdapter(hosAdapter);
					}else if (collectionType.equals("2")){
						Departments.clear();
						Departments.addAll(response.getDepartments());
						plvHospital.setAdapter(depAdapter);
						
					}else if (collectionType.equals("3")){
						Doctors.clear();
						Doctors.addAll(response.getDoctors());
						plvHospital.setAdapter(docAdapter);
					}
				}
				// A zero-delay message still goes through the handler's queue, so the refresh
				// indicator closes on a later pass of the loop.
				udpateUIHandler.sendEmptyMessageDelayed(0, 0);
			}

			public void onResponseError(String erroMessage) {
				super.onResponseError(erroMessage);
				udpateUIHandler.sendEmptyMessageDelayed(0, 0);
			}
		});
		
		cacheHandler = new GetCacheHandler<CollectionResponse>(request,LIST_CACHE+collectionType, mContext);
		// Posts go through this proxy rather than through request directly; GetCacheHandler
		// receives the request and the per-type cache key.
		requsetProxy = (IPost) ProxyFactory.create(request, cacheHandler);
	}

	private void initList() {
		hosAdapter = new HospitalAdapter(mContext, Hospitals);
		depAdapter=new DepartmentAdapter(mContext, Departments);
		docAdapter=new DoctorAdapter(mContext, Doctors,"", "","","");
		plvHospital = (PullToRefreshListView) findViewById(R.id.plv_schedules);//找到listview
		// The hospital adapter is shown first for every type, until a successful response installs
		// the matching adapter.
		plvHospital.setAdapter(hosAdapter);
			plvHospital.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					//下拉刷新方法
					Logger.e("下拉刷新", "");
					// Cancels the shared request object, which may still be in flight, before
					// posting again.
					if (request != null) {
						request.cancel();
					}
					loadData(type, userId, collectionType,token);
				}

				// No paging: pull-up only logs, and loadData always sends the same parameters.
				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					//上拉加载更多方法
					Logger.e("上拉加载更多", "");
				}
			});
			
			View empView=mContext.getLayoutInflater().inflate(R.layout.public_empty_view, null);
			plvHospital.setEmptyView(empView);
		
		
		
	}


	/**
	 * Builds the form parameters for the collection manager URL. From the shown callers, type is
	 * always "Query" and token is always empty; userId + "" turns a null id into "null".
	 */
	private void loadData(String type, String userId,String collectionType,String token) {
		
			UserInfoManager.getInstance().getCurrentUser(mContext);
			
		Map<String, String> params = new HashMap<String, String>();
		params.put("CollectionType",collectionType );
		params.put("Token", token);
		params.put("Type", type + "");
		params.put("UserId", userId + "");
		requsetProxy.post(params);
	}

	/**
	 * 科室adapter
	 */
	private class DepartmentAdapter extends BaseAdapter {
		Drawable top_bg;
		Drawable middle_bg;
		Drawable bottom_bg;
		private Context mContext;
		private List<DepartmentEntity> mDatas;
		private MyItemClickListener<DepartmentEntity> mListener;
		
		/**
		 * dimen is 5 dp converted to pixels. The top drawables receive it in their first two
		 * trailing arguments and the bottom ones in their last two. Each is a state list of a
		 * white normal state and a gray-border pressed state.
		 */
		public DepartmentAdapter(Context context, List<DepartmentEntity> datas) {
			mDatas = datas;
			mContext = context;
			int dimen = DensityUtil.dip2px(mContext, 5f); 
			
			Drawable top_bg_normal = DrawableFactory.makeNoStrokeGradientDrawable(
					mContext.getResources().getColor(R.color.white), dimen, dimen, 0, 0);
			Drawable top_bg_pressed = DrawableFactory.makeNoStrokeGradientDrawable(
					mContext.getResources().getColor(R.color.public_gray_border), dimen, dimen, 0, 0);
			
			Drawable bottom_bg_normal = DrawableFactory.makeNoStrokeGradientDrawable(
					mContext.getResources().getColor(R.color.white),0, 0, dimen, dimen);
			Drawable bottom_bg_pressed = DrawableFactory.makeNoStrokeGradientDrawable(
					mContext.getResources().getColor(R.color.public_gray_border), 0, 0, dimen, dimen);
			
			top_bg = DrawableFactory.makeStateListDrawable(top_bg_normal, top_bg_pressed);
			bottom_bg = DrawableFactory.makeStateListDrawable(bottom_bg_normal, bottom_bg_pressed);
			
			middle_bg = mContext.getResources().getDrawable(R.drawable.public_listview_selector);
		}

		@Override
		public int getCount() {
			return mDatas.size();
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
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.adapter_department_list, null);
				viewHolder = new ViewHolder();
				viewHolder.lay_item = convertView.findViewById(R.id.lay_item);
				viewHolder.tx_departName = (TextView) convertView
						.findViewById(R.id.tx_departName);
				viewHolder.margin_top = convertView.findViewById(R.id.margin_top);
				viewHolder.margin_bottom = convertView.findViewById(R.id.margin_bottom);

				convertView.setTag(viewHolder);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// With three items, rows 0, 1 and 2 get the top, middle and bottom styles; a
			// single-item list only reaches this branch, so its one row gets the top background
			// and top margin.
			if (position == 0) {
				viewHolder.lay_item.setBackgroundDrawable(top_bg);
				viewHolder.margin_top.setVisibility(View.VISIBLE);
				viewHolder.margin_bottom.setVisibility(View.GONE);
			} else if (position == mDatas.size() -1 ){
				viewHolder.lay_item.setBackgroundDrawable(bottom_bg);
				viewHolder.margin_top.setVisibility(View.GONE);
				viewHolder.margin_bottom.setVisibility(View.VISIBLE);
			} else {
				// Middle rows use the selector resource directly; because views are recycled,
				// every branch resets both margins as well as the background.
				viewHolder.lay_item.setBackgroundResource(R.drawable.public_listview_selector);
				viewHolder.margin_top.setVisibility(View.GONE);
				viewHolder.margin_bottom.setVisibility(View.GONE);
			}
			final DepartmentEntity data = mDatas.get(position);
			viewHolder.tx_departName.setText(data.getDepName());
			// A new listener is attached on each bind, so a click reports the entity at the
			// current position; nothing happens unless setOnItemClickListener was called.
			viewHolder.lay_item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onItemClick(data);
					}
				}
			});
			return convertView;
		}

		private class ViewHolder {
			private TextView tx_departName;
			private View margin_top;
			private View margin_bottom;
			private View lay_item;
		}

		public void setOnItemClickListener(MyItemClickListener<DepartmentEntity> listener) {
			mListener = listener;
		}
	}

	
	
	

}
