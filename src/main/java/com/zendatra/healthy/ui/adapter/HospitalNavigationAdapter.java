/*
 * Backs a hospital list whose first row is a header holding an ad carousel and whose last row is a
 * footer, with each row in between bound to a HospitalEntity. Building the header for the first
 * time triggers the ad request. Each cached or fresh ad response rebuilds the carousel pages, the
 * indicator dots and a HospitalPagerAdapter, then installs it on the pager. When there is more
 * than one ad, the page list gets an extra page at each end that mirrors the opposite end's image.
 * Selecting one of those extra pages makes the pager jump back to the matching real page, so
 * paging seems to wrap around.
 */
package com.zendatra.healthy.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.entity.AdvertisementEntity;
import com.zendatra.healthy.entity.HospitalEntity;
import com.zendatra.healthy.entity.response.ADResponse;
import com.zendatra.healthy.http.RequestProxy;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.ui.HospitalMicroSite;
import com.zendatra.healthy.ui.WebBrowser;
import com.zendatra.healthy.ui.logical.HospitalLevelUtils;
import com.zendatra.healthy.ui.widget.MyViewPager;
import com.zendatra.healthy.umeng.analysis.UmengAnalysis;
import com.zendatra.healthy.utils.BitmapUtil;
import com.zendatra.healthy.utils.DensityUtil;
import com.zendatra.healthy.utils.DisplayTypeUtils;
import com.zendatra.healthy.utils.DrawableFactory;
import com.zendatra.healthy.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HospitalNavigationAdapter extends BaseAdapter {
	
	/**
	 * Row p (1 to size) shows mDatas.get(p - 1); the list is held by reference, not copied.
	 */
	private List<HospitalEntity> mDatas;	
	private LayoutInflater mInflater;
	private Context mContext;
	private MyItemClickListener<HospitalEntity> mListener;
	private DisplayTypeUtils displayManager;
	/**
	 * Corner radius of 5dp in pixels, used only for the bottom corners of the last hospital row.
	 */
	private int radius;
	private RequestProxy<ADResponse> ad_requsetProxy;
	
    View hos_recommend_empty;
	/**
	 * Set only when the header row is first built; until then updateADViewPager does nothing.
	 */
	private MyViewPager adViewPager;
	
	/**
	 * Built once and returned for every position 0, so the pager, the listener and the ad request
	 * are set up only once.
	 */
	private View unique_head_view;
	private Handler mHandler = new Handler();
	/**
	 * A single retry budget shared by every ad image load in this adapter, not one per image;
	 * three failed or cancelled loads in total use it up.
	 */
	private int retry_loadimg = 3;
	HospitalPagerAdapter mHospitalPagerAdapter;
	
	List<AdvertisementEntity> Advertisements= new ArrayList<AdvertisementEntity>();
	private ArrayList<View> hospital_advertise_views = new ArrayList<View>();
     
	private LinearLayout unique_indicator_lay;

	/**
	 * True only when the last response had two or more ads; read by the page listener and by
	 * loadIMG to decide whether the extra end pages exist.
	 */
	boolean canCirculate = false;
	
	public HospitalNavigationAdapter(Context context,  List<HospitalEntity> datas){
		this.mDatas = datas;
		this.mContext = context;
		this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		displayManager = new DisplayTypeUtils();
		this.radius = DensityUtil.dip2px(mContext, 5);
		// Only configures the request; it is sent later by loadHosAD when the header row is built.
		initADRequest();
	}	
	
	private void initADRequest() {
		ad_requsetProxy = new  RequestProxy<ADResponse>(mContext, ADResponse.class, URLs.getAdvertisement(), "hospital_ad_cache", "get_hos_advertisement_request");
		// The value is 24 hours expressed in seconds (24*60*60 = 86400).
		ad_requsetProxy.setDiffSeconds(24*60*60);
		ad_requsetProxy.setResponseListener(new SimpleResponseListener<ADResponse>(ad_requsetProxy) {
			
			// Shared by the cached and the fresh response, so each one fully replaces the ad list,
			// the pages, the dots and the pager adapter.
			private void onResponse(ADResponse  response){
				Advertisements.clear();
				Advertisements.addAll(response.getAdvertisements());
				if(Advertisements.size()>1){
					canCirculate = true;
				}else{
					canCirculate = false;
				}
				hospital_advertise_views.clear();
				// when circulating, an extra page is kept at each end of the ad list
				if(canCirculate){
	              View begin = mInflater.inflate(R.layout.advertisement_item,null);
		          hospital_advertise_views.add(begin);
				}
		    	for(int i=0;i<Advertisements.size();i++){
		    		final AdvertisementEntity entity = Advertisements.get(i);
		    		View chlid = mInflater.inflate(R.layout.advertisement_item,null);	
		    		hospital_advertise_views.add(chlid);
		    		ImageView imgView = (ImageView)chlid.findViewById(R.id.img_view);	    		
		    		// The tag holds the ad index and is set only when circulating;
		    		// onLoadingComplete casts it to Integer only in that case.
		    		if(canCirculate)
		    		imgView.setTag(i);
		    		loadIMG(entity.getImgUrl(),displayManager.getCommon(),imgView);
		    		// A non-empty URL path takes priority and opens the web browser; otherwise
		    		// only type 2 gets a click action, which opens the hospital micro site.
		    		if (!StringUtils.isEmpty(entity.getUrlPath())) {
		    			if(canCirculate){
		    			// When circulating, ad i sits at page i + 1 because the leading extra page
		    			// is at index 0.
		    			hospital_advertise_views.get(i+1).setOnClickListener(new OnClickListener() {
		    				@Override
		    				public void onClick(View view) {
		    					UmengAnalysis.tapMainViewAD(mContext);
		    					Intent intent = new Intent(mContext, WebBrowser.class);
		    					intent.putExtra("URL", entity.getUrlPath());
		    					intent.putExtra("INFO", entity.getInfo());
		    					mContext.startActivity(intent);
		    				}
		    			});		
		    			}else{
		    				hospital_advertise_views.get(i).setOnClickListener(new OnClickListener() {
			    				@Override
			    				public void onClick(View view) {
			    					UmengAnalysis.tapMainViewAD(mContext);
			    					Intent intent = new Intent(mContext, WebBrowser.class);
			    					intent.putExtra("URL", entity.getUrlPath());
			    					intent.putExtra("INFO", entity.getInfo());
			    					mContext.startActivity(intent);
			    				}
			    			});	
		    			}
		    		} else {
		    			switch (Integer.valueOf(entity.getType())) {
		    			case 2:
		    				if(canCirculate){
		    				hospital_advertise_views.get(i+1).setOnClickListener(new OnClickListener() {
		    					@Override
		    					public void onClick(View view) {
		    						String hosCode = entity.getInfo();
		    						Intent intent = new Intent(mContext, HospitalMicroSite.class);
		    						intent.putExtra("HosCode", hosCode);
		    						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		    						Logger.d("hosCode " + hosCode);
		    						mContext.startActivity(intent);
		    					}
		    				});
		    			  }else{
		    				  hospital_advertise_views.get(i).setOnClickListener(new OnClickListener() {
			    					@Override
			    					public void onClick(View view) {
			    						String hosCode = entity.getInfo();
			    						Intent intent = new Intent(mContext, HospitalMicroSite.class);
			    						intent.putExtra("HosCode", hosCode);
			    						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			    						Logger.d("hosCode " + hosCode);
			    						mContext.startActivity(intent);
			    					}
			    				});
		    				  
		    			  }
		    				break;
		    			default:
		    				break;
		    			}
		    		}	
					}
				// With n ads the list now holds n + 2 pages, e.g. 3 ads give pages 0..4, where
				// pages 1..3 are the real ads.
				if(canCirculate){
				    View end = mInflater.inflate(R.layout.advertisement_item,null);
			        hospital_advertise_views.add(end);
				}
			  // Requires the header row to exist; this holds because the request is sent only
			  // after unique_indicator_lay has been found in getView.
			  unique_indicator_lay.removeAllViews();
			  Logger.e("unique_indicator_lay remove all");
		      unique_indicator_lay.setGravity(Gravity.CENTER);
		      // One gray dot per ad, 8dp square with 5dp margins on each side; fill_indicator
		      // later marks the current one.
		      for(int i=0;i<Advertisements.size();i++){
		       View indicator_view = mInflater.inflate(R.layout.indicator_view, null);
		       indicator_view.setBackgroundDrawable(DrawableFactory.makeOvalDrawable(0, mContext.getResources().getColor(R.color.public_gray_border)));
		       LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(DensityUtil.dip2px(mContext, 8),DensityUtil.dip2px(mContext, 8));
		       param.leftMargin = DensityUtil.dip2px(mContext, 5);
		       param.rightMargin = DensityUtil.dip2px(mContext, 5);
		       param.topMargin = DensityUtil.dip2px(mContext, 5);
		       param.bottomMargin = DensityUtil.dip2px(mContext, 5);
		       unique_indicator_lay.addView(indicator_view, param);
		      }					
		    	mHospitalPagerAdapter = new HospitalPagerAdapter(hospital_advertise_views);
				updateADViewPager(mHospitalPagerAdapter);
			}
			
			public void onResponseSuccess(ADResponse response) {
				super.onResponseSuccess(response);
				onResponse(response);
			}	

			public void onResponseError(String erroMessage) {
				super.onResponseError(erroMessage);
			}

			public void onResponseLocal(ADResponse response) {
				super.onResponseLocal(response);
				onResponse(response);
			};
		});
		}

	/**
	 * Loads an image through displayManager and retries with the same arguments on failure or
	 * cancel while the shared retry budget lasts.
	 */
	private void loadIMG(final String url,DisplayImageOptions option,final ImageView imageView){
       displayManager.loadImage(url, option, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String arg0, View arg1) {
				Logger.d("hos_ad", "arg0 " + arg0 +" onLoadingStarted" );
			}
			
			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
				Logger.d("hos_ad", "arg0 " + arg0 +" FailReason " + arg2.toString());
                if(retry_loadimg != 0)
                {
                	retry_loadimg--;
					loadIMG(url,displayManager.getCommon(),imageView);
				}
			}
			
			@Override
			public void onLoadingComplete(String url, View arg1, Bitmap bitmap) {
				if(bitmap != null){
				    DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
				    // The bitmap is scaled to fill the screen width; e.g. a 540px wide image on a
				    // 1080px wide screen gets scale 2.0.
				    float scale =  (float)dm.widthPixels/(float)bitmap.getWidth();
					Bitmap scaleBitmap = BitmapUtil.getScaleBitmap(bitmap,scale);
					imageView.setImageBitmap(scaleBitmap);
					Logger.d("hos_ad", "onLoadingComplete canCirculate " + canCirculate);
					// Copies the first and last ad images onto the extra end pages, which are
					// never loaded on their own.
					if(canCirculate){
						Logger.d("hos_ad", "onLoadingComplete " + canCirculate);
						// The first ad's image goes to the trailing extra page, the last index in
						// the list.
						if((Integer)imageView.getTag() == 0){
							Logger.d("hos_ad", "onLoadingComplete head " + canCirculate);
							ImageView img_item = (ImageView)hospital_advertise_views.get((hospital_advertise_views.size()-1)).findViewById(R.id.img_view);
							img_item.setImageBitmap(scaleBitmap);
						}else if((Integer)imageView.getTag() == hospital_advertise_views.size()-3){
							Logger.d("hos_ad", "onLoadingComplete bottom " + canCirculate);
							ImageView img_item = (ImageView)hospital_advertise_views.get(0).findViewById(R.id.img_view);
							img_item.setImageBitmap(scaleBitmap);
						}
					}
					
	                Logger.d("hos_ad", "arg0 " + url +" onLoadingComplete " );
				}
			}
			
			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
				Logger.d("hos_ad", "arg0 " + arg0 +" onLoadingCancelled" );
			    if(retry_loadimg != 0)
                {
                	retry_loadimg--;
					loadIMG(url,displayManager.getCommon(),imageView);
				}
			}
		});
	}
	
	@Override
	public int getCount()
	{
		// One header, the data rows and one footer; with no data only the header is counted.
		return mDatas.size() == 0 ? 1 : mDatas.size() + 2;
	}

	@Override
	public HospitalEntity getItem(int position)
	{
		// Shifts by one to skip the header; only valid for positions 1 to mDatas.size().
		return mDatas.get(position - 1);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;
		// Position 0 ignores convertView and always returns the cached header.
		if(position == 0){
			if(unique_head_view != null){
				convertView = unique_head_view;
			}else{
				convertView = View.inflate(mContext, R.layout.hospital_list_ad, null);
				hos_recommend_empty = convertView.findViewById(R.id.hos_recommend_empty);
				adViewPager = (MyViewPager) convertView.findViewById(R.id.hospital_advertisement_pager);	
				// On the leading extra page (0), it jumps to the last real ad (size - 2), and on
				// the trailing one (size - 1), it jumps to the first (1). Each jump is delayed
				// 300ms and not animated. E.g. with 5 pages, selecting page 4 jumps to page 1.
				// Real pages update the dots.
				adViewPager.setOnPageChangeListener(new OnPageChangeListener() {	
					
					@Override
					public void onPageSelected(final int pos) {
						if(canCirculate){
							if(pos<1){
								mHandler.postDelayed(new Runnable() {								
									@Override
									public void run() {
										adViewPager.setCurrentItem(hospital_advertise_views.size() - 2,false);
									}
								},300);
							}
							else if(pos>hospital_advertise_views.size()-2){
								mHandler.postDelayed(new Runnable() {	
									@Override
									public void run() {
										adViewPager.setCurrentItem(1,false);
									}
								}, 300);									
							}
							else{
								// The jump itself selects a real page, which brings the listener
								// back to this branch to update the dots.
								fill_indicator(pos);									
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
				View hos_ad_lay = convertView.findViewById(R.id.hos_ad_lay);	
	    		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
	    		// The ad area keeps a 150:480 height-to-width ratio, e.g. a 1080px wide screen
	    		// gives a height of (int) 337.5 = 337px.
	    		float scale = (float)150/(float)480;
	    		unique_indicator_lay = (LinearLayout) convertView.findViewById(R.id.indicator_lay);
	    		Logger.e("unique_indicator_lay find");
				ViewGroup.LayoutParams param = hos_ad_lay.getLayoutParams();
				Logger.d("param w " + param.width + " h " + param.height);
				param.width = dm.widthPixels;
				param.height = (int) (param.width*scale);
				Logger.d("param w " + param.width + " h " + param.height);
				hos_ad_lay.setLayoutParams(param);
				// Sent after the pager and indicator layout are assigned, so the response handler
				// can use them.
				loadHosAD();
				unique_head_view = convertView;
			}    		
		}else if(getCount() - 1 == position){
			convertView =LayoutInflater.from(mContext).inflate(R.layout.public_bottom_pattern, null);
		}else{
			// Header and footer views carry no ViewHolder tag, so they are never reused as
			// hospital rows.
			if (convertView == null || convertView.getTag() == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_hospitial, null);
				viewHolder = new ViewHolder();
				viewHolder.lay_item = convertView.findViewById(R.id.lay_item);
				viewHolder.iv_hosImg = (ImageView) convertView.findViewById(R.id.iv_hosImg);
				viewHolder.tx_hosName = (TextView) convertView.findViewById(R.id.tx_hosName);
				viewHolder.tx_hosType = (TextView) convertView.findViewById(R.id.tx_hosType);
				viewHolder.tx_hos_address = (TextView) convertView.findViewById(R.id.tx_hos_address);
				viewHolder.tv_cur_mark = (TextView) convertView.findViewById(R.id.tv_cur_mark);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The first hospital row shows the top margin and gets a square background whose fill
			// changes when isNear is set. If there is only one hospital (count 3), position 1
			// equals count - 2 and this branch wins, so that row gets no rounded corners.
			if (position == 1) {
				convertView.findViewById(R.id.margin_top).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.margin_bottom).setVisibility(View.GONE);
				if (!getItem(position).isNear) {
					viewHolder.lay_item.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(DrawableFactory.makeNoStrokeGradientDrawable(
							mContext.getResources().getColor(R.color.white), 0f, 0f, 0f, 0f),
							DrawableFactory.makeNoStrokeGradientDrawable(mContext.getResources().getColor(R.color.public_gray_border), 0f, 0f, 0f, 0f)));
				} else {
					viewHolder.lay_item.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(DrawableFactory.makeNoStrokeGradientDrawable(
							Color.parseColor("#EDFAF1"), 0f, 0f, 0f, 0f),
							DrawableFactory.makeNoStrokeGradientDrawable(mContext.getResources().getColor(R.color.public_gray_border), 0f, 0f, 0f, 0f)));
				}
			} else if (position == getCount() - 2) {
				viewHolder.lay_item.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(DrawableFactory.makeNoStrokeGradientDrawable(
						mContext.getResources().getColor(R.color.white), 0f, 0f, radius, radius),
						DrawableFactory.makeNoStrokeGradientDrawable(mContext.getResources().getColor(R.color.public_gray_border),0f, 0f, radius, radius)));
				convertView.findViewById(R.id.margin_bottom).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.margin_top).setVisibility(View.GONE);
			} else {
				viewHolder.lay_item.setBackgroundResource(R.drawable.public_listview_selector);
				convertView.findViewById(R.id.margin_bottom).setVisibility(View.GONE);
				convertView.findViewById(R.id.margin_top).setVisibility(View.GONE);
			}
			final HospitalEntity data = getItem(position);
			viewHolder.tx_hosName.setText(data.getHosName());
			// The mark view appears only for entries flagged isNear, with a fixed fill color.
			if (!data.isNear) {
				viewHolder.tv_cur_mark.setVisibility(View.GONE);
			} else {
				viewHolder.tv_cur_mark.setVisibility(View.VISIBLE);
				viewHolder.tv_cur_mark.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(Color.parseColor("#5BCF8D")));
			}	
		    displayManager.displayImage(data.getImgUrl(),viewHolder.iv_hosImg, displayManager.getCommon(R.drawable.hos_img_default,R.drawable.hos_img_default,R.drawable.hos_img_default),new ImageLoadingListener() {		
					@Override
					public void onLoadingStarted(String arg0, View arg1) {						
					}				
					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
						Logger.e("hos_list", "url " + arg0 +" , failed" );
					}				
					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
						
					}					
					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
						Logger.e("hos_list", "url " + arg0 +" , cancelled" );
					}
				});		   
			viewHolder.tx_hosType.setText(HospitalLevelUtils.getHositalLevel(data.getHosType()));
			viewHolder.tx_hos_address.setText(data.getHosTraffic());
			// Forwards the row's entity to the listener from setOnItemClickListener; clicks are
			// ignored when none is set.
			viewHolder.lay_item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (mListener != null)
						mListener.onItemClick(data);
				}
			});
		}
		return convertView;
	}

	/**
	 * Serves a fixed list of pre-built pages: instantiateItem adds the stored view itself to the
	 * container and returns it as the page key, which isViewFromObject compares by identity, and
	 * destroyItem removes that same view.
	 */
	public class HospitalPagerAdapter extends PagerAdapter {	
		ArrayList<View> mViews;		
		public HospitalPagerAdapter(ArrayList<View> views){
			mViews = views;
		}	
		@Override
		public int getCount() {
			return mViews.size();
		}		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}		
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mViews.get(position));
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {			
			container.addView(mViews.get(position));
			return mViews.get(position);
		}
	}
	
	
	
	/**
	 * Does nothing before the header exists, and the request is sent only after it exists.
	 * Starting at page 1 when circulating keeps the leading mirror page off-screen to the left.
	 */
	public void updateADViewPager(HospitalPagerAdapter adapter)
	  {
	    if ((this.adViewPager != null)&&(this.hos_recommend_empty!=null))
	    {
	      this.adViewPager.setAdapter(adapter);
	      if(canCirculate)
	       this.adViewPager.setCurrentItem(1);
	      hos_recommend_empty.setVisibility(View.GONE);
	    }
	  }
	
	static class ViewHolder {
		private View lay_item;
		private ImageView iv_hosImg;
		private TextView tx_hosName;
		private TextView tx_hosType;
		private TextView tx_hos_address;
		private TextView tv_cur_mark;
	}
	public void setOnItemClickListener(MyItemClickListener<HospitalEntity> listener) {
		this.mListener = listener;
	}	
	
	/**
	 * Any pending ad request is cancelled first, so only the latest one delivers a response.
	 */
	private void loadHosAD(){
		 if (ad_requsetProxy != null)
		      ad_requsetProxy.cancel();
		    Map<String, String> params = new HashMap<String, String>();
		    params.put("Token", "");
		    params.put("SourceId", "2");
		    ad_requsetProxy.sendRequestByProxy(params);
	}
	protected void fill_indicator(int position) 
    {
		// page 0 is the leading extra page, so indicators start at page 1
		int real_pos = (position -1);
        // Dot i is highlighted when it matches the page; e.g. page 3 gives real_pos 2, so the
        // third dot gets the 0xffffffff fill and the rest get 0x00000000.
        for(int i=0;i<unique_indicator_lay.getChildCount();i++)
        {
    	   if(real_pos == i)
    	   {
    		  unique_indicator_lay.getChildAt(i).setBackgroundDrawable(DrawableFactory.makeOvalDrawable(
    				  0xffffffff, mContext.getResources().getColor(R.color.white)));
    	   }
    	   else
    	   {
    		   unique_indicator_lay.getChildAt(i).setBackgroundDrawable(DrawableFactory.makeOvalDrawable(
    				   0x00000000, mContext.getResources().getColor(R.color.white)));
    	   }
        }	
	}
}
