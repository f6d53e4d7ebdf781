/*
 * Shows the result of a successful booking in a dialog: the verification code, reservation code
 * and fetch time from a ReservationInfoEntity, plus a formatted success sentence naming the
 * hospital and department. Both constructors build the views through initView first and then fill
 * them. One takes the names from a DoctorEntity and the other takes them as plain strings. The
 * back button closes the dialog and returns to HomeActivity.
 */
package com.zendatra.healthy.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.entity.DoctorEntity;
import com.zendatra.healthy.entity.ReservationInfoEntity;
import com.zendatra.healthy.ui.HomeActivity;

public class AppointmentResultDialog extends Dialog {

    private LayoutInflater mInflater;

    /**
     * Kept for initView and for the back button, which needs it to start HomeActivity.
     */
    private Context mContext;

    private TextView tx_visNumber;

    private TextView tx_visCode;

    private TextView tx_visDate;

    private TextView tx_detail;

    private Button btn_back;


    public AppointmentResultDialog(Context context, int theme, ReservationInfoEntity reservationInfo
            , DoctorEntity doctor) {

        super(context, theme);
        this.mContext = context;
        // initView must run before the setText calls, because the TextView fields stay null until
        // it looks them up.
        initView();
        tx_visCode.setText(reservationInfo.getVerifyCode());
        tx_visNumber.setText(reservationInfo.getReserveCode());
        tx_visDate.setText(reservationInfo.getFetchTime());

        // The appointment_success_hint resource is used as a format string: the hospital name
        // fills its first placeholder and the department name its second.
        String successHint = context.getString(R.string.appointment_success_hint);
        successHint = String.format(successHint, doctor.getHosName(), doctor.getDepName());
        tx_detail.setText(successHint);

    }

    public AppointmentResultDialog(Context context, int theme,
                                   ReservationInfoEntity reservationInfoEntity, String hosName, String depName) {
        super(context, theme);
        this.mContext = context;
        initView();
        tx_visCode.setText(reservationInfoEntity.getVerifyCode());
        tx_visNumber.setText(reservationInfoEntity.getReserveCode());
        tx_visDate.setText(reservationInfoEntity.getFetchTime());

        String successHint = context.getString(R.string.appointment_success_hint);
        // Same formatting as the other constructor, with the caller's strings passed in directly.
        successHint = String.format(successHint, hosName, depName);
        tx_detail.setText(successHint);


    }

    private void initView() {
        mInflater = LayoutInflater.from(mContext);
        LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.dialog_appointment_result, null);
        tx_visCode = (TextView) view.findViewById(R.id.tx_visCode);
        tx_visDate = (TextView) view.findViewById(R.id.tx_visDate);
        tx_visNumber = (TextView) view.findViewById(R.id.tx_visNumber);
        tx_detail = (TextView) view.findViewById(R.id.tx_detail);
        btn_back = (Button) view.findViewById(R.id.btn_back);
        // The content view is set before the window attributes are read. The width is then
        // overridden to 90% of the display width, so on a 1080 px wide screen p.width becomes 972.
        setContentView(view, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT));
        WindowManager windowManager = getWindow().getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = (int) (dm.widthPixels * 0.9);
        getWindow().setAttributes(p);

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppointmentResultDialog.this.dismiss();

                // With FLAG_ACTIVITY_CLEAR_TOP, if HomeActivity is already in the task, the
                // activities above it are finished so the user lands back on it.
                Intent intent = new Intent(mContext, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(intent);
            }
        });
    }


}
