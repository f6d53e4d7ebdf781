/*
 * Shows the floors of one building in a pull-to-refresh list, each with its department names.
 * onCreate reads BuildingId, builds the list and adapter, creates the request proxy and then sends
 * the request. A cached or network response replaces the shared FloorList, sorts it by each
 * floor's numeric sort value and refreshes the adapter. The adapter rounds item corners by
 * position so the rows look like a single card.
 */
package com.zendatra.healthy.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zendatra.healthy.R;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.entity.FloorEntity;
import com.zendatra.healthy.entity.response.BuildingFloorResponse;
import com.zendatra.healthy.http.RequestProxy;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.utils.DensityUtil;
import com.zendatra.healthy.utils.DrawableFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class BuildingFloorsActivity extends BaseActivity {

	
	/**
	 * Sent as the BuildingId parameter and appended to both of the proxy's key strings, so each
	 * building gets its own keys.
	 */
	String buildingID = "";
	
	/**
	 * Shared by reference with FloorsAdapter, so onResponse's clear and addAll change exactly what
	 * the adapter shows.
	 */
	ArrayList<FloorEntity> FloorList = new ArrayList<FloorEntity>();
	
	//bind view
	PullToRefreshListView plv_floors;
	
	//bind adapter
	FloorsAdapter mFloorsAdapter;
	
	//bind request
	RequestProxy<BuildingFloorResponse> rq_floors;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		buildingID = getIntent().getStringExtra("BuildingId");
		
		setContentView(R.layout.activity_building_floors);
		initViews();
		initRequests();
		// loadFloors must come after initRequests because it sends through rq_floors.
		loadFloors();
	}
	
	//列表项背景圆角半径
	int bg_radius;
	@Override
	public void initViews() {
		// Converts 5 dp to pixels for the item corner radius; it is set before super.initViews.
		bg_radius = DensityUtil.dip2px(getActivity(), 5);
		super.initViews();
		setTitleName("楼层分布");
		initList();
	}

	private void initList() {
		plv_floors= (PullToRefreshListView) findViewById(R.id.plv_floors);
		// The empty view shows while FloorList has no entries, for example before the first
		// response arrives.
		plv_floors.setEmptyView(getLayoutInflater().inflate(R.layout.public_empty_view, null));
		mFloorsAdapter = new FloorsAdapter(FloorList);
		plv_floors.setAdapter(mFloorsAdapter);
	}

	@Override
	public void initRequests() {
		super.initRequests();
		rq_floors = new RequestProxy<BuildingFloorResponse>(getActivity(), BuildingFloorResponse.class,URLs.getHosFloor(),"FLOORS_CACHE_"+buildingID,"GET_FLOORS_RQ_"+buildingID);
		// 7*24*60*60 = 604800 seconds, which is seven days.
		rq_floors.setDiffSeconds(7*24*60*60);
		rq_floors.setResponseListener(new SimpleResponseListener<BuildingFloorResponse>(rq_floors){

			@Override
			public void onResponseSuccess(
					BuildingFloorResponse response) {
				super.onResponseSuccess(response);
				hideProgressDialog();
				// Success and local responses both go through onResponse; an error only hides the
				// progress dialog and keeps the current list.
				onResponse(response);
			}

			@Override
			public void onResponseError(String errorMessage) {
				super.onResponseError(errorMessage);
				hideProgressDialog();
			}

			@Override
			public void onResponseLocal(BuildingFloorResponse response) {
				super.onResponseLocal(response);
				hideProgressDialog();
				onResponse(response);
			}
			
			private void onResponse(BuildingFloorResponse response){
				// Clearing first makes repeated responses replace the list instead of appending to
				// it; sorting before the notify makes the rows draw in order.
				FloorList.clear();
				FloorList.addAll(response.getFloorList());
				Collections.sort(FloorList, new SortByDefault());
				mFloorsAdapter.notifyDataSetChanged();
			}
		});
		
	}

	 private void loadFloors() {
		showProgressDialog(false, "获取中...");
		Map<String, String> param = new HashMap<String, String>();
		param.put("BuildingId", buildingID);
		rq_floors.sendRequestByProxy(param);
	}

	 /**
	  * 楼层分布
	  */
	 private class FloorsAdapter extends BaseAdapter {

		 ArrayList<FloorEntity> floorList = new ArrayList<FloorEntity>();

		  public FloorsAdapter(ArrayList<FloorEntity> floorList) {
		  	this.floorList = floorList;
		  }

		  @Override
		  public int getCount() {
		  	return floorList.size();
		  }

		  @Override
		  public Object getItem(int arg0) {
		  	// getItem and getItemId return fixed values, because getView reads floorList directly.
		  	return null;
		  }

		  @Override
		  public long getItemId(int arg0) {
		  	return 0;
		  }

		  @Override
		  public View getView(final int pos, View view, ViewGroup parent) {
		    ViewHolder viewHolder;
		    // A recycled row reuses the ViewHolder stored in its tag instead of inflating and
		    // looking up its views again.
		    if (view == null) {
		    	view = getLayoutInflater().inflate(R.layout.adapter_floor_item, null);
			    viewHolder = new ViewHolder();
			    viewHolder.lay_item = view.findViewById(R.id.lay_item);
			    viewHolder.floorName = (TextView)view.findViewById(R.id.floor_name);
			    viewHolder.floorDeps = (TextView)view.findViewById(R.id.floor_deps);

			    viewHolder.margin_top = view.findViewById(R.id.margin_top);
			    viewHolder.margin_bottom = view.findViewById(R.id.margin_bottom);

			    view.setTag(viewHolder);
		  	} else {
		  		viewHolder = (ViewHolder) view.getTag();
		  	}
		  	
		// A single floor gets all four corners rounded and both margins. With three floors,
		// position 0 rounds the top and shows the top margin, position 1 is square with no
		// margins, and position 2 rounds the bottom and shows the bottom margin.
		if (floorList.size() == 1) {
			//单条
 		viewHolder.lay_item.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(mContext.getResources()
				.getColor(R.color.white), bg_radius, bg_radius, bg_radius, bg_radius));
			viewHolder.margin_top.setVisibility(View.VISIBLE);
			viewHolder.margin_bottom.setVisibility(View.VISIBLE);
		     
		} else if (pos == 0) {
				viewHolder.lay_item.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(mContext.getResources()
				.getColor(R.color.white), bg_radius, bg_radius, 0f, 0f));
					viewHolder.margin_top.setVisibility(View.VISIBLE);
					viewHolder.margin_bottom.setVisibility(View.GONE);
					
				} else if (pos == floorList.size() - 1) {
						viewHolder.lay_item.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(mContext.getResources()
				.getColor(R.color.white), 0f, 0f, bg_radius, bg_radius));
							viewHolder.margin_top.setVisibility(View.GONE);
							viewHolder.margin_bottom.setVisibility(View.VISIBLE);
							
						} else {
							viewHolder.lay_item.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(mContext.getResources()
				.getColor(R.color.white), 0f, 0f, 0f, 0f));
								viewHolder.margin_top.setVisibility(View.GONE);
								viewHolder.margin_bottom.setVisibility(View.GONE);
							}
		  	
		  	final FloorEntity entity = floorList.get(pos);
		  	
		  	// All whitespace is removed from the floor name, so "3 F" shows as "3F".
		  	String floorName = entity.getFloorName().replaceAll("\\s", "").trim();
		  	StringBuffer detail = new StringBuffer();
		  	// Department names are trimmed and joined with single spaces, with none after the
		  	// last; for example, A and B give "A B", and an empty list gives empty text.
		  	for(int i = 0; i < entity.getDepartmentList().size(); i++){
		  		detail.append(entity.getDepartmentList().get(i).getDepName().trim());
		  		if(i!=entity.getDepartmentList().size()-1){
		  			detail.append(" ");
		  		}
		  	}
		  	
		  	viewHolder.floorName.setText(floorName);
		  	viewHolder.floorDeps.setText(detail);
		  	
		  	return view;
		  }

		  private class ViewHolder {
			  private TextView floorName;
			  private TextView floorDeps;

			                     private View margin_top;
			                     private View lay_item;
			                     private View margin_bottom;
			                     

		  }

		}
	 
	 //对分布楼层排序
	 public class SortByDefault implements Comparator<FloorEntity> {

			@Override
			public int compare(FloorEntity e1, FloorEntity e2) {
				double e1_sort = 0;
				try {
					// A non-numeric sort value leaves 0, so that floor sorts as if its value were
					// 0.
					e1_sort = Double.parseDouble(e1.getDefaultSort());
				} catch (NumberFormatException e) {
				}
				
				double e2_sort = 0;
				try {
					e2_sort = Double.parseDouble(e2.getDefaultSort());
				} catch (NumberFormatException e) {
				}
				
				// Returns the sign of the difference: 2 against 10 gives -1, so floors sort in
				// ascending numeric order rather than as text, and equal values give 0.
				return (e1_sort-e2_sort==0)?0:(e1_sort-e2_sort) > 0 ? 1 : -1;
			}
	 
	 }

}
