/*
 * Handles the real-name step, and also forwards users who have already passed it. onCreate first
 * inspects the user state. For "2" and "1" it starts the screen named by the "next" extra, or
 * Bind12320 in the other "1" case, and finishes the temp activity stack. For any other state it
 * only logs. The form is then set up in every case. It takes a name and an 18-character ID number
 * and posts them with the stored phone and password. On success the cached user record is updated,
 * and the user is routed onward only when the state then reads "1".
 */
package com.zendatra.healthy.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.application.AppConfig;
import com.zendatra.healthy.application.AppManager;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.entity.UserInfoEntityNew;
import com.zendatra.healthy.entity.response.RealNameAuthResponse;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.minescorecoin.MineRankHelper;
import com.zendatra.healthy.umeng.analysis.UmengAnalysis;
import com.zendatra.healthy.utils.IDCardValidateUtil;
import com.zendatra.healthy.utils.StringUtils;
import com.zendatra.healthy.utils.ToastBuilder;

import java.util.HashMap;
import java.util.Map;

public class RegisterOtherInfo extends BaseActivity {

    EditText et_real_name, et_identy_id;
    TextView account_label;
    Button btn_confirm;
    View later;
    private BaseRequest<RealNameAuthResponse> request;
    /**
     * Fully-qualified class name of the follow-up screen, loaded with Class.forName. Two
     * report-search classes are matched by exact string and get the hospital extras.
     */
    private String nextActivity = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nextActivity = getIntent().getStringExtra("next");

        // Joins the temp stack so that finishActivitiesInTemp can close this screen along with the
        // earlier registration screens.
        AppManager.getInstance().addToTempActivityStack(this);
        Logger.d("RegisterOtherInfo", "NEXT " + nextActivity);

        Logger.e("USER STATE " + getUserStat());
        // With state "2", an empty next target starts nothing, but the temp stack is still
        // finished. The two report searches receive HosCode, HosName and from_site, with from_site
        // defaulting to false. Any other class is started with no extras.
        if ("2".equals(this.getUserStat())) {
            try {
                if (!StringUtils.isEmpty(nextActivity)) {
                    if ("com.zendatra.healthy.healthreport.SearchReportByCheckListActivity".equals(nextActivity)) {
                        Class<?> cls = Class.forName(nextActivity);
                        UmengAnalysis.ReadHosCheck(getActivity());
                        Intent intent = new Intent(getActivity(), cls);
                        intent.putExtra("HosCode", this.getIntent()
                                .getStringExtra("HosCode"));
                        intent.putExtra("HosName", this.getIntent()
                                .getStringExtra("HosName"));
                        intent.putExtra("from_site", this.getIntent()
                                .getBooleanExtra("from_site", false));
                        startActivity(intent);
                    } else if ("com.zendatra.healthy.healthreport.SearchReportByIdcardActivity".equals(nextActivity)) {
                        Class<?> cls = Class.forName(nextActivity);
                        UmengAnalysis.ReadHosCheck(getActivity());
                        Intent intent = new Intent(getActivity(), cls);
                        intent.putExtra("HosCode", this.getIntent()
                                .getStringExtra("HosCode"));
                        intent.putExtra("HosName", this.getIntent()
                                .getStringExtra("HosName"));
                        intent.putExtra("from_site", this.getIntent()
                                .getBooleanExtra("from_site", false));
                        startActivity(intent);
                    } else {
                        Class<?> cls = Class.forName(nextActivity);
                        Intent intent = new Intent(getActivity(), cls);
                        startActivity(intent);
                    }
                }

            } catch (ClassNotFoundException e) {
                // An unknown class name is only printed, so no screen opens, yet the temp-stack
                // finish below still runs.
                e.printStackTrace();
            }

            // Runs whether or not a screen was started, closing the registration activities.
            AppManager.getInstance().finishActivitiesInTemp();

        } else if ("1".equals(this.getUserStat())) {
            // With state "1", the two report targets get the same extras as above. Every other
            // target, including an empty one, goes to Bind12320 with "next" forwarded, so the
            // chain can continue after binding.
            if ("com.zendatra.healthy.healthreport.SearchReportByCheckListActivity".equals(nextActivity)) {
                UmengAnalysis.ReadHosCheck(this.getActivity());
                try {
                    if (!StringUtils.isEmpty(nextActivity)) {
                        Class<?> cls = Class.forName(nextActivity);
                        Intent intent = new Intent(getActivity(), cls);
                        intent.putExtra("HosCode", this.getIntent()
                                .getStringExtra("HosCode"));
                        intent.putExtra("HosName", this.getIntent()
                                .getStringExtra("HosName"));
                        intent.putExtra("from_site", this.getIntent()
                                .getBooleanExtra("from_site", false));
                        startActivity(intent);
                    }

                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else if ("com.zendatra.healthy.healthreport.SearchReportByIdcardActivity".equals(nextActivity)) {
                UmengAnalysis.ReadHosCheck(this.getActivity());
                try {
                    if (!StringUtils.isEmpty(nextActivity)) {
                        Class<?> cls = Class.forName(nextActivity);
                        Intent intent = new Intent(getActivity(), cls);
                        intent.putExtra("HosCode", this.getIntent()
                                .getStringExtra("HosCode"));
                        intent.putExtra("HosName", this.getIntent()
                                .getStringExtra("HosName"));
                        intent.putExtra("from_site", this.getIntent()
                                .getBooleanExtra("from_site", false));
                        startActivity(intent);
                    }

                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                Intent intent = new Intent(getActivity(), Bind12320.class);
                intent.putExtra("next", nextActivity);
                startActivity(intent);
            }
            AppManager.getInstance().finishActivitiesInTemp();

        } else {
            //还没有走完实名制
            Logger.e("No real auth, continue...");
        }

        // Reached on every path, including the ones above that already started another screen and
        // finished the temp stack.
        setContentView(R.layout.activity_register_other_info);
        et_real_name = (EditText) findViewById(R.id.et_real_name);
        et_identy_id = (EditText) findViewById(R.id.et_identy_id);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        account_label = (TextView) findViewById(R.id.tv_account);
        later = findViewById(R.id.later);
        later.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The "later" view behaves exactly like the back button.
                onBackPressed();
            }
        });
        String phone = getUserPhone();
        // Masks the middle four digits: "12345678901" becomes "123" + "****" + "8901" =
        // "123****8901". It assumes the phone has at least 7 characters.
        phone = phone.substring(0, 3)
                + "****"
                + phone.substring(7, phone.length());
        account_label.append(phone);

        setTitleName("账户实名制");
        btn_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String real_name = et_real_name.getText().toString().trim();
                String real_identy_id = et_identy_id.getText().toString().trim();

                // Name is checked first. The ID must then be non-empty and exactly 18 characters,
                // so any other length, such as 15, gets the generic ID prompt.
                if (StringUtils.isEmpty(real_name)) {
                    showWarnDialog("请输入真实姓名");
                } else if (!StringUtils.isEmpty(real_identy_id) && real_identy_id.length() == 18) {
                    // IDCardValidate returns "" for a valid number and an error text otherwise. On
                    // failure it is called a second time to get the text to display.
                    if (!"".equals(IDCardValidateUtil.IDCardValidate(real_identy_id))) {
                        showWarnDialog(IDCardValidateUtil.IDCardValidate(real_identy_id));
                    } else {
                        Logger.d("real_name:" + real_name
                                + " ; id:" + real_identy_id
                                + " ; phone:" + getUserPhone());
                        doRealNameAuth(real_name, real_identy_id);
                    }

                } else {
                    showWarnDialog("请输入真实身份证");
                }

            }
        });

    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * @param realName real name
     * @param IDNO     id no
     */
    private void doRealNameAuth(String realName, String IDNO) {
        showProgressDialog(false, "正在处理...");
        // The request is created lazily on the first submit. Later submits cancel the pending one
        // before posting again, so only one auth call is in flight.
        if (request == null) {
            initRequset();
        } else {
            request.cancel();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("Telephone", getUserPhone());
        // The server receives the stored phone and password along with the entered ID number and
        // real name.
        params.put("Password", getPassword());
        params.put("IDCardNo", IDNO);
        params.put("RealName", realName);
        request.post(params);
    }

    private void initRequset() {
        request = new BaseRequest<RealNameAuthResponse>(RealNameAuthResponse.class, URLs.getCompleteuserinfo());
        request.setOnResponse(new BaseRequest.GsonResponseListener<RealNameAuthResponse>() {
            @Override
            public void onResponseSuccess(RealNameAuthResponse response) {

                hideProgressDialog();
                switch (response.getHttpState()) {
                    case SUCCESS:
                        // Tags the response with an operation name before its string form is
                        // written to the log file named by MineRankHelper.logName, inside the
                        // error-log folder.
                        response.setOptName("分享APP");
                        Logger.saveLogsToFile(mContext,AppConfig.getErrorLogFolderName(mContext),
                                MineRankHelper.logName, response.toString());
                        // A coin toast appears only for a non-empty value other than "0". For
                        // example, "5" shows "+5健康币".
                        if (!StringUtils.isEmpty(response.getUserCoin()) && !"0".equals(response.getUserCoin())) {
                            ToastBuilder.showToast(mContext, "+" + response.getUserCoin() + "健康币");
                        }
                        ToastBuilder.showOKToast(getActivity(), "认证成功!");
                        // 更新缓存中的信息
                        // 先获取本地保存的键值对，然后更新
                        UserInfoEntityNew userInfo = UserInfoManager.getInstance().getCurrentUser(getActivity());
                        // The new state comes from the server, while the ID and name are copied
                        // from the input fields. The updated record is then saved through
                        // UserInfoManager.
                        userInfo.setUserStat(response.getUserStat());
                        userInfo.setIDCardNo(et_identy_id.getText().toString().trim());
                        userInfo.setRealName(et_real_name.getText().toString().trim());

                        UserInfoManager.getInstance().saveLoginInfo(getActivity(), userInfo);

                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Flag 0 hides the keyboard using the name field's window token, before
                        // the next screen opens.
                        imm.hideSoftInputFromWindow(et_real_name.getWindowToken(), 0); // 强制隐藏键盘

                        // The routing below depends on getUserStat reading the state saved just
                        // above.
                        Logger.d("getUserStat " + getUserStat());
                        // Only state "1" routes onward. The two report screens get the hospital
                        // extras, and any other target is started as after a login.
                        if ("1".equals(RegisterOtherInfo.this.getUserStat())) {
                            if ("com.zendatra.healthy.healthreport.SearchReportByCheckListActivity".equals(nextActivity)) {
                                try {
                                    if (!StringUtils.isEmpty(nextActivity)) {
                                        Class<?> cls = Class.forName(nextActivity);
                                        Intent intent = new Intent(getActivity(), cls);
                                        intent.putExtra("HosCode", RegisterOtherInfo.this.getIntent()
                                                .getStringExtra("HosCode"));
                                        intent.putExtra("HosName", RegisterOtherInfo.this.getIntent()
                                                .getStringExtra("HosName"));
                                        intent.putExtra("from_site", RegisterOtherInfo.this.getIntent()
                                                .getBooleanExtra("from_site", false));
                                        RegisterOtherInfo.this.startActivity(intent);
                                    }

                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }
                                AppManager.getInstance().finishActivitiesInTemp();

                                // Ends the listener here. The other two branches reach the same
                                // end through the break below.
                                return;
                            } else if ("com.zendatra.healthy.healthreport.SearchReportByIdcardActivity".equals(nextActivity)) {
                                try {
                                    if (!StringUtils.isEmpty(nextActivity)) {
                                        Class<?> cls = Class.forName(nextActivity);
                                        Intent intent = new Intent(getActivity(), cls);
                                        intent.putExtra("HosCode", RegisterOtherInfo.this.getIntent()
                                                .getStringExtra("HosCode"));
                                        intent.putExtra("HosName", RegisterOtherInfo.this.getIntent()
                                                .getStringExtra("HosName"));
                                        intent.putExtra("from_site", RegisterOtherInfo.this.getIntent()
                                                .getBooleanExtra("from_site", false));
                                        RegisterOtherInfo.this.startActivity(intent);
                                    }

                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }
                                AppManager.getInstance().finishActivitiesInTemp();
                            } else {
                                try {
                                    if (!StringUtils.isEmpty(nextActivity)) {
                                        Intent intent = new Intent(getActivity(), Class.forName(nextActivity));
                                        // No 12320 account is bound yet, so the bookings lists show empty.
                                        intent.putExtra("show_null", true);
                                        RegisterOtherInfo.this.startActivity(intent);
                                    }
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }
                                AppManager.getInstance().finishActivitiesInTemp();
                            }
                        } else {
                            // Any state other than "1" logs and leaves the user on the form, with
                            // the success toast already shown.
                            Logger.e("Server return wrong field userstate");

                        }

                        break;
                    case WARNING:
                        showWarnDialog(response.getWarningMessage());
                        break;
                    case FAIL:
                        // FAIL shows the error message when one is present, otherwise the trace
                        // message.
                        if (!StringUtils.isEmpty(response.getErrorMessage())) {
                            showWarnDialog(response.getErrorMessage());
                        } else {
                            showWarnDialog(response.getTraceMessage());
                        }
                        break;
                    default:
                        // Any other HTTP state falls back to a generic retry message.
                        showWarnDialog("未知错误,请稍后再试!");
                        break;
                }

            }

            @Override
            public void onResponseError(String erroMessage) {
                hideProgressDialog();
                // Transport errors hide the dialog and show the listener's message as a warning.
                showWarnDialog(erroMessage);

            }

            @Override
            public void onResponseLocal(RealNameAuthResponse response) {
                hideProgressDialog();

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // request stays null until the first submit, so the null check covers users who never
        // confirmed.
        if (request != null) request.cancel();
    }
}
