/*
 * Shows the user's collected information items in a pull-to-refresh list, paged 20 at a time, with
 * the page parameters sent as one JSON object in the form field "P". Creating the view builds the
 * requests and list, then loads page 1. Later pages are added by pull-up, and pull-down or a type
 * "3" CollectRefreshEvent reloads from page 1. Long-pressing a row asks for confirmation. It then
 * stores that row in temp and posts a cancel request, and the row is removed from infos once the
 * server answers with state "1". Tapping a row opens its detail screen.
 */
package com.zendatra.healthy.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zendatra.healthy.R;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.entity.UserInfoEntityNew;
import com.zendatra.healthy.entity.base.ResponseEntity;
import com.zendatra.healthy.eventbus.event.CollectRefreshEvent;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.information.InfoDetailContentActivity;
import com.zendatra.healthy.information.entity.InfomationEntity;
import com.zendatra.healthy.information.response.InfomationResponse;
import com.zendatra.healthy.ui.widget.EmptyView;
import com.zendatra.healthy.ui.widget.NormalDialog;
import com.zendatra.healthy.utils.DialogUtils;
import com.zendatra.healthy.utils.DisplayTypeUtils;
import com.zendatra.healthy.utils.StringUtils;
import com.zendatra.healthy.utils.ToastBuilder;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏 子页面
 */
public class CollectionInfoFragment extends Fragment {

	private View mView;

	private Activity mActivity;

	PullToRefreshListView plv_infos;
	/**
	 * Sent in the JSON as a number, not a string.
	 */
	final int pageSize = 20;
	/**
	 * The next page to request: success only increments it while totalPage is larger, so a pull-up
	 * passes it straight to requestInfos.
	 */
	int pageIndex = 1;

	/**
	 * InfoAdapter reads this field directly; the response handlers change it in place and then
	 * notify the adapter.
	 */
	ArrayList<InfomationEntity> infos = new ArrayList<InfomationEntity>();

	InfoAdapter mInfoAdapter;

	View empty_view;
	/**
	 * The row waiting for the cancel result. It is set just before the request is posted and
	 * cleared on failure, so only one cancellation at a time can be tracked.
	 */
	InfomationEntity temp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// With a null parent the root's layout parameters from the XML are not applied.
		mView = inflater.inflate(R.layout.fragment_item_collection, null);

		// The response listeners only touch plv_infos and mInfoAdapter when a response arrives, so
		// building requests before the views exist is fine; the first request is posted after both
		// are set up.
		initRequests();
		initViews();

		pageIndex = 1;
		requestInfos(pageIndex);

		return mView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;

	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	BaseRequest<InfomationResponse> rq_infos;
	BaseRequest<ResponseEntity> rq_cancel_collect;

	public void initRequests() {

		rq_infos = new BaseRequest<InfomationResponse>(
				InfomationResponse.class, URLs.getCollectZXS());
		rq_infos.setOnResponse(new SimpleResponseListener<InfomationResponse>(
				getActivity()) {
			@Override
			public void onResponseSuccess(InfomationResponse response) {
				super.onResponseSuccess(response);
				DialogUtils.hideProgressDialog(mActivity);
				plv_infos.onRefreshComplete();

				// Any state other than "1" leaves the list and the pull mode unchanged; only the
				// refresh and dialog are ended.
				if ("1".equals(response.getState())) {
					int totalPage = 0;
					if (!StringUtils.isEmpty(response.getTotalPage())) {
						totalPage = Integer.valueOf(response.getTotalPage());
					}

					if (pageIndex == 1) {
						infos.clear();
					}

					infos.addAll(response.getSmallInfos());
					if (infos.size() == 0) {
						// A View can have only one parent, so the new empty view is detached
						// first. When it has no parent, getParent() returns null and the resulting
						// exception is caught.
						empty_view = EmptyView.getInstance(mActivity.getLayoutInflater(), "当前没有记录", R.drawable.no_info);
						try {
							((ViewGroup) empty_view.getParent())
									.removeView(empty_view);
						} catch (Exception e) {
							e.printStackTrace();
						}
						plv_infos.setEmptyView(empty_view);
					}
					mInfoAdapter.notifyDataSetChanged();

					// With totalPage 2 and pageIndex 1, both pull directions are enabled and
					// pageIndex becomes 2. After page 2 loads, 2 > 2 fails and only pull-down
					// remains.
					if (totalPage > pageIndex) {
						plv_infos.setMode(PullToRefreshBase.Mode.BOTH);
						pageIndex++;
					} else {
						plv_infos.onRefreshComplete();
						plv_infos
								.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}

					plv_infos.onRefreshComplete();
				}
			}

			@Override
			public void onResponseError(String errorMessage) {
				super.onResponseError(errorMessage);
				DialogUtils.hideProgressDialog(mActivity);
				plv_infos.onRefreshComplete();
			}
		});

		rq_cancel_collect = new BaseRequest<ResponseEntity>(
				ResponseEntity.class, URLs.getCollecZX());
		rq_cancel_collect
				.setOnResponse(new SimpleResponseListener<ResponseEntity>(
						getActivity()) {
					@Override
					public void onResponseSuccess(ResponseEntity response) {
						super.onResponseSuccess(response);
						DialogUtils.hideProgressDialog(mActivity);

						if ("1".equals(response.getState())) {
							ToastBuilder.showOKToast(getActivity(), "取消收藏成功!");
							// Removes the row confirmed in the dialog; the adapter then drops it
							// without reloading the page.
							infos.remove(temp);
							mInfoAdapter.notifyDataSetChanged();
						} else {
							temp = null;
						}
					}

					@Override
					public void onResponseError(String errorMessage) {
						super.onResponseError(errorMessage);
						DialogUtils.hideProgressDialog(mActivity);
						temp = null;
					}
				});
	}

	/**
	 * Cancels any pending call on the same request object before reusing it. The user id, the item
	 * id and Type "2" are wrapped in one JSON string under "P".
	 */
	private void cancelCollect(String info_id) {
		DialogUtils.showProgressDialog(getActivity(), false, "请稍等...");
		if (rq_cancel_collect != null) {
			rq_cancel_collect.cancel();
		} else {
			initRequests();
		}

		UserInfoEntityNew user = UserInfoManager.getInstance().getCurrentUser(
				mActivity);
		JSONObject json = new JSONObject();
		try {
			json.put("Uid", user.getUid());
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
	 * The parameter shadows the field; callers pass the field's current value.
	 */
	private void requestInfos(int pageIndex) {
		DialogUtils.showProgressDialog(getActivity(), false, "请稍等...");
		if (rq_infos == null) {
			initRequests();
		} else {
			rq_infos.cancel();
		}

		UserInfoEntityNew user = UserInfoManager.getInstance().getCurrentUser(
				mActivity);
		JSONObject json = new JSONObject();
		try {
			json.put("PageIndex", pageIndex);
			json.put("PageSize", pageSize);
			json.put("Uid", user.getUid());

			Map<String, String> params = new HashMap<String, String>();
			params.put("P", json.toString());
			rq_infos.post(params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected void initViews() {

		plv_infos = (PullToRefreshListView) mView
				.findViewById(R.id.plv_item_collect);

		mInfoAdapter = new InfoAdapter();
		plv_infos.setAdapter(mInfoAdapter);
		// Pull-down resets to page 1 so the success handler clears the list first, and pull-up
		// reuses the page index already advanced by the last success.
		plv_infos.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				pageIndex = 1;
				requestInfos(pageIndex);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				requestInfos(pageIndex);
			}
		});
	}

	/**
	 * Only the "确定" choice gets a listener here. Confirming records the entity in temp before
	 * posting, so the success handler knows which row to remove.
	 */
	private void showCancelCollcetDialog(final InfomationEntity entity) {
		final NormalDialog dialog = DialogUtils
				.showNormalDialog(getActivity(), "确认取消收藏该资讯吗?", null);
		dialog.setChoiceTwoListener("确定", new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				temp = entity;
				cancelCollect(entity.getInfoId());
			}
		});
	}

	/**
	 * Reads the fragment's infos list directly; getItemId returns 0 for every row.
	 */
	private class InfoAdapter extends BaseAdapter {
		private DisplayTypeUtils displayManager = new DisplayTypeUtils();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");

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
			return 0;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup arg2) {
			ViewHolder mViewHolder;
			// A recycled row is reused only if it carries a holder tag; otherwise a fresh row is
			// inflated and tagged.
			if (convertView != null && convertView.getTag() != null) {
				mViewHolder = (ViewHolder) convertView.getTag();
			} else {

				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_info_normal, null);
				mViewHolder = new ViewHolder();
				mViewHolder.initViews(convertView);
				convertView.setTag(mViewHolder);
			}

			// All three steps run for every row, recycled or not, because a reused view still
			// holds the previous row's margins, text and listeners.
			mViewHolder.setMargin(pos);
			mViewHolder.setData(pos);
			mViewHolder.setListener(pos);

			return convertView;
		}

		private class ViewHolder {

			LinearLayout lay_item;
			ImageView imageUrl;
			TextView titleName;
			TextView tv_time;
			TextView contentName;
			TextView readNum;
			View margin_top;
			View margin_bottom;

			public void

			initViews(View convertView) {
				lay_item = (LinearLayout) convertView.findViewById(R.id.lay_item);
				imageUrl = (ImageView) convertView
						.findViewById(R.id.iv_info_img);
				titleName = (TextView) convertView
						.findViewById(R.id.tx_titleName);
				contentName = (TextView) convertView
						.findViewById(R.id.tx_contentName);
				readNum = (TextView) convertView.findViewById(R.id.tx_readNum);
				tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				margin_top = convertView.findViewById(R.id.margin_top);
				margin_bottom = convertView.findViewById(R.id.margin_bottom);

			}

			/**
			 * The first row shows only the top spacer and the last shows only the bottom one. In a
			 * one-row list pos 0 matches first, so only the top spacer is shown.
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
				InfomationEntity entity = getItem(pos);

				titleName.setText(entity.getInfoTitle());

				DisplayTypeUtils.displayImage(entity.getImageUrl(),
						imageUrl,
						displayManager.getCommon(R.drawable.default_info_item,
								R.drawable.default_info_item,
								R.drawable.default_info_item));

				titleName.setText(entity.getInfoTitle());

				contentName.setText(entity.getInfoDesc());

				// An empty read count falls back to a fixed "100" label.
				if (!StringUtils.isEmpty(entity.getReadNum())) {
					readNum.setText(entity.getReadNum() + "  阅读");
				} else {
					readNum.setText("100" + "阅读");
				}

				// createTime is parsed with the full date-time pattern and shown as the date part
				// only. Any parse failure, including a null time, leaves the field blank.
				try {
					String time = entity.getCreateTime();
					Date date = sdf.parse(time);
					String time2 = sdf2.format(date);
					tv_time.setText(time2);
				} catch (Exception e) {
					tv_time.setText("");
				}

			}

			/**
			 * Listeners are rebound on every getView so they capture the current position, not the
			 * one the recycled view was first built for.
			 */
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

						Intent intent = new Intent(getActivity(),
								InfoDetailContentActivity.class);
						intent.putExtra("InfomationEntity", getItem(pos));
						intent.putExtra("action", 2);
						startActivity(intent);
					}
				});

			}
		}
	}

	/**
	 * Only type "3" reloads this list, starting again from page 1.
	 */
	public void onEventMainThread(CollectRefreshEvent event) {
		if ("3".equals(event.getType())) {
			pageIndex = 1;
			requestInfos(pageIndex);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
