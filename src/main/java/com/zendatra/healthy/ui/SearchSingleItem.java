/*
 * Shows a search screen for one kind of target (hospital, department or doctor), chosen by the
 * search_type extra, and lists either server results or the locally cached history for that kind.
 * onCreate wires the views and builds three BaseRequest objects whose listeners each swap a new
 * result adapter into search_listview. loadData posts the query to the request that matches
 * search_type. While the edit box is empty, a history adapter reads the matching cache key through
 * CacheUtil, shows the newest entries first and ends with a clear-history row. Clicking a result
 * records it in that history, dropping earlier copies, before opening the detail screen; clicking
 * a history row reruns the search with its name.
 */
package com.zendatra.healthy.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zendatra.healthy.R;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.entity.DepartmentEntity;
import com.zendatra.healthy.entity.DoctorEntity;
import com.zendatra.healthy.entity.HospitalEntity;
import com.zendatra.healthy.entity.response.SearchDepartmentResponse;
import com.zendatra.healthy.entity.response.SearchDoctorResponse;
import com.zendatra.healthy.entity.response.SearchHospitalResponse;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.localcache.DepartmentSearchEntity;
import com.zendatra.healthy.localcache.DepartmentSearchHistory;
import com.zendatra.healthy.localcache.DoctorSearchEntity;
import com.zendatra.healthy.localcache.DoctorSearchHistory;
import com.zendatra.healthy.localcache.HospitalSearchEntity;
import com.zendatra.healthy.localcache.HospitalSearchHistory;
import com.zendatra.healthy.ui.adapter.MultiAdapter;
import com.zendatra.healthy.ui.logical.HospitalLevelUtils;
import com.zendatra.healthy.umeng.analysis.UmengAnalysis;
import com.zendatra.healthy.utils.CacheUtil;
import com.zendatra.healthy.utils.DensityUtil;
import com.zendatra.healthy.utils.DisplayTypeUtils;
import com.zendatra.healthy.utils.DrawableFactory;
import com.zendatra.healthy.utils.StringUtils;
import com.zendatra.healthy.utils.ToastBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * search_type is read once in onCreate, and every switch below keys off it. A value outside 1 to 3
 * gets no hint and no history, but loadData still sends a doctor search for it.
 */
public class SearchSingleItem extends BaseActivity {
	public static final String LIST_CACHE = "SearchActivity_cache";
	// 科室查询历史
	public static final String DEPARTMENT_HISTORY_CACHE = "DEPARTMENT_HISTORY_CACHE";
	// 医院查询历史
	public static final String HOS_HISTORY_CACHE = "HOS_HOSPITALS_HISTORY";
	// 医生查询历史
	public static final String DOC_HISTORY_CACHE = "DOC_HISTORY_CACHE";
	private int search_type = 1;// 1.查医院 2.查科室 3.查医生
	/**
	 * Initial query from the launching Intent. Non-empty text starts a search straight from
	 * onCreate; otherwise the history list is shown.
	 */
	String search_content;
	View empty_view;
	EditText et_search;
	TextView tx_cancel;
	LayoutInflater inflater;
	/**
	 * Backing lists for the result adapters. Each success response clears and refills the list for
	 * its type, and the new adapter is built over that same list.
	 */
	private List<HospitalEntity> searchHosplist = new ArrayList<HospitalEntity>();
	private List<DepartmentEntity> searchDeplist = new ArrayList<DepartmentEntity>();
	private List<DoctorEntity> searchDoclist = new ArrayList<DoctorEntity>();
	SearchHosAdapter mSearchHosAdapter;
	SearchDepAdapter mSearchDepAdapter;
	SearchDocAdapter mSearchDocAdapter;
	/**
	 * Requests always ask for page 1 with up to 1000 rows, so a single response carries the whole
	 * result; nothing in this class advances pageIndex.
	 */
	int pageIndex = 1;
	int pageSize = 1000;
	private int radius; // 圆角大小
	/**
	 * These two are reassigned to fresh instances by every result adapter constructor. They are
	 * only used through getCommon, to supply the default images for rows.
	 */
	private DisplayTypeUtils displayManagerDoc;
	private DisplayTypeUtils displayManagerHos;
	private MultiAdapter adapter;
	/**
	 * Built once in initRequset and reused for every query of their type, so a listener set there
	 * handles all later responses.
	 */
	BaseRequest<SearchDepartmentResponse> request_dep;
	BaseRequest<SearchDoctorResponse> request_doc;
	BaseRequest<SearchHospitalResponse> request_hos;
	private PullToRefreshListView search_listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to 1, the hospital search, when the extra is missing.
		search_type = getIntent().getIntExtra("search_type", 1);
		search_content = getIntent().getStringExtra("search_content");
		setContentView(R.layout.activity_search_single_item);
		inflater = getLayoutInflater();
		radius = DensityUtil.dip2px(this, 5);
		// initView must run before initRequset and before the branches below, because the
		// listeners and history adapters all touch tx_cancel, et_search, empty_view and
		// search_listview.
		init();
		initView();
		initRequset();
		// initView has already copied search_content into et_search, so the key read back here is
		// that same text.
		if (!StringUtils.isEmpty(search_content)) {
			tx_cancel.setVisibility(View.VISIBLE);
			String key = et_search.getText().toString();
			loadData(key);
		} else {
			// With no initial query, the keyboard is brought up and the history for the current
			// type fills the list instead.
			showSoftPanel();
			switch (search_type) {
			case 1:
				showHosHistory();
				break;
			case 2:
				showDepHistory();
				break;
			case 3:
				showDocHistory();
				break;
			default:
				break;
			}
		}
	}

	private void init() {
	}

	@Override
	protected void onPause() {
		super.onPause();
		hideSoftPanel();
	}

	/**
	 * tx_cancel is hidden at once, while the keyboard hide is posted to mHandler. It runs 100 ms
	 * later against et_search's window token.
	 */
	private void hideSoftPanel() {
		tx_cancel.setVisibility(View.GONE);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0); // 隐藏软键盘
			}
		}, 100);
	}

	/**
	 * Counterpart of hideSoftPanel: tx_cancel appears at once, and after 100 ms the input method
	 * is asked to show the keyboard for et_search with SHOW_FORCED. The empty-result branches also
	 * call this so the user can type a new query.
	 */
	public void showSoftPanel() {
		tx_cancel.setVisibility(View.VISIBLE);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);// 显示软键盘
				imm.showSoftInput(et_search, InputMethodManager.SHOW_FORCED);
			}
		}, 100);
	}

	private void initView() {
		tx_cancel = (TextView) findViewById(R.id.tx_cancel);
		empty_view = findViewById(R.id.empty_view);
		et_search = (EditText) findViewById(R.id.et_search);
		findViewById(R.id.iv_top_left).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftPanel();
				SearchSingleItem.this.finish();
			}
		});
		// Touching the box only reveals tx_cancel. Returning false lets the EditText still handle
		// the touch, so focus and cursor placement keep working.
		et_search.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					tx_cancel.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});
		// The hint depends on the search type; any other value leaves the layout's hint unchanged.
		switch (search_type) {
		case 1:
			et_search.setHint("\u8bf7\u8f93\u5165\u533b\u9662\u540d\u79f0");
			break;
		case 2:
			et_search.setHint("\u8bf7\u8f93\u5165\u79d1\u5ba4\u540d\u79f0");
			break;
		case 3:
			et_search.setHint("\u8bf7\u8f93\u5165\u533b\u751f\u540d\u79f0");
			break;
		default:
			break;
		}
		// Only the keyboard's search action is handled. A trimmed non-empty key hides the keyboard
		// and searches, and a blank key shows a warning toast. Both cases return true to consume
		// the action; other actions return false and keep their default handling.
		et_search.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String key = et_search.getText().toString().trim();
					if (!StringUtils.isEmpty(key)) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0); // 隐藏软键盘
						loadData(key);
					} else {
						ToastBuilder.showWarnToast(getActivity(), "\u641c\u7d22\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a");
					}
					return true;
				}
				return false;
			}
		});
		// The initial text is set before the TextWatcher is added below, so it does not trigger
		// that watcher. The cursor is then moved to the end of the text.
		et_search.setText(search_content);
		et_search.setSelection(et_search.getText().length());
		// Whenever the text becomes empty, whether by deletion or by tx_cancel, the list switches
		// back to the history for the current type. Non-empty edits change nothing until a search
		// is submitted.
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() <= 0) {
					switch (search_type) {
					case 1:
						showHosHistory();
						break;
					case 2:
						showDepHistory();
						break;
					case 3:
						showDocHistory();
						break;
					default:
						break;
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Clearing the text fires the watcher above, which shows the history; the keyboard and
		// tx_cancel are then hidden.
		tx_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				et_search.setText("");
				hideSoftPanel();
			}
		});
		search_listview = (PullToRefreshListView) findViewById(R.id.search_listview);
	}

	/**
	 * Each call builds a new adapter, so the history is reread from the cache. The clear-history
	 * rows call these again to refresh the list after clearing.
	 */
	protected void showDepHistory() {
		search_listview.setAdapter(new DepHistoryAdapter());
	}

	protected void showHosHistory() {
		search_listview.setAdapter(new HosHistoryAdapter());
	}

	protected void showDocHistory() {
		search_listview.setAdapter(new DocHistoryAdapter());
	}

	/**
	 * Creates one request per search type. All three listeners follow the same pattern: they call
	 * the superclass method first and then close the progress dialog opened by loadData.
	 */
	private void initRequset() {
		request_hos = new BaseRequest<SearchHospitalResponse>(SearchHospitalResponse.class, URLs.getSearchhospital());
		request_hos.setOnResponse(new SimpleResponseListener<SearchHospitalResponse>(this) {

			@Override
			public void onResponseSuccess(SearchHospitalResponse response) {
				super.onResponseSuccess(response);
				hideProgressDialog();
				// A non-empty list replaces the contents of searchHosplist, and the new adapter
				// also displaces any history adapter. The list is shown, empty_view is hidden and
				// the keyboard goes away.
				if (response.getHospitalList().size() > 0) {
					searchHosplist.clear();
					searchHosplist.addAll(response.getHospitalList());
					mSearchHosAdapter = new SearchHosAdapter(searchHosplist);
					search_listview.setAdapter(mSearchHosAdapter);
					mSearchHosAdapter.notifyDataSetChanged();
					search_listview.setVisibility(View.VISIBLE);
					empty_view.setVisibility(View.GONE);
					hideSoftPanel();
				} else {
					searchHosplist.clear();
					mSearchHosAdapter = new SearchHosAdapter(searchHosplist);
					search_listview.setAdapter(mSearchHosAdapter);
					mSearchHosAdapter.notifyDataSetChanged();
					ToastBuilder.showWarnToast(getActivity(), "\u6ca1\u6709\u641c\u7d22\u5230\u7ed3\u679c");
					search_listview.setVisibility(View.GONE);
					empty_view.setVisibility(View.VISIBLE);
					showSoftPanel();
				}
			}

			@Override
			public void onResponseError(String errorMessage) {
				super.onResponseError(errorMessage);
				hideProgressDialog();
			}

			@Override
			public void onResponseLocal(SearchHospitalResponse response) {
				super.onResponseLocal(response);
				hideProgressDialog();
			}
		});

		// Same flow as the hospital request, using searchDeplist and SearchDepAdapter.
		request_dep = new BaseRequest<SearchDepartmentResponse>(SearchDepartmentResponse.class,
				URLs.getSearchdepartment());
		request_dep.setOnResponse(new SimpleResponseListener<SearchDepartmentResponse>(this) {

			@Override
			public void onResponseSuccess(SearchDepartmentResponse response) {
				super.onResponseSuccess(response);
				hideProgressDialog();
				if (response.getDepartmentList().size() > 0) {
					searchDeplist.clear();
					searchDeplist.addAll(response.getDepartmentList());
					mSearchDepAdapter = new SearchDepAdapter(searchDeplist);
					search_listview.setAdapter(mSearchDepAdapter);
					mSearchDepAdapter.notifyDataSetChanged();
					search_listview.setVisibility(View.VISIBLE);
					empty_view.setVisibility(View.GONE);
					hideSoftPanel();
				} else {
					searchDeplist.clear();
					mSearchDepAdapter = new SearchDepAdapter(searchDeplist);
					search_listview.setAdapter(mSearchDepAdapter);
					mSearchDepAdapter.notifyDataSetChanged();
					ToastBuilder.showWarnToast(getActivity(), "\u6ca1\u6709\u641c\u7d22\u5230\u7ed3\u679c");
					search_listview.setVisibility(View.GONE);
					empty_view.setVisibility(View.VISIBLE);
					showSoftPanel();
				}
			}

			@Override
			public void onResponseError(String errorMessage) {
				super.onResponseError(errorMessage);
				hideProgressDialog();
			}

			@Override
			public void onResponseLocal(SearchDepartmentResponse response) {
				super.onResponseLocal(response);
				hideProgressDialog();
			}
		});
		// Same flow again, using searchDoclist and SearchDocAdapter.
		request_doc = new BaseRequest<SearchDoctorResponse>(SearchDoctorResponse.class, URLs.getSearchdoctor());
		request_doc.setOnResponse(new SimpleResponseListener<SearchDoctorResponse>(this) {

			@Override
			public void onResponseSuccess(SearchDoctorResponse response) {
				super.onResponseSuccess(response);
				hideProgressDialog();
				if (response.getDoctorList().size() > 0) {
					searchDoclist.clear();
					searchDoclist.addAll(response.getDoctorList());
					mSearchDocAdapter = new SearchDocAdapter(searchDoclist);
					search_listview.setAdapter(mSearchDocAdapter);
					mSearchDocAdapter.notifyDataSetChanged();
					search_listview.setVisibility(View.VISIBLE);
					empty_view.setVisibility(View.GONE);
					hideSoftPanel();
				} else {
					searchDoclist.clear();
					mSearchDocAdapter = new SearchDocAdapter(searchDoclist);
					search_listview.setAdapter(mSearchDocAdapter);
					mSearchDocAdapter.notifyDataSetChanged();
					ToastBuilder.showWarnToast(getActivity(), "\u6ca1\u6709\u641c\u7d22\u5230\u7ed3\u679c");
					search_listview.setVisibility(View.GONE);
					empty_view.setVisibility(View.VISIBLE);
					showSoftPanel();
				}
			}

			@Override
			public void onResponseError(String errorMessage) {
				super.onResponseError(errorMessage);
				hideProgressDialog();
			}

			@Override
			public void onResponseLocal(SearchDoctorResponse response) {
				super.onResponseLocal(response);
				hideProgressDialog();
			}
		});
	}

	/**
	 * searchString is not read: the query is taken again from et_search and trimmed, so it always
	 * matches the box. A progress dialog opens first and is closed by the response listeners. Type
	 * 1 posts HosName and type 2 posts DepName; every other value, including 3, posts DocName.
	 */
	private void loadData(String searchString) {
		UmengAnalysis.SearchInMainView(getActivity());
		showProgressDialog(false, "\u83b7\u53d6\u4e2d...");
		Map<String, String> params;
		switch (search_type) {
		case 1:
			params = new HashMap<String, String>();
			params.put("Token", "");
			params.put("PageIndex", "" + pageIndex);
			params.put("PageSize", "" + pageSize);
			params.put("HosName", et_search.getText().toString().trim());
			request_hos.post(params);
			break;
		case 2:
			params = new HashMap<String, String>();
			params.put("Token", "");
			params.put("PageIndex", "" + pageIndex);
			params.put("PageSize", "" + pageSize);
			params.put("DepName", et_search.getText().toString().trim());
			request_dep.post(params);
			break;
		default:
			params = new HashMap<String, String>();
			params.put("Token", "");
			params.put("PageIndex", "" + pageIndex);
			params.put("PageSize", "" + pageSize);
			params.put("DocName", et_search.getText().toString().trim());
			request_doc.post(params);
			break;
		}
	}

	/**
	 * Lists department results followed by one extra footer row. getCount returns 0 for an empty
	 * list, so the footer never appears on its own.
	 */
	private class SearchDepAdapter extends BaseAdapter {

		List<DepartmentEntity> mDatas;

		public SearchDepAdapter(List<DepartmentEntity> mDatas) {
			this.mDatas = mDatas;
			displayManagerHos = new DisplayTypeUtils();
			displayManagerDoc = new DisplayTypeUtils();
		}

		@Override
		public int getCount() {
			// Example: 3 departments give a count of 4. Positions 0 to 2 are data rows and
			// position 3 is the footer.
			return mDatas.size() == 0 ? 0 : mDatas.size() + 1;
		}

		@Override
		public DepartmentEntity getItem(int position) {
			// Only called for positions below getCount() - 1, where the index falls inside mDatas.
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			View itemView;
			// convertView is not reused, so each call inflates a fresh row. The last position gets
			// the footer layout and no click handler.
			if (getCount() - 1 == pos) {
				itemView = getLayoutInflater().inflate(R.layout.public_bottom_pattern, null);
			} else {
				itemView = inflater.inflate(R.layout.multi_search_dep, null);
				// Corner choice traced for two sizes. With one result (count 2), position 0 gets
				// radius on all four corners and both margins. With 3 results (count 4), position
				// 0 gets radius on its first two corners and the top margin, position 2 (count -
				// 2) gets it on the last two and the bottom margin, and position 1 uses the plain
				// selector.
				if (getCount() == 2) {
					itemView.findViewById(R.id.lay_item).setBackgroundDrawable(
							DrawableFactory.makeStateListDrawable(
									DrawableFactory.makeNoStrokeGradientDrawable(
											getResources().getColor(R.color.white), radius, radius, radius, radius),
									DrawableFactory.makeNoStrokeGradientDrawable(
											getResources().getColor(R.color.public_gray_border), radius, radius, radius,
											radius)));
					itemView.findViewById(R.id.margin_top).setVisibility(View.VISIBLE);
					itemView.findViewById(R.id.margin_bottom).setVisibility(View.VISIBLE);
				} else if (pos == getCount() - 2) {
					itemView.findViewById(R.id.lay_item).setBackgroundDrawable(
							DrawableFactory.makeStateListDrawable(
									DrawableFactory.makeNoStrokeGradientDrawable(
											getResources().getColor(R.color.white), 0, 0, radius, radius),
									DrawableFactory.makeNoStrokeGradientDrawable(
											getResources().getColor(R.color.public_gray_border), 0, 0, radius,
											radius)));
					itemView.findViewById(R.id.margin_bottom).setVisibility(View.VISIBLE);
				} else if (pos == 0) {
					itemView.findViewById(R.id.lay_item).setBackgroundDrawable(
							DrawableFactory.makeStateListDrawable(
									DrawableFactory.makeNoStrokeGradientDrawable(
											getResources().getColor(R.color.white), radius, radius, 0, 0),
									DrawableFactory.makeNoStrokeGradientDrawable(
											getResources().getColor(R.color.public_gray_border), radius, radius, 0,
											0)));
					itemView.findViewById(R.id.margin_top).setVisibility(View.VISIBLE);
				} else {
					itemView.findViewById(R.id.lay_item).setBackgroundResource(R.drawable.public_listview_selector);
				}
				final DepartmentEntity dep = getItem(pos);
				TextView tx_departName = (TextView) itemView.findViewById(R.id.tx_searDepName);
				TextView tx_hosptialName = (TextView) itemView.findViewById(R.id.tx_searHosName);
				tx_departName.setText(dep.getDepName());
				tx_hosptialName.setText(dep.getHosName());
				// Recommended entries, marked by a ReCom of "1", show tv_recommend and cap the
				// department name at 180 dp converted to pixels.
				if ("1".equals(dep.getReCom())) {
					itemView.findViewById(R.id.tv_recommend).setVisibility(View.VISIBLE);
					tx_departName.setMaxWidth(DensityUtil.dip2px(getActivity(), 180));
				} else {
					itemView.findViewById(R.id.tv_recommend).setVisibility(View.GONE);
				}
				// The history is written before the detail screen starts, carrying HosCode, DepId,
				// HosName and DepName in the Intent.
				itemView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intentdep = new Intent(mContext, DoctorListActivity.class);
						intentdep.putExtra("HosCode", dep.getHosCode());
						intentdep.putExtra("DepId", dep.getDepId());
						intentdep.putExtra("HosName", dep.getHosName());
						intentdep.putExtra("DepName", dep.getDepName());
						// A missing cache entry starts a new, empty history object.
						DepartmentSearchHistory dep_history = (DepartmentSearchHistory) CacheUtil.getInstance(mContext)
								.readObject(DEPARTMENT_HISTORY_CACHE);
						if (dep_history == null) {
							dep_history = new DepartmentSearchHistory();
						}
						// Matches are gathered first and removed with removeAll after the loop, so
						// the list is not changed while it is being iterated. An entry matches
						// when both its DepId and HosCode equal the clicked department's.
						List<DepartmentSearchEntity> deleted = new ArrayList<DepartmentSearchEntity>();
						Iterator<DepartmentSearchEntity> iterator = dep_history.getDepartmentHistory().iterator();
						while (iterator.hasNext()) {
							DepartmentSearchEntity en = iterator.next();
							if (en.getDepId().equals(dep.getDepId()) && en.getHosCode().equals(dep.getHosCode()))
								deleted.add(en);
						}
						dep_history.getDepartmentHistory().removeAll(deleted);
						// The new entry is appended with the current time, so the stored list runs
						// from oldest to newest and the history adapters reverse it for display.
						// Example: a history of [A, B] and a click on A leaves [B, A].
						DepartmentSearchEntity entity = new DepartmentSearchEntity();
						entity.setReadTime(System.currentTimeMillis());
						entity.setDepName(dep.getDepName());
						entity.setHosName(dep.getHosName());
						entity.setHosCode(dep.getHosCode());
						entity.setDepId(dep.getDepId());
						dep_history.getDepartmentHistory().add(entity);
						// The whole history object is written back under the same key before the
						// activity starts.
						CacheUtil.getInstance(mContext).saveObject(dep_history, DEPARTMENT_HISTORY_CACHE);
						mContext.startActivity(intentdep);
					}
				});
			}
			return itemView;
		}
	}

	/**
	 * Same footer row and corner rules as SearchDepAdapter, applied to doctor results.
	 */
	private class SearchDocAdapter extends BaseAdapter {

		List<DoctorEntity> mDatas;

		public SearchDocAdapter(List<DoctorEntity> mDatas) {
			this.mDatas = mDatas;
			displayManagerHos = new DisplayTypeUtils();
			displayManagerDoc = new DisplayTypeUtils();
		}

		@Override
		public int getCount() {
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
		public View getView(final int pos, View convertView, ViewGroup parent) {
			View itemView;
			if (getCount() - 1 == pos) {
				itemView = getLayoutInflater().inflate(R.layout.public_bottom_pattern, null);
			} else {
				itemView = inflater.inflate(R.layout.multi_search_doc, null);
				if (getCount() == 2) {
					itemView.findViewById(R.id.lay_item).setBackgroundDrawable(
							DrawableFactory.makeStateListDrawable(
									DrawableFactory.makeNoStrokeGradientDrawable(
											getResources().getColor(R.color.white), radius, radius, radius, radius),
									DrawableFactory.makeNoStrokeGradientDrawable(
											getResources().getColor(R.color.public_gray_border), radius, radius, radius,
											radius)));
					itemView.findViewById(R.id.margin_top).setVisibility(View.VISIBLE);
					itemView.findViewById(R.id.margin_bottom).setVisibility(View.VISIBLE);
				} else if (pos == getCount() - 2) {
					itemView.findViewById(R.id.lay_item).setBackgroundDrawable(
							DrawableFactory.makeStateListDrawable(
									DrawableFactory.makeNoStrokeGradientDrawable(
											getResources().getColor(R.color.white), 0, 0, radius, radius),
									DrawableFactory.makeNoStrokeGradientDrawable(
											getResources().getColor(R.color.public_gray_border), 0, 0, radius,
											radius)));
					itemView.findViewById(R.id.margin_bottom).setVisibility(View.VISIBLE);
				} else if (pos == 0) {
					itemView.findViewById(R.id.lay_item).setBackgroundDrawable(
							DrawableFactory.makeStateListDrawable(
									DrawableFactory.makeNoStrokeGradientDrawable(
											getResources().getColor(R.color.white), radius, radius, 0, 0),
									DrawableFactory.makeNoStrokeGradientDrawable(
											getResources().getColor(R.color.public_gray_border), radius, radius, 0,
											0)));
					itemView.findViewById(R.id.margin_top).setVisibility(View.VISIBLE);
				} else {
					itemView.findViewById(R.id.lay_item).setBackgroundResource(R.drawable.public_listview_selector);
				}
				final DoctorEntity doc = getItem(pos);
				ImageView iv_docImg = (ImageView) itemView.findViewById(R.id.iv_docImg);
				TextView tx_docName = (TextView) itemView.findViewById(R.id.tx_docName);
				TextView tx_hosName = (TextView) itemView.findViewById(R.id.tx_hosName);
				TextView tx_principalship = (TextView) itemView.findViewById(R.id.tx_principalship);
				// The doctor image loads from ImgUrl, with doc_img_default passed for all three
				// drawables that getCommon takes.
				DisplayTypeUtils.displayImage(doc.getImgUrl(), iv_docImg, displayManagerDoc.getCommon(
						R.drawable.doc_img_default, R.drawable.doc_img_default, R.drawable.doc_img_default));
				// Hospital and department share one line, joined by a slash, the same format the
				// doctor history row uses.
				tx_hosName.setText(doc.getHosName() + "/" + doc.getDepName());
				tx_docName.setText(doc.getDocName());
				tx_principalship.setText(doc.getPrincipalship());
				// Recommended doctors cap both the title and the name at 90 dp, leaving room for
				// tv_recommend on the row.
				if ("1".equals(doc.getReCom())) {
					tx_principalship.setMaxWidth(DensityUtil.dip2px(getActivity(), 90));
					tx_docName.setMaxWidth(DensityUtil.dip2px(getActivity(), 90));
					itemView.findViewById(R.id.tv_recommend).setVisibility(View.VISIBLE);
				} else {
					itemView.findViewById(R.id.tv_recommend).setVisibility(View.GONE);
				}
				itemView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The whole DoctorEntity goes into the Intent as the doctor extra, and the
						// detail screen receives only that.
						Intent intentdoc = new Intent(mContext, DoctorSchedulesActivity.class);
						intentdoc.putExtra("doctor", doc);
						DoctorSearchHistory doc_history = (DoctorSearchHistory) CacheUtil.getInstance(mContext)
								.readObject(DOC_HISTORY_CACHE);
						if (doc_history == null) {
							doc_history = new DoctorSearchHistory();
						}
						List<DoctorSearchEntity> deleted = new ArrayList<DoctorSearchEntity>();
						List<DoctorSearchEntity> mList = doc_history.getDoctorHistory();
						Iterator<DoctorSearchEntity> iterator = mList.iterator();
						while (iterator.hasNext()) {
							DoctorSearchEntity en = iterator.next();
							// An entry counts as a duplicate when its DocId and HosCode both
							// match. Duplicates are collected and then removed in one step, as in
							// the department adapter.
							if (en.getDocId().equals(doc.getDocId()) && en.getHosCode().equals(doc.getHosCode()))
								deleted.add(en);
						}
						mList.removeAll(deleted);
						// The stored fields are the ones DocHistoryAdapter shows, plus DocId and
						// HosCode, which are used for deduplication.
						DoctorSearchEntity entity = new DoctorSearchEntity();
						entity.setReadTime(System.currentTimeMillis());
						entity.setDocId(doc.getDocId());
						entity.setHosCode(doc.getHosCode());
						entity.setDocName(doc.getDocName());
						entity.setPrincipalship(doc.getPrincipalship());
						entity.setHosName(doc.getHosName());
						entity.setDepName(doc.getDepName());
						mList.add(entity);
						CacheUtil.getInstance(mContext).saveObject(doc_history, DOC_HISTORY_CACHE);
						mContext.startActivity(intentdoc);
					}
				});
			}
			return itemView;
		}
	}

	/**
	 * Same footer row and corner rules as the other result adapters, applied to hospitals.
	 */
	private class SearchHosAdapter extends BaseAdapter {

		List<HospitalEntity> mDatas;

		public SearchHosAdapter(List<HospitalEntity> mDatas) {
			this.mDatas = mDatas;
			displayManagerHos = new DisplayTypeUtils();
			displayManagerDoc = new DisplayTypeUtils();
		}

		@Override
		public int getCount() {
			return mDatas.size() == 0 ? 0 : mDatas.size() + 1;
		}

		@Override
		public HospitalEntity getItem(int position) {
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			View itemView;
			if (getCount() - 1 == pos) {
				itemView = getLayoutInflater().inflate(R.layout.public_bottom_pattern, null);
			} else {
				itemView = inflater.inflate(R.layout.multi_search_hos, null);
				if (getCount() == 2) {
					itemView.findViewById(R.id.lay_item).setBackgroundDrawable(
							DrawableFactory.makeStateListDrawable(
									DrawableFactory.makeNoStrokeGradientDrawable(
											getResources().getColor(R.color.white), radius, radius, radius, radius),
									DrawableFactory.makeNoStrokeGradientDrawable(
											getResources().getColor(R.color.public_gray_border), radius, radius, radius,
											radius)));
					itemView.findViewById(R.id.margin_top).setVisibility(View.VISIBLE);
					itemView.findViewById(R.id.margin_bottom).setVisibility(View.VISIBLE);
				} else if (pos == getCount() - 2) {
					itemView.findViewById(R.id.lay_item).setBackgroundDrawable(
							DrawableFactory.makeStateListDrawable(
									DrawableFactory.makeNoStrokeGradientDrawable(
											getResources().getColor(R.color.white), 0, 0, radius, radius),
									DrawableFactory.makeNoStrokeGradientDrawable(
											getResources().getColor(R.color.public_gray_border), 0, 0, radius,
											radius)));
					itemView.findViewById(R.id.margin_bottom).setVisibility(View.VISIBLE);
				} else if (pos == 0) {
					itemView.findViewById(R.id.lay_item).setBackgroundDrawable(
							DrawableFactory.makeStateListDrawable(
									DrawableFactory.makeNoStrokeGradientDrawable(
											getResources().getColor(R.color.white), radius, radius, 0, 0),
									DrawableFactory.makeNoStrokeGradientDrawable(
											getResources().getColor(R.color.public_gray_border), radius, radius, 0,
											0)));
					itemView.findViewById(R.id.margin_top).setVisibility(View.VISIBLE);
				} else {
					itemView.findViewById(R.id.lay_item).setBackgroundResource(R.drawable.public_listview_selector);
				}
				final HospitalEntity hos = getItem(pos);
				ImageView iv_hosImg = (ImageView) itemView.findViewById(R.id.iv_hosImg);
				TextView tx_hosName = (TextView) itemView.findViewById(R.id.tx_hosName);
				TextView tx_hosType = (TextView) itemView.findViewById(R.id.tx_hosType);
				// The hospital image loads from ImgUrl, with hos_img_default used for every
				// placeholder drawable.
				DisplayTypeUtils.displayImage(hos.getImgUrl(), iv_hosImg, displayManagerHos.getCommon(
						R.drawable.hos_img_default, R.drawable.hos_img_default, R.drawable.hos_img_default));
				tx_hosName.setText(hos.getHosName());
				// The level text comes from HospitalLevelUtils using HosType. The history entry
				// stores HosType so the history row can call the same method.
				tx_hosType.setText(HospitalLevelUtils.getHositalLevel(hos.getHosType()));
				// Recommended hospitals show tv_recommend and cap the name at 150 dp.
				if ("1".equals(hos.getReCom())) {
					itemView.findViewById(R.id.tv_recommend).setVisibility(View.VISIBLE);
					tx_hosName.setMaxWidth(DensityUtil.dip2px(getActivity(), 150));
				} else {
					itemView.findViewById(R.id.tv_recommend).setVisibility(View.GONE);
				}
				itemView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, HospitalMicroSite.class);
						intent.putExtra("HosCode", hos.getHosCode());
						intent.putExtra("HosName", hos.getHosName());
						HospitalSearchHistory hos_history = (HospitalSearchHistory) CacheUtil.getInstance(mContext)
								.readObject(HOS_HISTORY_CACHE);
						if (hos_history == null) {
							hos_history = new HospitalSearchHistory();
						}
						List<HospitalSearchEntity> deleted = new ArrayList<HospitalSearchEntity>();// 要删除的数据
						Iterator<HospitalSearchEntity> iterator = hos_history.getHospitalHistory().iterator();
						while (iterator.hasNext()) {
							HospitalSearchEntity en = iterator.next();
							// Hospitals are deduplicated by HosCode alone, unlike departments and
							// doctors, which also compare a second field.
							if (en.getHosCode().equals(hos.getHosCode()))
								deleted.add(en);
						}
						hos_history.getHospitalHistory().removeAll(deleted);
						HospitalSearchEntity entity = new HospitalSearchEntity();
						entity.setReadTime(System.currentTimeMillis());
						entity.setHosName(hos.getHosName());
						entity.setHosType(hos.getHosType());
						entity.setHosCode(hos.getHosCode());
						hos_history.getHospitalHistory().add(entity);
						CacheUtil.getInstance(mContext).saveObject(hos_history, HOS_HISTORY_CACHE);
						mContext.startActivity(intent);
					}
				});
			}
			return itemView;
		}

	}

	/**
	 * The field initializer reads the department history before the constructor body runs, so the
	 * null check there sees the cached value.
	 */
	private class DepHistoryAdapter extends BaseAdapter {
		DepartmentSearchHistory dep_history = (DepartmentSearchHistory) CacheUtil.getInstance(mContext)
				.readObject(DEPARTMENT_HISTORY_CACHE);
		private List<DepartmentSearchEntity> depHistory;

		DepHistoryAdapter() {
			if (dep_history == null) {
				dep_history = new DepartmentSearchHistory();
			}
			depHistory = dep_history.getDepartmentHistory();
			// Reversed in place, so the most recently appended entry comes first in the list.
			Collections.reverse(depHistory);
			// Both branches hide empty_view, so an empty history shows neither the list nor the
			// empty view.
			if (depHistory.size() > 0) {
				search_listview.setVisibility(View.VISIBLE);
				empty_view.setVisibility(View.GONE);
			} else {
				search_listview.setVisibility(View.GONE);
				empty_view.setVisibility(View.GONE);
			}
		}

		@Override
		public int getCount() {
			// The count is the number of entries plus one clear-history row, or 0 when there are
			// none. Example: 2 entries give 3 rows, with the clear row last.
			return depHistory.size() > 0 ? depHistory.size() + 1 : depHistory.size();
		}

		@Override
		public DepartmentSearchEntity getItem(int position) {
			return depHistory.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			View itemView;
			// The last row clears the cache key and rebuilds the list through showDepHistory. It
			// gets radius on its last two corners, closing the group opened by row 0.
			if (pos == getCount() - 1) {
				itemView = inflater.inflate(R.layout.clear_history_item, null);
				itemView.findViewById(R.id.lay_item).setBackgroundDrawable(
						DrawableFactory.makeStateListDrawable(
								DrawableFactory.makeNoStrokeGradientDrawable(
										getResources().getColor(R.color.white), 0, 0, radius, radius),
								DrawableFactory.makeNoStrokeGradientDrawable(
										getResources().getColor(R.color.public_gray_border), 0, 0, radius, radius)));
				itemView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						CacheUtil.getInstance(mContext).clearCache(mContext, DEPARTMENT_HISTORY_CACHE);
						showDepHistory();
					}
				});
			} else {
				itemView = inflater.inflate(R.layout.dep_history_item, null);
				// Only the first entry gets its own corners and the top margin; the others use the
				// plain selector.
				if (pos == 0) {
					itemView.findViewById(R.id.lay_item).setBackgroundDrawable(
							DrawableFactory.makeStateListDrawable(
									DrawableFactory.makeNoStrokeGradientDrawable(
											getResources().getColor(R.color.white), radius, radius, 0, 0),
									DrawableFactory.makeNoStrokeGradientDrawable(
											getResources().getColor(R.color.public_gray_border), radius, radius, 0,
											0)));
					itemView.findViewById(R.id.margin_top).setVisibility(View.VISIBLE);
				} else {
					itemView.findViewById(R.id.lay_item).setBackgroundResource(R.drawable.public_listview_selector);
				}
				final DepartmentSearchEntity dep = getItem(pos);// 获取当前项的Bean参数
				TextView tx_departName = (TextView) itemView.findViewById(R.id.tx_searDepName);
				TextView tx_hosptialName = (TextView) itemView.findViewById(R.id.tx_searHosName);
				tx_departName.setText(dep.getDepName());
				tx_hosptialName.setText(dep.getHosName());
				itemView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Setting the text fires the TextWatcher, but the text is non-empty, so
						// the history stays in place until loadData's response swaps in results.
						et_search.setText(dep.getDepName());
						String key = et_search.getText().toString().trim();
						et_search.setSelection(key.length());
						// An entry with a blank name shows a toast instead of searching.
						if (!StringUtils.isEmpty(key)) {
							InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0); // 隐藏软键盘
							loadData(key);
						} else {
							Toast.makeText(SearchSingleItem.this, "\u641c\u7d22\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a", 1000).show();
						}
					}
				});
			}
			return itemView;
		}
	}

	/**
	 * Same structure as DepHistoryAdapter, over the doctor history key. Clicking an entry searches
	 * by the doctor's name.
	 */
	private class DocHistoryAdapter extends BaseAdapter {
		DoctorSearchHistory doc_history = (DoctorSearchHistory) CacheUtil.getInstance(mContext)
				.readObject(DOC_HISTORY_CACHE);
		private List<DoctorSearchEntity> docHistory;

		DocHistoryAdapter() {
			if (doc_history == null) {
				doc_history = new DoctorSearchHistory();
			}
			docHistory = doc_history.getDoctorHistory();
			// Reversed in place so the newest doctor entry comes first. Both visibility branches
			// below hide empty_view.
			Collections.reverse(docHistory);
			if (docHistory.size() > 0) {
				search_listview.setVisibility(View.VISIBLE);
				empty_view.setVisibility(View.GONE);
			} else {
				search_listview.setVisibility(View.GONE);
				empty_view.setVisibility(View.GONE);
			}
		}

		@Override
		public int getCount() {
			// Example: 1 stored doctor gives 2 rows. Row 0 gets the first-row corners and row 1 is
			// the clear row.
			return docHistory.size() > 0 ? docHistory.size() + 1 : docHistory.size();
		}

		@Override
		public DoctorSearchEntity getItem(int position) {
			return docHistory.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			View itemView;
			if (pos == getCount() - 1) {
				itemView = inflater.inflate(R.layout.clear_history_item, null);
				itemView.findViewById(R.id.lay_item).setBackgroundDrawable(
						DrawableFactory.makeStateListDrawable(
								DrawableFactory.makeNoStrokeGradientDrawable(
										getResources().getColor(R.color.white), 0, 0, radius, radius),
								DrawableFactory.makeNoStrokeGradientDrawable(
										getResources().getColor(R.color.public_gray_border), 0, 0, radius, radius)));
				itemView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Clearing is followed by showDocHistory, which rereads the key so the
						// list reflects the cleared cache.
						CacheUtil.getInstance(mContext).clearCache(mContext, DOC_HISTORY_CACHE);
						showDocHistory();
					}
				});
			} else {
				itemView = inflater.inflate(R.layout.doc_history_item, null);
				if (pos == 0) {
					itemView.findViewById(R.id.lay_item).setBackgroundDrawable(
							DrawableFactory.makeStateListDrawable(
									DrawableFactory.makeNoStrokeGradientDrawable(
											getResources().getColor(R.color.white), radius, radius, 0, 0),
									DrawableFactory.makeNoStrokeGradientDrawable(
											getResources().getColor(R.color.public_gray_border), radius, radius, 0,
											0)));
					itemView.findViewById(R.id.margin_top).setVisibility(View.VISIBLE);
				} else {
					itemView.findViewById(R.id.lay_item).setBackgroundResource(R.drawable.public_listview_selector);
				}
				final DoctorSearchEntity doc = getItem(pos);// 获取当前项的Bean参数
				TextView tx_docName = (TextView) itemView.findViewById(R.id.tx_docName);
				TextView tx_hosName = (TextView) itemView.findViewById(R.id.tx_hosName);
				TextView tx_principalship = (TextView) itemView.findViewById(R.id.tx_principalship);
				tx_hosName.setText(doc.getHosName() + "/" + doc.getDepName());
				tx_docName.setText(doc.getDocName());
				tx_principalship.setText(doc.getPrincipalship());
				itemView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The search reruns with the doctor's name, by way of et_search, as in the
						// department history.
						et_search.setText(doc.getDocName());
						String key = et_search.getText().toString().trim();
						et_search.setSelection(key.length());
						if (!StringUtils.isEmpty(key)) {
							InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0); // 隐藏软键盘
							loadData(key);
						} else {
							Toast.makeText(SearchSingleItem.this, "\u641c\u7d22\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a", 1000).show();
						}
					}
				});
			}
			return itemView;
		}
	}

	/**
	 * Same structure over the hospital history key. The level text for each row comes from its
	 * stored HosType.
	 */
	private class HosHistoryAdapter extends BaseAdapter {
		HospitalSearchHistory hos_history = (HospitalSearchHistory) CacheUtil.getInstance(mContext)
				.readObject(HOS_HISTORY_CACHE);
		private List<HospitalSearchEntity> hospitalHistory;

		HosHistoryAdapter() {
			if (hos_history == null) {
				hos_history = new HospitalSearchHistory();
			}
			hospitalHistory = hos_history.getHospitalHistory();
			// Reversed in place so the most recently opened hospital is listed first.
			Collections.reverse(hospitalHistory);
			if (hospitalHistory.size() > 0) {
				search_listview.setVisibility(View.VISIBLE);
				empty_view.setVisibility(View.GONE);
			} else {
				search_listview.setVisibility(View.GONE);
				empty_view.setVisibility(View.GONE);
			}
		}

		@Override
		public int getCount() {
			// Example: 4 hospitals give 5 rows, with the clear row at position 4.
			return hospitalHistory.size() > 0 ? hospitalHistory.size() + 1 : hospitalHistory.size();
		}

		@Override
		public HospitalSearchEntity getItem(int position) {
			return hospitalHistory.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			View itemView;
			if (pos == getCount() - 1) {
				itemView = inflater.inflate(R.layout.clear_history_item, null);
				itemView.findViewById(R.id.lay_item).setBackgroundDrawable(
						DrawableFactory.makeStateListDrawable(
								DrawableFactory.makeNoStrokeGradientDrawable(
										getResources().getColor(R.color.white), 0, 0, radius, radius),
								DrawableFactory.makeNoStrokeGradientDrawable(
										getResources().getColor(R.color.public_gray_border), 0, 0, radius, radius)));
				itemView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Clearing is followed by showHosHistory, which builds a new adapter from
						// the cache as it stands after clearing.
						CacheUtil.getInstance(mContext).clearCache(mContext, HOS_HISTORY_CACHE);
						showHosHistory();
					}
				});
			} else {
				itemView = inflater.inflate(R.layout.hos_history_item, null);
				if (pos == 0) {
					itemView.findViewById(R.id.lay_item).setBackgroundDrawable(
							DrawableFactory.makeStateListDrawable(
									DrawableFactory.makeNoStrokeGradientDrawable(
											getResources().getColor(R.color.white), radius, radius, 0, 0),
									DrawableFactory.makeNoStrokeGradientDrawable(
											getResources().getColor(R.color.public_gray_border), radius, radius, 0,
											0)));
					itemView.findViewById(R.id.margin_top).setVisibility(View.VISIBLE);
				} else {
					itemView.findViewById(R.id.lay_item).setBackgroundResource(R.drawable.public_listview_selector);
				}
				final HospitalSearchEntity hos = getItem(pos);// 获取当前项的Bean参数
				TextView tx_hosName = (TextView) itemView.findViewById(R.id.tx_hosName);
				TextView tx_hosType = (TextView) itemView.findViewById(R.id.tx_hosType);
				tx_hosName.setText(hos.getHosName());
				tx_hosType.setText(HospitalLevelUtils.getHositalLevel(hos.getHosType()));
				itemView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The search reruns with the hospital's name; loadData reads that name
						// back from et_search and posts it as HosName.
						et_search.setText(hos.getHosName());
						String key = et_search.getText().toString().trim();
						et_search.setSelection(key.length());
						if (!StringUtils.isEmpty(key)) {
							InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0); // 隐藏软键盘
							loadData(key);
						} else {
							Toast.makeText(SearchSingleItem.this, "\u641c\u7d22\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a", 1000).show();
						}
					}
				});
			}
			return itemView;
		}
	}


}
