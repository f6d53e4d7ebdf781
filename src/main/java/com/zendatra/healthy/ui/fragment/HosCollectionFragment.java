/*
 * Shows the current user's collected hospitals in a pull-to-refresh list and opens a hospital's
 * micro-site page when a row is tapped. onCreateView wires the list view, binds
 * HospitalCollectionAdapter to the shared Hospitals list with a click listener, builds the one
 * reusable request and starts the first load, in that order, because loadData posts through
 * request and the callbacks notify hosAdapter. A load can also come from a pull-down or from a
 * CollectRefreshEvent of type "1". Each load shows a progress dialog and posts a query, and a
 * success or local response with state "1" refills Hospitals in place. Every callback hides the
 * dialog and ends the refresh spinner through udpateUIHandler, and EventBus registration spans
 * onCreate to onDestroy.
 */
package com.zendatra.healthy.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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
import com.zendatra.healthy.entity.HospitalEntity;
import com.zendatra.healthy.entity.UserInfoEntityNew;
import com.zendatra.healthy.entity.response.CollectionResponse;
import com.zendatra.healthy.eventbus.event.CollectRefreshEvent;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.ui.HospitalMicroSite;
import com.zendatra.healthy.ui.adapter.MyItemClickListener;
import com.zendatra.healthy.ui.logical.HospitalLevelUtils;
import com.zendatra.healthy.ui.widget.EmptyView;
import com.zendatra.healthy.utils.DensityUtil;
import com.zendatra.healthy.utils.DialogUtils;
import com.zendatra.healthy.utils.DisplayTypeUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HosCollectionFragment extends Fragment {
    private PullToRefreshListView mListView;
    private View mView;
    /**
     * Host activity from onAttach, which runs before onCreate and onCreateView, so initRequest,
     * the adapter, the click handler and the dialogs can all use it.
     */
    private Activity mActivity;
    private HospitalCollectionAdapter hosAdapter;
    /**
     * Shared by reference with hosAdapter; the callbacks clear and refill this instance, so
     * notifyDataSetChanged picks up the new rows.
     */
    private List<HospitalEntity> Hospitals = new ArrayList<HospitalEntity>();

    public static final String COLLECTION_CACHE = "MyCollectionActivity_cache";
    public static final int TYPE_DOC = 1;
    public static final int TYPE_HOS = 2;
    private String userId;

    /**
     * Built once in initRequest and reused for every load; loadData calls cancel on it before each
     * post.
     */
    private BaseRequest<CollectionResponse> request;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_item_collection, null);
        // initView must set mListView before initList attaches the adapter, and initRequest must
        // create request before loadData posts it.
        initView();
        initList();
        initRequest();
        loadData();
        return mView;
    }

    /**
     * This still overrides Fragment.onCreate without the annotation; the registration pairs with
     * unregister in onDestroy.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView() {
        mListView = (PullToRefreshListView) mView
                .findViewById(R.id.plv_item_collect);
        mListView.setOnRefreshListener(onRefreshListener);
    }

    private void initRequest() {
        // The current user is read when the request is built, but the Uid that is actually sent is
        // read again on every loadData.
        UserInfoEntityNew user = UserInfoManager.getInstance().getCurrentUser(mActivity);
        userId = user.getIDCardNo();
        request = new BaseRequest<CollectionResponse>(CollectionResponse.class, URLs.getCollectmanager());
        request.setOnResponse(new SimpleResponseListener<CollectionResponse>(mActivity) {
            @Override
            public void onResponseSuccess(CollectionResponse response) {
                super.onResponseSuccess(response);
                DialogUtils.hideProgressDialog(mActivity);
                // Only a state of "1" replaces the rows; any other state keeps the old list but
                // still closes the spinner below.
                if (response.getState().equals("1")) {
                    // Clear-then-addAll keeps the instance hosAdapter holds, e.g. 4 old hospitals
                    // and 2 returned leave 2 rows plus the footer.
                    Hospitals.clear();
                    Hospitals.addAll(response.getHospitals());
                    hosAdapter.notifyDataSetChanged();
                    // No hospitals makes getCount return 0, so the list shows this empty view with
                    // its message and image.
                    if (response.getHospitals().size() == 0) {
                        mListView.setEmptyView(EmptyView.getInstance(mActivity.getLayoutInflater(), "您还没有收藏的医院", R.drawable.no_hospital));
                    }
                }
                // Defers onRefreshComplete to a later turn of the message loop; all three
                // callbacks post it, so the spinner closes on every outcome.
                udpateUIHandler.sendEmptyMessageDelayed(0, 0);
            }

            @Override
            public void onResponseError(String erroMessage) {
                // An error keeps the current Hospitals and only closes the dialog and the spinner.
                super.onResponseError(erroMessage);
                DialogUtils.hideProgressDialog(mActivity);
                udpateUIHandler.sendEmptyMessageDelayed(0, 0);
            }

            @Override
            public void onResponseLocal(CollectionResponse response) {
                // Handled the same as success, except that the empty view's inflater comes from
                // getActivity() instead of mActivity.
                super.onResponseLocal(response);
                DialogUtils.hideProgressDialog(mActivity);
                if (response.getState().equals("1")) {
                    Hospitals.clear();
                    Hospitals.addAll(response.getHospitals());
                    hosAdapter.notifyDataSetChanged();
                    if (response.getHospitals().size() == 0) {
                        mListView.setEmptyView(EmptyView.getInstance(HosCollectionFragment.this.getActivity().getLayoutInflater(), "您还没有收藏的医院", R.drawable.no_hospital));
                    }
                }
                udpateUIHandler.sendEmptyMessageDelayed(0, 0);
            }
        });
    }

    private void initList() {
        hosAdapter = new HospitalCollectionAdapter(mActivity, Hospitals);
        // The adapter calls this from taps on each row's lay_item view, not through ListView item
        // clicks; it passes the hospital code and name under the keys "HosCode" and "HosName".
        hosAdapter.setOnItemClickListener(new MyItemClickListener<HospitalEntity>() {
            @Override
            public void onItemClick(HospitalEntity t) {
                Intent intent = new Intent(mActivity, HospitalMicroSite.class);
                intent.putExtra("HosCode", t.getHosCode());
                intent.putExtra("HosName", t.getHosName());
                mActivity.startActivity(intent);
            }
        });
        mListView.setAdapter(hosAdapter);
    }

    private void loadData() {
        // Cancels any earlier use of the shared request before posting it again.
        if (request != null) {
            request.cancel();
        }
        DialogUtils.showProgressDialog(mActivity, false, "请稍等...");

        UserInfoEntityNew user = UserInfoManager.getInstance().getCurrentUser(mActivity);
        Map<String, String> params = new HashMap<String, String>();
        // The hospital list sends CollectionType "1", where the doctor fragment sends "3".
        params.put("CollectionType", "1");
        params.put("Token", "");
        params.put("Type", "Query");
        params.put("Uid", user.getUid());
        request.post(params);
    }

    /**
     * EventBus delivers this on the main thread; only type "1" reloads here, and type "2" belongs
     * to DocCollectionFragment.
     */
    public void onEventMainThread(CollectRefreshEvent event) {
        if ("1".equals(event.getType())) {
            //医院收藏刷新
            loadData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener =
            new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(
                PullToRefreshBase<ListView> refreshView) {
            // loadData cancels too, so the request is cancelled twice before it is reposted.
            if (request != null) {
                request.cancel();
            }
            loadData();
        }

        // Left empty: the query carries no page parameter, so pull-up has nothing more to load.
        @Override
        public void onPullUpToRefresh(
                PullToRefreshBase<ListView> refreshView) {

        }
    };

    /**
     * Bound to the looper of the thread that constructs the fragment; every message simply ends
     * the pull-to-refresh state.
     */
    private Handler udpateUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mListView.onRefreshComplete();
        }
    };

    /**
     * Recycles data rows through a ViewHolder kept as the view tag and adds one footer after the
     * data; taps go through mListener, since getItem returns null and getItemId returns 0.
     */
    public class HospitalCollectionAdapter extends BaseAdapter {
        private List<HospitalEntity> mDatas;
        private DisplayTypeUtils displayManager;
        private Context mContext;
        private MyItemClickListener<HospitalEntity> mListener;
        int radius;

        public HospitalCollectionAdapter(Context context,
                                         List<HospitalEntity> datas) {
            mDatas = datas;
            mContext = context;
            displayManager = new DisplayTypeUtils();
            radius = DensityUtil.dip2px(mContext, 5);
        }

        @Override
        public int getCount() {
            // One extra slot holds the footer, and an empty list reports 0 so the empty view
            // shows; e.g. 3 hospitals give 4 rows, with positions 0 to 2 for data and 3 for the
            // footer.
            return mDatas.size() == 0 ? 0 : (mDatas.size() + 1);
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position == getCount() - 1) {//放在前面
                // The footer is inflated fresh each time and given no tag, so if it comes back as
                // convertView it is never mistaken for a data row.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.public_bottom_pattern, null);
            } else {
                ViewHolder viewHolder;
                // a recycled footer view carries no holder
                if (convertView == null || convertView.getTag() == null) {
                    // A new data row looks up its child views once and stores them in the holder,
                    // so later binds skip the findViewById calls.
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_hospital_collection, null);
                    viewHolder = new ViewHolder();
                    viewHolder.lay_item = convertView.findViewById(R.id.lay_item);
                    viewHolder.iv_hosImg = (ImageView) convertView.findViewById(R.id.iv_hosImg);
                    viewHolder.tx_hosName = (TextView) convertView.findViewById(R.id.tx_hosName);
                    viewHolder.tx_hosType = (TextView) convertView.findViewById(R.id.tx_hosType);
                    viewHolder.margin_top = convertView.findViewById(R.id.margin_top);
                    viewHolder.margin_bottom = convertView.findViewById(R.id.margin_bottom);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                // Both margins are set on every bind because a recycled row may still show the
                // previous row's spacing; with 3 hospitals, position 0 shows only the top, 2
                // (mDatas.size()-1) only the bottom, and 1 neither, while a lone hospital shows
                // both.
                if (mDatas.size() == 1) {
                    viewHolder.margin_top.setVisibility(View.VISIBLE);
                    viewHolder.margin_bottom.setVisibility(View.VISIBLE);
                } else if (position == 0) {
                    viewHolder.margin_top.setVisibility(View.VISIBLE);
                    viewHolder.margin_bottom.setVisibility(View.GONE);
                } else if (position == mDatas.size() - 1) {
                    viewHolder.margin_top.setVisibility(View.GONE);
                    viewHolder.margin_bottom.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.margin_top.setVisibility(View.GONE);
                    viewHolder.margin_bottom.setVisibility(View.GONE);
                }

                // position is below mDatas.size() here, because the footer took the last position.
                final HospitalEntity data = mDatas.get(position);
                DisplayTypeUtils.displayImage(data.getImgUrl(), viewHolder.iv_hosImg, displayManager.getCommon(R.drawable.hos_img_default, R.drawable.hos_img_default, R.drawable.hos_img_default));
                viewHolder.tx_hosName.setText(data.getHosName());
                viewHolder.tx_hosType.setText(HospitalLevelUtils.getHositalLevel(data.getHosType()));

                // The listener is replaced on each bind so a recycled row reports the hospital it
                // now shows; if no listener is set, taps do nothing.
                viewHolder.lay_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onItemClick(data);
                        }
                    }
                });
            }
            return convertView;
        }

        /**
         * initList sets this before the adapter is attached; the click handler checks for null, so
         * leaving it unset is allowed.
         */
        public void setOnItemClickListener(MyItemClickListener<HospitalEntity> listener) {
            this.mListener = listener;
        }

        /**
         * Caches one row's child views; margin_top and margin_bottom are the spacers switched on
         * or off for the first and last rows.
         */
        private class ViewHolder {
            private View lay_item, margin_top, margin_bottom;
            private ImageView iv_hosImg;
            private TextView tx_hosName;
            private TextView tx_hosType;
        }
    }
}
