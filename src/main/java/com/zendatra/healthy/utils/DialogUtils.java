/*
 * Static helpers that show dialogs and toasts for a given context. The simple message dialogs each
 * inflate a layout, fill its message view and dismiss on a click of the OK view. The choice
 * dialogs are returned so callers can dismiss them later. One progress dialog lives in a static
 * field shared by every caller: showProgressDialog replaces any one still showing and
 * hideProgressDialog dismisses and forgets it, so overlapping tasks share one dialog and the first
 * successful hide closes it for all.
 */
package com.zendatra.healthy.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.ui.widget.BaseLoadingProgressDialog;
import com.zendatra.healthy.ui.widget.NormalDialog;
import com.zendatra.healthy.ui.widget.SingleChoiceDialog;

public class DialogUtils {
    /**
     * Holds one progress dialog at a time.
     */
    private static BaseLoadingProgressDialog mProressDialog;

    public static void showConfirmDialog(Context context, String msg) {
        final Dialog dialog = new Dialog(context, R.style.MyDialogStyleBottom);
        // The layout must contain dlg_tv_msg and dlg_btn_ok, since both lookups are used without
        // null checks; the same holds for the other two layout-based dialogs.
        dialog.setContentView(R.layout.dialog_confirm);

        TextView tvMsg = (TextView) dialog.findViewById(R.id.dlg_tv_msg);

        TextView tvOk = (TextView) dialog.findViewById(R.id.dlg_btn_ok);

        tvMsg.setText(msg);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static void showConfirmDialog2(Context context, String msg) {
        final Dialog dialog = new Dialog(context, R.style.MyDialogStyleBottom);
        dialog.setContentView(R.layout.dialog_confirm22);

        TextView tvMsg = (TextView) dialog.findViewById(R.id.dlg_tv_msg);

        TextView tvOk = (TextView) dialog.findViewById(R.id.dlg_btn_ok);

        tvMsg.setText(msg);
        // Unlike showConfirmDialog, this variant also gives the OK view a white gradient
        // background sized with DensityUtil.radius.
        tvOk.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(Color.WHITE, 0, 0, DensityUtil.radius, DensityUtil.radius));
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static NormalDialog showNormalDialog(Context context, String msg, View.OnClickListener mOnClickListener) {
        NormalDialog dialog = new NormalDialog(context);
        dialog.setTextViewContent(msg);
        // Null is passed where the overload below passes btn2text as the button label.
        dialog.setChoiceTwoListener(null, mOnClickListener);
        dialog.show();
        return dialog;
    }

    public static NormalDialog showNormalDialog(Context context, String msg, View.OnClickListener mOnClickListener, String btn2text) {
        NormalDialog dialog = new NormalDialog(context);
        dialog.setTextViewContent(msg);
        dialog.setChoiceTwoListener(btn2text, mOnClickListener);
        dialog.show();
        return dialog;
    }

    public static SingleChoiceDialog showSingleChoiceDialog(Context context, String msg, View.OnClickListener mOnClickListener, String btn2text) {
        SingleChoiceDialog dialog = new SingleChoiceDialog(context);
        dialog.setTextViewContent(msg);
        dialog.setChoiceTwoListener(btn2text, mOnClickListener);
        dialog.show();
        return dialog;
    }

    public static void showRegisterInfoDialog(Context context, String msg) {
        final Dialog dialog = new Dialog(context, R.style.MyDialogStyleBottom);
        dialog.setContentView(R.layout.dialog_percard);

        TextView tvMsg = (TextView) dialog.findViewById(R.id.dlg_tv_msg);

        TextView tvOk = (TextView) dialog.findViewById(R.id.dlg_btn_ok);

        tvMsg.setText(msg);

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public static void showProgressDialog(Context context, boolean cancelable, String content) {
        if (mProressDialog != null && mProressDialog.isShowing()) {
            Activity owner = mProressDialog.getOwnerActivity();
            // An old dialog whose owner activity is finishing is left alone rather than dismissed,
            // since on Android dismissing a dialog tied to a closing window can throw.
            if (owner == null || !owner.isFinishing()) {
                mProressDialog.dismiss();
            }
        }

        // A new dialog is created on every call, even when the old one was left showing above.
        mProressDialog = new BaseLoadingProgressDialog(context,
                R.style.loading_progressdialog);
        if (context instanceof Activity) {
            // The owner is recorded only for Activity contexts, which is what lets the check above
            // skip dismissing when that activity is finishing.
            mProressDialog.setOwnerActivity((Activity) context);
        }
        mProressDialog.setCancelable(false);// 按手机后退键不退出对话框

        mProressDialog.setProgressDialogJint(content);
        mProressDialog.show();

    }

    public static void hideProgressDialog(Activity activity) {
        // When the activity is null or finishing, nothing happens and the field keeps its dialog
        // until the next showProgressDialog.
        if (mProressDialog != null && mProressDialog.isShowing() && activity != null && !activity.isFinishing() ) {
            mProressDialog.dismiss();
            mProressDialog = null;
        }
    }

    public static void showToastDialog(Activity activity, String text, long time) {
        // Passes -1 where the other toast helpers pass a drawable id.
        ToastBuilder.showToast(activity, text, -1, 1000);
    }

    public static void showToastDialog(Activity activity, String text, int id, long time) {
        ToastBuilder.showToast(activity, text, id, 1000);
    }

    public static void showSuccessToast(Activity activity, String text) {
        ToastBuilder.showToast(activity, text, R.drawable.toast_finished, 1000);
    }

    public static void showNormalToast(Activity activity, String text) {
        ToastBuilder.showToast(activity, text, R.drawable.toast_gantanhao, 1000);
    }

}
