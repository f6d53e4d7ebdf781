/*
 * Runs the discover tab, which holds a daily mood check-in card and a grid of seven feature
 * shortcuts. Mood status strings "0", "1" and "2" each select one of three mood layouts, and any
 * other value shows the no-mood layout. On resume, MoodManager's local list is read, and if its
 * newest entry is dated today that status is shown. Tapping a mood runs addMood, which posts
 * through addMoodRequestProxy unless today is already stored. A reply with state "1" is shown,
 * prepended to moodEntities and saved, and any other state falls back to loadMood, which asks the
 * server for today's record through baseRequest.
 */
package com.zendatra.healthy.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.application.author.IAuthority;
import com.zendatra.healthy.electriccase.ElectricCaseListActivity;
import com.zendatra.healthy.find.MedicationToRemindActivity;
import com.zendatra.healthy.find.MoodTIMELINEActivity;
import com.zendatra.healthy.find.entity.MoodEntity;
import com.zendatra.healthy.find.response.MoodResponse;
import com.zendatra.healthy.find.utils.MoodManager;
import com.zendatra.healthy.healthreport.SearchReportByIdcardActivity;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.RequestProxy;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.information.InfomationActivity;
import com.zendatra.healthy.queuenumber.ChooseHospitalActivity;
import com.zendatra.healthy.ui.LoginActivity;
import com.zendatra.healthy.ui.RegisterOtherInfo;
import com.zendatra.healthy.ui.WebBrowser;
import com.zendatra.healthy.umeng.analysis.UmengAnalysis;
import com.zendatra.healthy.utils.DateUtil;
import com.zendatra.healthy.utils.DensityUtil;
import com.zendatra.healthy.utils.DrawableFactory;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class FindFragment extends BaseFragment {
    private static final int SCANNIN_GREQUEST_CODE = 1;
    private View popView;
    private View mood_no_layout;
    private View mood_happy_layout;
    private View mood_ordinary_layout;
    private View mood_bad_layout;
    private View mood_happy;
    private View mood_ordinary;
    private View mood_bad;
    private GridView find_gv;
    private View mView;
    /**
     * Cache key for the mood-sign proxy; the add-mood proxy appends "add" to it, giving
     * "Mood_cacheadd".
     */
    public static final String MOOD_CACHE = "Mood_cache";
    private RequestProxy<MoodResponse> requestProxy;
    private PopupWindow popupWindow;
    private FindActionAdpater actionAdpater;
    /**
     * Day-only format used to compare a stored entry's addtimer with today; two equal strings mean
     * the same calendar day.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    private RequestProxy<MoodResponse> addMoodRequestProxy;
    private BaseRequest<MoodResponse> baseRequest;
    /**
     * Reason text sent with a mood; the happy and ordinary buttons set "noData", and the bad-mood
     * popup sets the chosen reason label.
     */
    private String moodinfo;
    /**
     * Status code sent with a mood: "0" happy, "1" ordinary, "2" bad, matching the codes
     * setShowMoodView reads.
     */
    private String moodStatus;
    private MoodManager moodManager;
    private MoodEntity moodEntity;
    /**
     * Newest-first list loaded by onResume or addMood; the success callbacks insert at index 0 and
     * save it, so it must be loaded before a mood reply arrives.
     */
    private LinkedList<MoodEntity> moodEntities;

    private ImageView happy_to_timeline;
    private ImageView ordinary_to_timeline;
    private ImageView bad_to_timeline;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_find, container, false);
        // findview must run first, because setShowMoodView writes to the layout fields it assigns;
        // "-1" starts the card in its no-mood state.
        findview();
        setShowMoodView("-1");
        initAddMoodRequest();
        initRequest();
        initbaseRequest();
        // Assigned last; only onResume and addMood read it, and both run after this view has been
        // created.
        moodManager = MoodManager.getInstance(getActivity());
        return mView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // When logged out, the card is reset to no-mood so a previous user's mood is not left on
        // screen.
        if(UserInfoManager.hasAuthor(getActivity())) {
            moodEntities = moodManager.getAll();
            if(moodEntities.size() > 0) {
                moodEntity = moodEntities.getFirst();
                Date curDate =  new Date(System.currentTimeMillis());//获取当前时间,
                String curDateStr = df.format(curDate);

                // When the newest stored entry is from an earlier day, nothing is changed here, so
                // the card keeps what onCreateView or an earlier call set.
                if(moodEntity.getAddtimer().equals(curDateStr)) {
                    setShowMoodView(moodEntity.getStatus());
                }
            }

        }else{
            setShowMoodView("-1");
        }
    }

    /**
     * Hides all four layouts first so exactly one is visible afterwards, e.g. "2" shows only the
     * bad layout, while "-1" or null falls to the no-mood layout because "2".equals(null) is
     * false.
     */
    private void setShowMoodView(String status){
        mood_no_layout.setVisibility(View.GONE);
        mood_happy_layout.setVisibility(View.GONE);
        mood_ordinary_layout.setVisibility(View.GONE);
        mood_bad_layout.setVisibility(View.GONE);
        if("0".equals(status)) {
            mood_happy_layout.setVisibility(View.VISIBLE);
        }else if("1".equals(status)) {
            mood_ordinary_layout.setVisibility(View.VISIBLE);
        }else if("2".equals(status)) {
            mood_bad_layout.setVisibility(View.VISIBLE);
        }else{
            mood_no_layout.setVisibility(View.VISIBLE);
        }
    }
    private void findview() {
        mView.findViewById(R.id.iv_top_left_layout).setVisibility(View.GONE);
        TextView title = (TextView) mView.findViewById(R.id.tx_top_title);
        title.setText("发现");
        mood_no_layout = mView.findViewById(R.id.mood_no_layout);
        mood_happy_layout = mView.findViewById(R.id.mood_happy_layout);
        mood_ordinary_layout = mView.findViewById(R.id.mood_ordinary_layout);
        mood_bad_layout = mView.findViewById(R.id.mood_bad_layout);

        // Happy and ordinary submit at once with "noData" as the reason, while bad only records
        // its status and lets the popup pick a reason before submitting.
        mood_happy = mView.findViewById(R.id.mood_happy);
        mood_happy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moodStatus = "0";
                moodinfo = "noData";
                addMood();
            }
        });

        mood_ordinary = mView.findViewById(R.id.mood_ordinary);
        mood_ordinary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moodStatus = "1";
                moodinfo = "noData";
                addMood();
            }
        });

        mood_bad = mView.findViewById(R.id.mood_bad);
        mood_bad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moodStatus = "2";
                showMoodBadPop();
            }
        });

        // All three arrow icons open the same mood timeline screen, whichever mood layout is
        // showing.
        happy_to_timeline = (ImageView) mView.findViewById(R.id.happy_to_timeline);
        happy_to_timeline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MoodTIMELINEActivity.class);
                startActivity(intent);
            }
        });
        ordinary_to_timeline = (ImageView) mView.findViewById(R.id.ordinary_to_timeline);
        ordinary_to_timeline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MoodTIMELINEActivity.class);
                startActivity(intent);
            }
        });
        bad_to_timeline = (ImageView) mView.findViewById(R.id.bad_to_timeline);
        bad_to_timeline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MoodTIMELINEActivity.class);
                startActivity(intent);
            }
        });


        find_gv = (GridView) mView.findViewById(R.id.find_gv);
        actionAdpater = new FindActionAdpater(getActivity());
        find_gv.setAdapter(actionAdpater);
        // Grid taps by position: 0 opens the info center, 1 goes through skipReport and 3 opens
        // medication reminders; any other position is ignored here.
        find_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                switch (position) {
                    case 0:
                        UmengAnalysis.EnterInfoCenter(getActivity());
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), InfomationActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        skipReport();
                        break;
                    case 3:
                        Intent intentMedicationToRemind = new Intent();
                        intentMedicationToRemind.setClass(getActivity(), MedicationToRemindActivity.class);
                        startActivity(intentMedicationToRemind);
                        break;
                    default:
                        break;
                }
            }
        });

    }


    /**
     * Queries today's mood sign for the user; state "1" means a record exists, which is shown and
     * prepended to the local cache.
     */
    private void initbaseRequest() {
        baseRequest = new BaseRequest<MoodResponse>(
                MoodResponse.class, URLs.getGetmoodsign());

        baseRequest.setOnResponse(new SimpleResponseListener<MoodResponse>(getActivity()) {

            @Override
            public void onResponseSuccess(MoodResponse response) {
                super.onResponseSuccess(response);
                if("1".equals(response.getState()) ){
                    setShowMoodView(response.getMoodEntity().getStatus());
                    moodEntities.add(0, response.getMoodEntity());
                    moodManager.saveAll(moodEntities);
                }else{
                    // Any other state, or a failed request, returns the card to the no-mood
                    // layout.
                    setShowMoodView("-1");
                }
            }

            @Override
            public void onResponseError(String errorMessage) {
                super.onResponseError(errorMessage);
                setShowMoodView("-1");
            }
        });

    }


    private void initRequest() {
        // Proxy for the mood-sign query, cached under MOOD_CACHE with request tag
        // "get_moodsign_req"; its callbacks only defer to the base listener, and errors leave the
        // view as it is.
        requestProxy = new RequestProxy<MoodResponse>(getActivity(),
                MoodResponse.class, URLs.getGetmoodsign(),
                MOOD_CACHE, "get_moodsign_req");
        requestProxy.setResponseListener(new SimpleResponseListener<MoodResponse>(requestProxy) {
            @Override
            public void onResponseSuccess(MoodResponse response) {
                super.onResponseSuccess(response);
            }

            @Override
            public void onResponseLocal(MoodResponse response) {
                super.onResponseLocal(response);
            }

            @Override
            public void onResponseError(String erroMessage) {

            }
        });

    }

    private void initAddMoodRequest() {
        // Submits a mood to the add-mood URL, cached under a separate key so its stored reply
        // stays apart from the query's.
        addMoodRequestProxy = new RequestProxy<MoodResponse>(getActivity(),
                MoodResponse.class, URLs.getAddmoodsign(),
                MOOD_CACHE + "add", "get_add_mood_req");
        addMoodRequestProxy.setResponseListener(new SimpleResponseListener<MoodResponse>(addMoodRequestProxy) {
            @Override
            public void onResponseSuccess(MoodResponse response) {
                super.onResponseSuccess(response);
                // State "1" means the server accepted today's mood, so it is shown at once and
                // saved locally, which makes the next addMood return early.
                if("1".equals(response.getState()) ){
                    setShowMoodView(response.getMoodEntity().getStatus());
                    moodEntities.add(0, response.getMoodEntity());
                    moodManager.saveAll(moodEntities);
                }else{
                    // On any other state the card is rebuilt from the server's own record for
                    // today through loadMood, rather than from what was tapped.
                    loadMood();
                }
            }

            @Override
            public void onResponseLocal(MoodResponse response) {
                super.onResponseLocal(response);
            }

            @Override
            public void onResponseError(String erroMessage) {

            }
        });

    }

    /**
     * Posts uid and today's date to the mood-sign query; it is built on demand if absent,
     * otherwise cancel is called on the existing request before the new post.
     */
    private void loadMood() {
        if(baseRequest == null) {
            initbaseRequest();
        }else{
            baseRequest.cancel();
        }

        String date = DateUtil .dateToStr(new Date(System
                .currentTimeMillis()));

        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", UserInfoManager.getUid(getActivity()));
        params.put("addtimer", date);
        baseRequest.post(params);
    }

    /**
     * 提交当天心情
     */
    private void addMood() {
        // Needs a logged-in user; a stored entry dated today stops the submission, so only one
        // mood is sent per day, and that stored entry is shown instead.
        if(UserInfoManager.hasAuthor(getActivity())) {
            moodEntities = moodManager.getAll();
            if(moodEntities.size() >0 ) {
                moodEntity = moodEntities.getFirst();
                Date curDate =  new Date(System.currentTimeMillis());//获取当前时间,
                String curDateStr = df.format(curDate);
                if(moodEntity.getAddtimer().equals(curDateStr)) {
                    setShowMoodView(moodEntity.getStatus());
                    return;
                }
            }
            // Built on demand if absent; otherwise cancel is called on the current proxy before it
            // is reused for the new post.
            if(addMoodRequestProxy == null) {
                initAddMoodRequest();
            }else{
                addMoodRequestProxy.cancel();
            }
            // Example: tapping happy sends status "0", moodinfo "noData", the uid and today's
            // date, and a bad reason sends status "2" with the chosen label.
            Map<String, String> params = new HashMap<String, String>();
            String date = DateUtil .dateToStr(new Date(System
                    .currentTimeMillis()));
            params.put("status", moodStatus);
            params.put("uid", UserInfoManager.getUid(getActivity()));
            params.put("addtimer", date);
            params.put("moodinfo", moodinfo);

            addMoodRequestProxy.sendRequestByProxy(params);
        }else{
            // Logged-out users are sent to login; moodStatus and moodinfo stay set, but nothing is
            // posted.
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Shows a full-screen bad-mood popup listing five reasons and a confirm button, and each
     * reason submits a bad mood carrying that reason.
     */
    private void showMoodBadPop() {
        // The content view is inflated once and reused, while a new PopupWindow wraps it on every
        // call.
        if (popView == null) {

            popView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_mood_bad,
                    null);
        }

        popupWindow = new PopupWindow(popView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable and outside-touchable, with a background drawable set, so the popup can be
        // closed by touching outside it or pressing back.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        // 设置背景
        ColorDrawable bg = new ColorDrawable();
        // ARGB colour with alpha 0x44 over black, giving a translucent dim behind the popup's
        // content.
        bg.setColor(Color.parseColor("#44000000"));
        popupWindow.setBackgroundDrawable(bg);

        popupWindow.update();
        popupWindow.showAtLocation(popView, Gravity.CENTER, 0, 0);

        // Tapping the popup's root view, the dimmed backdrop, closes it; setOnClickListener
        // replaces any previous listener, so reusing popView does not pile up handlers.
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        TextView mood_bad_type1 = (TextView)popView.findViewById(R.id.mood_bad_type1);
        // Each option gets a white normal state and a gray pressed state; the first passes
        // DensityUtil.radius for the first two corner arguments and zeros for the last two.
        mood_bad_type1.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(
                DrawableFactory.makeNoStrokeGradientDrawable(
                        getResources().getColor(R.color.white),
                        DensityUtil.radius,
                        DensityUtil.radius,
                        0, 0),
                DrawableFactory.makeNoStrokeGradientDrawable(
                        getResources().getColor(R.color.public_gray_border),
                        DensityUtil.radius,
                        DensityUtil.radius,
                        0, 0)));
        // moodStatus is already "2" from the bad button, so dismissing and calling addMood submits
        // a bad mood with this reason.
        mood_bad_type1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                moodinfo = "压力过大";
                addMood();
            }
        });

        // The three middle options pass a corner argument of 0, so they sit square between the
        // first and fifth options.
        TextView mood_bad_type2 = (TextView)popView.findViewById(R.id.mood_bad_type2);
        mood_bad_type2.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(
                DrawableFactory.makeNoStrokeGradientDrawable(
                        Color.WHITE,
                        0), DrawableFactory.makeNoStrokeGradientDrawable(
                        getResources().getColor(R.color.public_gray_border), 0)));
        mood_bad_type2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                moodinfo = "焦虑";
                addMood();
            }
        });

        TextView mood_bad_type3 = (TextView)popView.findViewById(R.id.mood_bad_type3);
        mood_bad_type3.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(
                DrawableFactory.makeNoStrokeGradientDrawable(
                        Color.WHITE,
                        0), DrawableFactory.makeNoStrokeGradientDrawable(
                        getResources().getColor(R.color.public_gray_border), 0)));
        mood_bad_type3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                moodinfo = "急躁";
                addMood();
            }
        });

        TextView mood_bad_type4 = (TextView)popView.findViewById(R.id.mood_bad_type4);
        mood_bad_type4.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(
                DrawableFactory.makeNoStrokeGradientDrawable(
                        Color.WHITE,
                        0), DrawableFactory.makeNoStrokeGradientDrawable(
                        getResources().getColor(R.color.public_gray_border), 0)));
        mood_bad_type4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                moodinfo = "紧张";
                addMood();
            }
        });

        TextView mood_bad_type5 = (TextView)popView.findViewById(R.id.mood_bad_type5);
        // Mirrors the first option, with zeros for the first two corner arguments and
        // DensityUtil.radius for the last two.
        mood_bad_type5.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(
                DrawableFactory.makeNoStrokeGradientDrawable(
                        getResources().getColor(R.color.white),
                        0, 0,
                        DensityUtil.radius,
                        DensityUtil.radius), DrawableFactory.makeNoStrokeGradientDrawable(
                        getResources().getColor(R.color.public_gray_border), 0,
                        0,
                        DensityUtil.radius,
                        DensityUtil.radius)));
        mood_bad_type5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                moodinfo = "心情不好";
                addMood();
            }
        });

        // Passes DensityUtil.radius for all four corner arguments in both states.
        TextView mood_bad_confirm = (TextView)popView.findViewById(R.id.mood_bad_confirm);
        mood_bad_confirm.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(
                DrawableFactory.makeNoStrokeGradientDrawable(
                        getResources().getColor(R.color.white),
                        DensityUtil.radius,
                        DensityUtil.radius,
                        DensityUtil.radius,
                        DensityUtil.radius), DrawableFactory.makeNoStrokeGradientDrawable(
                        getResources().getColor(R.color.public_gray_border),
                        DensityUtil.radius,
                        DensityUtil.radius,
                        DensityUtil.radius,
                        DensityUtil.radius)));
        // Confirm only closes the popup and sends nothing, so a bad mood is submitted only by
        // picking a reason.
        mood_bad_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });


    }

    /**
     * 决定医检报告下一步跳去哪里
     */
    private void skipReport() {
        // Picks the next screen for the medical report entry from the grid's item listener, and
        // each route carries the report activity's class name in the "next" extra.
        IAuthority user = UserInfoManager.getInstance()
                .getCurrentUser(getActivity());
        Intent intent;
        // When the user-state check passes, the report search opens directly; otherwise the user
        // first goes to RegisterOtherInfo and an analytics event is logged.
        if (user.hasAuthor()) {
            if ("2".equals(UserInfoManager.getUserState(getActivity()))
                    && "1".equals(UserInfoManager.getUserState(getActivity()))) {
                intent = new Intent(getActivity(),
                        SearchReportByIdcardActivity.class);
            } else {
                intent = new Intent(getActivity(), RegisterOtherInfo.class);
                intent.putExtra("next", SearchReportByIdcardActivity.class
                        .getName());
                MobclickAgent.onEvent(getActivity(), "ReadHosCheck");
            }
        } else {
            // Logged-out users go to login, which gets the same "next" target, and a login-entry
            // event is logged.
            intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("next", SearchReportByIdcardActivity.class
                    .getName());
            MobclickAgent.onEvent(getActivity(), "LoginEnter");
        }
        startActivity(intent);
    }

    /**
     * 跳转电子病例
     */
    private void enterElectricCase() {
        // Logged-in users go straight to the case list; otherwise login receives the case list's
        // class name.
        if (UserInfoManager.hasAuthor(getActivity())) {
            Intent intent = new Intent(getActivity(), ElectricCaseListActivity.class);
            startActivity(intent);
        } else {

            login(ElectricCaseListActivity.class.getName());

        }

    }

    /**
     * Follows the same routing as skipReport, but logs events through UmengAnalysis helpers, one
     * when the search opens directly and one on the login route.
     */
    private void enterHosReport() {
        IAuthority user = UserInfoManager.getInstance()
                .getCurrentUser(getActivity());
        Intent intent;
        if (user.hasAuthor()) {
            if ("2".equals(UserInfoManager.getUserState(getActivity()))
                    && "1".equals(UserInfoManager.getUserState(getActivity()))) {
                intent = new Intent(getActivity(),
                        SearchReportByIdcardActivity.class);
                UmengAnalysis.ReadHosCheck(getActivity());
            } else {
                intent = new Intent(getActivity(), RegisterOtherInfo.class);
                intent.putExtra("next", SearchReportByIdcardActivity.class
                        .getName());
            }
        } else {
            intent = new Intent(getActivity(), LoginActivity.class);
            UmengAnalysis.LoginEnter(getActivity());
            intent.putExtra("next", SearchReportByIdcardActivity.class
                    .getName());
        }
        startActivity(intent);
    }

    /**
     * Logs the info-center event, then opens InfomationActivity.
     */
    private void enterInfoCenter() {
        UmengAnalysis.EnterInfoCenter(getActivity());
        Intent intent = new Intent();
        intent.setClass(getActivity(), InfomationActivity.class);
        startActivity(intent);
    }

    /**
     * Grid adapter for the feature shortcuts; the position index ties together the label from
     * obtainData, the icon from setIcon and the action in setOnClickListener, so adding or
     * reordering an item means changing all three together.
     */
    class FindActionAdpater extends BaseAdapter {
        private String content[];
        private Resources res;
        private LayoutInflater inflater;

        public FindActionAdpater(Context context) {
            res = context.getResources();
            content = obtainData(res);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Seven items, the length of the fixed label array.
            return content.length;
        }

        @Override
        public Object getItem(int position) {
            return content[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Holder pattern: a new cell is inflated and its children cached in the tag, and a
         * recycled cell reuses the tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            if (convertView == null) {
                holder = new Holder();
                convertView = inflater
                        .inflate(R.layout.item_imgtop_txtdown, null);
                holder.name_tv = (TextView) convertView
                        .findViewById(R.id.buttom_txt);
                holder.icon = (ImageView) convertView
                        .findViewById(R.id.top_img);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Icon, background, text and click listener are all set again on every call, because a
            // recycled cell may still carry another position's values.
            holder.icon.setVisibility(View.VISIBLE);
            convertView.setBackgroundResource(R.drawable.public_listview_selector);
            holder.icon.setImageResource(setIcon(position));
            holder.name_tv.setText(content[position]);
            setOnClickListener(convertView, position);
            return convertView;
        }

        /**
         * Each cell's own listener sends positions 0 to 3 through the enter helpers or to the
         * reminder screen, 4 and 5 to WebBrowser with a page address in the "URL" extra, and 6 to
         * the hospital chooser.
         */
        private void setOnClickListener(View v, final int position) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (position == 0) {// 健康资讯
                        enterInfoCenter();

                    } else if (position == 1) {// 医检报告
                        enterHosReport();
                    } else if (position == 2) {// 电子病历
                        enterElectricCase();
                    } else if (position == 3) {// 用药提醒
                        Intent intent = new Intent(getActivity(), MedicationToRemindActivity.class);
                        startActivity(intent);

                    } else if (position == 4) {// 妊娠检查
                        Intent intent = new Intent(getActivity(), WebBrowser.class);
                        intent.putExtra("URL", "http://h5app.clinic.example/yunzhou/");
                        getActivity().startActivity(intent);

                    } else if (position == 5) {// 健康测评
                        Intent intent = new Intent(getActivity(), WebBrowser.class);
                        intent.putExtra("URL", "http://h5app.clinic.example/jiankangcp");
                        getActivity().startActivity(intent);

                    } else if (position == 6) {// 排队叫号
                        Intent intent = new Intent(getActivity(), ChooseHospitalActivity.class);
                        getActivity().startActivity(intent);

                    }
                }
            });
        }

        /**
         * Maps positions 0 to 6 to their icons; any other position returns 0.
         */
        private int setIcon(int position) {
            int iconId = 0;
            switch (position) {
                case 0:// 健康资讯
                    iconId = R.drawable.icon_find_info;
                    break;
                case 1:// 医检报告
                    iconId = R.drawable.icon_find_report;
                    break;
                case 2:// 电子病历
                    iconId = R.drawable.icon_find_emr;
                    break;
                case 3:// 用药提醒
                    iconId = R.drawable.icon_find_remind;
                    break;
                case 4:// 妊娠检查
                    iconId = R.drawable.icon_find_gestational;
                    break;
                case 5:// 健康评测
                    iconId = R.drawable.icon_find_assessment;
                    break;
                case 6:// 排队叫号
                    iconId = R.drawable.icon_find_queue;
                    break;

                default:
                    break;
            }
            return iconId;
        }

        /**
         * Labels are fixed in code, so the Resources argument is not read; the array's order
         * defines each position.
         */
        private String[] obtainData(Resources res) {
            String[] data = {"健康资讯", "医检报告", "电子病历", "用药提醒", "孕周检查", "健康评测", "排队叫号"};
            return data;
        }

        /**
         * Caches a cell's icon and label views so recycled cells skip findViewById.
         */
        private class Holder {
            private ImageView icon;
            private TextView name_tv;
        }

    }
}
