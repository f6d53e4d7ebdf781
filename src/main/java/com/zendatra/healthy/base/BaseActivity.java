/*
 * Base screen that every activity can extend. onCreate registers the activity with AppManager and
 * opens two SharedPreferences files: last-request timestamps keyed by request name, and
 * per-hospital counters. onStop records whether the app left the foreground, and the next onStart
 * uses that flag to run either the multi-device login check through ValidateRequest or the
 * onStartFromForeground hook. The user getters ask UserInfoManager for the current IAuthority on
 * every call and cast it to UserInfoEntityNew. Progress, warning and toast dialogs are created
 * lazily and reused, and Umeng page tracking is paired in onResume and onPause.
 */
package com.zendatra.healthy.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.application.AppManager;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.application.author.IAuthority;
import com.zendatra.healthy.entity.UserInfoEntityNew;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.ui.HomeActivity;
import com.zendatra.healthy.ui.LoginActivity;
import com.zendatra.healthy.ui.widget.BaseLoadingProgressDialog;
import com.zendatra.healthy.ui.widget.ToastDialog;
import com.zendatra.healthy.ui.widget.VerifyDataDialog;
import com.zendatra.healthy.umeng.analysis.UmengAnalysis;
import com.zendatra.healthy.utils.DensityUtil;
import com.zendatra.healthy.utils.FastClick;
import com.zendatra.healthy.validate.ValidateRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.List;

public class BaseActivity extends FragmentActivity {
    /**
     * Name of the preferences file that maps a request-name constant to the epoch milliseconds of
     * its last network fetch.
     */
    public static final String PREFT_NAME = "request_last_time";
    public static final String HOSPITAL_HOT_RECORD_PREFT_NAME = "HOSPITAL_HOT_RECORD_PREFT_NAME";
    public Context mContext;
    private BaseLoadingProgressDialog mProressDialog = null;
    private VerifyDataDialog mWarnDialog = null;
    // refresh data action
    private final Intent refresh_intent = new Intent(ACTION_REFRESH);
    public Handler mHandler = new Handler();
    public FastClick mFastClick = FastClick.getInstance();
    /**
     * Default true means touches are never filtered; when set to false, dispatchTouchEvent drops
     * any press that falls within one second of the last accepted one.
     */
    public boolean fast_click_enable = true;
    public SharedPreferences mSharedPreferences;

    /** 按医院编码记录热度计数 */
    public SharedPreferences mHospitalHotRecord;

    /**
     *
     * 获取医院列表
     */
    public final static String GET_HOSPITAL_LIST_RQ = "get_hospital_list_request";
    /**
     * 获取科室列表
     */
    public final static String GET_DEMPARTMENT_LIST_RQ = "get_department_list_request";
    /**
     * 获取咨询列表
     */
    public final static String GET_INFOMATION_LIST_RQ = "get_infomation_list_request";
    /**
     * 获取医生列表
     */
    public final static String GET_DOCTOR_LIST_RQ = "get_doctor_list_request";
    /**
     * 获取医院详细信息
     */
    public final static String GET_HOSPITAL_DETAIL_RQ = "get_hospital_detail_request";
    /**
     * 获取附近医院列表
     */
    public final static String GET_NEARBY_HOSPITAL_LIST_RQ = "get_nearby_hospital_list_request";

    /**
     * 获取检查报告
     */
    public final static String GET_LH_RQ = "get_LH_request";

    /**
     * 获取疾病
     */
    public final static String GET_DISEASE_RQ = "get_disease_request";
    /**
     * 获取疾病详情
     */
    public final static String GET_DISEASEDETAILRQ = "get_diseasedetail_request";

    /**
     * 获取广告
     */
    public final static String GET_AD_CHECK_RQ = "get_advertisement_request";
    /**
     * 获取我的收藏
     */
    public final static String GET_MYCOLLECTIONS_RQ = "get_my_collections_request";

    /**
     * 获取科室详情
     */
    public final static String GET_DEPARTMENT_DETAIL_RQ = "get_department_detail_request";
    /**
     * 获取医生详情
     */
    public final static String GET_DOCTOR_DETAIL_RQ = "get_doctor_detail_request";

    /**
     * 获取最新版本
     */
    public final static String GET_LAST_VERSION_CHECK_RQ = "get_last_version_check_request";

    /**
     *
     * 刷新数据广播
     */
    public static final String ACTION_REFRESH = "com.zendatra.refresh_data";
    public int radius = DensityUtil.radius;
    public static final String token = "";

    public void setTopRightText(String str) {
        ((TextView) findViewById(R.id.tv_right_text)).setText(str);
    }


    public TextView getTopRightTextView() {
        return ((TextView) findViewById(R.id.tv_right_text));
    }

    /**
     * Only ACTION_DOWN is filtered. Returning true consumes the event before any child view sees
     * it, so the whole gesture is ignored.
     */
    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!fast_click_enable) {
                if (isFastDoubleClick()) {
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    protected void initViews() {

    }

    public void initRequests() {

    }

    /**
     * Opens the login screen on top of this one without finishing it, and records a Umeng
     * login-entry event.
     */
    public void login() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
        UmengAnalysis.LoginEnter(getActivity());
    }

    public ImageView getRightImg() {
        return (ImageView) findViewById(R.id.iv_top_right);
    }

    /**
     * Written in onStop and read by the next onStart to choose between the background and
     * foreground start paths.
     */
    private boolean isFromBackground = false;
    long lastClickTime;

    /**
     * 判断是否包含authority属性并且是登录后的信息
     */
    public boolean hasAuthor(){
        IAuthority authority = UserInfoManager.getInstance().getCurrentUser(this);
        return authority.hasAuthor();
    }
    /**
     * 
     * isFastDoubleClick(点击时间判断)
     * @return boolean 返回类型 
     */
    public boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (timeD >= 0 && timeD <= 1000) {
            return true;
        } else {
            lastClickTime = time;
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;
        AppManager.getInstance().addToActivityStack(this);
        mSharedPreferences = getSharedPreferences(PREFT_NAME, Context.MODE_PRIVATE);
        mHospitalHotRecord = getSharedPreferences(HOSPITAL_HOT_RECORD_PREFT_NAME, Context.MODE_PRIVATE);
    }


    public Handler getHandler() {
        return mHandler;
    }


    @Deprecated
    public String getUserID() {
        return getUid();
    }

    /**
     * 获取当前登录用于ID
     */
    public String getUid(){
        IAuthority authority = UserInfoManager.getInstance().getCurrentUser(this);
        if(authority.hasAuthor()){
            return ((UserInfoEntityNew)authority).getUid();
        }
        return "";
    }

    /**
     * 获取当前登录用户的身份证号
     */
    public String getIDCardNo(){
        IAuthority authority = UserInfoManager.getInstance().getCurrentUser(this);
        if(authority.hasAuthor()){
            return ((UserInfoEntityNew)authority).getIDCardNo();
        }
        return "";
    }

    /**
     * 获取当前登录手机号
     */
    public String getUserPhone(){
        IAuthority authority = UserInfoManager.getInstance().getCurrentUser(this);
        return ((UserInfoEntityNew)authority).getTelephone();
    }
    /**
     * 获取状态
     */
    public String getUserStat(){
        IAuthority authority = UserInfoManager.getInstance().getCurrentUser(this);
        if(authority.hasAuthor()){
            return ((UserInfoEntityNew)authority).getUserStat();
        }
        return "";
    }

    /**
     * 获取Password
     */
    public String getPassword(){
        IAuthority authority = UserInfoManager.getInstance().getCurrentUser(this);
        if(authority.hasAuthor()){
            return ((UserInfoEntityNew)authority).getPassword();
        }
        return "";
    }

    /**
     * 获取当前用户论坛ID
     */
    public String getBBSID(){
        IAuthority authority = UserInfoManager.getInstance().getCurrentUser(this);
        if(authority.hasAuthor()){
            return ((UserInfoEntityNew)authority).getBBSUid();
        }
        return "";
    }

    /**
     * 获取12320密码
     */
    public String get12320Password(){
        IAuthority authority = UserInfoManager.getInstance().getCurrentUser(this);
        if(authority.hasAuthor()){
            return ((UserInfoEntityNew)authority).getPWD12320();
        }
        return "";
    }

    /**
     * 获取当前登录用于的真是姓名
     */
    public String getRealName(){
        IAuthority authority = UserInfoManager.getInstance().getCurrentUser(this);
        if(authority.hasAuthor()){
            return ((UserInfoEntityNew)authority).getRealName();
        }
        return "";
    }


    @Override
    protected void onStart() {
        super.onStart();
        setTitleLeftImageOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm1.hideSoftInputFromWindow(v.getWindowToken(), 0);
                finish();
            }
        });
        if (isFromBackground) {
            onStartFromBackground();
        } else {
            onStartFromForeground();
        }

    }


    /**
     * Subclasses can set validate to false to skip the multi-device login check when the app
     * returns from the background.
     */
    public void onStartFromBackground() {
        if (validate) {
            Logger.e("onStartFromBackground");
            check();
        }
    }
    /**
     * The ValidateRequest is built once and reused. mValidateRequestShowDialog is copied into it
     * only at creation, so changing that field after the first check has no effect. No request is
     * sent while logged out.
     */
    public void check() {
        Logger.e("检查多设备登录");
        if (mValidateRequest == null) {
            mValidateRequest = new ValidateRequest(getActivity());
            mValidateRequest.showDialog = mValidateRequestShowDialog;
            mValidateRequest.loginout = true;
        }
        if (hasAuthor()) {
            mValidateRequest.sendCheckRequest(getUid(), getPassword());
        }
    }

    public boolean validate = true;
    public void onStartFromForeground() {

    }


    /**
     * The page is named after the runtime subclass, so each screen is tracked under its own name.
     * onPause ends the same page name.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isAppOnForeground()) {
            isFromBackground = false;
        } else {
            isFromBackground = true;
        }
    }

    /**
     * Reuses one non-cancelable dialog and replaces its text with des before showing it.
     */
    public void showProgressDialog(boolean show, String des) {
        if (mProressDialog == null) {
            mProressDialog = new BaseLoadingProgressDialog(this, R.style.loading_progressdialog);
        }
        mProressDialog.setCancelable(false);
        mProressDialog.setProgressDialogJint(des);
        mProressDialog.show();
    }


    /**
     * Same as the two-argument form, but with a fixed loading text.
     */
    public void showProgressDialog() {
        if (mProressDialog == null) {
            mProressDialog = new BaseLoadingProgressDialog(this, R.style.loading_progressdialog);
        }
        mProressDialog.setCancelable(false);
        mProressDialog.setProgressDialogJint("获取中...");
        mProressDialog.show();
    }

    public void hideProgressDialog() {
        if (mProressDialog != null && mProressDialog.isShowing()) {
            mProressDialog.dismiss();
        }
    }

    /**
     * The text is updated even when the dialog is already visible; show is called only when it is
     * hidden.
     */
    public void showWarnDialog(String content) {
        if (mWarnDialog == null) {
            mWarnDialog = new VerifyDataDialog(this, R.style.dialog_warn);
        }
        mWarnDialog.setTextViewContent(content);
        if (!mWarnDialog.isShowing()) {
            mWarnDialog.show();
        }
    }

    /**
     * Dismisses whenever the dialog exists, without first checking isShowing.
     */
    public void hideWarnDialog() {
        if (mWarnDialog != null) {
            mWarnDialog.dismiss();
        }
    }

    /**
     * Exceptions are caught so that a layout without the title view, where findViewById returns
     * null, does not crash the screen.
     */
    public void setTitleName(int resId) {
        try {
            ((TextView) findViewById(R.id.tx_top_title)).setText(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public View getHomeLay() {
        return findViewById(R.id.back_home_lay);
    }

    /**
     * Does nothing unless the launching intent carries from_home set to true.
     * FLAG_ACTIVITY_CLEAR_TOP returns to an existing HomeActivity in the task and closes the
     * activities above it.
     */
    public void setBackHomeEnable(boolean show) {
        if (getIntent().getBooleanExtra("from_home", false)) {
            View v = findViewById(R.id.back_home_lay);
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Logger.e("current_type " + HomeActivity.current_type);
                    Intent intent = new Intent(getActivity(), HomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
            if (show) {
                v.setVisibility(View.VISIBLE);
            } else
                v.setVisibility(View.GONE);
        }
    }

    /**
     * Also finishes this activity explicitly after starting HomeActivity.
     */
    public void backHomeClearTop() {
        Intent intent = new Intent(getActivity(), HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        BaseActivity.this.finish();

    }

    public void finish() {
        super.finish();
    }

    public void setTitleName(String title) {
        try {
            ((TextView) findViewById(R.id.tx_top_title)).setText(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTitleLeftImageResource(int resId) {
        try {
            ((ImageView) findViewById(R.id.iv_top_left)).setImageResource(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTitleLeftImageVisibility(int visibility) {
        try {
            findViewById(R.id.iv_top_left_layout).setVisibility(visibility);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Failures are swallowed silently, because onStart calls this for every screen, including
     * those without a left title button.
     */
    public void setTitleLeftImageOnClickListener(View.OnClickListener listener) {
        try {
            findViewById(R.id.iv_top_left_layout).setOnClickListener(listener);
        } catch (Exception e) {

        }
    }


    private ToastDialog mToastDialog;

    /**
     * The content is set only when the dialog is hidden, so a call made while it is visible drops
     * the new text.
     */
    public void showToastDialog(String content) {
        if (mToastDialog == null) {
            mToastDialog = new ToastDialog(this, R.style.loading_progressdialog);
            mToastDialog.setCancelable(false);
        }
        if (!mToastDialog.isShowing()) {
            mToastDialog.setContent(content);
            mToastDialog.show();
        }
    }

    public void dismissToastDialog() {
        if (mToastDialog != null && mToastDialog.isShowing()) {
            mToastDialog.dismiss();
        }
    }

    /**
     * A value of -1 for bg or color, or a null content, leaves that attribute unchanged. color is
     * a resource id, not a color value.
     */
    public void setTextStyle(TextView tv, int bg, int color, String content) {
        if (bg != -1)
            tv.setBackgroundResource(bg);
        if (color != -1)
            tv.setTextColor(getResources().getColor(color));
        if (content != null)
            tv.setText(content);
    }

    /**
     * Stores the current epoch milliseconds under the request name; needRequestFromNetWork reads
     * this value.
     */
    public void updateLastRequestTime(String reqeustName) {
        Date current = new Date();
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putLong(reqeustName, current.getTime()).commit();
        editor.commit();
    }

    /**
     * Returns 0 for a hospital code that has never been recorded.
     */
    public int getHotFlag(String HosCode) {
        return mHospitalHotRecord.getInt(HosCode, 0);
    }

    /**
     * Reads, increments and writes back the count, so the first call for a code stores 1.
     */
    public void addHotFlag(String HosCode) {
        int curflag = getHotFlag(HosCode);
        curflag++;
        SharedPreferences.Editor editor = mHospitalHotRecord.edit();
        editor.putInt(HosCode, curflag);
        editor.commit();
    }

    /**
     * Removing the key makes the next needRequestFromNetWork call for this name return true.
     */
    public void clearLastRequestTime(String reqeustName) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove(reqeustName);
        editor.commit();
    }

    /**
     * @param reqeustName 请求名字
     * @param diffTime    时差(单位S)
     * @return 是否需要从网络请求
     */
    public boolean needRequestFromNetWork(String reqeustName, long diffTime) {
        boolean needRequest = true;
        Long  last_request_time = mSharedPreferences.getLong(reqeustName, -1);
        if (last_request_time != -1) {
            Date current = new Date();
            long diff = ((current.getTime() - last_request_time) / 1000);
            if (diff <= diffTime) {
                needRequest = false;
            }
        }
        return needRequest;
    }

    public Activity getActivity() {
        return this;
    }


    /**
     * Reports true only when a process named after this package has IMPORTANCE_FOREGROUND. A null
     * process list counts as background.
     */
    public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }


    /**
     * Created lazily by check on the first background start, and dismissed in onDestroy.
     */
    public ValidateRequest mValidateRequest;

    public boolean mValidateRequestShowDialog = true;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mValidateRequest != null) {
            mValidateRequest.dissmissDialog();
        }
        hideProgressDialog();
    }

}
