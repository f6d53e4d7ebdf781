/*
 * Adapter for a doctor's schedule list: an optional header row about the doctor, one row per
 * schedule group, and a footer row. Each group row holds a nested GridViewAdapter of time slots.
 * Binding the header saves three of its TextViews into fields and sends a detail request. The
 * detail callbacks, from network or local cache, then write the follow state, title line and
 * introduction into those views. The follow and unfollow requests update the same button and the
 * cached detail on success. On rejection or error they reset the detail request's recorded time
 * and load the details again. Slot taps go to the listener set through setOnItemClickListener.
 */
package com.zendatra.healthy.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.application.author.IAuthority;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.entity.DoctorEntity;
import com.zendatra.healthy.entity.DoctorScheduleEntity;
import com.zendatra.healthy.entity.UserInfoEntityNew;
import com.zendatra.healthy.entity.base.ResponseEntity;
import com.zendatra.healthy.entity.response.DoctorDetailResponse;
import com.zendatra.healthy.eventbus.event.CollectRefreshEvent;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.RequestProxy;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.ui.DoctorSchedulesActivity;
import com.zendatra.healthy.ui.LoginActivity;
import com.zendatra.healthy.umeng.analysis.UmengAnalysis;
import com.zendatra.healthy.utils.CacheUtil;
import com.zendatra.healthy.utils.DensityUtil;
import com.zendatra.healthy.utils.DialogUtils;
import com.zendatra.healthy.utils.DisplayTypeUtils;
import com.zendatra.healthy.utils.DrawableFactory;
import com.zendatra.healthy.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The position layout depends on show_head: with a header, position 0 is the header, positions
 * 1..n are groups and n+1 is the footer. Without one, groups start at 0 and the footer is at n.
 */
public class DoctorSchedulesAdapter2 extends BaseAdapter {
    /**
     * Held by reference from the caller; getCount and every position offset are derived from its
     * size.
     */
    ArrayList<DoctorSchedulesActivity.DoctorScheduleGroup> groups;
    private Activity mActivity;
    private MyItemClickListener<DoctorScheduleEntity> mListener;

    private DisplayTypeUtils displayManager;
    private DoctorEntity mDoctor;

    /**
     * View type ids handed to ListView; both must stay below getViewTypeCount(), which returns 2.
     */
    private final static int head = 0;
    private final static int body = 1;

    private BaseRequest<ResponseEntity> requestCollect;

    private BaseRequest<ResponseEntity> requestDelectCollect;

    /**
     * Header views captured in setDataToHead; they stay null until a header is bound, which is why
     * every network callback null-checks them.
     */
    TextView doctor_introduction;
    /**
     * Latest detail response from either network or cache; the follow and unfollow callbacks
     * change its collected flag and save it back under the detail cache key.
     */
    DoctorDetailResponse detailResponse;
    TextView tv_collect;
    RequestProxy<DoctorDetailResponse> requestDetail;
    private boolean show_head;
    boolean showpay;
    /**
     * Built group rows keyed by list position; getView returns a stored row instead of inflating
     * and binding again.
     */
    HashMap<Integer, View> mViewsMap = new HashMap<Integer, View>();
    /**
     * When set, open slots are drawn in orange instead of the main colour and each group row shows
     * the delegation label.
     */
    boolean delegate_only;
    /**
     * Chooses the footer layout: a tappable delegation footer when true, a plain bottom pattern
     * when false.
     */
    boolean hasDelegation;
    /**
     * Five dp converted to pixels for this screen's density.
     */
    int radius;
    int public_main_color;
    int gray;
    int orange;
    TextView tx_docType;

    /**
     * Fields must be assigned before the init calls, because initRequest builds its cache key from
     * mDoctor and getUserID reads mActivity.
     */
    public DoctorSchedulesAdapter2(Activity context, ArrayList<DoctorSchedulesActivity.DoctorScheduleGroup> groups, DoctorEntity curDoctor, boolean show_head,
                                   boolean delegate_only, boolean hasDelegation, boolean showpay) {
        this.showpay = showpay;
        this.hasDelegation = hasDelegation;
        this.delegate_only = delegate_only;
        this.groups = groups;
        this.mActivity = context;
        this.mDoctor = curDoctor;
        this.show_head = show_head;
        displayManager = new DisplayTypeUtils();
        radius = DensityUtil.dip2px(mActivity, 5);
        // All three requests are created once here; the header binding and follow button only
        // reconfigure and send them.
        initRequest();
        initCollectRequest();
        initDelectCollectRequest();
        public_main_color = context.getResources().getColor(R.color.public_main_color);
        gray = context.getResources().getColor(R.color.gray);
        orange = Color.parseColor("#fe8100");
    }

    /**
     * Request name and cache key both embed the current user id and the doctor's hospital,
     * department and doctor ids. For user "42", hospital "H1", department "D2" and doctor "7", the
     * key is DoctorDescActivity_cache_42_H1_D2_7. A logged-out user gives an empty id segment. The
     * same name string is passed to clearLastRequestTime by the follow callbacks.
     */
    private void loadDetail() {
        requestDetail.setRequest_Name("get_doctor_detail_request_" + getUserID() + "_" + mDoctor.getHosCode() + "_" + mDoctor.getDepId() + "_" + mDoctor.getDocId());
        requestDetail.setCacheKey("DoctorDescActivity_cache_" + getUserID() + "_" + mDoctor.getHosCode() + "_" + mDoctor.getDepId() + "_" + mDoctor.getDocId());
        Map<String, String> params = new HashMap<>();
        params.put("HosCode", mDoctor.getHosCode());
        params.put("DepId", mDoctor.getDepId());
        params.put("DocId", mDoctor.getDocId());
        params.put("Uid", getUserID());
        requestDetail.sendRequestByProxy(params);
    }

    /**
     * The follow request treats a state of "1" as accepted. Only then does it switch the button to
     * the followed look and rewrite the cached detail. Any other state, or an error, falls back to
     * reloading details so the button follows the server's data.
     */
    private void initCollectRequest() {
        requestCollect = new BaseRequest<>(ResponseEntity.class, URLs.getCollectmanager());
        SimpleResponseListener<ResponseEntity> collectResponseListener = new SimpleResponseListener<ResponseEntity>(mActivity) {

            @Override
            public void onResponseSuccess(ResponseEntity response) {
                super.onResponseSuccess(response);
                // Posted before the state check, so subscribers hear about a refresh even when the
                // server rejects the follow.
                EventBus.getDefault().post(new CollectRefreshEvent("2"));
                if (response.getState().equals("1")) {
                    if (tv_collect != null) {
                        tv_collect.setText("已关注");
                        tv_collect.setTextColor(mActivity.getResources().getColor(R.color.gray));
                        tv_collect.setBackgroundResource(R.drawable.shape_corner_bg_white_stroke_gray);
                    }
                    DialogUtils.showToastDialog(mActivity, "已关注", R.drawable.toast_finished, 500);
                    // detailResponse is updated only when an earlier detail callback has set it.
                    // The cached entry under the same key is cleared and then rewritten, so the
                    // next local load shows the followed state.
                    if (detailResponse != null) {
                        detailResponse.setIsCollected("1");
                    }
                    // The stored detail under this key is cleared first so the saveObject below
                    // replaces it; when detailResponse is null the key is only cleared and the
                    // next load has no cached copy.
                    CacheUtil.getInstance(mActivity).clearTypeCacheFolder(mActivity.getFilesDir(), System.currentTimeMillis(), "DoctorDescActivity_cache_" + getUserID() + "_" + mDoctor.getHosCode() + "_" + mDoctor.getDepId() + "_" + mDoctor.getDocId());
                    if (detailResponse != null) {
                        detailResponse.setIsCollected("1");
                        CacheUtil.getInstance(mActivity).saveObject(detailResponse, "DoctorDescActivity_cache_" + getUserID() + "_" + mDoctor.getHosCode() + "_" + mDoctor.getDepId() + "_" + mDoctor.getDocId());
                    }
                } else {
                    ((BaseActivity) mActivity).clearLastRequestTime("get_doctor_detail_request_" + getUserID() + "_" + mDoctor.getHosCode() + "_" + mDoctor.getDepId() + "_" + mDoctor.getDocId());
                    loadDetail();
                }
            }

            @Override
            public void onResponseError(String erroMessage) {
                super.onResponseError(erroMessage);
                ((BaseActivity) mActivity).clearLastRequestTime("get_doctor_detail_request_" + getUserID() + "_" + mDoctor.getHosCode() + "_" + mDoctor.getDepId() + "_" + mDoctor.getDocId());
                loadDetail();
            }
        };
        requestCollect.setOnResponse(collectResponseListener);
    }

    /**
     * Same endpoint as the follow request; the two differ only in the Type parameter sent by
     * delectCollect and in which button look and flag they apply on success.
     */
    private void initDelectCollectRequest() {
        // 取消关注
        requestDelectCollect = new BaseRequest<>(ResponseEntity.class, URLs.getCollectmanager());
        SimpleResponseListener<ResponseEntity> delectCollectResponseListener = new SimpleResponseListener<ResponseEntity>(mActivity) {
            @Override
            public void onResponseSuccess(ResponseEntity response) {
                super.onResponseSuccess(response);
                EventBus.getDefault().post(new CollectRefreshEvent("2"));
                if (response.getState().equals("1")) {
                    if (tv_collect != null) {
                        tv_collect.setText("关注");
                        tv_collect.setTextColor(Color.WHITE);
                        tv_collect.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(mActivity.getResources().getColor(R.color.public_main_color)));
                    }
                    DialogUtils.showToastDialog(mActivity, "已取消关注", R.drawable.toast_finished, 500);
                    CacheUtil.getInstance(mActivity).clearTypeCacheFolder(mActivity.getFilesDir(), System.currentTimeMillis(), "DoctorDescActivity_cache_" + getUserID() + "_" + mDoctor.getHosCode() + "_" + mDoctor.getDepId() + "_" + mDoctor.getDocId());
                    if (detailResponse != null) {
                        // An empty flag is enough to mark unfollowed: the detail callbacks treat
                        // every value other than "1" as not followed.
                        detailResponse.setIsCollected("");
                        CacheUtil.getInstance(mActivity).saveObject(detailResponse, "DoctorDescActivity_cache_" + getUserID() + "_" + mDoctor.getHosCode() + "_" + mDoctor.getDepId() + "_" + mDoctor.getDocId());
                    }
                } else {
                    ((BaseActivity) mActivity).clearLastRequestTime("get_doctor_detail_request_" + getUserID() + "_" + mDoctor.getHosCode() + "_" + mDoctor.getDepId() + "_" + mDoctor.getDocId());
                    loadDetail();
                }
            }

            @Override
            public void onResponseError(String erroMessage) {
                super.onResponseError(erroMessage);
                ((BaseActivity) mActivity).clearLastRequestTime("get_doctor_detail_request_" + getUserID() + "_" + mDoctor.getHosCode() + "_" + mDoctor.getDepId() + "_" + mDoctor.getDocId());
                loadDetail();
            }
        };
        requestDelectCollect.setOnResponse(delectCollectResponseListener);
    }

    /**
     * The constructor's cache key matches the one loadDetail sets, while the request name given
     * here is replaced by loadDetail before every send.
     */
    private void initRequest() {
        requestDetail = new RequestProxy<>(mActivity, DoctorDetailResponse.class, URLs.getDoctordetail(),
                "DoctorDescActivity_cache_" + getUserID() + "_" + mDoctor.getHosCode() + "_" + mDoctor.getDepId() + "_" + mDoctor.getDocId(), "get_hospital_detail_request");
        // 3600 * 24 * 7 = 604800 seconds, seven days.
        requestDetail.setDiffSeconds(3600 * 24 * 7);
        // The listener is built with the proxy itself, and one listener serves both the network
        // result and the cached result.
        SimpleResponseListener<DoctorDetailResponse> responseListener = new SimpleResponseListener<DoctorDetailResponse>(requestDetail) {
            @Override
            public void onResponseSuccess(DoctorDetailResponse response) {
                super.onResponseSuccess(response);
                // Stored before any view update so a later follow or unfollow success can modify
                // and save this same object.
                detailResponse = response;
                displayManager = new DisplayTypeUtils();
                // Only "1" counts as followed; both branches set the title line and introduction
                // the same way and differ only in the button's text, colour and background.
                if (response.getIsCollected().equals("1")) {
                    if (tv_collect != null) {
                        tv_collect.setText("已关注");
                        tv_collect.setTextColor(mActivity.getResources().getColor(R.color.gray));
                        tv_collect.setBackgroundResource(R.drawable.shape_corner_bg_white_stroke_gray);
                    }
                    if (tx_docType != null) {
                        // With a principalship of "P" and department "Cardio" the title reads
                        // "P/Cardio"; an empty principalship leaves just "Cardio".
                        if (!StringUtils.isEmpty(response.getDoctor().getPrincipalship())) {
                            tx_docType.setText(response.getDoctor().getPrincipalship() + "/" + mDoctor.getDepName());
                        } else {
                            tx_docType.setText(mDoctor.getDepName());
                        }
                    }
                    // The introduction is only replaced when the response has one, so an empty
                    // value keeps whatever text the header layout shows.
                    if (doctor_introduction != null && !StringUtils.isEmpty(response.getDoctor().getDocIntro())) {
                        doctor_introduction.setText("简介: " + response.getDoctor().getDocIntro());
                    }
                } else {
                    if (tv_collect != null) {
                        tv_collect.setText("关注");
                        tv_collect.setTextColor(Color.WHITE);
                        tv_collect.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(mActivity.getResources().getColor(R.color.public_main_color)));
                    }
                    if (tx_docType != null) {
                        if (!StringUtils.isEmpty(response.getDoctor().getPrincipalship())) {
                            tx_docType.setText(response.getDoctor().getPrincipalship() + "/" + mDoctor.getDepName());
                        } else {
                            tx_docType.setText(mDoctor.getDepName());
                        }
                    }
                    if (doctor_introduction != null && !StringUtils.isEmpty(response.getDoctor().getDocIntro())) {
                        doctor_introduction.setText("简介: " + response.getDoctor().getDocIntro());
                    }
                }
            }

            @Override
            public void onResponseError(String erroMessage) {
                super.onResponseError(erroMessage);
            }

            @Override
            public void onResponseLocal(DoctorDetailResponse response) {
                super.onResponseLocal(response);
                detailResponse = response;
                displayManager = new DisplayTypeUtils();
                if (response.getIsCollected().equals("1")) {
                    if (tv_collect != null) {
                        tv_collect.setText("已关注");
                        tv_collect.setTextColor(mActivity.getResources().getColor(R.color.gray));
                        tv_collect.setBackgroundResource(R.drawable.shape_corner_bg_white_stroke_gray);
                    }
                    if (tx_docType != null) {
                        if (!StringUtils.isEmpty(response.getDoctor().getPrincipalship())) {
                            tx_docType.setText(response.getDoctor().getPrincipalship() + "/" + mDoctor.getDepName());
                        } else {
                            tx_docType.setText(mDoctor.getDepName());
                        }
                    }
                    if (doctor_introduction != null && !StringUtils.isEmpty(response.getDoctor().getDocIntro())) {
                        doctor_introduction.setText("简介: " + response.getDoctor().getDocIntro());
                    }
                } else {
                    if (tv_collect != null) {
                        tv_collect.setText("关注");
                        tv_collect.setTextColor(Color.WHITE);
                        tv_collect.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(mActivity.getResources().getColor(R.color.public_main_color)));
                    }
                    if (tx_docType != null) {
                        if (!StringUtils.isEmpty(response.getDoctor().getPrincipalship())) {
                            tx_docType.setText(response.getDoctor().getPrincipalship() + "/" + mDoctor.getDepName());
                        } else {
                            tx_docType.setText(mDoctor.getDepName());
                        }
                    }
                    if (doctor_introduction != null && !StringUtils.isEmpty(response.getDoctor().getDocIntro())) {
                        doctor_introduction.setText("简介: " + response.getDoctor().getDocIntro());
                    }
                }
            }
        };
        requestDetail.setResponseListener(responseListener);
    }

    /**
     * Returns an empty string when the current user has no authority. Otherwise it casts to
     * UserInfoEntityNew to read the uid, so a logged-in user object must be that type.
     */
    private String getUserID() {
        IAuthority loginAuthor = UserInfoManager.getInstance().getCurrentUser(mActivity);
        return loginAuthor.hasAuthor() ? ((UserInfoEntityNew) loginAuthor).getUid() : "";
    }

    /**
     * With a header, 0 groups gives 1 (header only, no footer) and n groups give n + 2; for 3
     * groups that is 5 positions: header, groups at 1..3, footer at 4. Without a header, 0 groups
     * give 0 and n groups give n + 1.
     */
    @Override
    public int getCount() {
        if (show_head) {
            if (groups.size() == 0) {
                return 1;
            }
            return groups.size() + 2;
        } else {
            if (groups.size() == 0) {
                return 0;
            }
            return groups.size() + 1;
        }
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
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * The footer is reported as body type too; getView tells it apart by comparing the position
     * with groups.size().
     */
    @Override
    public int getItemViewType(int position) {
        if (show_head) {
            if (position == 0) {
                return head;
            }
            return body;
        } else {
            return body;
        }
    }

    /**
     * The header reuses convertView through its tag holder. The footer is inflated anew on every
     * call. A group row is taken from mViewsMap when present, otherwise built once and stored, so
     * the passed convertView is not reused for group rows.
     */
    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        switch (getItemViewType(pos)) {
            case head:
                final ViewHolderHead viewHolder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(mActivity).inflate(R.layout.adapter_doctor_schedules_head, parent, false);
                    viewHolder = initHeadView(convertView);
                } else {
                    viewHolder = (ViewHolderHead) convertView.getTag();
                }
                // Runs on every header bind, so each redraw of the header also sends a detail
                // request through loadDetail.
                setDataToHead(viewHolder);
                break;
            case body:
                if (show_head) {
                    // Footer position when a header is present: groups.size() + 1, e.g. 4 for
                    // three groups.
                    if (pos == (groups.size() + 1)) {
                        if (hasDelegation) {
                            convertView = LayoutInflater.from(mActivity).inflate(R.layout.delegation_bottom, null);
                            View view_lay = convertView.findViewById(R.id.view_lay);
                            view_lay.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(DrawableFactory.makeNoStrokeGradientDrawable(mActivity.getResources().getColor(R.color.white)), DrawableFactory.makeNoStrokeGradientDrawable(mActivity.getResources().getColor(R.color.public_gray_border))));
                            view_lay.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Opens the same schedules screen for this doctor with
                                    // delegate_only forced on, so it lists delegation slots.
                                    Intent intent = new Intent(mActivity, DoctorSchedulesActivity.class);
                                    intent.putExtra("doctor", mDoctor);
                                    intent.putExtra("delegate_only", true);
                                    mActivity.startActivity(intent);
                                }
                            });
                        } else {
                            convertView = LayoutInflater.from(mActivity).inflate(R.layout.public_bottom_pattern, null);
                        }
                        break;
                    }
                } else {
                    if (pos == groups.size()) {
                        if (hasDelegation) {
                            convertView = LayoutInflater.from(mActivity).inflate(R.layout.delegation_bottom, null);
                            View view_lay = convertView.findViewById(R.id.view_lay);
                            view_lay.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(DrawableFactory.makeNoStrokeGradientDrawable(mActivity.getResources().getColor(R.color.white)), DrawableFactory.makeNoStrokeGradientDrawable(mActivity.getResources().getColor(R.color.public_gray_border))));
                            view_lay.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(mActivity, DoctorSchedulesActivity.class);
                                    intent.putExtra("doctor", mDoctor);
                                    intent.putExtra("delegate_only", true);
                                    mActivity.startActivity(intent);
                                }
                            });
                        } else {
                            convertView = LayoutInflater.from(mActivity).inflate(R.layout.public_bottom_pattern, null);
                        }
                        break;
                    }
                }
                DoctorSchedulesActivity.DoctorScheduleGroup data;
                if (show_head) {
                    // Position 0 belongs to the header, so group i sits at position i + 1.
                    data = groups.get(pos - 1);
                } else {
                    data = groups.get(pos);
                }
                // A row built once for a position is returned unchanged on later calls, showing
                // the group it was first built with.
                if (mViewsMap.get(pos) != null) {
                    convertView = mViewsMap.get(pos);
                    break;
                }
                // data.entities.get(0) requires every group to hold at least one schedule entry,
                // or this throws IndexOutOfBoundsException.
                String s1 = "专家号 " + data.entities.get(0).getCharge() + " 元";
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.adapter_doctor_schedules2, parent, false);
                TextView tv_workdate = (TextView) convertView.findViewById(R.id.tv_workdate);
                TextView tv_day_of_week = (TextView) convertView.findViewById(R.id.tv_day_of_week);
                TextView tv_label = (TextView) convertView.findViewById(R.id.tv_label);

                GridView gv_schedules = (GridView) convertView.findViewById(R.id.gv_schedules);
                // Each newly built row gets its own grid adapter over that group's entries; taps
                // in it reach mListener.
                GridViewAdapter adapter = new GridViewAdapter(data.entities);
                gv_schedules.setAdapter(adapter);
                if (pos == getCount() - 1) {
                    convertView.findViewById(R.id.margin_bottom).setVisibility(View.VISIBLE);
                }

                tv_workdate.setText(data.workDate);
                tv_day_of_week.setText(data.day_of_week);

                // Delegation mode labels every group row; otherwise the label is removed from
                // layout with GONE.
                if (delegate_only) {
                    tv_label.setText("委托预约");
                    tv_label.setVisibility(View.VISIBLE);
                } else {
                    tv_label.setVisibility(View.GONE);
                }
                mViewsMap.put(pos, convertView);
                break;
        }
        return convertView;
    }

    /**
     * 初始化标题
     */
    private ViewHolderHead initHeadView(View view) {
        // Looks up every header view once and keeps the holder as the view's tag, so a recycled
        // header skips the lookups.
        ViewHolderHead viewHolder = new ViewHolderHead();
        viewHolder.empty_view = view.findViewById(R.id.empty_view);
        viewHolder.tx_hos_name = (TextView) view.findViewById(R.id.tx_hos_name);
        viewHolder.tx_docName = (TextView) view.findViewById(R.id.tx_docName);
        viewHolder.tx_docType = (TextView) view.findViewById(R.id.tx_docType);
        viewHolder.iv_docImg = (ImageView) view.findViewById(R.id.iv_docImg);
        viewHolder.doctor_introduction = (TextView) view.findViewById(R.id.doctor_introduction);
        viewHolder.show_all = (TextView) view.findViewById(R.id.show_all);
        viewHolder.txt_collect = (TextView) view.findViewById(R.id.collect_or_discollect);
        viewHolder.iv_online_pay = (ImageView) view.findViewById(R.id.iv_online_pay);
        view.setTag(viewHolder);
        return viewHolder;
    }

    private void setDataToHead(final ViewHolderHead viewHolder) {
        // The online-pay icon follows the showpay flag passed to the constructor.
        if (showpay) {
            viewHolder.iv_online_pay.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iv_online_pay.setVisibility(View.GONE);
        }
        // A count of 1 only happens with a header and no groups, so the empty placeholder shows
        // just then.
        if (getCount() == 1) {
            viewHolder.empty_view.setVisibility(View.VISIBLE);
        } else {
            viewHolder.empty_view.setVisibility(View.GONE);
        }
        viewHolder.tx_hos_name.setText(mDoctor.getHosName());
        // These fields are overwritten on every bind, so the detail and follow callbacks always
        // write into the most recently bound header.
        doctor_introduction = viewHolder.doctor_introduction;
        tv_collect = viewHolder.txt_collect;
        tx_docType = viewHolder.tx_docType;
        loadDetail();
        viewHolder.txt_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice follows the button's current text, which the detail and follow
                // callbacks set; any text other than the followed label leads to a follow attempt.
                if ("已关注".equals(tv_collect.getText().toString().trim())) {
                    // 移除关注
                    viewHolder.txt_collect.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(mActivity, 0, mActivity.getResources().getColor(R.color.gray)));
                    // Only a logged-in user sends the request; otherwise a login event is recorded
                    // and the login screen opens, and the button keeps the background just
                    // applied.
                    if (getUser().hasAuthor()) {
                        delectCollect();
                    } else {
                        Intent intent = new Intent(mActivity, LoginActivity.class);
                        UmengAnalysis.LoginEnter(mActivity);
                        mActivity.startActivity(intent);
                    }
                } else {
                    // 添加关注
                    viewHolder.txt_collect.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(mActivity.getResources().getColor(R.color.public_main_color)));
                    if (getUser().hasAuthor()) {
                        creatCollect();
                    } else {
                        Intent intent = new Intent(mActivity, LoginActivity.class);
                        UmengAnalysis.LoginEnter(mActivity);
                        mActivity.startActivity(intent);
                        return;
                    }
                }
            }
        });
        viewHolder.tx_docName.setText(mDoctor.getDocName());
        // The same default drawable is passed for all three image states, so a missing or failed
        // image shows the default doctor picture.
        DisplayTypeUtils.displayImage(mDoctor.getImgUrl(), viewHolder.iv_docImg, displayManager.getCommon(R.drawable.doc_img_default, R.drawable.doc_img_default, R.drawable.doc_img_default));
    }

    /**
     * Stored as the header view's tag by initHeadView and read back when ListView hands that view
     * in again.
     */
    static class ViewHolderHead {
        View empty_view;
        TextView tx_hos_name;
        TextView tx_docName;
        TextView tx_docType;
        ImageView iv_docImg;
        TextView doctor_introduction;
        TextView show_all;
        TextView txt_collect;
        ImageView iv_online_pay;
    }

    static class ViewHolderBody {
        View lay_item;
        View margin_top;
        View margin_bottom;
        ImageView img_yuyue;
        private TextView tx_date;
        private TextView tx_money;
        private TextView tx_registerType;
        private Button btn_appointment;
        private TextView txt_yuyue;
        View yuyue_lay;
    }

    private UserInfoEntityNew getUser() {
        return UserInfoManager.getInstance().getCurrentUser(mActivity);
    }

    /**
     * Receives the schedule entry behind a tapped grid slot; with no listener set, taps do
     * nothing.
     */
    public void setOnItemClickListener(MyItemClickListener<DoctorScheduleEntity> listener) {
        this.mListener = listener;
    }

    /**
     * Maps reserve type "0", "1" and "2" to their string resources; any other value leaves the
     * TextView's text unchanged.
     */
    public void getReserveType(String reserveType, TextView tx_type) {

        if ("0".equals(reserveType)) {
            tx_type.setText(mActivity.getString(R.string.appointment_proficient_and_specialty));
        } else if ("1".equals(reserveType)) {
            tx_type.setText(mActivity.getString(R.string.appointment_specialty));
        } else if ("2".equals(reserveType)) {
            tx_type.setText(mActivity.getString(R.string.appointment_proficient));
        }
    }

    /**
     * State "0" shows the delegate-order button only when delegation is allowed and direct
     * reservation is not, else the normal order button. Both flags go through Integer.parseInt, so
     * non-numeric values throw NumberFormatException. States "1" to "3" gray the button and remove
     * its click listener; any other state leaves it as it was.
     */
    public void getAppointmentState(DoctorScheduleEntity data, String state, Button btn) {
        if ("0".equals(state)) {
            if (Integer.parseInt(data.getCanDelegate()) == 1 && Integer.parseInt(data.getCanReservate()) == 0) { //1.委托
                btn.setText(R.string.appointment_delegate_order);
                btn.setTextColor(mActivity.getResources().getColorStateList(R.drawable.color_white_to_red));
                btn.setBackgroundResource(R.drawable.appointment_click_red_to_white);
            } else {
                btn.setText(R.string.appointment_order);
                btn.setTextColor(mActivity.getResources().getColorStateList(R.drawable.color_white_to_green));
                btn.setBackgroundResource(R.drawable.appointment_click_green_to_white);
            }
        } else if ("1".equals(state)) {
            btn.setText(mActivity.getString(R.string.appointment_outofdate));
            btn.setTextColor(mActivity.getResources().getColor(R.color.gray));
            btn.setBackgroundResource(R.color.white);
            btn.setOnClickListener(null);
        } else if ("2".equals(state)) {
            btn.setText(mActivity.getString(R.string.appointment_stop));
            btn.setTextColor(mActivity.getResources().getColor(R.color.gray));
            btn.setBackgroundResource(R.color.white);
            btn.setOnClickListener(null);
        } else if ("3".equals(state)) {
            btn.setText(mActivity.getString(R.string.appointment_full));
            btn.setTextColor(mActivity.getResources().getColor(R.color.gray));
            btn.setBackgroundResource(R.color.white);
            btn.setOnClickListener(null);
        }

    }


    // 请求关注医生
    private void creatCollect() {
        // The request object is reused, so an earlier follow call still pending on it is cancelled
        // before the new one is posted.
        if (requestCollect == null) {
            initCollectRequest();
        } else {
            requestCollect.cancel();
        }
        // The payload names the doctor by id and the user by getUserID; Type "Insert" is what
        // separates it from the unfollow payload built the same way below.
        Map<String, String> params = new HashMap<>();
        params.put("Token", "");
        params.put("Type", "Insert");
        params.put("CollectionType", "3");
        params.put("CollectionData", mDoctor.getDocId());
        params.put("Uid", getUserID());
        requestCollect.post(params);
    }

    // 取消关注医生
    private void delectCollect() {
        if (requestDelectCollect == null) {
            initCollectRequest();
        } else {
            requestDelectCollect.cancel();
        }
        Map<String, String> params = new HashMap<>();
        params.put("Token", "");
        // Identical to the follow payload apart from Type "Delete"; the reply goes to the unfollow
        // listener set in initDelectCollectRequest.
        params.put("Type", "Delete");
        params.put("CollectionType", "3");
        params.put("CollectionData", mDoctor.getDocId());
        params.put("Uid", getUserID());
        requestDelectCollect.post(params);
    }

    /**
     * Lists the time slots of one schedule group; it reads mActivity, mListener, delegate_only and
     * the colour fields of the enclosing adapter.
     */
    private class GridViewAdapter extends BaseAdapter {
        ArrayList<DoctorScheduleEntity> entities;

        public GridViewAdapter() {

        }

        public GridViewAdapter(ArrayList<DoctorScheduleEntity> entities) {
            this.entities = entities;
        }

        @Override
        public int getCount() {
            return entities.size();
        }

        @Override
        public DoctorScheduleEntity getItem(int position) {
            return entities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Views are recycled through the holder, so every call must rewrite text, colours and the
         * click listener to remove a previous slot's state.
         */
        @Override
        public View getView(final int pos, View v, ViewGroup parent) {
            ViewHolder viewHolder;
            if (v == null) {
                v = LayoutInflater.from(mActivity).inflate(R.layout.adapter_doctor_schedules_gridview_item, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_workStatus = (TextView) v.findViewById(R.id.work_status);
                viewHolder.tv_workTime = (TextView) v.findViewById(R.id.work_time);
                v.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) v.getTag();
            }
            final DoctorScheduleEntity entitiy = getItem(pos);
            viewHolder.tv_workTime.setText(entitiy.getWorkTime());
            v.setBackgroundResource(R.drawable.public_listview_selector);
            // The listener is attached before updateBGAndContent because that method clears it
            // again for closed slots; swapping the two calls would leave closed slots tappable.
            setOnClickListener(v, getItem(pos));
            updateBGAndContent(entitiy.getSchState(), viewHolder.tv_workTime, viewHolder.tv_workStatus, v, entitiy);

            return v;
        }

        private void setOnClickListener(View v, final DoctorScheduleEntity doctorScheduleEntity) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClick(doctorScheduleEntity);
                    }
                }
            });
        }

        /**
         * Integer.valueOf throws NumberFormatException on a non-numeric state. A value outside 0
         * to 3 changes nothing here, so a recycled view keeps its previous slot's colours and
         * status. The local radius is three dp and replaces the adapter's five-dp field inside
         * this method.
         */
        private void updateBGAndContent(String schState, TextView tv_workTime, TextView tv_workStatus, View v, DoctorScheduleEntity entitiy) {
            int radius = DensityUtil.dip2px(mActivity, 3);
            switch (Integer.valueOf(schState)) {
                case 0:
                    // An open slot uses the main colour normally and orange in delegation mode,
                    // and shows the slot's charge followed by the currency label.
                    if (!delegate_only) {
                        tv_workTime.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(0, radius, radius, radius, radius, DensityUtil.dip2px(mActivity, 1), public_main_color));
                        tv_workTime.setTextColor(public_main_color);
                        tv_workStatus.setTextColor(public_main_color);
                    } else {
                        tv_workTime.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(0, radius, radius, radius, radius, DensityUtil.dip2px(mActivity, 1), orange));
                        tv_workTime.setTextColor(orange);
                        tv_workStatus.setTextColor(orange);
                    }
                    tv_workStatus.setText(new StringBuilder().append(entitiy.getCharge()).append(" 元").toString());

                    break;
                case 1:
                    tv_workTime.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(0, radius, radius, radius, radius, DensityUtil.dip2px(mActivity, 1), gray));
                    tv_workTime.setTextColor(gray);
                    tv_workStatus.setTextColor(gray);
                    tv_workStatus.setText(R.string.appointment_outofdate);
                    // Removing the listener stops a closed slot from reaching mListener; the same
                    // happens in states 2 and 3.
                    v.setOnClickListener(null);
                    break;
                case 2:
                    tv_workTime.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(0, radius, radius, radius, radius, DensityUtil.dip2px(mActivity, 1), gray));
                    tv_workTime.setTextColor(gray);
                    tv_workStatus.setTextColor(gray);
                    tv_workStatus.setText(R.string.appointment_stop);
                    v.setOnClickListener(null);
                    break;
                case 3:
                    tv_workTime.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(0, radius, radius, radius, radius, DensityUtil.dip2px(mActivity, 1), gray));
                    tv_workTime.setTextColor(gray);
                    tv_workStatus.setTextColor(gray);
                    tv_workStatus.setText(R.string.appointment_full);
                    v.setOnClickListener(null);
                    break;
            }

        }

        /**
         * Holder kept as each grid cell's tag so recycled cells skip the findViewById lookups.
         */
        private class ViewHolder {
            public TextView tv_workTime;
            public TextView tv_workStatus;
        }
    }

}
