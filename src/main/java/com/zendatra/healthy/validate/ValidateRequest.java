/*
 * Posts a device check for a user and reacts to the reply on the given activity. sendCheckRequest
 * lazily builds one reusable request and its listener, cancels any pending call, and sends the
 * uid, password, device id, equipment info and push registration id. On success, a user state of
 * "-1" goes to UserInfoManager's password error dialog when loginout is set. Otherwise a non-empty
 * last equipment value picks one of three messages, shown in a reused bottom dialog or, when
 * showDialog is false, as a toast.
 */
package com.zendatra.healthy.validate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.zendatra.healthy.R;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.entity.response.CheckResponse;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.utils.StringUtils;
import com.zendatra.healthy.utils.ToastBuilder;

import java.util.HashMap;

public class ValidateRequest {

    /**
     * Created on the first message and reused for later ones; dissmissDialog closes it only while
     * it is showing.
     */
    Dialog dialog;
    BaseRequest<CheckResponse> rq_Check;
    Activity mActivity;
    /**
     * These public switches are read inside the callback when the reply arrives, so changing them
     * after sending still affects a pending reply.
     */
    public boolean showDialog = true;
    public boolean loginout = true;

    public ValidateRequest(Activity actitivy) {
        mActivity = actitivy;
    }

    public void dissmissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void initCheckRequest() {
        rq_Check = new BaseRequest<CheckResponse>(CheckResponse.class, URLs.getCheck());
        rq_Check.setOnResponse(new BaseRequest.GsonResponseListener<CheckResponse>() {

            @Override
            public void onResponseSuccess(CheckResponse response) {
                Logger.e("rq_Check usertate " + response.getUserStat());
                // The early return skips the device message for state "-1" only while loginout is
                // true. With loginout false, handling falls through to the equipment check.
                if ("-1".equals(response.getUserStat()) && loginout) {
                    UserInfoManager.getInstance().showUserPwdErrorDialog(mActivity,
                            response.getUserStat());
                    return;
                }
                if (!StringUtils.isEmpty(response.getLastEquipInfo())) {
                    String msg = "\u5f53\u524d\u8d26\u53f7\u5728\u5176\u4ed6\u8bbe\u5907\u767b\u5f55\u8fc7\u3002\u5982\u975e\u672c\u4eba\u64cd\u4f5c\uff0c\u8bf7\u4fee\u6539\u5bc6\u7801\u3002\u7d27\u6025\u60c5\u51b5\u53ef\u8054\u7cfb\u5ba2\u670d\u3002";
                    // The reply is matched against two known strings, the first of which equals
                    // what getEquipInfo sends. Any other value keeps the generic message.
                    if ("\u5b89\u5353".equals(response.getLastEquipInfo())) {
                        msg = "\u5f53\u524d\u8d26\u53f7\u5728\u5176\u4ed6\u5b89\u5353\u8bbe\u5907\u767b\u5f55\u8fc7\u3002\u5982\u975e\u672c\u4eba\u64cd\u4f5c\uff0c\u8bf7\u4fee\u6539\u5bc6\u7801\u3002\u7d27\u6025\u60c5\u51b5\u53ef\u8054\u7cfb\u5ba2\u670d\u3002";
                    } else if ("\u82f9\u679c".equals(response.getLastEquipInfo())) {
                        msg = "\u5f53\u524d\u8d26\u53f7\u5728\u82f9\u679c\u8bbe\u5907\u767b\u5f55\u8fc7\u3002\u5982\u975e\u672c\u4eba\u64cd\u4f5c\uff0c\u8bf7\u4fee\u6539\u5bc6\u7801\u3002\u7d27\u6025\u60c5\u51b5\u53ef\u8054\u7cfb\u5ba2\u670d\u3002";
                    }
                    if (showDialog) {
                        // The layout is set only once, while the message and button text are
                        // rewritten on every show.
                        if (dialog == null) {
                            dialog = new Dialog(mActivity, R.style.MyDialogStyleBottom);
                            dialog.setContentView(R.layout.dialog_confirm);
                        }
                        TextView tvMsg = (TextView) dialog.findViewById(R.id.dlg_tv_msg);
                        TextView tvOk = (TextView) dialog.findViewById(R.id.dlg_btn_ok);
                        tvMsg.setText(msg);
                        tvOk.setText("我知道了");
                        tvOk.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    } else {
                        ToastBuilder.showToast(mActivity, msg);
                    }
                    Logger.e(msg);
                }
            }

            // Errors and cached replies are ignored, so the check has no visible failure path.
            @Override
            public void onResponseError(String erroMessage) {
            }

            @Override
            public void onResponseLocal(CheckResponse cacheResponse) {
            }
        });
    }

    /**
     * 发送设备检查接口
     * 
     * @param uid 用户id
     * @param password 密码
     */
    public void sendCheckRequest(String uid, String password) {
        if (rq_Check == null) {
            initCheckRequest();
        } else {
            rq_Check.cancel();
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("Uid", uid);
        params.put("Password", password);
        params.put("EquipId", getDeviceId());
        params.put("EquipInfo", getEquipInfo());
        // Concatenating with an empty string turns a null id into the text "null" rather than a
        // null value.
        params.put("RegistId", JPushInterface.getRegistrationID(mActivity) + "");
        rq_Check.post(params);
    }

    public String getDeviceId() {

        // Unlike RegistId, this id is not concatenated, so a null from getDeviceId stays null in
        // the posted map.
        TelephonyManager tm = (TelephonyManager) mActivity
                .getSystemService(Context.TELEPHONY_SERVICE);
        String DEVICE_ID = tm.getDeviceId();
        return DEVICE_ID;
    }

    /**
     * Always returns the same constant, which the success handler also compares the last equipment
     * value against.
     */
    public String getEquipInfo() {
        return "\u5b89\u5353";
    }

}
