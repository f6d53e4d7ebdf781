/*
 * Shows the user's collected information articles in a pull-to-refresh list, loading them page by
 * page, and lets a long press remove one from the collection. onStart and pull-down reset to page
 * 1 and request it; pull-up requests the page held in pageIndex, which the success handler
 * advances while more pages remain. Removal runs from a confirmation dialog, and the chosen item
 * is kept in temp until the server answers so that it can be dropped from the list. Both requests
 * post their JSON as a single form field "P".
 */
package com.zendatra.healthy.information;

import android.content.Intent;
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
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.entity.base.ResponseEntity;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.information.entity.InfomationEntity;
import com.zendatra.healthy.information.response.InfomationResponse;
import com.zendatra.healthy.ui.widget.EmptyView;
import com.zendatra.healthy.ui.widget.NormalDialog;
import com.zendatra.healthy.utils.DialogUtils;
import com.zendatra.healthy.utils.StringUtils;
import com.zendatra.healthy.utils.ToastBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectionInfoActivity extends BaseActivity {
	PullToRefreshListView plv_infos;

	InfoAdapter mInfoAdapter;

	BaseRequest<InfomationResponse> rq_infos;

	/**
	 * Sent as PageSize; together with the server's TotalPage it decides whether pull-up stays
	 * enabled.
	 */
	final int pageSize = 20; // 每页个数
	/**
	 * 1-based; after a successful page it holds the next page to fetch.
	 */
	int pageIndex = 1; // 页索引
	View empty_view;

	/**
	 * Backing list for InfoAdapter; page 1 replaces it and later pages append to it.
	 */
	ArrayList<InfomationEntity> infos = new ArrayList<InfomationEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection_info);
		initRequests();
		initViews();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The list reloads from page 1 each time the activity becomes visible, for example when
		// returning from the detail screen.
		pageIndex = 1;
		requestInfos(pageIndex);
	}

	@Override
	public void initRequests() {
		rq_infos = new BaseRequest<InfomationResponse>(InfomationResponse.class, URLs.getCollectZXS());
		rq_infos.setOnResponse(new SimpleResponseListener<InfomationResponse>(getActivity()) {
			@Override
			public void onResponseSuccess(InfomationResponse response) {
				super.onResponseSuccess(response);
				hideProgressDialog();
				plv_infos.onRefreshComplete();

				// Only state "1" touches the list and paging; any other state leaves them
				// unchanged apart from the parent listener's toast.
				if ("1".equals(response.getState())) {
					// 请求成功
					int totalPage = 0;
					// A missing TotalPage counts as 0, which turns pull-up off; non-numeric text
					// makes Integer.valueOf throw.
					if (!StringUtils.isEmpty(response.getTotalPage())) {
						totalPage = Integer.valueOf(response.getTotalPage());
					}

					// pageIndex still names the page just received, because it is advanced only
					// further down.
					if (pageIndex == 1) {
						infos.clear();
					}
					//加上请求到的
					infos.addAll(response.getSmallInfos());
					// The empty view is detached from any earlier parent before being set; when it
					// has no parent, the cast call throws and the exception is caught.
					if (infos.size() == 0) {
						empty_view = EmptyView.getInstance(getLayoutInflater(), "当前没有记录", R.drawable.no_info);
						try {
							((ViewGroup) empty_view.getParent()).removeView(empty_view);
						} catch (Exception e) {
							e.printStackTrace();
						}
						plv_infos.setEmptyView(empty_view);
					}
					mInfoAdapter.notifyDataSetChanged();

					// Example: TotalPage 3 after page 1 gives BOTH mode and pageIndex 2, so the
					// next pull-up fetches page 2; after page 3, 3 > 3 fails and only pull-down
					// remains.
					if (totalPage > pageIndex) {
						plv_infos.setMode(PullToRefreshBase.Mode.BOTH);
						pageIndex++;
					} else {
						plv_infos.onRefreshComplete();
						plv_infos.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
					plv_infos.onRefreshComplete();
				}
			}

			@Override
			public void onResponseError(String errorMessage) {
				super.onResponseError(errorMessage);
				hideProgressDialog();
				plv_infos.onRefreshComplete();
			}
		});

		rq_cancel_collect = new BaseRequest<ResponseEntity>(ResponseEntity.class, URLs.getCollecZX());
		rq_cancel_collect.setOnResponse(new SimpleResponseListener<ResponseEntity>(getActivity()) {
			@Override
			public void onResponseSuccess(ResponseEntity response) {
				super.onResponseSuccess(response);
				hideProgressDialog();

				// List.remove(Object) drops the entry held in temp by equality; any other state
				// clears temp.
				if ("1".equals(response.getState())) {
					// 请求成功
					ToastBuilder.showOKToast(getActivity(), "取消收藏成功!");
					infos.remove(temp);
					mInfoAdapter.notifyDataSetChanged();
				} else {
					temp = null;
				}
			}

			@Override
			public void onResponseError(String errorMessage) {
				super.onResponseError(errorMessage);
				hideProgressDialog();
				temp = null;
			}
		});
	}


	BaseRequest<ResponseEntity> rq_cancel_collect;

	/**
	 * If the requests were never built, initRequests creates both; otherwise any pending cancel
	 * request is cancelled first.
	 */
	private void cancelCollect(String info_id) {
		showProgressDialog(false, "请求中...");
		if (rq_cancel_collect != null) {
			rq_cancel_collect.cancel();
		} else {
			initRequests();
		}
		JSONObject json = new JSONObject();
		try {
			json.put("Uid", getUid());
			json.put("InfoId", info_id);
			json.put("Type", "2");

			Map<String, String> params = new HashMap<String, String>();
			params.put("P", json.toString());

			rq_cancel_collect.post(params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The parameter shadows the field; callers pass the field's value.
	 */
	private void requestInfos(int pageIndex) {
		showProgressDialog();
		if (rq_infos == null) {
			initRequests();
		} else {
			rq_infos.cancel();
		}

		JSONObject json = new JSONObject();
		try {
			json.put("PageIndex", pageIndex);
			json.put("PageSize", pageSize);
			json.put("Uid", getUid());
			Map<String, String> params = new HashMap<String, String>();
			params.put("P", json.toString());
			rq_infos.post(params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initViews() {
		setTitleName("收藏的资讯");
		plv_infos = (PullToRefreshListView) findViewById(R.id.plv_infos);
		mInfoAdapter = new InfoAdapter();
		plv_infos.setAdapter(mInfoAdapter);
		plv_infos.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				pageIndex = 1;
				requestInfos(pageIndex);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Pull-up reuses the pageIndex already advanced by the last successful load.
				requestInfos(pageIndex);
			}
		});
	}

	/**
	 * Item awaiting removal; set when the dialog is confirmed and read by rq_cancel_collect's
	 * handlers.
	 */
	InfomationEntity temp;

	private void showCancelCollcetDialog(final InfomationEntity entity) {
		final NormalDialog dialog = DialogUtils.showNormalDialog(getActivity(), "确认取消收藏该资讯吗?", null);
		dialog.setChoiceTwoListener("确定", new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				temp = entity;
				cancelCollect(entity.getInfoId());
			}
		});

	}

	private class InfoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return infos.size();
		}

		@Override
		public InfomationEntity getItem(int arg0) {
			return infos.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// Every row reports id 0.
			return 0;
		}

		public View getView(final int pos, View convertView, ViewGroup arg2) {
			ViewHolder mViewHolder;
			// A view without a ViewHolder tag is inflated fresh; otherwise the tagged holder is
			// reused.
			if (convertView == null || convertView.getTag() == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_collection_info_item, null);
				mViewHolder = new ViewHolder();
				mViewHolder.initViews(convertView);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}

			mViewHolder.setMargin(pos);
			mViewHolder.setData(pos);
			mViewHolder.setListener(pos);
			return convertView;
		}

		private class ViewHolder {
			View lay_item, margin_top, margin_bottom;
			TextView info_name;

			public void initViews(View convertView) {
				info_name = (TextView) convertView.findViewById(R.id.info_name);
				margin_top = convertView.findViewById(R.id.margin_top);
				margin_bottom = convertView.findViewById(R.id.margin_bottom);
				lay_item = convertView.findViewById(R.id.lay_item);
			}

			/**
			 * The first row shows the top spacer and the last row shows the bottom one; a
			 * single-row list shows only the top spacer, because pos == 0 is checked first.
			 */
			public void setMargin(int pos) {
				if (pos == 0) {
					margin_top.setVisibility(View.VISIBLE);
					margin_bottom.setVisibility(View.GONE);
				} else if (pos == getCount() - 1) {
					margin_top.setVisibility(View.GONE);
					margin_bottom.setVisibility(View.VISIBLE);
				} else {
					margin_top.setVisibility(View.GONE);
					margin_bottom.setVisibility(View.GONE);
				}
			}

			public void setData(int pos) {
				InfomationEntity info = getItem(pos);
				info_name.setText(info.getInfoTitle());
			}

			public void setListener(final int pos) {
				lay_item.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View arg0) {
						// Returning true consumes the long press, so the click listener below does
						// not also fire.
						showCancelCollcetDialog(getItem(pos));
						return true;
					}
				});

				lay_item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// 跳转到详情界面
						Intent intent = new Intent(mContext, InfoDetailContentActivity.class);
						// The entity is passed as an Intent extra, which requires InfomationEntity
						// to be Serializable or Parcelable.
						intent.putExtra("InfomationEntity", getItem(pos));
						intent.putExtra("action", 2);
						startActivity(intent);
					}
				});
			}
		}
	}
}
