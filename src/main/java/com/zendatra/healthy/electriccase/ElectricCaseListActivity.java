/*
 * Shows the current user's cases as a paged pull-to-refresh list, loads them through a caching
 * RequestProxy, and deletes a case after confirmation. onCreate registers with EventBus, builds
 * the views and requests page 1. Each response either replaces or appends to mCases, then advances
 * pageIndex and enables pull-up, or limits the list to pull-down when no pages remain. Pull-down
 * and a CaseRefreshEvent both reset to page 1 and clear the cached pages before reloading. Both
 * requests are created on first use and cancelled before each resend. The adapter calls back into
 * enterDetail and showDeleteDialog.
 */
package com.zendatra.healthy.electriccase;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zendatra.healthy.R;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.entity.base.ResponseEntity;
import com.zendatra.healthy.eventbus.event.CaseRefreshEvent;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.RequestProxy;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.utils.StringUtils;
import com.zendatra.healthy.utils.ToastBuilder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ElectricCaseListActivity extends BaseActivity implements View.OnClickListener {
	
	PullToRefreshListView plv_cases;
	ElectricCasesLVAdapter mAdapter;
	/**
	 * The same list instance the adapter reads, so changes appear after notifyDataSetChanged.
	 */
	ArrayList<ElectricCaseEntity> mCases = new ArrayList<ElectricCaseEntity>();
	
	RequestProxy<ElectricCasesResponse> rq_ecases;
	BaseRequest<ResponseEntity> rq_delete_case;
	
	/**
	 * The case awaiting server deletion, set when the user confirms and removed from mCases only
	 * on success.
	 */
	ElectricCaseEntity deleting;

	/**
	 * pageIndex is 1-based and, after each response, names the next page to fetch.
	 */
	int pageSize = 10, pageIndex = 1;
	
	View lay_add_case;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lets onEventMainThread receive CaseRefreshEvent; it is undone in onDestroy.
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_electriccaselist);
		initViews();
		// Sent after initViews because the response handler uses plv_cases and mAdapter.
		sendRqCases();
	}

	private void initRqDeleteCase() {
		rq_delete_case = new BaseRequest<ResponseEntity>(ResponseEntity.class,
				URLs.getDelElecCase());
		rq_delete_case
				.setOnResponse(new SimpleResponseListener<ResponseEntity>(
						getActivity()) {

					@Override
					public void onResponseSuccess(ResponseEntity response) {
						super.onResponseSuccess(response);
						hideProgressDialog();
						// Only state "1" removes the row; any other state just closes the progress
						// dialog.
						if ("1".equals(response.getState())) {
							ToastBuilder.showOKToast(getActivity(), "删除成功");
							mCases.remove(deleting);
							mAdapter.notifyDataSetChanged();
						} 
					}

					@Override
					public void onResponseError(String errorMessage) {
						super.onResponseError(errorMessage);
						hideProgressDialog();
					}
				});
	}

	private void sendDeleteRq(String caseID) {
		showProgressDialog();
		// Built on first use; later calls cancel any delete still in flight before posting again.
		if (rq_delete_case == null) {
			initRqDeleteCase();
		} else {
			rq_delete_case.cancel();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", caseID + "");
		
		Logger.e("params " + params.toString());
		rq_delete_case.post(params);
	}
	
	
	private void initRqCases() {
		// The cache key is per user and page, e.g. uid 42 on page 1 gives
		// "ELECTRIC_CASE_CACHE_42_1"; the refresh handlers update it with setCacheKey before each
		// later send.
		rq_ecases = new RequestProxy<ElectricCasesResponse>(getActivity(),
				ElectricCasesResponse.class, URLs.getElecCaseList(), "ELECTRIC_CASE_CACHE_"+getUid()+"_" + pageIndex,
				"GET_ELECTRIC_CASE_CACHE_RQ_"+getUid()+"_");
		// 1 * 3600 * 24 = 86400 seconds, one day.
		rq_ecases.setDiffSeconds(1 * 3600 * 24); // 二十四小时

		// Cached (local) and network results both go through onResponse, so a cached page fills
		// the list the same way a fresh one does.
		rq_ecases.setResponseListener(new SimpleResponseListener<ElectricCasesResponse>(rq_ecases){
					@Override
					public void onResponseLocal(ElectricCasesResponse response) {
						super.onResponseLocal(response);
						onResponse(response);
					}
					@Override
					public void onResponseSuccess(ElectricCasesResponse response) {
						super.onResponseSuccess(response);
						onResponse(response);
					}
					@Override
					public void onResponseError(String errorMessage) {
						super.onResponseError(errorMessage);
						hideProgressDialog();
						plv_cases.onRefreshComplete();
					}
					private void onResponse(ElectricCasesResponse response) {
						hideProgressDialog();
						plv_cases.onRefreshComplete();
						if ("1".equals(response.getState())) {
							// Page 1 replaces the list, and later pages append to it.
							if (pageIndex == 1) { // 第一页
								mCases.clear();
							}
							mCases.addAll(response.getRes());
							plv_cases.setVisibility(View.VISIBLE);
							
							// An empty or non-numeric TotalPage leaves 0, which takes the
							// last-page branch below.
							int totalPage = 0;
							if (!StringUtils.isEmpty(response.getTotalPage())) {
								try {
									totalPage = Integer.parseInt(response.getTotalPage());
								} catch (NumberFormatException e) {
								}
							}
							mAdapter.notifyDataSetChanged();
							// With TotalPage "3": page 1 sets pageIndex to 2 and allows pull-up;
							// after page 3, 3 > 3 fails and only pull-down remains.
							if (totalPage > pageIndex) {
								pageIndex++;
								plv_cases.setMode(PullToRefreshBase.Mode.BOTH);
								Logger.e("Mode both");
							}else{
								plv_cases.onRefreshComplete();
								plv_cases.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								Logger.e("Mode START");
							}
							plv_cases.onRefreshComplete();
						}
					}
				});
	}

	private void sendRqCases() {
		showProgressDialog();
		if (rq_ecases == null) {
			initRqCases();
		} else {
			rq_ecases.cancel();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", getUid());
		params.put("PageIndex", pageIndex + "");
		params.put("PageSize", pageSize + "");
		
		Logger.e("params " + params.toString());
		rq_ecases.sendRequestByProxy(params);
	}

	
	
	/**
	 * After 2000 ms on mHandler, appends ten generated entries (ages 18 to 27, gender "0") to
	 * mCases without contacting the server.
	 */
	private void setFakeData() {
		showProgressDialog();
		mHandler.postDelayed(new Runnable() {
			public void run() {
				hideProgressDialog();
				for (int i = 0; i < 10; i++) {
					ElectricCaseEntity entity = new ElectricCaseEntity();
					entity.setAge((18 + i) + "岁");
					entity.setDetail(i
							+ "腹痛感冒发烧腹痛感冒发烧腹痛感冒发烧腹痛感冒发烧腹痛感冒发烧腹痛感冒发烧腹痛感冒发烧");
					entity.setName("患者"+i);
					entity.setGender("0");
					mCases.add(entity);
				}
				mAdapter.notifyDataSetChanged();
			}
		}, 2000);
	}

	protected void initViews() {
		super.initViews();
		lay_add_case = findViewById(R.id.lay_item);
		lay_add_case.setOnClickListener(this);
		setTitleName("电子病历");
		initListView();
	}

	private void initListView() {
		plv_cases = (PullToRefreshListView) findViewById(R.id.plv_cases);
		// Hidden until the first successful response makes it visible.
		plv_cases.setVisibility(View.GONE);
		mAdapter = new ElectricCasesLVAdapter(this, mCases);
		plv_cases.setAdapter(mAdapter);
		plv_cases.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Resets to page 1 and clears every cached page under this user's prefix, so stale
				// later pages are not served after a refresh.
				pageIndex = 1;
				rq_ecases.clearCacheFile("ELECTRIC_CASE_CACHE_"+getUid()+"_");
				rq_ecases.setCacheKey("ELECTRIC_CASE_CACHE_"+getUid()+"_" + pageIndex);
				sendRqCases();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// pageIndex already points past the last loaded page, so this fetches the next
				// one.
				rq_ecases.setCacheKey("ELECTRIC_CASE_CACHE_"+getUid()+"_" + pageIndex);
				sendRqCases();
			}
		});
	}

	public void addNewCase() {
		Intent intent = new Intent(getActivity(),AddOrEditCaseActivity.class); 
		intent.putExtra("edit", false);
		startActivity(intent);
	}

	public void enterDetail(ElectricCaseEntity entity) {
		Intent intent = new Intent(getActivity(),CaseDetailActivity.class); 
		intent.putExtra("Entity", entity);
		startActivity(intent);
	}

	public void showDeleteDialog(final ElectricCaseEntity entity) {
		// btn_choice1 only dismisses; btn_choice2 confirms the deletion.
		final Dialog dialog = new Dialog(getActivity(),R.style.MyDialogStyleBottom);
		dialog.setContentView(R.layout.dialog_confirm2);
		TextView tvMsg = (TextView) dialog.findViewById(R.id.dlg_tv_msg);
		TextView dialog_title = (TextView) dialog.findViewById(R.id.dialog_title);
		Button btn_choice1 = (Button) dialog.findViewById(R.id.btn_choice1);
		Button btn_choice2 = (Button) dialog.findViewById(R.id.btn_choice2);
		
		tvMsg.setText("确认删除吗？");
		dialog_title.setText("删除");
		btn_choice1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		btn_choice2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				// Recorded before sending so the success handler knows which entry to remove.
				deleting = entity;
				sendDeleteRq(entity.getId());
			}
		});
		dialog.show();

	}

	/**
	 * EventBus delivers this on the main thread; it does the same reset and reload as a pull-down.
	 */
	public void onEventMainThread(CaseRefreshEvent event){
		pageIndex = 1;
		rq_ecases.clearCacheFile("ELECTRIC_CASE_CACHE_"+getUid()+"_");
		rq_ecases.setCacheKey("ELECTRIC_CASE_CACHE_"+getUid()+"_" + pageIndex);
		sendRqCases();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_item:
			addNewCase();
			break;

		default:
			break;
		}
	}
}
