/*
 * Lists the examination reports found by a search, with tabs that narrow them to reports sent
 * within one or two years. onCreate reads the search type and its terms from the intent, builds
 * the views, then the request, then the date parser, and sends the first request. Each response,
 * from the network or the cache, is copied whole into allDatas. mDatas is the list the adapter
 * shares, and it holds only the entries the current tab keeps. Switching tabs refills mDatas from
 * allDatas and filters again without a new request, and a row's detail button opens
 * HealthReportDetail for that report.
 */
package com.zendatra.healthy.healthreport;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zendatra.healthy.R;
import com.zendatra.healthy.application.BaseApplication;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.entity.ExaminationEntity;
import com.zendatra.healthy.entity.response.ExaminationResponse;
import com.zendatra.healthy.http.RequestProxy;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.minescorecoin.MineRankHelper;
import com.zendatra.healthy.utils.DensityUtil;
import com.zendatra.healthy.utils.DialogUtils;
import com.zendatra.healthy.utils.DrawableFactory;
import com.zendatra.healthy.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 检查单搜索结果
 */
public class HealthReportResultActivity extends BaseActivity {
	HealthReportAdapter mAdapter;
	RequestProxy<ExaminationResponse> health_report_request;
	PullToRefreshListView health_report_listview;
	MineRankHelper mRankHelper;

	View tab_group;
	/**
	 * This is set to 1 by updateTab(1) in initViews before any request. It returns to 0 only if
	 * tabClick gets a view that is not one of the three tabs.
	 */
	int choice = 0;// 搜索分类 1 全部 ，2 一年内，3 两年内

	View empty_view;

	TextView tab_all;
	TextView tab_one_year;
	TextView tab_two_year;
	Drawable tab_all_bg_pressed, tab_all_bg_normal;
	Drawable tab_one_year_bg_pressed, tab_one_year_bg_normal;
	Drawable tab_two_year_bg_pressed, tab_two_year_bg_normal;

	int bg_radius = 0;
	int border_width = 0;
	int green_color, white_color;

	/**
	 * filterYear rebuilds from this unfiltered copy. mDatas is the same list object the adapter
	 * holds, so it is only ever changed in place.
	 */
	private ArrayList<ExaminationEntity> allDatas = new ArrayList<ExaminationEntity>();// 保存所有请求到的数据的备份
	private ArrayList<ExaminationEntity> mDatas = new ArrayList<ExaminationEntity>();

	// 存储从上个页面获取的搜索项
	int search_type = 1;// 搜索类型：个人搜索(1)，检查单搜索（2），体检搜索（3）
	/**
	 * These are kept so pull-to-refresh can resend the same search. Each stays empty unless its
	 * search type fills it.
	 */
	String rq_examinationNo = "";
	String rq_hospitalCode = "";
	String rq_njIdNumber = "";
	String rq_starTime = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRankHelper = ((BaseApplication) getActivity().getApplication())
				.getRankHelper();

		// 获取上个页面的搜索类型和搜索条件，存入相关字段，以备刷新处理
		search_type = getIntent().getIntExtra("seach_type", 1);
		// Type 2 reads an examination number and hospital code, and type 3 reads an ID number and
		// start time. Type 1 leaves all four empty.
		if (search_type == 2) {
			rq_examinationNo = getIntent().getStringExtra("ExaminationNo");
			rq_hospitalCode = getIntent().getStringExtra("HospitalCode");
		}
		if (search_type == 3) {

			rq_njIdNumber = getIntent().getStringExtra("NJIdNumber");
			rq_starTime = getIntent().getStringExtra("StarTime");
		}

		setContentView(R.layout.activity_health_report_result);
		initViews();
		initRequests();
		// sdf is created only after initViews. This works because updateTab(1) there runs
		// filterYear over an empty allDatas, so the parsing loop never runs.
		sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		sendHealthRequest(rq_examinationNo, rq_hospitalCode, rq_njIdNumber,
				rq_starTime);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void sendHealthRequest(String examinationNo, String hosCode,
			String njIdNumber, String starTime) {
		// Blank terms are sent as empty strings. A blank start time falls back to a fixed start
		// date.
		if (StringUtils.isEmpty(examinationNo))
			examinationNo = "";
		if (StringUtils.isEmpty(hosCode))
			hosCode = "";
		if (StringUtils.isEmpty(njIdNumber))
			njIdNumber = "";
		if (StringUtils.isEmpty(starTime))
			starTime = "2010-01-01";

		// 告知请求使用的参数
		health_report_request.setCacheKey("health_report_cache_" + getUserID());
		health_report_request.setRequest_Name("get_health_report_request_"
				+ getUserID());

		Date nowDate = new Date();
		// This local format shadows the sdf field. It gives SendTime as today's date in yyyy-MM-dd
		// form, while the field reads report times as yyyy/MM/dd HH:mm:ss.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String nowDateStr = sdf.format(nowDate);

		if (health_report_request != null) {
			health_report_request.cancel();
		} else {
			initRequests();
		}

		// 身份证号码为空时只提示，不发送请求
		if (StringUtils.isEmpty(getIDCardNo())) {
			// The pull-to-refresh spinner is stopped here too, because no response will arrive to
			// stop it.
			DialogUtils.showConfirmDialog(getActivity(), "身份证号码不能为空");
			health_report_listview.onRefreshComplete();

		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("Token", "");
			params.put("ExaminationNo", examinationNo);
			params.put("CardId", getIDCardNo());
			params.put("NjIdNumber", njIdNumber);
			params.put("Name", getRealName());
			params.put("HosCode", hosCode);
			params.put("StarTime", starTime);
			params.put("SendTime", nowDateStr);
			// One page of up to 1000 reports is requested. The pull-up handler is empty, so no
			// further pages are loaded.
			params.put("PageIndex", "1");
			params.put("PageSize", "1000");
			// Without a user ID nothing is sent, and the empty view replaces the list.
			if (!StringUtils.isEmpty(getUserID())) {
				health_report_request.sendRequest(params);
				showProgressDialog(false, "获取中...");
			} else {
				hideProgressDialog();
				empty_view.setVisibility(View.VISIBLE);
				health_report_listview.setVisibility(View.GONE);
				health_report_listview.onRefreshComplete();
			}


		}
	}

	@Override
	public void initRequests() {
		super.initRequests();

		health_report_request = new RequestProxy<ExaminationResponse>(this,
				ExaminationResponse.class, URLs.QueryMedicalReport(),
				"health_report_cache_" + getUserID(), "get_health_report_request_"
						+ getUserID());
		// 86400 times 3 gives 259200 seconds, three days, where the detail screen uses a week.
		health_report_request.setDiffSeconds(86400 * 3l);
		health_report_request
				.setResponseListener(new SimpleResponseListener<ExaminationResponse>(
						health_report_request) {
					// The network and cached handlers run the same steps. The whole list is copied
					// into allDatas before filtering. For tabs 2 and 3, filterYear clears the
					// response's own list and refills it from allDatas, so list then holds only
					// the kept reports. Tab 1 uses the list as it came.
					@Override
					public void onResponseSuccess(ExaminationResponse response) {
						super.onResponseSuccess(response);
						hideProgressDialog();

						ArrayList<ExaminationEntity> list = response.getList();
						mDatas.clear();
						allDatas.clear();

						// allDatas is cleared for every response and refilled only when it is
						// non-empty. An empty response leaves both lists empty.
						if (list.size() > 0) {
							// 从网络成功请求到数据，备份持有
							allDatas.clear();
							allDatas.addAll(list);
							// 按搜素选项需求分类列表
							switch (choice) {
							case 1:// 全部报告，不需要处理

								break;
							case 2:// 一年内，筛选一年内的报告
								list = filterYear(list);

								break;
							case 3:// 两年内，筛选两年内的报告
								list = filterYear(list);

								break;
							default:

								break;
							}
						}

						// The count after filtering decides between the list and the empty view. A
						// response whose reports are all older than the tab's limit therefore
						// shows the empty view.
						if (list.size() > 0) {
							health_report_listview.setVisibility(View.VISIBLE);
							empty_view.setVisibility(View.GONE);
						} else {
							health_report_listview.setVisibility(View.GONE);
							empty_view.setVisibility(View.VISIBLE);
						}
						mDatas.addAll(list);
						// 加载列表

						mAdapter.notifyDataSetChanged();

						// This stops the spinner whether the request came from a pull or from
						// onCreate.
						health_report_listview.onRefreshComplete();
					}

					@Override
					public void onResponseError(String errorMessage) {
						super.onResponseError(errorMessage);
						// On error the old rows stay, and only the dialog and spinner are closed.
						hideProgressDialog();

						health_report_listview.onRefreshComplete();
					}

					@Override
					public void onResponseLocal(ExaminationResponse response) {
						// Same steps as onResponseSuccess, applied to the cached response.
						super.onResponseLocal(response);
						hideProgressDialog();

						ArrayList<ExaminationEntity> list = response.getList();
						mDatas.clear();
						allDatas.clear();

						if (list.size() > 0) {
							// 备份持有
							allDatas.clear();
							allDatas.addAll(list);
							// 按搜素选项需求分类列表
							switch (choice) {
							case 1:// 全部报告，不需要处理

								break;
							case 2:// 一年内，筛选一年内的报告
								list = filterYear(list);

								break;
							case 3:// 两年内，筛选两年内的报告
								list = filterYear(list);

								break;
							default:

								break;
							}
						}

						if (list.size() > 0) {
							health_report_listview.setVisibility(View.VISIBLE);
							empty_view.setVisibility(View.GONE);
						} else {
							health_report_listview.setVisibility(View.GONE);
							empty_view.setVisibility(View.VISIBLE);
						}
						mDatas.addAll(list);
						// 加载列表

						mAdapter.notifyDataSetChanged();

						health_report_listview.onRefreshComplete();
					}
				});

	}

	SimpleDateFormat sdf;

	/**
	 * 根据搜索选项，分类搜索结果数据
	 * 
	 * @param list 用全部备份数据重新填充并筛选的列表
	 * @return 筛选后的列表
	 */
	protected ArrayList<ExaminationEntity> filterYear(ArrayList<ExaminationEntity> list) {

		// The passed list is first refilled from allDatas, so whatever it held is discarded. Days
		// since sending are whole days, rounded down. A report sent 365.9 days ago counts as 365
		// and stays under tab 2. One sent 400 days ago is dropped by tab 2 but kept by tab 3,
		// whose limit is 730. Any other choice removes nothing.
		try {

			list.clear();
			list.addAll(allDatas);

			ArrayList<ExaminationEntity> deleted = new ArrayList<ExaminationEntity>();
			for (ExaminationEntity entity : list) {
				String sendTime = entity.getSendTime();

				Date now = new Date();
				// If any sendTime fails to parse, the loop stops before removeAll, so the full
				// copy of allDatas is returned unfiltered.
				Date cureDate = sdf.parse(sendTime);

				long diff = now.getTime() - cureDate.getTime();
				long days = diff / (1000 * 60 * 60 * 24);
				if (choice == 2) {
					if (days > 365) {
						deleted.add(entity);
					}
				} else {
					if (choice == 3) {
						if (days > 365 * 2) {
							deleted.add(entity);
						}
					}
				}
			}
			// Removals are collected first and applied after the loop, because removing from list
			// while iterating over it would throw ConcurrentModificationException.
			list.removeAll(deleted);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return list;
	}

	@Override
	public void initViews() {
		super.initViews();

		// A corner radius of 5 dp and a border of 1 dp are converted to pixels for the drawables
		// below.
		bg_radius = DensityUtil.dip2px(this, 5);
		border_width = DensityUtil.dip2px(this, 1);
		green_color = Color.parseColor("#43cd80");
		white_color = getResources().getColor(R.color.white);

		empty_view = findViewById(R.id.empty_view);
		empty_view.setVisibility(View.GONE);

		setTitleName("搜索结果");

		findViewById(R.id.top_bottom_line).setVisibility(View.GONE);

		// 初始化搜索底部分类项头标背景样式(初始为全部)
		tab_group = findViewById(R.id.tab_group);
		tab_all = (TextView) findViewById(R.id.tab_all);
		tab_one_year = (TextView) findViewById(R.id.tab_one_year);
		tab_two_year = (TextView) findViewById(R.id.tab_two_year);
		// The year tabs are hidden for search types 2 and 3. choice stays at 1 there, and that
		// filters nothing out.
		if (search_type != 1) {
			tab_group.setVisibility(View.GONE);
		}

		// 初始化bg_normal正常态样式,bg_pressed选中态
		tab_all_bg_normal = DrawableFactory.makeNoStrokeGradientDrawable(
				white_color, bg_radius, 0, 0, bg_radius);
		tab_one_year_bg_normal = DrawableFactory.makeNoStrokeGradientDrawable(
				white_color, 0, 0, 0, 0);
		tab_two_year_bg_normal = DrawableFactory.makeNoStrokeGradientDrawable(
				white_color, 0, bg_radius, bg_radius, 0);

		tab_all_bg_pressed = DrawableFactory.makeNoStrokeGradientDrawable(
				green_color, bg_radius, 0, 0, bg_radius);
		tab_one_year_bg_pressed = DrawableFactory
				.makeNoStrokeGradientDrawable(green_color, 0, 0, 0, 0);
		tab_two_year_bg_pressed = DrawableFactory.makeNoStrokeGradientDrawable(
				green_color, 0, bg_radius, bg_radius, 0);

		// 设置搜素栏背景
		tab_group.setBackgroundDrawable(DrawableFactory
				.makeStrokeGradientDrawable(green_color, bg_radius, bg_radius,
						bg_radius, bg_radius, bg_radius, green_color));

		// 初始化体检报告列表

		health_report_listview = (PullToRefreshListView) findViewById(R.id.health_report_listview);
		// The adapter is given mDatas itself, so in-place changes followed by notifyDataSetChanged
		// refresh the rows.
		mAdapter = new HealthReportAdapter(getActivity(), mDatas);
		health_report_listview.setAdapter(mAdapter);

		health_report_listview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The stored cache file is dropped before the same search is sent again
						// with the saved terms.
						health_report_request.clearCacheFile();
						sendHealthRequest(rq_examinationNo, rq_hospitalCode,
								rq_njIdNumber, rq_starTime);

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

					}
				});

		// Selects the All tab. Because choice starts at 0, the tab != choice check passes and the
		// styles are applied.
		updateTab(1);

	}

	public void tabClick(View v) {
		// An id outside the three tabs gives 0. updateTab accepts it, changes no tab style and
		// filters nothing out.
		int tab = 0;
		switch (v.getId()) {
		case R.id.tab_all:
			tab = 1;
			break;
		case R.id.tab_one_year:
			tab = 2;
			break;
		case R.id.tab_two_year:
			tab = 3;
			break;

		default:
			break;
		}
		updateTab(tab);
	}

	/**
	 * 根据事件分发的值更新搜索分类栏
	 * 
	 * @param tab
	 */
	private void updateTab(int tab) {
		// Tapping the tab already selected does nothing, not even a refilter.
		if (tab != choice) {
			choice = tab;
			switch (choice) {
			case 1:// 切换搜索选项条状态
				tab_all.setBackgroundDrawable(tab_all_bg_pressed);
				tab_one_year.setBackgroundDrawable(tab_one_year_bg_normal);
				tab_two_year.setBackgroundDrawable(tab_two_year_bg_normal);

				tab_all.setTextColor(white_color);
				tab_one_year.setTextColor(green_color);
				tab_two_year.setTextColor(green_color);

				break;
			case 2:// 切换搜索选项条状态
				tab_all.setBackgroundDrawable(tab_all_bg_normal);
				tab_one_year.setBackgroundDrawable(tab_one_year_bg_pressed);
				tab_two_year.setBackgroundDrawable(tab_two_year_bg_normal);

				tab_all.setTextColor(green_color);
				tab_one_year.setTextColor(white_color);
				tab_two_year.setTextColor(green_color);
				break;
			case 3:// 切换搜索选项条状态
				tab_all.setBackgroundDrawable(tab_all_bg_normal);
				tab_one_year.setBackgroundDrawable(tab_one_year_bg_normal);
				tab_two_year.setBackgroundDrawable(tab_two_year_bg_pressed);

				tab_all.setTextColor(green_color);
				tab_one_year.setTextColor(green_color);
				tab_two_year.setTextColor(white_color);
				break;

			default:
				break;
			}

			// 分类列表,刷新列表
			mDatas = filterYear(mDatas);
			if (mDatas.size() > 0) {
				health_report_listview.setVisibility(View.VISIBLE);
				empty_view.setVisibility(View.GONE);
			} else {
				health_report_listview.setVisibility(View.GONE);
				empty_view.setVisibility(View.VISIBLE);
			}
			mAdapter.notifyDataSetChanged();

		}
	}

	/**
	 * 体检描述列表
	 */
	private class HealthReportAdapter extends BaseAdapter {
		private Activity mActivity;
		private List<ExaminationEntity> mDatas;
		LayoutInflater mInflater;

		public HealthReportAdapter(Activity activity,
				List<ExaminationEntity> data) {
			this.mActivity = activity;
			this.mDatas = data;
			mInflater = mActivity.getLayoutInflater();
		}

		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public ExaminationEntity getItem(int pos) {
			return mDatas.get(pos);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup viewGroup) {
			// A fresh row is inflated on every call, and convertView is not used.
			View view = mInflater.inflate(R.layout.adapter_health_report_list,
					viewGroup, false);

			TextView check_list_number = (TextView) view
					.findViewById(R.id.check_list_number);
			TextView patient_name = (TextView) view
					.findViewById(R.id.patient_name);
			TextView cure_date = (TextView) view.findViewById(R.id.cure_date);
			TextView cure_hospital = (TextView) view
					.findViewById(R.id.cure_hospital);

			final ExaminationEntity entity = getItem(pos);
			// 点击某项时传递数据并跳转

			view.findViewById(R.id.detail).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mActivity,
									HealthReportDetail.class);
							intent.putExtra("patient_id", entity.getId());
							mActivity.startActivity(intent);
							hasAuthor();
						}
					});

			check_list_number.setText(entity.getExaminationNo());
			patient_name.setText(entity.getName());

			// Shows the first ten characters of the send time, which is the yyyy/MM/dd part when
			// the time matches the format sdf parses. A shorter string would throw.
			cure_date.setText(entity.getSendTime().substring(0, 10));
			cure_hospital.setText(entity.getHospitalName());

			return view;
		}

	}

}
