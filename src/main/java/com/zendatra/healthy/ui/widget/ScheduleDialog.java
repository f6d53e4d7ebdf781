/*
 * Shows a booking confirmation for one schedule slot: hospital, department, doctor name or "普通号",
 * work date with weekday and half-day, and charge. The two constructors differ in where those
 * values come from; both store the slot in mEntity before calling initView, because initView ends
 * in setHintViewVisibility, which reads the work date from mEntity. The yes button runs the
 * caller's listener, the no button just dismisses, and setYes and setNo can relabel the buttons
 * afterwards.
 */
package com.zendatra.healthy.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.entity.DoctorEntity;
import com.zendatra.healthy.entity.DoctorScheduleEntity;
import com.zendatra.healthy.entity.NormalSchEntity;
import com.zendatra.healthy.utils.DateUtil;
import com.zendatra.healthy.utils.StringUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 挂号的对话框
 */
public class ScheduleDialog extends Dialog {
    /**
     * Holds a DoctorScheduleEntity or a NormalSchEntity; setHintViewVisibility tells them apart
     * with instanceof, and any other value leaves the work date empty so no hint is shown.
     */
    Serializable mEntity;
    private LayoutInflater mInflater;

    /**
     * 医院名
     */
    private TextView tv_hosName;
    /**
     * 科室名
     */
    private TextView tv_depName;
    /**
     * 号源类别（医生名或者号）
     */
    private TextView tv_someName;
    /**所挂号时间
     */
    private TextView tv_bookTime;
    /**
     * 挂号费用
     */
    private TextView tv_money;

    /**取消按钮
     */
    private Button btn_no;
    /**确认按钮
     */
    private Button btn_yes;
    /**提示视图
     */
    private View lay_hint;
    /**保存医生号所挂对象
     * @param context
     * @param theme
     * @param docEntity
     * @param doc
     * @param onClickListener
     */
    public ScheduleDialog(Context context, int theme, DoctorScheduleEntity docEntity,
                          DoctorEntity doc, View.OnClickListener onClickListener) {
        super(context, theme);
        mEntity = docEntity;
        initView(context);
        tv_hosName.setText(doc.getHosName());
        tv_depName.setText(doc.getDepName());
        tv_someName.setText(doc.getDocName());
        // The work date is read by fixed positions, so it must start as yyyy?MM?dd; a shorter
        // string throws StringIndexOutOfBoundsException and non-digits throw
        // NumberFormatException. Calendar months start at 0, hence month - 1, so "07" becomes 6.
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so subtracting 1 gives 0 for Sunday
        // through 6 for Saturday for DateUtil.getWeekDay.
        int year = stringToInt(docEntity.getWorkDate().substring(0, 4));
        int month = stringToInt(docEntity.getWorkDate().substring(5, 7));
        int day = stringToInt(docEntity.getWorkDate().substring(8, 10));
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day);
        int week_day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        String ap_pm = docEntity.getWorkTime();
        tv_bookTime.setText(docEntity.getWorkDate() + " " + DateUtil.getWeekDay(week_day)
                + "(" + ap_pm + ")");
        tv_money.setText(docEntity.getCharge() + "元");
        // The confirm action is only the caller's listener; the dialog does not dismiss itself
        // when yes is tapped.
        btn_yes.setOnClickListener(onClickListener);
        btn_no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dismiss();
            }
        });
    }
    /**保存普通号所挂对象
     * @param context
     * @param theme
     * @param hosName
     * @param depName 
     * @param norEntity
     * @param onClickListener
     */
    public ScheduleDialog(Context context, int theme, String hosName, String depName, NormalSchEntity norEntity,
                          View.OnClickListener onClickListener) {
        super(context, theme);
        mEntity = norEntity;
        initView(context);
        // Same fixed-position date parsing and weekday index as the doctor constructor; here
        // hospital and department come from the arguments and the name line is fixed to the
        // normal-slot label.
        int year = stringToInt(norEntity.getWorkDate().substring(0, 4));
        int month = stringToInt(norEntity.getWorkDate().substring(5, 7));
        int day = stringToInt(norEntity.getWorkDate().substring(8, 10));
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day);
        int week_day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        String ap_pm = norEntity.getWorkTime();
        System.out.println("hosName" + (hosName == null));
        tv_hosName.setText(hosName);
        System.out.println("hosName" + (hosName == null));
        tv_depName.setText(depName);
        tv_someName.setText("普通号");
        tv_bookTime.setText(norEntity.getWorkDate() + " " + DateUtil.getWeekDay(week_day)
                + "(" + ap_pm + ")");
        tv_money.setText(norEntity.getCharge() + "元");
        btn_yes.setOnClickListener(onClickListener);
        btn_no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dismiss();
            }
        });
    }
    

     
    /**
     * Integer.parseInt throws NumberFormatException for empty or non-numeric text and accepts
     * leading zeros, so "07" gives 7.
     */
    private int stringToInt(String s) {
        return Integer.parseInt(s);
    }
    
     /**初始化界面
     * @param context
     */
    private void initView(Context context) {
        mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(R.layout.dialog_schedule, null);
        tv_hosName = (TextView) view.findViewById(R.id.hos_name);
        tv_depName = (TextView) view.findViewById(R.id.dep_name);
        tv_someName = (TextView) view.findViewById(R.id.some_name);
        tv_bookTime = (TextView) view.findViewById(R.id.tx_time);
        tv_money = (TextView) view.findViewById(R.id.tx_money);
        btn_yes = (Button) view.findViewById(R.id.btn_yes);
        btn_no = (Button) view.findViewById(R.id.btn_no);
        lay_hint = view.findViewById(R.id.lay_hint);
        // 设置布局
        setContentView(view, new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT));
        // 窗口功能
        Window dialogWindow = getWindow();
        WindowManager windowManager = dialogWindow.getWindowManager();
        // 宽
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        // The window width is set after setContentView to 80% of the screen width, truncated to an
        // int: a 1080-pixel-wide display gives 864. The height stays wrap-content.
        p.width = (int) (dm.widthPixels * 0.8);
        dialogWindow.setAttributes(p);
        setHintViewVisibility();
    }

    /**
     * 设置提示view的可见性，距就诊日期不足48小时则显示
     */
    private void setHintViewVisibility() {
        String workDate = "";
        if (mEntity instanceof NormalSchEntity) {
            workDate = ((NormalSchEntity) mEntity).getWorkDate();
        } else if (mEntity instanceof DoctorScheduleEntity) {
            workDate = ((DoctorScheduleEntity) mEntity).getWorkDate();
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // The date parses to midnight at the start of the work day in the default time zone, and
        // the hours until then are truncated by integer division. From 20:00 two days before, that
        // is 28 hours and the hint is shown; from 08:00 three days before, 64 hours and the hint
        // keeps the layout's visibility. Past dates give negative hours and also show it. A parse
        // failure only prints the stack trace.
        if (!StringUtils.isEmpty(workDate)) {

            Date work_date = null;
            try {
                work_date = sdf.parse(workDate);
                Date now_date = new Date();
                long work = work_date.getTime();
                long now = now_date.getTime();
                if ((work - now) / (1000 * 60 * 60) < 48) {
                    lay_hint.setVisibility(View.VISIBLE);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 设置确定的文字
     */
    public void setYes(String title) {
        // Can be called after construction to relabel the confirm button; its click listener stays
        // the one set by the constructor.
        btn_yes.setText(title);

    }

    /**
     * 设置取消的文字
     */
    public void setNo(String title) {
        btn_no.setText(title);
    }
}
