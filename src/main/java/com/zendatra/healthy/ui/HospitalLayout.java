/*
 * Shows a hospital's panorama map image and an expandable list of its buildings, each opening into
 * floors with their departments. onCreate reads the hospital code, builds the views, sets up two
 * request proxies and then asks for the building data. The building response fills buildingList
 * and starts the map image load. Clicking a building whose floors aren't cached starts a floor
 * request, and its response stores the sorted floors in childGroups and expands that group. The
 * activity and BuildingsAdapter share the same list and map instances, so changing them and
 * calling notifyDataSetChanged refreshes the list.
 */
package com.zendatra.healthy.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.entity.BuildingEntity;
import com.zendatra.healthy.entity.FloorEntity;
import com.zendatra.healthy.entity.response.BuildingFloorResponse;
import com.zendatra.healthy.entity.response.HosBuildingResponse;
import com.zendatra.healthy.http.RequestProxy;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.utils.DensityUtil;
import com.zendatra.healthy.utils.DisplayTypeUtils;
import com.zendatra.healthy.utils.DrawableFactory;
import com.zendatra.healthy.utils.ToastBuilder;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class HospitalLayout extends BaseActivity {

	/**
	 * Selected tab, read by updateChoices: 1 shows the panorama image, 2 shows the building list.
	 */
	int type = 1;
	/**
	 * Pixel sizes for the tab backgrounds, set in initViews from 5dp and 1dp.
	 */
	int bg_radius = 0;
	int border_width = 0;
    GradientDrawable hos_all_scene_bg, hos_all_scene_bg_pressed, hos_floor_layout_bg, hos_floor_layout_bg_pressed;
	View hos_whole_scene, hos_floor_layout;
	TextView scene_text, floor_text;
	int green_color, white_color;
	DisplayTypeUtils display_util;
	/**
	 * Used as the request parameter and inside the building request's cache key and name, so it
	 * must be read before initRequests runs.
	 */
	String hosCode = "";
	
	/** 医院楼宇布局的网络请求 */
	RequestProxy<HosBuildingResponse> rq_get_hos_building;
	
	String hos_map_img_url = "";
	ImageView hos_map_img;
	
	/** 医院楼宇子列表的请求 */
	RequestProxy<BuildingFloorResponse> rq_floors;
	
	/** UI组件 */
	private ExpandableListView plv_buildings;
	
	View lay_img;
	
	/** 数据模型 */
	private ArrayList<BuildingEntity> buildingList = new ArrayList<BuildingEntity>();
	/**
	 * Floor lists keyed by building id; an existing entry means that building's floors were
	 * already loaded, so a click expands it without a new request.
	 */
	private HashMap<String, ArrayList<FloorEntity>> childGroups = new HashMap<String, ArrayList<FloorEntity>>();
	
	
	/** 适配器 */
	BuildingsAdapter mBuildingsAdapter;
	
	/**
	 * Group index and building id saved by the click that started a floor request; the floor
	 * listener reads both to know which key to store under and which group to expand.
	 */
	int expandPostion;
	String buildingID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hosCode = getIntent().getStringExtra("HosCode");
		setContentView(R.layout.activity_hospital_layout);
		// Views come first because initRequests' listeners use mBuildingsAdapter, plv_buildings
		// and hos_map_img, which initViews creates.
		initViews();
		initRequests();
		loadHosBuildingInfo();
	}
	
	
	private void loadHosBuildingInfo() {
		// The dialog is hidden in the listener's success, error and local callbacks.
		showProgressDialog(false, "获取中...");
		Map<String, String> param = new HashMap<String, String>();
		param.put("HosCode", hosCode);
		rq_get_hos_building.sendRequestByProxy(param);
	}
	
	
	/**
	 * 加载医院楼宇内的科室详细信息
	 * @param buildingID
	 */
	private void loadFloors(String buildingID) {
		// Gives each building its own request name and cache key, e.g. id 7 gives
		// "GET_FLOORS_RQ_7" and "FLOORS_CACHE_7".
		rq_floors.setRequest_Name("GET_FLOORS_RQ_" + buildingID);
		rq_floors.setCacheKey("FLOORS_CACHE_" + buildingID);
		Logger.e("loadFloors buildingID "+buildingID);
		showProgressDialog(false, "获取中...");
		Map<String, String> param = new HashMap<String, String>();
		param.put("BuildingId", buildingID);
		rq_floors.sendRequestByProxy(param);
	}
	

	
	@Override
	public void initRequests() {
		
		// 全景图和所有楼宇的简要信息
		rq_get_hos_building = new RequestProxy<HosBuildingResponse>(getActivity(), HosBuildingResponse.class, URLs.getHosBuilding(),
				"HOS_BUILDING_CACHE_" + hosCode, "GET_HOS_BUILDING_RQ_" + hosCode);
		// 604800 seconds is seven days.
		rq_get_hos_building.setDiffSeconds(604800L);
		rq_get_hos_building.setResponseListener(new SimpleResponseListener<HosBuildingResponse>(rq_get_hos_building) {
			
			@Override
			public void onResponseSuccess(HosBuildingResponse response) {
				super.onResponseSuccess(response);
				hideProgressDialog();
				onResponse(response);
			}
			
			@Override
			public void onResponseError(String errorMessage) {
				super.onResponseError(errorMessage);
				hideProgressDialog();
			}
			
			// A local response is handled the same way as a network success.
			@Override
			public void onResponseLocal(HosBuildingResponse response) {
				super.onResponseLocal(response);
				hideProgressDialog();
				onResponse(response);
			}
			

			// Replaces the list's contents instead of the reference, so the adapter, which holds
			// the same list, sees the new buildings.
			private void onResponse(HosBuildingResponse response) {
				hos_map_img_url = response.getBuildingMapUrl();
				buildingList.clear();
				buildingList.addAll(response.getBuildingList());
				mBuildingsAdapter.notifyDataSetChanged();
				
				// Every building response starts the image load with a fresh budget of three
				// retries.
				retry_loadimg = 3;
				loadHosMapIMG(hos_map_img_url, hos_map_img);
			}
		});
		
		rq_floors = new RequestProxy<BuildingFloorResponse>(getActivity(), BuildingFloorResponse.class, URLs.getHosFloor(),
				"FLOORS_CACHE_" + buildingID, "GET_FLOORS_RQ_" + buildingID);
		rq_floors.setDiffSeconds(604800L);
		rq_floors.setResponseListener(new SimpleResponseListener<BuildingFloorResponse>(rq_floors) {
			
			@Override
			public void onResponseSuccess(BuildingFloorResponse response) {
				super.onResponseSuccess(response);
				hideProgressDialog();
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
			

			private void onResponse(BuildingFloorResponse response) {
				Logger.e("onResponse buildingID "+buildingID);
				// Stores and sorts only the first list received for a building; a later response
				// for the same id keeps the stored list but still expands the group.
				if(childGroups.get(buildingID) == null) {
					Logger.e("onResponse null");
					// Sorts the response's list in place by its default sort value before it
					// becomes the building's child list.
					Collections.sort(response.getFloorList(), new SortByDefault());
					childGroups.put(buildingID, response.getFloorList());
				}
				
				// Expands and scrolls to the group saved by the click handler, which now has
				// children to show.
				plv_buildings.expandGroup(expandPostion);
				plv_buildings.setSelectedGroup(expandPostion);
			}
		});
	}
	
	
	/**
	 * Remaining retries for the map image. Each failed or cancelled load uses one, so one response
	 * allows at most four attempts in all.
	 */
	int retry_loadimg = 3;
	/**
	 * 显示全景图
	 */
	private void loadHosMapIMG(final String hos_map_img_url, final ImageView hos_map_img) {
		// Loads with the common display options from display_util, created in initViews.
		DisplayTypeUtils.loadImage(hos_map_img_url, display_util.getCommon(), new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String arg0, View arg1) {
				
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// At zero no further load is started and the image view keeps whatever it showed.
				if(retry_loadimg != 0) {
					retry_loadimg--;
					loadHosMapIMG(hos_map_img_url, hos_map_img);
				}
			}

			@Override
			public void onLoadingComplete(String url, View view, Bitmap bitmap) {
				// The view is set by hand here and only when a bitmap arrived.
				if(bitmap != null) {
					hos_map_img.setImageBitmap(bitmap);
				}
			}

			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
				if(retry_loadimg != 0) {
					retry_loadimg--;
					loadHosMapIMG(hos_map_img_url, hos_map_img);
				}
			}
		});
	}

	@Override
	public void initViews() {
		
		bg_radius = DensityUtil.dip2px(this, 5);
		border_width = DensityUtil.dip2px(this, 1);
		green_color = Color.parseColor("#43cd80");
		white_color = getResources().getColor(R.color.white);
		
		display_util = new DisplayTypeUtils();
		// Normal tab backgrounds are white with a green border and pressed ones are solid green;
		// the panorama and layout tabs use the radius in complementary corner arguments.
		hos_all_scene_bg = DrawableFactory.makeStrokeGradientDrawable(white_color,bg_radius, 0, 0, bg_radius, border_width, green_color);
		hos_all_scene_bg_pressed = DrawableFactory.makeNoStrokeGradientDrawable(green_color, bg_radius, 0, 0, bg_radius);
		
		hos_floor_layout_bg = DrawableFactory.makeStrokeGradientDrawable(white_color,0, bg_radius, bg_radius, 0, border_width, green_color);
		hos_floor_layout_bg_pressed = DrawableFactory.makeNoStrokeGradientDrawable(green_color, 0, bg_radius, bg_radius, 0);
		
		hos_whole_scene = findViewById(R.id.hos_whole_scene);
		hos_floor_layout = findViewById(R.id.hos_floor_layout);
		
		scene_text = (TextView) findViewById(R.id.all_scene_text);
		floor_text = (TextView) findViewById(R.id.floor_lay_text);
		findViewById(R.id.top_bottom_line).setVisibility(View.GONE);
		
		hos_map_img = (ImageView) findViewById(R.id.hos_map_img);
		
		lay_img = findViewById(R.id.lay_img);
	
		// Must run before updateChoices, which uses plv_buildings and mBuildingsAdapter.
		initListView();
		
		updateChoices();
	}
	
	

	private void initListView() {
		plv_buildings = (ExpandableListView) findViewById(R.id.plv_buildings);
		plv_buildings.setEmptyView(getLayoutInflater().inflate(R.layout.public_empty_view, null));
		// The built-in indicator is removed; getGroupView rotates its own arrow instead.
		plv_buildings.setGroupIndicator(null);
		mBuildingsAdapter = new BuildingsAdapter(buildingList, childGroups);
		plv_buildings.setAdapter(mBuildingsAdapter);
	
		plv_buildings.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView expandableListView, View view, int pos, long l) {
				boolean touch = false;
				// pos:group在listView中的位置
				if (!expandableListView.isGroupExpanded(pos)) {// 组尚未展开
					// Not yet loaded: remember position and id and request the floors; the
					// listener expands the group later. Already loaded: expand at once.
					if(childGroups.get(buildingList.get(pos).getBuildingId()) == null) {
						expandPostion = pos;
						buildingID = buildingList.get(pos).getBuildingId();
					
						loadFloors(buildingID);
					} else {
						plv_buildings.expandGroup(pos);
						plv_buildings.setSelectedGroup(pos);
					}
					
					touch = true;
				}else {
					touch = false;
				}
				
				
				// true means the click was handled here; false for an expanded group lets the list
				// collapse it by default.
				return touch;// true时展开由此处自行处理，false时交给默认的收起处理
			}
		});
	}
	
	
	/** ======================================================================================= listview adapter */
	private class BuildingsAdapter extends BaseExpandableListAdapter{

		/** 数据模型 */
		private ArrayList<BuildingEntity> buildingList = new ArrayList<BuildingEntity>();
		private HashMap<String, ArrayList<FloorEntity>> childGroups = new HashMap<String, ArrayList<FloorEntity>>();
		
		
		/**
		 * Keeps the references passed in, so the activity's later changes to these collections
		 * show up in this adapter.
		 */
		public BuildingsAdapter(ArrayList<BuildingEntity> buildingList, HashMap<String, ArrayList<FloorEntity>> childGroups){
			this.buildingList = buildingList;
			this.childGroups = childGroups;
		}
		
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			
			ChildViewHolder viewHolder;
			if(convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.adapter_floor_item, null);
				viewHolder = new ChildViewHolder();
				
				viewHolder.lay_item = convertView.findViewById(R.id.lay_item);
				viewHolder.floorName = (TextView) convertView.findViewById(R.id.floor_name);
				viewHolder.floorDeps = (TextView) convertView.findViewById(R.id.floor_deps);
				viewHolder.margin_top = convertView.findViewById(R.id.margin_top);
				viewHolder.margin_bottom = convertView.findViewById(R.id.margin_bottom);
				viewHolder.view_bottom_line = convertView.findViewById(R.id.view_bottom_line);
				
				convertView.setTag(viewHolder);
			} else{
				viewHolder = (ChildViewHolder) convertView.getTag();
			}
			
			// The last floor of a building gets a full-width gray line; other floors get a line
			// indented by 50dp in a darker gray.
			if(isLastChild) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)viewHolder.view_bottom_line.getLayoutParams();
				params.setMargins(0, 0, 0, 0);
				viewHolder.view_bottom_line.setLayoutParams(params);
				viewHolder.view_bottom_line.setBackgroundResource(R.color.public_gray_border);
			} else{
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)viewHolder.view_bottom_line.getLayoutParams();
				params.setMargins(DensityUtil.dip2px(getActivity(), 50), 0, 0, 0);
				viewHolder.view_bottom_line.setLayoutParams(params);
				viewHolder.view_bottom_line.setBackgroundColor(Color.parseColor("#a7afad"));
			}
			
			
			// The last floor of the last building ends the whole list, so it shows the bottom
			// margin and no divider line.
			if(groupPosition == buildingList.size()-1 && isLastChild) {
				viewHolder.lay_item.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(Color.parseColor("#d8e5e2"), 0, 0, 0, 0));
				viewHolder.margin_top.setVisibility(View.GONE);
				viewHolder.margin_bottom.setVisibility(View.VISIBLE);
				
				viewHolder.view_bottom_line.setVisibility(View.GONE);
				
			} else{
				viewHolder.margin_top.setVisibility(View.GONE);
				viewHolder.margin_bottom.setVisibility(View.GONE);
				viewHolder.lay_item.setBackgroundColor(Color.parseColor("#d8e5e2"));
				viewHolder.view_bottom_line.setVisibility(View.VISIBLE);
			}
			
			
			// The floors come from childGroups under the building's id.
			FloorEntity entity = childGroups.get(buildingList.get(groupPosition).getBuildingId()).get(childPosition);
			// Removes every whitespace character, e.g. "3 F" becomes "3F".
			String floorName = entity.getFloorName().replaceAll("\\s", "").trim();

			StringBuffer detail = new StringBuffer();
			// Joins trimmed department names with single spaces and no trailing space, e.g. "ENT "
			// and "Eye" become "ENT Eye".
			for (int i = 0; i < entity.getDepartmentList().size(); i++) {
				detail.append(entity.getDepartmentList().get(i).getDepName().trim());
				if(i != entity.getDepartmentList().size() - 1)
					detail.append(" ");
			}
			viewHolder.floorName.setText(floorName);
			viewHolder.floorDeps.setText(detail);
			
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Relies on childGroups holding this building's floors; the click handler expands a
			// group only once they are stored.
			return childGroups.get(buildingList.get(groupPosition).getBuildingId()).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public int getGroupCount() {
			return buildingList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(int pos, boolean isExpanded, View convertView, ViewGroup parent) {
			GroupViewHolder viewHolder;
			if(convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.adapter_building_item, null);
				viewHolder = new GroupViewHolder();
				
				viewHolder.lay_item = convertView.findViewById(R.id.lay_item);
				viewHolder.buildingName = (TextView) convertView.findViewById(R.id.building_name);
				viewHolder.margin_top = convertView.findViewById(R.id.margin_top);
				viewHolder.margin_bottom = convertView.findViewById(R.id.margin_bottom);
				viewHolder.iv_next_up = (ImageView) convertView.findViewById(R.id.iv_next_up);
				convertView.setTag(viewHolder);
			} else{
				viewHolder = (GroupViewHolder) convertView.getTag();
			}
			
			
			// One building: top margin always, bottom margin only when collapsed. Several: first
			// row gets the top margin and the last row the bottom margin while collapsed. When it
			// is expanded, the margin moves to the last floor row instead.
			if(buildingList.size() == 1) {
				if(!isExpanded) {
					viewHolder.margin_top.setVisibility(View.VISIBLE);
					viewHolder.margin_bottom.setVisibility(View.VISIBLE);
				} else{
					viewHolder.margin_top.setVisibility(View.VISIBLE);
					viewHolder.margin_bottom.setVisibility(View.GONE);
				}
			} else{
				if(pos == 0) {
					viewHolder.margin_top.setVisibility(View.VISIBLE);
					viewHolder.margin_bottom.setVisibility(View.GONE);
				} else if(pos == buildingList.size()-1) {
					if(!isExpanded) {
						viewHolder.margin_top.setVisibility(View.GONE);
						viewHolder.margin_bottom.setVisibility(View.VISIBLE);
					} else{
						viewHolder.margin_top.setVisibility(View.GONE);
						viewHolder.margin_bottom.setVisibility(View.GONE);
					}
				} else{
					viewHolder.margin_top.setVisibility(View.GONE);
					viewHolder.margin_bottom.setVisibility(View.GONE);
				}
			}
			
			// The arrow turns 90 degrees while the group is expanded.
			if(isExpanded) {
				viewHolder.iv_next_up.setRotation(90);
			} else{
				viewHolder.iv_next_up.setRotation(0);
			}
			
			
			BuildingEntity entity = buildingList.get(pos);
			viewHolder.buildingName.setText(entity.getBuildingName().trim());
			
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}
		
		@Override
		public boolean isChildSelectable(int i, int i1) {
			return false;
		}
		
		
		/** 每个ITEM中的控件 */
		private class GroupViewHolder{
			private TextView buildingName;
			private View margin_top, margin_bottom, lay_item;
			private ImageView iv_next_up;
		}
		
		/** 每个ITEM中的控件 */
		private class ChildViewHolder{
			private TextView floorName, floorDeps;
			private View margin_top, margin_bottom, view_bottom_line, lay_item;
		}
	}
	/** ================================================================================== end listview adapter */
	
	
	// 医院全景
	public void chooseAllScene(View view) {
		// Tab click handlers: each sets type and redraws both tabs and the content area.
		this.type = 1;
		updateChoices();
	}
	
	// 楼宇布局
	public void chooseFloorLayout(View view) {
		this.type = 2;
		updateChoices();
	}
	
	
	/**
	 * The selected tab gets the pressed green background and white text, the other the bordered
	 * background and green text. Panorama shows the image views and hides the list. Layout shows
	 * the list, warns when no buildings have loaded, and refreshes the adapter.
	 */
	private void updateChoices() {
		switch (type) {
		case 1:
			setTitleName("医院全景");
			hos_whole_scene.setBackgroundDrawable(hos_all_scene_bg_pressed);
			hos_floor_layout.setBackgroundDrawable(hos_floor_layout_bg);
			scene_text.setTextColor(white_color);
			floor_text.setTextColor(green_color);
			
			
			hos_map_img.setVisibility(View.VISIBLE);
			lay_img.setVisibility(View.VISIBLE);
			plv_buildings.setVisibility(View.GONE);
			
			break;
		case 2:
			setTitleName("楼宇布局");
			hos_whole_scene.setBackgroundDrawable(hos_all_scene_bg);
			hos_floor_layout.setBackgroundDrawable(hos_floor_layout_bg_pressed);
			scene_text.setTextColor(green_color);
			floor_text.setTextColor(white_color);			
			
			hos_map_img.setVisibility(View.GONE);
			lay_img.setVisibility(View.GONE);
			plv_buildings.setVisibility(View.VISIBLE);
			
			if(buildingList.size() == 0)
				ToastBuilder.showWarnToast(getActivity(), "暂时没有布局信息");
			
			mBuildingsAdapter.notifyDataSetChanged();
			
			break;
		}
	}
	
	
	/**
	 * 按默认排序值升序排列，无法解析的值按0处理
	 */
	public class SortByDefault implements Comparator<FloorEntity> {

		@Override
		public int compare(FloorEntity e1, FloorEntity e2) {
			
			// A value that fails to parse keeps 0, e.g. "2" against "B1" compares 2 with 0.
			double e1_sort = 0, e2_sort = 0;
			try {
				e1_sort = Double.parseDouble(e1.getDefaultSort());
			} catch (NumberFormatException e) {
				
			}
			
			try {
				e2_sort = Double.parseDouble(e2.getDefaultSort());
			} catch (NumberFormatException e) {
				
			}
			
			// Returns the sign of the difference: 0 when equal, 1 when e1 sorts after e2, else -1,
			// giving ascending order.
			return e1_sort - e2_sort ==0 ? 0 : e1_sort - e2_sort > 0 ? 1 : -1;
		}
	}
}
