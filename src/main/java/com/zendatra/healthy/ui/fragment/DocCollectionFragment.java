/*
 * Shows the current user's collected doctors in a pull-to-refresh list and reloads them when
 * asked. onCreateView builds the view, binds the adapter to the shared Doctors list, creates the
 * single reusable collection request and starts the first load, in that order, because loadData
 * posts through request and the response callbacks notify docAdapter. A load can also come from a
 * pull-down or from a CollectRefreshEvent of type "2". Each load shows a progress dialog and posts
 * a query. The success and local callbacks refill Doctors in place, and every callback hides the
 * dialog and ends the refresh spinner through udpateUIHandler, while EventBus registration lasts
 * from onCreate to onDestroy.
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
import com.zendatra.healthy.entity.DoctorEntity;
import com.zendatra.healthy.entity.HospitalEntity;
import com.zendatra.healthy.entity.UserInfoEntityNew;
import com.zendatra.healthy.entity.response.CollectionResponse;
import com.zendatra.healthy.eventbus.event.CollectRefreshEvent;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.ui.DoctorSchedulesActivity;
import com.zendatra.healthy.ui.widget.EmptyView;
import com.zendatra.healthy.utils.DensityUtil;
import com.zendatra.healthy.utils.DialogUtils;
import com.zendatra.healthy.utils.DisplayTypeUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DocCollectionFragment extends Fragment {
    private PullToRefreshListView mListView;
    private View mView;
    /**
     * Host activity captured in onAttach, which runs before onCreate and onCreateView, so it is
     * already set when the adapter, dialogs, user lookup and response listener use it.
     */
    private Activity mActivity;
    private DocCollectionAdapter docAdapter;
    private List<HospitalEntity> Hospitals = new ArrayList<HospitalEntity>();
    /**
     * Backing list shared by reference with docAdapter; the callbacks clear and refill this same
     * instance rather than replacing it, so notifyDataSetChanged is enough for the rows to appear.
     */
    private List<DoctorEntity> Doctors = new ArrayList<DoctorEntity>();

    public static final String COLLECTION_CACHE = "MyCollectionActivity_cache";

    public static final int TYPE_DOC = 1;
    public static final int TYPE_HOS = 2;
    /**
     * Built once in initRequest and reused for every load; loadData calls cancel on it before each
     * new post.
     */
    private BaseRequest<CollectionResponse> request;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with unregister in onDestroy; while registered, posted CollectRefreshEvent objects
        // reach onEventMainThread.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_item_collection, null);
        // Order matters: initView must set mListView before initList attaches the adapter, and
        // initRequest must create request before loadData posts it.
        initView();
        initList();
        initRequest();
        loadData();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView() {
        mListView = (PullToRefreshListView) mView.findViewById(R.id.plv_item_collect);
        mListView.setOnRefreshListener(onRefreshListener);
    }

    private void initRequest() {
        request = new BaseRequest<CollectionResponse>(CollectionResponse.class, URLs.getCollectmanager());
        request.setOnResponse(new SimpleResponseListener<CollectionResponse>(mActivity) {
            @Override
            public void onResponseSuccess(CollectionResponse response) {
                super.onResponseSuccess(response);
                DialogUtils.hideProgressDialog(mActivity);
                // Only a state of "1" touches the list; any other state keeps the rows already
                // shown but still ends the refresh below.
                if (response.getState().equals("1")) {
                    // Clear-then-addAll keeps the list instance the adapter holds, e.g. 2 old
                    // doctors and 3 returned leave 3 rows plus the footer after the notify.
                    Doctors.clear();
                    Doctors.addAll(response.getDoctors());
                    docAdapter.notifyDataSetChanged();
                    // With no doctors the adapter reports a count of 0, so the list falls back to
                    // this empty view with its message and placeholder image.
                    if (response.getDoctors().size() == 0) {
                        mListView.setEmptyView(EmptyView.getInstance(mActivity.getLayoutInflater(), "您还没有关注的医生", R.drawable.no_doc_list));
                    }
                }
                // Posting through the handler defers onRefreshComplete to a later turn of the
                // message loop; all three callbacks post it, so the spinner is closed on every
                // outcome.
                udpateUIHandler.sendEmptyMessageDelayed(0, 0);
            }

            @Override
            public void onResponseError(String erroMessage) {
                // An error leaves Doctors untouched; only the dialog and the refresh spinner are
                // closed.
                super.onResponseError(erroMessage);
                DialogUtils.hideProgressDialog(mActivity);
                udpateUIHandler.sendEmptyMessageDelayed(0, 0);
            }

            @Override
            public void onResponseLocal(CollectionResponse response) {
                // Handled the same as a success response, except that the empty view's inflater
                // comes from getActivity() rather than mActivity.
                super.onResponseLocal(response);
                DialogUtils.hideProgressDialog(mActivity);
                if (response.getState().equals("1")) {
                    Doctors.clear();
                    Doctors.addAll(response.getDoctors());
                    docAdapter.notifyDataSetChanged();
                    if (response.getDoctors().size() == 0) {
                        mListView.setEmptyView(EmptyView.getInstance(DocCollectionFragment.this.getActivity().getLayoutInflater(), "您还没有关注的医生", R.drawable.no_doc_list));
                    }
                }
                udpateUIHandler.sendEmptyMessageDelayed(0, 0);
            }
        });
    }

    private void initList() {
        // The adapter keeps the Doctors reference itself, so in-place changes show without
        // creating a new adapter.
        docAdapter = new DocCollectionAdapter(mActivity, Doctors);
        mListView.setAdapter(docAdapter);
    }

    private void loadData() {
        if (request != null) {
            // Cancels any earlier use of the shared request before it is posted again.
            request.cancel();
        }
        DialogUtils.showProgressDialog(getActivity(), false, "请稍等...");

        // The current user must be available here, since its Uid selects whose collection is
        // queried.
        UserInfoEntityNew user = UserInfoManager.getInstance().getCurrentUser(mActivity);
        Map<String, String> params = new HashMap<String, String>();
        // The doctor list sends CollectionType "3", where the hospital fragment sends "1".
        params.put("CollectionType", "3");
        params.put("Token", "");
        params.put("Type", "Query");
        params.put("Uid", user.getUid());
        request.post(params);
    }

    /**
     * EventBus calls this on the main thread; any type other than "2" is ignored, and type "1" is
     * handled by HosCollectionFragment.
     */
    public void onEventMainThread(CollectRefreshEvent event) {
        if ("2".equals(event.getType())) {
            //医生收藏刷新
            loadData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // loadData cancels again itself, so this is a second cancel on the same request before
            // it is reposted.
            if (request != null) {
                request.cancel();
            }
            loadData();
        }

        // Left empty: loadData sends no page parameter, so there is nothing further to fetch on
        // pull-up.
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

        }
    };

    /**
     * Bound to the looper of the thread that constructs the fragment; any message just ends the
     * pull-to-refresh state.
     */
    private Handler udpateUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mListView.onRefreshComplete();
        }
    };

    /**
     * Shows one row per doctor plus a single footer row, inflating a fresh view on every call and
     * never reusing the recycled view it is passed.
     */
    private class DocCollectionAdapter extends BaseAdapter {
        List<DoctorEntity> mDatas;
        Context mContext;
        DisplayTypeUtils displayManagerDoc;
        LayoutInflater inflater;
        int radius;

        public DocCollectionAdapter(Context context, List<DoctorEntity> datas) {
            mDatas = datas;
            mContext = context;
            displayManagerDoc = new DisplayTypeUtils();
            inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            radius = DensityUtil.radius;
        }

        @Override
        public int getCount() {
            // The extra slot is the footer, and an empty list reports 0 so the empty view can
            // show; e.g. 3 doctors give 4 rows, with positions 0 to 2 for doctors and 3 for the
            // footer.
            return mDatas.size() == 0 ? 0 : (mDatas.size() + 1);
        }

        @Override
        public DoctorEntity getItem(int position) {
            // Valid only for positions below mDatas.size(); the footer position has no doctor
            // behind it, and getView never asks for it.
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int pos, View view, ViewGroup viewGroup) {
            View itemView = null;
            // The last position is the footer pattern; every other position maps straight to the
            // doctor at the same index.
            if (getCount() - 1 == pos) {
                itemView = getActivity().getLayoutInflater().inflate(R.layout.public_bottom_pattern, null);
            } else {
                itemView = inflater.inflate(R.layout.adapter_doctor_collection, null);
                // Margins are only ever switched on, which works because each row is freshly
                // inflated; with 3 doctors, position 0 gets the top margin, 2 (getCount()-2) gets
                // the bottom one, and 1 gets neither, while a lone doctor gets both.
                if (mDatas.size() == 1) {
                    itemView.findViewById(R.id.margin_top).setVisibility(View.VISIBLE);
                    itemView.findViewById(R.id.margin_bottom).setVisibility(View.VISIBLE);
                } else if (pos == getCount() - 2) {
                    itemView.findViewById(R.id.margin_bottom).setVisibility(View.VISIBLE);
                } else if (pos == 0) {
                    itemView.findViewById(R.id.margin_top).setVisibility(View.VISIBLE);
                }

                final DoctorEntity doc = getItem(pos);
                ImageView iv_docImg = (ImageView) itemView.findViewById(R.id.iv_docImg);//医生头像
                TextView tx_docName = (TextView) itemView.findViewById(R.id.tx_docName);//医生名称
                TextView tx_hosName = (TextView) itemView.findViewById(R.id.tx_hosName);//医院名称/科室名称
                TextView tx_principalship = (TextView) itemView.findViewById(R.id.tx_principalship);//医生职称
                DisplayTypeUtils.displayImage(doc.getImgUrl(), iv_docImg, displayManagerDoc.getCommon(R.drawable.doc_img_default, R.drawable.doc_img_default, R.drawable.doc_img_default));
                tx_hosName.setText(doc.getHosName() + "/" + doc.getDepName());
                tx_docName.setText(doc.getDocName());
                tx_principalship.setText(doc.getPrincipalship());

                // Captures this row's doc, so each tap opens the schedules screen for the doctor
                // shown.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intentdoc = new Intent(mContext,
                                DoctorSchedulesActivity.class);
                        // This putExtra call needs DoctorEntity to be Serializable or Parcelable,
                        // since Intent has no overload that takes a plain Object.
                        intentdoc.putExtra("doctor", doc);
                        mContext.startActivity(intentdoc);
                    }
                });
            }
            return itemView;
        }
    }
}
