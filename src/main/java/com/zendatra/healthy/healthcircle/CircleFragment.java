/*
 * Shows the health circle list in a pull-to-refresh list, split into a "my circles" section and an
 * "all circles" section. Each resume, pull-down or collect refresh clears every list and reloads.
 * A logged-in user first fetches their collected circles, and that request's success, cached or
 * error callback then fetches the full list, which is merged against the collected ones. The
 * adapter renders header strings and circle entries from the shared mDatas list. A collect tap
 * posts an insert request, and its success triggers the same reload.
 */
package com.zendatra.healthy.healthcircle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zendatra.healthy.R;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.application.author.IAuthority;
import com.zendatra.healthy.entity.UserInfoEntityNew;
import com.zendatra.healthy.entity.base.ResponseEntity;
import com.zendatra.healthy.fragment.BaseFragment;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.RequestProxy;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.ui.LoginActivity;
import com.zendatra.healthy.umeng.analysis.UmengAnalysis;
import com.zendatra.healthy.utils.DialogUtils;
import com.zendatra.healthy.utils.DisplayTypeUtils;
import com.zendatra.healthy.utils.FastClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CircleFragment extends BaseFragment {
	PullToRefreshListView plv_circles;
	BaseAdapter mCircleAdapter;
	View rootView;
	/**
	 * Both list proxies are built lazily on first send and then reused; each later send cancels
	 * the proxy's earlier request first.
	 */
	RequestProxy<CircleListResponse> rq_circles;
	RequestProxy<CircleListResponse> rq_mineCircles;
	BaseRequest<ResponseEntity> rq_collect_circle;
	CircleCollectCacheManager cacheManager;
	/**
	 * Circle whose collect icon was tapped last, read by the collect request's success callback; a
	 * later tap replaces it even if an earlier response has not arrived.
	 */
	private CircleEntity nowAddCircleEntity;
	FastClick fastClick = FastClick.getInstance();
	/**
	 * Rows the adapter renders: String items become section labels and CircleEntity items become
	 * circle rows, in the order built by the full-list response.
	 */
	ArrayList<Object> mDatas = new ArrayList<Object>();
	/**
	 * Collected circles for the logged-in user, plus pinned circles from the full list that were
	 * not collected.
	 */
	ArrayList<CircleEntity> mMineDatas = new ArrayList<CircleEntity>();
	ArrayList<CircleEntity> mAllDatas = new ArrayList<CircleEntity>();
	/**
	 * Unpinned circles from the full list that the user has not collected; these rows show the
	 * collect icon.
	 */
	ArrayList<CircleEntity> mButtomDatas = new ArrayList<CircleEntity>();

	@SuppressWarnings("unchecked")
	private void initRQMineCircles() {
		// The cache key built here is replaced on every send with the current user's uid, so each
		// user's collected list is cached separately.
		rq_mineCircles = new RequestProxy<CircleListResponse>(getActivity(), CircleListResponse.class,
				URLs.getCollectbbscategory(), "MINE_CIRCLE_LIST_CACHE_"
						+ UserInfoManager.getUid(getActivity()), "GET_MINE_CIRCLE_LIST_RQ");
		// 设置 请求缓存的有效时间
		rq_mineCircles.setDiffSeconds(1 * 24 * 3600);
		// 设置 请求结果的解析 回调
		rq_mineCircles.setResponseListener(new SimpleResponseListener<CircleListResponse>(rq_mineCircles) {
			@Override
			public void onResponseError(String errorMessage) {
				// A failed collected-list request still goes on to load the full list, so the page
				// fills even without the user's collections.
				super.onResponseError(errorMessage);
				sendRQCircles();
			}

			@Override
			public void onResponseLocal(CircleListResponse response) {
				super.onResponseLocal(response);
				onResponse(response);
			}

			@Override
			public void onResponseSuccess(CircleListResponse response) {
				super.onResponseSuccess(response);
				onResponse(response);
			}

			// Clears the visible rows right away, so the list stays empty until the full-list
			// response rebuilds it; the full request is sent only after mMineDatas is filled,
			// because the merge there reads it.
			private void onResponse(CircleListResponse response) {
				mDatas.clear();
				mCircleAdapter.notifyDataSetChanged();
				mMineDatas.clear();
				// Only state "1" counts as success; any other state leaves mMineDatas empty, and
				// every circle is then merged as uncollected.
				if ("1".equals(response.getState())) {
					if (!response.getCommList().isEmpty()) {
						mMineDatas.addAll(response.getCommList());
					}
				}
				sendRQCircles();
			}

		});

	}

	/**
	 * 发送请求 。
	 */
	private void sendRQMineCircles() {
		if (rq_mineCircles == null) {
			initRQMineCircles();
		} else {
			rq_mineCircles.cancel();
		}

		// Uses the user fetched at send time, not the uid captured when the proxy was built.
		UserInfoEntityNew entityNew = UserInfoManager.getInstance().getCurrentUser(getActivity());
		rq_mineCircles.setCacheKey("MINE_CIRCLE_LIST_CACHE_" + entityNew.getUid());
		Logger.d("mars", "onResume sendRQMineCircles getUid " + entityNew.getUid());
		Map<String, String> params = new HashMap<String, String>();
		params.put("Uid", entityNew.getUid());
		params.put("CollectionType","4");
		rq_mineCircles.sendRequest(params);
	}

	@SuppressWarnings("unchecked")
	private void initRQCircles() {
		rq_circles = new RequestProxy<CircleListResponse>(getActivity(), CircleListResponse.class, URLs.getBBS_GET_CIRCLES(),
				"CIRCLE_LIST_CACHE", "GET_CIRCLE_LIST_RQ");
		// 设置 请求缓存的有效时间
		rq_circles.setDiffSeconds(1 * 24 * 3600);
		// 设置 请求结果的解析 回调
		rq_circles.setResponseListener(new SimpleResponseListener<CircleListResponse>(rq_circles) {
			@Override
			public void onResponseError(String errorMessage) {
				// On error the lists stay as the caller cleared them, and only the refresh
				// indicator is stopped.
				super.onResponseError(errorMessage);
				plv_circles.onRefreshComplete();
			}

			@Override
			public void onResponseLocal(CircleListResponse response) {
				super.onResponseLocal(response);
				onResponse(response);

			}

			@Override
			public void onResponseSuccess(CircleListResponse response) {
				super.onResponseSuccess(response);
				onResponse(response);
			}

			private void onResponse(CircleListResponse response) {
				// A state other than "1" leaves all lists untouched and only ends the refresh.
				if ("1".equals(response.getState())) {
					mAllDatas.clear();
					mAllDatas.addAll(response.getCommList());
					mButtomDatas.clear();
					// 对已收藏过的数据不在列表中显示
					for (CircleEntity circleEntity : mAllDatas) {
						boolean isNeedAdd = true;
						for (CircleEntity circleEntity2 : mMineDatas) {
							if (circleEntity.getId().equals(circleEntity2.getId())) {
								isNeedAdd = false;
							}
						}
						if (isNeedAdd) {
							if (circleEntity.getTop() > 0) {
								// 置顶的 放在 顶部
								circleEntity.setFlag("0");
								mMineDatas.add(circleEntity);
							} else {
								// 非置顶的 放在 底部
								circleEntity.setFlag("1");
								mButtomDatas.add(circleEntity);
							}
						}
					}

					// A section label is added only when its section has rows, so an empty section
					// shows no header. Example: 2 collected and 3 others give 7 rows: label, 2
					// circles, label, 3 circles.
					mDatas.clear();
					if (mMineDatas.size() > 0) {
						mDatas.add(new String("我的圈子"));
						mDatas.addAll(mMineDatas);
					}
					if (mButtomDatas.size() > 0) {
						mDatas.add(new String("所有圈子"));
						mDatas.addAll(mButtomDatas);
					}
					mCircleAdapter.notifyDataSetChanged();
				}
				plv_circles.onRefreshComplete();
			}

		});

	}

	/**
	 * 发送请求 。
	 */
	private void sendRQCircles() {
		if (rq_circles == null) {
			initRQCircles();
		} else {
			rq_circles.cancel();
		}
		Map<String, String> params = new HashMap<String, String>();
		rq_circles.sendRequest(params);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered from onCreate until the unregister in onDestroy, so a
		// CollectCircleRefreshEvent reloads the list whenever the fragment exists, not only while
		// it is resumed.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_circle_circle, container, false);
		plv_circles = (PullToRefreshListView) rootView.findViewById(R.id.plv_circles);
		// Only pull-down refresh is enabled, which is why onPullUpToRefresh does nothing.
		plv_circles.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		plv_circles.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Same reset-and-reload sequence as onResume, started by the user's pull.
				mDatas.clear();
				mCircleAdapter.notifyDataSetChanged();
				mMineDatas.clear();
				mAllDatas.clear();
				mButtomDatas.clear();
				if (hasAuthor()) {
				    sendRQMineCircles();
                } else {
                    sendRQCircles();
				}
			}


			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}

		});
		// onResume notifies mCircleAdapter before sending any request, so it depends on the
		// adapter being created here.
		mCircleAdapter = new CircleAdapter();
		plv_circles.setAdapter(mCircleAdapter);
		cacheManager = CircleCollectCacheManager.getInstance(getActivity());
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume discards all four lists and reloads from scratch. Logged-in users go
		// through the collected-list request first; guests load only the full list, where no
		// circle counts as collected.
		mDatas.clear();
		mCircleAdapter.notifyDataSetChanged();
		mMineDatas.clear();
		mAllDatas.clear();
		mButtomDatas.clear();
		if (hasAuthor()) {
			sendRQMineCircles();
		} else {
			sendRQCircles();
		}
	}

	/**
	 * 判断用户是否登录
	 */
	public boolean hasAuthor() {
		IAuthority loginAuthor = UserInfoManager.getInstance().getCurrentUser(getActivity());
		return loginAuthor.hasAuthor();
	}

	private class CircleAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Counts labels and circle rows alike, since both live in mDatas.
			return mDatas.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup group) {
			ViewHolder mViewHolder;
			// A recycled row keeps its ViewHolder in the tag, so setData must set every visibility
			// the row depends on.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_circle_item, null);
				mViewHolder = new ViewHolder();
				mViewHolder.initViews(convertView);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			mViewHolder.setData(pos, mDatas.get(pos));
			return convertView;
		}

		class ViewHolder {
			View lay_label, margin_top, margin_bottom, lay_item, view_bottom_line;
			TextView tv_circle_label, tv_topic_title, tv_circle_des;
			ImageView iv_circle_img, iv_collect;
			public void initViews(View convertView) {
				lay_label = convertView.findViewById(R.id.lay_label);
				margin_top = convertView.findViewById(R.id.margin_top);
				margin_bottom = convertView.findViewById(R.id.margin_bottom);
				view_bottom_line = convertView.findViewById(R.id.view_bottom_line);
				lay_item = convertView.findViewById(R.id.lay_item);
				iv_circle_img = (ImageView) convertView.findViewById(R.id.iv_circle_img);
				tv_circle_label = (TextView) convertView.findViewById(R.id.tv_circle_label);
				tv_topic_title = (TextView) convertView.findViewById(R.id.tv_topic_title);
				tv_circle_des = (TextView) convertView.findViewById(R.id.tv_circle_des);
				iv_collect = (ImageView) convertView.findViewById(R.id.iv_collect);
			}

			public void setData(int pos, Object obj) {
				// Label rows show only the top margin and the label; circle rows hide the label
				// and show the item and its bottom line.
				if (obj instanceof String) {
					margin_top.setVisibility(View.VISIBLE);
					margin_bottom.setVisibility(View.GONE);
					lay_item.setVisibility(View.GONE);
					view_bottom_line.setVisibility(View.GONE);
					lay_label.setVisibility(View.VISIBLE);
					tv_circle_label.setText((String) obj);
				} else if (obj instanceof CircleEntity) {
					margin_top.setVisibility(View.GONE);
					margin_bottom.setVisibility(View.GONE);
					lay_item.setVisibility(View.VISIBLE);
					view_bottom_line.setVisibility(View.VISIBLE);
					lay_label.setVisibility(View.GONE);
					// Only the final row gets the bottom margin; with 7 rows that is position 6.
					if (pos == getCount() - 1) {
						margin_bottom.setVisibility(View.VISIBLE);
					} else {
						margin_bottom.setVisibility(View.GONE);
					}
					final CircleEntity entity = (CircleEntity) obj;
					Logger.e("imgurl " + entity.getImgUrl() + " ");
					DisplayTypeUtils.displayImage(entity.getImgUrl(), iv_circle_img,
						new DisplayTypeUtils().getCommon(R.drawable.default_circle_img, R.drawable.default_circle_img, R.drawable.default_circle_img));
					tv_topic_title.setText(entity.getName());
					tv_circle_des.setText(entity.getDescription());

					lay_item.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// The shared FastClick guard drops rapid repeat taps, so the detail
							// screen opens once.
							if(fastClick.notFastClick()){
								Intent intent = new Intent(getActivity(), CircleDetailActivity.class);
								intent.putExtra("CircleEntity", entity);
								startActivity(intent);
							}
						}
					});

					// Flags "0" and "1" come from the merge or from a collect success; entries
					// from the collected list keep whatever flag the response carried, and any
					// other flag leaves the icon as the recycled view had it.
					if ("0".equals(entity.getFlag())) {
						iv_collect.setVisibility(View.GONE);
					} else if ("1".equals(entity.getFlag())) {
						iv_collect.setVisibility(View.VISIBLE);
					}

					iv_collect.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {

							// Guests are sent to login instead, and the login entry is reported to
							// analytics.
							if (hasAuthor()){
								nowAddCircleEntity = entity;
								collectCircle(entity.getId());
							}else{
								Intent intents = new Intent(getActivity(), LoginActivity.class);
								startActivity(intents);
								UmengAnalysis.LoginEnter(getActivity());
							}
						}

					});

				}
			}
		}

	}

	private void collectCircle(String ID) {
		// Built lazily and reused; a repeat tap cancels the earlier insert before posting the new
		// one.
		if (rq_collect_circle == null) {
			initCollectRequest();
		} else {
			rq_collect_circle.cancel();
		}
		Map<String, String> params = new HashMap<String, String>();
		UserInfoEntityNew entityNew = UserInfoManager.getInstance().getCurrentUser(getActivity());
		params.put("Token", "");
		// Inserts the circle id as a collection of type 4, the same type the collected-list
		// request asks for.
		params.put("Type","Insert");
		params.put("CollectionType","4");
		params.put("CollectionData",ID);
		params.put("Uid",entityNew.getUid());
		rq_collect_circle.post(params);
	}

	@SuppressWarnings("unchecked")
	private void initCollectRequest() {
		rq_collect_circle = new BaseRequest<ResponseEntity>(ResponseEntity.class, URLs.getCollectmanager());
		rq_collect_circle.setOnResponse(new SimpleResponseListener<ResponseEntity>(getActivity()){

			@Override
			public void onResponseSuccess(ResponseEntity response) {
				super.onResponseSuccess(response);
				// On state "1" the toast shows, and a zero-delay post runs the rest after this
				// callback returns. The remembered circle is flagged "0", stored in the collect
				// cache, and the whole list is reloaded.
				if(response.getState().equals("1")){
					DialogUtils.showToastDialog(getActivity(), "收藏成功", R.drawable.toast_finished, 500L);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							nowAddCircleEntity.setFlag("0");
							cacheManager.addNewMineCircle(nowAddCircleEntity);
							disposeData();
						}
					},0);
				}
			}

			@Override
			public void onResponseError(String erroMessage) {
				super.onResponseError(erroMessage);
			}
		});

	}

	/**
	 * Reloads by rerunning onResume's reset-and-request sequence.
	 */
	private void disposeData(){
		onResume();
	}

	/**
	 * EventBus calls this on the main thread for each posted CollectCircleRefreshEvent, triggering
	 * the same full reload.
	 */
	public void onEventMainThread(CollectCircleRefreshEvent event){
		disposeData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

}
