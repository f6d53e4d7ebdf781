/*
 * Builds the app's home screen: an ad banner pager with dot indicators, shortcut tiles that open
 * other screens, and a list of hot hospitals and doctors. onCreate sets up two RequestProxy
 * objects and registers a receiver that refreshes the unread-message icon. onCreateView inflates
 * and wires the views, and onActivityCreated then sends both requests. Each listener rebuilds its
 * part of the screen from the cached copy (onResponseLocal) or the server reply
 * (onResponseSuccess). The banner, indicators and MyPagerAdapter share the imageViews array and
 * the canCirculate flag, which every ad response replaces.
 */
package com.zendatra.healthy.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.application.author.IAuthority;
import com.zendatra.healthy.entity.AdvertisementEntity;
import com.zendatra.healthy.entity.DiseaseListEntity;
import com.zendatra.healthy.entity.DoctorEntity;
import com.zendatra.healthy.entity.HotDoctorListEntity;
import com.zendatra.healthy.entity.HotHospitalListEntity;
import com.zendatra.healthy.entity.response.ADResponse;
import com.zendatra.healthy.entity.response.LoveHealthResponse;
import com.zendatra.healthy.healthreport.SearchReportByIdcardActivity;
import com.zendatra.healthy.http.RequestProxy;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.information.InfomationActivity;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.messagecenter.MessageCenterActivity;
import com.zendatra.healthy.messagecenter.MessageManager;
import com.zendatra.healthy.twodimensioncode.MineTwoDimensionCodeActivity;
import com.zendatra.healthy.ui.DiseaseDetailActivity;
import com.zendatra.healthy.ui.DoctorSchedulesActivity;
import com.zendatra.healthy.ui.HomeActivity;
import com.zendatra.healthy.ui.HospitalListActivity;
import com.zendatra.healthy.ui.HospitalMicroSite;
import com.zendatra.healthy.ui.HospitalsQVLActivity;
import com.zendatra.healthy.ui.LoginActivity;
import com.zendatra.healthy.ui.RegisterOtherInfo;
import com.zendatra.healthy.ui.widget.MyViewPager;
import com.zendatra.healthy.umeng.analysis.UmengAnalysis;
import com.zendatra.healthy.umeng.feedback.FeedBackActivity;
import com.zendatra.healthy.utils.BitmapUtil;
import com.zendatra.healthy.utils.DensityUtil;
import com.zendatra.healthy.utils.DisplayTypeUtils;
import com.zendatra.healthy.utils.DrawableFactory;
import com.zendatra.healthy.utils.FastClick;
import com.zendatra.healthy.utils.StringUtils;
import com.zendatra.healthy.web.BannerViewer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment extends Fragment{
	/**
	 * Cache name handed to the ad RequestProxy; LOVEHEALTH_CACHE below does the same for the
	 * hospital and doctor list request.
	 */
	public static final String AD_CACHE = "HomeFragment_ad_cache" ;
	public static final String LOVEHEALTH_CACHE = "HomeFragment_LH_cache" ;
	public static boolean hideKeyBoard=true ;
	private MessageManager mMessageManager ;
	private ImageView newMessage_iv ;
	View lv_message_center;
	/**
	 * Ads from the last response, in server order; cleared and refilled on each delivery, so its
	 * size sets the indicator count and the pager layout.
	 */
	List<AdvertisementEntity> Advertisements=new ArrayList<AdvertisementEntity>();
	/** 控制广告图片显示过程中，只查询一次imgview 是否是有效宽高 */
	boolean ad_pager_layout =false ;
	private View yuyueguahao;
	private View hospitals_ll;
	private View yijianfankui;
	private View search_ll;
	private View health_report;
	private View healthInfo;
	private TextView activity_tv;
	private LinearLayout nearby_hospital_ll;
	private LinearLayout mine_QR_code ;
	DisplayMetrics dm;
	MyViewPager advertisement_pager;
	private LinearLayout indicator_lay;
	/**
	 * Pages backing MyPagerAdapter. It holds a single placeholder after initView. Once ads arrive
	 * it holds one page per ad, plus a leading and a trailing copy when there is more than one ad.
	 */
	private View[] imageViews;
	/**
	 * Retry budget shared by every banner image load in this fragment. It is only decremented, so
	 * at most three reloads happen in total, not three per image.
	 */
	private int retry_loadimg = 3;
	private RequestProxy<ADResponse> requsetProxy;
	private RequestProxy<LoveHealthResponse> requestLoveHealth;  //爱上健康的网络请求
	private TextView tx_title;
	ImageView iv_top_title;
	private LinearLayout iv_top_left_layout;
	View ll_top_left_layout;
	MyPagerAdapter mMyPagerAdapter;
	LayoutInflater inflater;
	View root;
	SharedPreferences mDebugPreferences ;
	/**
	 * The host activity must be a HomeActivity, or the cast throws ClassCastException. The proxies
	 * are created here, before any view exists, and are only sent from onActivityCreated.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = (HomeActivity) getActivity();
		mHandler = new Handler();
		
		initADRequest();
		initRequestLoveHealth();
		mDebugPreferences = getActivity().getSharedPreferences("DEBUG", Context.MODE_PRIVATE);
		
		//初始化消息管理器，新增消息图标
		mMessageManager = new MessageManager(mActivity);
		// Registered on the activity with this action and unregistered in onDestroy, so the
		// message icon updates for as long as the fragment exists.
		IntentFilter intentFilter = new IntentFilter("RECEIVE_NEW_JPUSH_NOTIFICATION");
		mActivity.registerReceiver(mJPushReceiver, intentFilter);
		
	}


	/**
	 * The inflater is saved before initView runs, because initView and the ad response both
	 * inflate banner pages through this field. setListener must follow initView, because it reads
	 * the views initView looks up.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater ;
		root = inflater.inflate(R.layout.fragment_home, container, false);
		initView(root);
		setListener();
		return root;
	}
	
	
	private List<HotHospitalListEntity> hospitalLists =new ArrayList<HotHospitalListEntity>();
	private List<DiseaseListEntity> diseaseLists=new ArrayList<DiseaseListEntity>();
	private List<HotDoctorListEntity> doctorLists=new ArrayList<HotDoctorListEntity>();
	private LinearLayout homepage_data_ll;//爱上健康

	DiseaseItemClickListener diseaseItemClickListener = new DiseaseItemClickListener();
	DoctorItemClickListener doctorItemClickListener = new DoctorItemClickListener();
	HospitalItemClickListener hospitalItemClickListener = new HospitalItemClickListener();
	private Map<Integer, String> labelMap=new HashMap<Integer, String>(); //保存爱上健康 对应的组 名
	private LinearLayout lay_umeng_feedback;
	private DisplayTypeUtils displayManager;
	
	
	/**
	 * Creates the request for the hot hospital and doctor sections. Both a cached local reply and
	 * a fresh server reply go through setData, so the section may be built twice: first from
	 * cache, then from the network.
	 */
	private void initRequestLoveHealth() {
		requestLoveHealth = new RequestProxy<LoveHealthResponse>(getActivity(), LoveHealthResponse.class, URLs.getQueryhome(), LOVEHEALTH_CACHE, "get_LH_request");
		// 60*60*24*3 = 259200 seconds, three days; the ad request below gets 86400, one day.
		requestLoveHealth.setDiffSeconds(60*60*24*3);
		requestLoveHealth.setResponseListener(new SimpleResponseListener<LoveHealthResponse>(requestLoveHealth) {
			@Override
			public void onResponseSuccess(LoveHealthResponse response) {
				super.onResponseSuccess(response);
				setData(response);
			}

			@Override
			public void onResponseLocal(LoveHealthResponse response) {
				super.onResponseLocal(response);
				setData(response);
			}

			// Errors change nothing, so any rows already built from the cached reply stay on
			// screen.
			@Override
			public void onResponseError(String erroMessage) {
			}
			
		});
	}

	/**
	 * Rebuilds the section from scratch. Views, labels and the backing lists are cleared first, so
	 * a second delivery replaces rows instead of appending to them. Group 1 is hospitals and group
	 * 2 is doctors. A section is added only when its block and title are non-null and its list is
	 * non-empty. The code expects the list getter to be non-null once the title is.
	 */
	private void setData(LoveHealthResponse response){
			homepage_data_ll.removeAllViews();
			labelMap.clear();
			diseaseLists.clear();
			doctorLists.clear();
			hospitalLists.clear();
			if(response != null){
				if(response.getHospital() != null&&response.getHospital().getTitle() != null){
					if(response.getHospital().getHotHospitalList().size() > 0){
						// The label and the backing list must be filled before getItemView runs.
						// The header reads labelMap by group number, and each child reads its
						// entity by position.
						labelMap.put(1, response.getHospital().getTitle());
						hospitalLists.addAll(response.getHospital().getHotHospitalList());
						//代表第几大组,  内容为1
						homepage_data_ll.addView(getItemView(true, null, 1, -1));
						homepage_data_ll.addView(getLineView());
						// Dividers go between children but not after the last one. With three
						// hospitals the layout gets header, line, row0, line, row1, line, row2:
						// seven views.
						for (int i = 0; i < response.getHospital().getHotHospitalList().size(); i++) {
							//代表第几大组
							homepage_data_ll.addView(getItemView(false, hospitalItemClickListener, 1, i));
							if(i != response.getHospital().getHotHospitalList().size()-1){
								homepage_data_ll.addView(getLineView());
							}
						}
					}
				}
				// Same sequence as the hospital block, keyed to group 2 and doctorLists; it is
				// appended after the hospitals, so doctors always appear below them.
				if(response.getDoctor() != null&&response.getDoctor().getTitle() != null){
					if(response.getDoctor().getHotDoctorList().size() > 0){
						labelMap.put(2, response.getDoctor().getTitle());
						doctorLists.addAll(response.getDoctor().getHotDoctorList());
						//代表第几大组,  内容为是医生
						homepage_data_ll.addView(getItemView(true, null, 2, -1));
						homepage_data_ll.addView(getLineView());
						for (int i = 0; i < response.getDoctor().getHotDoctorList().size(); i++) {
							//代表第几大组
							homepage_data_ll.addView(getItemView(false, doctorItemClickListener , 2, i));
							if(i != response.getDoctor().getHotDoctorList().size()-1){
								homepage_data_ll.addView(getLineView());
							}
						}
					}
				}
			}
	}
	
	/**返回分割线*/
	private View getLineView() {
		TextView tv = new TextView(getActivity());
		// A 1dp-high TextView with the body background colour serves as the divider line.
		tv.setHeight(DensityUtil.dip2px(getActivity(), 1));
		tv.setBackgroundResource(R.color.public_body_bg);
		return tv;
	}

	/**返回  爱上健康条目*/
	private View getItemView(boolean isGroup,OnClickListener onClickListener, int types, int position) {
		// With isGroup true, types selects the header text from labelMap, and position and the
		// listener are unused (callers pass -1 and null). Otherwise types picks which list
		// position indexes: 0 diseaseLists, 1 hospitalLists, 2 doctorLists.
		if(isGroup){ //如果为真,代表添加的条目是分组,假则是添加的子条目
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_homepage_group, null);
			TextView group_conent_tv = (TextView) view.findViewById(R.id.group_conent_tv);
			ImageView img_iv = (ImageView)view.findViewById(R.id.img_iv);
			img_iv.setVisibility(View.GONE);
			group_conent_tv.setText(labelMap.get(types));
			return view;
		}else{
			//添加子条目
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_homepage_child, null);
			view.setOnClickListener(onClickListener);
			ImageView child_img_iv = (ImageView) view.findViewById(R.id.child_img_iv);
			TextView child_title_tv = (TextView) view.findViewById(R.id.child_title_tv);
			TextView label_tv_1 = (TextView) view.findViewById(R.id.label_tv_1);
			TextView label_tv_2 = (TextView) view.findViewById(R.id.label_tv_2);
			TextView label_tv_3 = (TextView) view.findViewById(R.id.label_tv_3);
			TextView child_content_1_tv = (TextView) view.findViewById(R.id.child_content_1_tv);
			TextView child_content_2_tv = (TextView) view.findViewById(R.id.child_content_2_tv);
			// Each case shows only the labels it needs, sets their rounded backgrounds and fills
			// the texts. It stores the entity as the view's tag so the click listener can read it
			// back. An unknown type returns the inflated row unfilled.
			switch (types) {
			
			case 0:  //疾病
				label_tv_1.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(Color.parseColor("#97bef1"), DensityUtil.radius, DensityUtil.radius, DensityUtil.radius, DensityUtil.radius));
				label_tv_2.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(Color.parseColor("#fdbf7c"), DensityUtil.radius, DensityUtil.radius, DensityUtil.radius, DensityUtil.radius));
				label_tv_3.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(Color.parseColor("#f995ab"), DensityUtil.radius, DensityUtil.radius, DensityUtil.radius, DensityUtil.radius));
				DisplayTypeUtils displayManager = new DisplayTypeUtils();
				DiseaseListEntity list1 = diseaseLists.get(position);
				DisplayTypeUtils.displayImage(list1.getImgurl(), child_img_iv,
						displayManager.getCommon(R.drawable.default_home_other, R.drawable.default_home_other,R.drawable.default_home_other,DensityUtil.radius));
				String disname = list1.getDisname();
				if(!StringUtils.isEmpty(disname)){
					// Disease names longer than 8 characters are cut to 8 plus "...". A
					// 12-character name shows as 8 characters followed by three dots, 11 in all.
					if(disname.length()>8){
						child_title_tv.setText(disname.substring(0, 8)+"...");
					}else{
						child_title_tv.setText(disname);
					}
				}
				label_tv_1.setVisibility(View.VISIBLE);
				label_tv_2.setVisibility(View.GONE);
				label_tv_3.setVisibility(View.VISIBLE);
				label_tv_1.setText("医生");
				label_tv_2.setText("医院");
				label_tv_3.setText("药品");
				child_content_1_tv.setText("主要症狀： "+list1.getSymptom());
				view.setTag(list1);
				return view;
				
			case 1:  //医院
				label_tv_3.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(Color.parseColor("#f13a50"), DensityUtil.radius, DensityUtil.radius, DensityUtil.radius, DensityUtil.radius));
				HotHospitalListEntity list2 = hospitalLists.get(position);
				DisplayTypeUtils   displayManager1 = new DisplayTypeUtils();
				DisplayTypeUtils.displayImage(list2.getImgUrl(), child_img_iv,
						displayManager1.getCommon(R.drawable.default_home_hospital, R.drawable.default_home_hospital,R.drawable.default_home_hospital,DensityUtil.radius));
				String hosname = list2.getHosName();
				if(!StringUtils.isEmpty(hosname)){
					// Hospital and doctor names allow 10 characters before the cut: a 14-character
					// name shows 10 characters plus "...".
					if(hosname.length()>10){
						child_title_tv.setText(hosname.substring(0, 10)+"...");
					}else{
						child_title_tv.setText(hosname);
					}
				}
				label_tv_1.setVisibility(View.GONE);
				label_tv_2.setVisibility(View.GONE);
				label_tv_3.setVisibility(View.VISIBLE);
				label_tv_3.setText("热门");
				if(!StringUtils.isEmpty(list2.getDepartment())){
					child_content_1_tv.setText("特色科室： "+list2.getDepartment());
				}
				
				// HospitalItemClickListener casts this tag back to HotHospitalListEntity, so the
				// tag type must match the listener passed in for group 1.
				view.setTag(list2);
				return view;
			case 2:  //医生
				label_tv_2.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(Color.parseColor("#e99d5f"), DensityUtil.radius, DensityUtil.radius, DensityUtil.radius, DensityUtil.radius));
				HotDoctorListEntity list3 = doctorLists.get(position);
				DisplayTypeUtils   displayManager2 = new DisplayTypeUtils();
				// The doctor image options omit the radius argument that the disease and hospital
				// cases pass.
				DisplayTypeUtils.displayImage(list3.getImgUrl(), child_img_iv,
						displayManager2.getCommon(R.drawable.default_home_doctor, R.drawable.default_home_doctor,R.drawable.default_home_doctor));
				String docname = list3.getDocName();
				if(!StringUtils.isEmpty(docname)){
					if(docname.length()>10){
						child_title_tv.setText(docname.substring(0, 10)+"...");
					}else{
						child_title_tv.setText(docname);
					}
				}
				label_tv_1.setVisibility(View.GONE);
				label_tv_2.setVisibility(View.VISIBLE);
				label_tv_2.setText("推荐");
				label_tv_3.setVisibility(View.GONE);
				// Hospital and department names are joined with "/"; a null part is printed as the
				// text "null" by string concatenation.
				child_content_1_tv.setText(list3.getHosName()+"/"+list3.getDepName());
				if(!StringUtils.isEmpty(list3.getSc())){
					child_content_2_tv.setText("擅长： "+list3.getSc());
				}
				
				// DoctorItemClickListener relies on this tag being a HotDoctorListEntity.
				view.setTag(list3);
				return view;
			default:
				break;
			}
			return view;
		}
	}

	/**
	 * 动态设置ListView的高度
	 * @param listView
	 */
	private void setListViewHeight(ExpandableListView listView) {
		// Sums the measured height of every adapter item and sets it as the list height, so the
		// list can show all items inside a scrolling parent.
		ListAdapter listAdapter = listView.getAdapter();
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) passes MeasureSpec.UNSPECIFIED for both axes, so each item reports its
			// natural height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
			// 计算子项View 的宽高
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers lie only between items. Four 50px items with a 2px divider give 200 + 2*3 =
		// 206px. An empty adapter gives 0 + divider*(-1), a negative height.
		params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
		listView.requestLayout();
	}

	//加载广告图片的解析器
	DisplayTypeUtils display_util ;
	/**
	 * Creates the banner request. Both the cached and the server reply go through onResponse,
	 * which rebuilds every page, the indicators and the adapter each time.
	 */
	private void initADRequest(){
		display_util = new DisplayTypeUtils();
		requsetProxy = new RequestProxy<ADResponse>(getActivity(), ADResponse.class, URLs.getAdvertisement(), AD_CACHE, "get_advertisement_request");
		requsetProxy.setDiffSeconds(60*60*24*1);
		requsetProxy.setResponseListener(new SimpleResponseListener<ADResponse>(requsetProxy) {
				// Resets the sizing flag, so the first image loaded from this response resizes the
				// pager again.
				private void onResponse(ADResponse response){
					ad_pager_layout=false;
					Advertisements.clear();
					Advertisements.addAll(response.getAdvertisements());
					// Looping is enabled only for two or more ads. A single ad gets one page with
					// no copies, and onPageSelected ignores page changes.
					if(Advertisements.size()>1){//如果需要轮播
						canCirculate=true;
					}else{
						canCirculate = false;
					}
					if(canCirculate){
						// For N ads the array holds N+2 pages: slot 0 copies the last ad, slots
						// 1..N are the ads, and slot N+1 copies the first. With three ads the
						// length is 5 and the real ads sit at 1, 2 and 3.
						imageViews=new View[Advertisements.size()+2];
						View chlid = inflater.inflate(R.layout.advertisement_item, null);
						imageViews[0]=chlid;
					}else{
						imageViews=new View[Advertisements.size()];
					}
					for(int i = 0;i<Advertisements.size();i++){
						final AdvertisementEntity entity =Advertisements.get(i);
						final int bannerorder=i;
						View chlid = inflater.inflate(R.layout.advertisement_item, null);
						final ImageView imgView = (ImageView)chlid.findViewById(R.id.img_view);
						imgView.setImageResource(R.drawable.default_info_banner);
						if(canCirculate){
							// The zero-based ad index is stored as the ImageView tag only when
							// looping, so onLoadingComplete can tell the first and last ads apart
							// to fill the copies.
							imgView.setTag(i);
							imageViews[i+1]=chlid;
						}else{
							imageViews[i]=chlid;
						}
						loadIMG(entity.getImgUrl(), display_util.getCommon(), imgView);
						// Only ads with a URL path are clickable; the copy pages never get a click
						// listener.
						if(!StringUtils.isEmpty(entity.getUrlPath())){
							if(canCirculate){
								imageViews[i+1].setOnClickListener(new OnClickListener() {
									public void onClick(View arg0) {
										// Only the looping branch logs the tapMainViewAD event and
										// passes bannerimg.
										MobclickAgent.onEvent(getActivity(), "tapMainViewAD");
										Intent intent = new Intent(getActivity(),BannerViewer.class);
										intent.putExtra("URL", entity.getUrlPath());
										intent.putExtra("INFO", entity.getInfo());
										intent.putExtra("click_banner", true);
										// bannerorder is the zero-based ad index as text, so the
										// second ad sends "1" whichever page slot holds it.
										intent.putExtra("bannerorder",""+bannerorder);
										intent.putExtra("bannerimg",entity.getImgUrl());
										getActivity().startActivity(intent);
									}
								});
							}else{
								imageViews[i].setOnClickListener(new OnClickListener() {
									public void onClick(View arg0) {
										Intent intent = new Intent(getActivity(),BannerViewer.class);
										intent.putExtra("URL", entity.getUrlPath());
										intent.putExtra("INFO", entity.getInfo());
										intent.putExtra("click_banner", true);
										intent.putExtra("bannerorder",""+bannerorder);
										getActivity().startActivity(intent);
									}
								});
							}
						}
						
					}
					// The trailing copy is inflated last; its image arrives only when the first
					// ad's bitmap is copied into it in onLoadingComplete.
					if(canCirculate){
						View chlid = inflater.inflate(R.layout.advertisement_item, null);
						imageViews[Advertisements.size()+1]=chlid;
					}
					// One dot per ad, not per page, so the copies add no dots. Each dot is an 8dp
					// oval with 5dp margins on every side, drawn transparent with a gray border
					// until fill_indicator colours it.
					indicator_lay.removeAllViews();
					indicator_lay.setGravity(Gravity.CENTER);
					for(int i= 0;i<Advertisements.size();i++){
						View indicator_view =getActivity().getLayoutInflater().inflate(R.layout.indicator_view, null);
						indicator_view.setBackgroundDrawable(DrawableFactory.makeOvalDrawable(Color.TRANSPARENT, getActivity().getResources().getColor(R.color.public_gray_border)));
						LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(DensityUtil.dip2px(getActivity(), 8), DensityUtil.dip2px(getActivity(), 8));
						param.leftMargin=DensityUtil.dip2px(getActivity(), 5);
						param.rightMargin=DensityUtil.dip2px(getActivity(), 5);
						param.topMargin=DensityUtil.dip2px(getActivity(), 5);
						param.bottomMargin=DensityUtil.dip2px(getActivity(), 5);
						indicator_lay.addView(indicator_view,param);
					}
					// A new adapter is attached because the adapter reads imageViews directly and
					// the array has just been replaced. Item 1 is the first real ad when looping.
					mMyPagerAdapter= new MyPagerAdapter();
					advertisement_pager.setAdapter(mMyPagerAdapter);
					advertisement_pager.setCurrentItem(1);
					mMyPagerAdapter.notifyDataSetChanged();
				}
				// Loads one banner image, resizes it to the screen width and shows it. For the
				// first and last ads, it also copies the bitmap into the matching copy page.
				private void loadIMG(final String url,DisplayImageOptions option, final ImageView imageView){
					DisplayTypeUtils.loadImage(url, option, new ImageLoadingListener() {
						 	@Override
						 	public void onLoadingStarted(String imageUri, View view) {
						 	}

						 	@Override
						 	public void onLoadingFailed(String imageUri, View view,
						 			FailReason failReason) {
						 		// On failure the sizing flag is cleared, so a later image can
						 		// still size the pager. The reload uses displayManager's default
						 		// options and draws on the shared retry budget.
						 		ad_pager_layout=false;
						 		if(retry_loadimg!=0){
						 			retry_loadimg--;
						 			loadIMG(url,displayManager.getCommon(), imageView);
						 		}
						 	}

						 	@Override
						 	public void onLoadingComplete(String imageUri, View view,
						 			Bitmap loadedImage) {
						 		if(loadedImage!= null){
						 			DisplayMetrics dm = getResources().getDisplayMetrics();
							 		// The scale ratio is screen width over image width: a 540px
							 		// image on a 1080px screen gives 2.0. That ratio goes to
							 		// BitmapUtil.getScaleBitmap.
							 		float widthPixels = ((float)dm.widthPixels)/loadedImage.getWidth();
							 		
							 		Bitmap scaleBitmap = BitmapUtil.getScaleBitmap(loadedImage, widthPixels);
							 		imageView.setImageBitmap(scaleBitmap);
							 		
							 		if(canCirculate){
							 			try{
							 				// Tag 0, the first ad, also fills the last slot (the
							 				// trailing copy). Tag length-3, the last ad, also
							 				// fills slot 0 (the leading copy). With three ads,
							 				// length 5: tag 0 fills slot 4 and tag 2 fills slot 0.
							 				if((Integer)imageView.getTag()==0){
									 			ImageView chKey = ((ImageView)imageViews[imageViews.length-1].findViewById(R.id.img_view));
									 			chKey.setImageBitmap(scaleBitmap);
									 		}else if((Integer)imageView.getTag()==imageViews.length-3){
									 			ImageView chKey = ((ImageView)imageViews[0].findViewById(R.id.img_view));
									 			chKey.setImageBitmap(scaleBitmap);
									 		}
							 			}catch(NullPointerException e){
							 				e.printStackTrace();
							 			}
							 		}
						 		
							 		// Only the first image to load after a reset sizes the pager,
							 		// using the scaled bitmap's pixel width and height. Images
							 		// loaded later do not change the pager size.
							 		if(!ad_pager_layout){
							 			ad_pager_layout=true;
									 	ViewGroup.LayoutParams params = advertisement_pager.getLayoutParams();
									 	params.height=scaleBitmap.getHeight();
									 	params.width=scaleBitmap.getWidth();
									 	advertisement_pager.setLayoutParams(params);
							 		}
						 		}
						 	}

						 	@Override
						 	public void onLoadingCancelled(String imageUri, View view) {
						 		// A cancelled load is handled like a failure: the flag is reset
						 		// and a retry is made while the budget lasts.
						 		ad_pager_layout=false;
						 		if(retry_loadimg!=0){
						 			retry_loadimg--;
						 			loadIMG(url,displayManager.getCommon(), imageView);
						 		}
						 	}
					 });
				}
				@Override
				public void onResponseSuccess(ADResponse response) {
					super.onResponseSuccess(response);
					onResponse(response);
				}

				@Override
				public void onResponseError(String erroMessage) {
					super.onResponseError(erroMessage);
				}

				@Override
				public void onResponseLocal(ADResponse response) {
					super.onResponseLocal(response);
					onResponse(response);
				}

		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	@SuppressLint("NewApi")
	public void onPause() {
		super.onPause();
	}


	/**
	 * Both requests are sent only here, after onCreateView, because their listeners write into
	 * views that initView looks up.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadAD();
		loadLoveHealth();
	}
	/**
	 * Looks up views and styles them with pressed-state backgrounds. Sets up the page-change
	 * handling for looping and fills the pager with one placeholder banner sized to the screen
	 * width. Then attaches the shortcut and message-centre clicks.
	 */
	private void initView(View view) {
		lay_umeng_feedback = (LinearLayout)view.findViewById(R.id.lay_umeng_feedback);
		homepage_data_ll = (LinearLayout) view.findViewById(R.id.homepage_data_ll);
		dm = getResources().getDisplayMetrics();
		displayManager = new DisplayTypeUtils();
		indicator_lay = (LinearLayout)view.findViewById(R.id.indicator_lay);
		advertisement_pager = (MyViewPager) view.findViewById(R.id.advertisement_pager);
		ll_top_left_layout = view.findViewById(R.id.iv_top_left_layout);
		
		lay_umeng_feedback.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(
				DrawableFactory.makeNoStrokeGradientDrawable(getResources().getColor(R.color.white), 0, 0, 0, 0),
				DrawableFactory.makeNoStrokeGradientDrawable(getResources().getColor(R.color.public_onpressed_color), 0, 0, 0, 0)));
		lay_umeng_feedback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(getActivity(),FeedBackActivity.class);
				startActivity(intent);
			}
		});
		
		// Lets the looping pager wrap around. Landing on a copy page jumps to the matching real
		// page; any other page updates the indicator dots.
		advertisement_pager.setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				Logger.e("onPageSelected "+position, " l "+imageViews.length);
				if(canCirculate){
					// Position 0 is the copy of the last ad, so it jumps to length-2, the real
					// last ad; with three ads that is page 3.
					if(position<1){
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								advertisement_pager.setCurrentItem(imageViews.length-2, false);
							}
						}, 300);
					}else if(position>imageViews.length-2){
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								advertisement_pager.setCurrentItem(1, false);
							}
						}, 300);
					}else{
						fill_indicator(position);
					}
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		// The placeholder page uses the same scaling and one-time pager sizing as a loaded ad, so
		// the banner has its final shape before any response arrives.
		int[] mImageIds = new int[]
	    {
	    	R.drawable.default_info_banner
	    };
		imageViews=new View[mImageIds.length];
		for(int i = 0;i<mImageIds.length;i++){
			View chlid = inflater.inflate(R.layout.advertisement_item, null);
			Drawable db = getResources().getDrawable(mImageIds[i]);
			// The cast requires default_info_banner to be a bitmap resource; any other drawable
			// type throws ClassCastException.
			BitmapDrawable bitmapD=(BitmapDrawable) db;
			Bitmap bm  =  bitmapD.getBitmap();
			float widthPixels = ((float)dm.widthPixels)/bm.getWidth();
	 		
	 		Bitmap scaleBitmap = BitmapUtil.getScaleBitmap(bm, widthPixels);
	 		// The flag is set here, and the first ad response clears it again, so the
	 		// placeholder's size holds only until a real image loads.
	 		if(!ad_pager_layout){
	 			ad_pager_layout=true;
			 	ViewGroup.LayoutParams params = advertisement_pager.getLayoutParams();
			 	params.height=scaleBitmap.getHeight();
			 	params.width=scaleBitmap.getWidth();
			 	advertisement_pager.setLayoutParams(params);
	 		}
			((ImageView)chlid.findViewById(R.id.img_view)).setImageBitmap(scaleBitmap);
			imageViews[i] = chlid;
		}
		// The adapter is created while imageViews still holds the one placeholder page, so
		// getCount is 1 until an ad response replaces it.
		mMyPagerAdapter= new MyPagerAdapter();
		advertisement_pager.setAdapter(mMyPagerAdapter);
		
		yuyueguahao = view.findViewById(R.id.yuyueguahao);
		yuyueguahao.setBackgroundResource(R.drawable.public_listview_selector);
		hospitals_ll = view.findViewById(R.id.hospitals_ll);
		hospitals_ll.setBackgroundResource(R.drawable.public_listview_selector);
		
		health_report = view.findViewById(R.id.health_report);
		health_report.setBackgroundResource(R.drawable.public_listview_selector);
		
		healthInfo = view.findViewById(R.id.healthInfo);
		healthInfo.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(
				DrawableFactory.makeNoStrokeGradientDrawable(getResources().getColor(R.color.public_body_bg), 0, 0, 0, 0),
				DrawableFactory.makeNoStrokeGradientDrawable(getResources().getColor(R.color.public_gray_border), 0, 0, 0, 0)));
		yijianfankui = view.findViewById(R.id.yijianfankui);
		yijianfankui.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(
				DrawableFactory.makeNoStrokeGradientDrawable(getResources().getColor(R.color.public_body_bg), 0, 0, 0, 0),
				DrawableFactory.makeNoStrokeGradientDrawable(getResources().getColor(R.color.public_gray_border), 0, 0, 0, 0)));
		
		activity_tv = (TextView) view.findViewById(R.id.activity_tv);
		activity_tv.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(Color.TRANSPARENT, DensityUtil.dip2px(getActivity(), 15),2,Color.RED));
		
		tx_title = (TextView) view.findViewById(R.id.tx_top_title);
		tx_title.setText("健康帮帮");
		tx_title.setOnLongClickListener(null);

		nearby_hospital_ll = (LinearLayout) view.findViewById(R.id.nearby_hospital_ll);

		newMessage_iv = (ImageView) view.findViewById(R.id.newMessage_iv);
		// The icon is set once while building the view; later changes arrive through
		// mJPushReceiver.
		UpdateMessageView();
		lv_message_center = view.findViewById(R.id.lv_message_center);
		newMessage_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mFastClick.notFastClick()) {
					Intent intent = new Intent(getActivity(), MessageCenterActivity.class);
					getActivity().startActivity(intent);
				}
			}
		});

		mine_QR_code = (LinearLayout) view.findViewById(R.id.mine_QR_code);
		mine_QR_code.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				IAuthority currentUser = UserInfoManager.getInstance().getCurrentUser(getActivity());
				Intent intent;
				// Users with authority go straight to their code screen. Others go to
				// LoginActivity, with a "next" extra naming that screen's class.
				if(currentUser.hasAuthor()){
					intent = new Intent(getActivity(), MineTwoDimensionCodeActivity.class);
					UmengAnalysis.EnterMyTwoDimensionCode(getActivity());
				}else {
					intent = new Intent(getActivity(), LoginActivity.class);
					UmengAnalysis.LoginEnter(getActivity());
					intent.putExtra("next", "com.zendatra.healthy.twodimensioncode.MineTwoDimensionCodeActivity");
				}
				startActivity(intent);
			}
		});
		
		search_ll = view.findViewById(R.id.search_ll);
		search_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getActivity().startActivity(new Intent(getActivity(),SearchFragment.class));
			}
		});
	}

	/**
	 * Shows the new-message selector when MessageManager reports unread messages, and the plain
	 * selector otherwise.
	 */
	private void UpdateMessageView() {
		//小红点提醒
		if (mMessageManager.hasUnRead()) {
			Logger.e("hasUnRead");
			newMessage_iv.setImageResource(R.drawable.selector_has_new_msg);
		} else {
			Logger.e("not hasUnRead");
			newMessage_iv.setImageResource(R.drawable.selector_has_no_msg);
		}
	}
	
	protected void fill_indicator(int position) {
		// Page positions are offset by the leading copy, so page 2 lights dot 1. The selected dot
		// is filled white and the rest are white-bordered and transparent.
		int real_pos=position-1;
		for(int i = 0;i<indicator_lay.getChildCount();i++){
			if(real_pos==i){
				indicator_lay.getChildAt(i).setBackgroundDrawable(DrawableFactory.makeOvalDrawable(Color.WHITE, getActivity().getResources().getColor(R.color.white)));
			}else{
				indicator_lay.getChildAt(i).setBackgroundDrawable(DrawableFactory.makeOvalDrawable(Color.TRANSPARENT, getActivity().getResources().getColor(R.color.white)));
			}
		}
	}

	/**
	 * Created in onCreate; posts the delayed page jumps and the icon refresh from the receiver
	 * onto the thread it was created on.
	 */
	Handler mHandler;
	/**
	 * Shared FastClick instance; notFastClick guards the message-centre and information taps
	 * against quick repeats.
	 */
	private FastClick  mFastClick = FastClick.getInstance();
	HomeActivity mActivity;
	/**
	 * Attaches the shortcut-tile clicks. Must run after initView, or these fields are still null.
	 */
	private void setListener() {
		yuyueguahao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(), "PreOrderHosListEnter");
				Intent intent = new Intent(getActivity(), HospitalListActivity.class);
				intent.putExtra("from_home", true);
				startActivity(intent);
			}
		});
		
		hospitals_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UmengAnalysis.PreOrderHosListEnter(getActivity());
				Intent intent = new Intent(getActivity(), HospitalsQVLActivity.class);
				startActivity(intent);
			}
		});
		
		health_report.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Users without authority go to LoginActivity, with the report search as "next".
				// Otherwise the user-state check decides between the report search and
				// RegisterOtherInfo.
				IAuthority currentUser = UserInfoManager.getInstance().getCurrentUser(getActivity());
				Intent intent;
				if(currentUser.hasAuthor()){
					if("2".equals(UserInfoManager.getUserState(getActivity()))&&"1".equals(UserInfoManager.getUserState(getActivity()))){
						intent = new Intent(getActivity(), SearchReportByIdcardActivity.class);
					}else{
	 					intent = new Intent(getActivity(), RegisterOtherInfo.class);
	 					intent.putExtra("next", "com.zendatra.healthy.healthreport.SearchReportByIdcardActivity");
	 					MobclickAgent.onEvent(getActivity(), "ReadHosCheck");
	 				}
				}else {
					intent = new Intent(getActivity(), LoginActivity.class);
					intent.putExtra("next", "com.zendatra.healthy.healthreport.SearchReportByIdcardActivity");
					MobclickAgent.onEvent(getActivity(), "LoginEnter");
				}
				startActivity(intent);
			}
		});
		
		healthInfo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mFastClick.notFastClick()) {
					UmengAnalysis.EnterInfoCenter(getActivity());
					Intent intent = new Intent();
					intent.setClass(getActivity(), InfomationActivity.class);
					startActivity(intent);
				}
			}
		});

		yijianfankui.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(getActivity(),FeedBackActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/** 从服务器获取爱上健康模块数据*/
	private void loadLoveHealth(){
		// Creates the proxy if it is missing; otherwise calls cancel on it before the new send.
		if(requestLoveHealth == null) {
			initRequestLoveHealth();
		}else{
			requestLoveHealth.cancel();
		}
		Map<String, String> params = new HashMap<String, String>();
		// The query parameter P is sent as an empty JSON object.
		params.put("P", "{}");
		requestLoveHealth.sendRequestByProxy(params);
		
	}
	
	/** 从服务器获取广告,并替换掉本地数据**/
	private void loadAD(){
		// Same create-or-cancel step as loadLoveHealth, for the ad proxy.
		if(requsetProxy == null) {
			initADRequest();
		}else{
			requsetProxy.cancel();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("Token", "");
		params.put("SourceId", "1");
		requsetProxy.sendRequestByProxy(params);
	}
	
	/**
	 * Runs on the action registered in onCreate. The icon update is posted through mHandler rather
	 * than run inside onReceive.
	 */
	private BroadcastReceiver mJPushReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("RECEIVE_NEW_JPUSH_NOTIFICATION".equals(intent.getAction())) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						UpdateMessageView();
					}
				});
			}
		}
	};

	
	
	/**
	 * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
	 * the catch ignores this and any other exception, so destruction always reaches
	 * super.onDestroy.
	 */
	@Override
	public void onDestroy() {
		try{
			getActivity().unregisterReceiver(mJPushReceiver);
		}catch (Exception e){

		}
		super.onDestroy();
	}
	/**
	 * Serves the pages in imageViews as they are at call time. Each page is a view that
	 * instantiateItem adds and returns itself, so isViewFromObject can compare by identity.
	 */
	private  class MyPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// Reads the current array length: 1 for the placeholder, N for a single ad, N+2 for
			// looping ads.
			return imageViews.length;
		}

		@Override
		public boolean isViewFromObject(View v, Object o) {
			return (v == o);
		}

		/**
		 * Casts the container to ViewPager and removes the page view, so a later instantiateItem
		 * can add it again.
		 */
		@Override
		public void destroyItem(View v, int position, Object object) {
			((ViewPager)v).removeView((View)object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(imageViews[position]);
			return imageViews[position];
		}
	}
	
	/**
	 * Set by each ad response; true only for two or more ads, and read by the page-change listener
	 * and the image loader.
	 */
	boolean canCirculate=false;
	class DiseaseItemClickListener implements OnClickListener{

		@Override
		public void onClick(View arg0) {
			//跳转详情
			DiseaseListEntity diseaseListEntity = (DiseaseListEntity)arg0.getTag();
			// The tag set in getItemView's disease case is passed on under "DiseaseList".
			Intent intent = new Intent(getActivity(), DiseaseDetailActivity.class);
			intent.putExtra("DiseaseList", diseaseListEntity);
			startActivity(intent);
		}
	}
	
	class DoctorItemClickListener implements OnClickListener{

		@Override
		public void onClick(View arg0) {
				// 跳转到 排版
				HotDoctorListEntity hotDoctorListEntity2 = (HotDoctorListEntity)arg0.getTag();
				Intent intent_2 = new Intent(getActivity(), DoctorSchedulesActivity.class);
				// Copies the list entry's ids and names into a new DoctorEntity, because
				// DoctorSchedulesActivity reads the "doctor" extra in that type.
				DoctorEntity doctorEntity = new DoctorEntity();
				doctorEntity.setDepId(hotDoctorListEntity2.getDepId());
				doctorEntity.setDepName(hotDoctorListEntity2.getDepName());
				doctorEntity.setDocId(hotDoctorListEntity2.getDocId());
				doctorEntity.setHosName(hotDoctorListEntity2.getHosName());
				doctorEntity.setDocName(hotDoctorListEntity2.getDocName());
				doctorEntity.setImgUrl(hotDoctorListEntity2.getImgUrl());
				doctorEntity.setHosCode(hotDoctorListEntity2.getHosCode());
				
				intent_2.putExtra("doctor", doctorEntity);
				startActivity(intent_2);
		}
	}
	
	class HospitalItemClickListener implements OnClickListener{

		@Override
		public void onClick(View arg0) {
			//跳转到医院选择界面
			HotHospitalListEntity hospitalListEntity = (HotHospitalListEntity)arg0.getTag();
			Intent intent_1 = new Intent(getActivity(), HospitalMicroSite.class);
			// Only the hospital code and name are passed on to HospitalMicroSite.
			intent_1.putExtra("HosCode",hospitalListEntity.getHosCode());
			intent_1.putExtra("HosName",hospitalListEntity.getHosName());
			startActivity(intent_1);
		}
	}
}
