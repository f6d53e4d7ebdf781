/*
 * Screen that creates or edits a medication reminder. onCreate picks the mode from the extras and
 * fills in the fields, and the save button calls save. save checks the name and times, writes the
 * entity through MedRemindDao, and reads the stored row back by createtime. If that row is
 * switched on, it then registers the row's alarms through RemindUtils on a background thread.
 */
package com.zendatra.healthy.find;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zendatra.healthy.R;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.find.dao.MedRemindDao;
import com.zendatra.healthy.find.entity.MedicationToRemindEntity;
import com.zendatra.healthy.find.utils.RemindUtils;
import com.zendatra.healthy.utils.ToastBuilder;

/**
 * 添加/编辑用药提醒. Extras: ISADD (boolean), NOWREMIND (the entity to edit when ISADD is false).
 * Times are typed as "HH:mm" separated by commas; circle is the repeat interval in days (0 once).
 */
public class AddOrEditRemindActivity extends BaseActivity {
    private Context mContext;
    private boolean isAdd;
    private MedicationToRemindEntity remind;
    private EditText et_med_name, et_user_name, et_remark, et_time, et_circle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_or_edit_remind);
        mContext = this;
        isAdd = getIntent().getBooleanExtra("ISADD", true);
        remind = (MedicationToRemindEntity) getIntent().getSerializableExtra("NOWREMIND");
        // A missing NOWREMIND falls back to add mode even when ISADD is false, so the edit branch
        // below never reads a null entity.
        if (remind == null) {
            isAdd = true;
        }
        setTitleName(isAdd ? "添加提醒" : "编辑提醒");
        et_med_name = (EditText) findViewById(R.id.et_med_name);
        et_user_name = (EditText) findViewById(R.id.et_user_name);
        et_remark = (EditText) findViewById(R.id.et_remark);
        et_time = (EditText) findViewById(R.id.et_time);
        et_circle = (EditText) findViewById(R.id.et_circle);
        if (!isAdd) {
            et_med_name.setText(remind.getMed_name());
            et_user_name.setText(remind.getUser_name());
            et_remark.setText(remind.getRemark());
            et_time.setText(remind.getTime());
            // circle is an int, so it is converted to text; a once-only reminder shows as "0".
            et_circle.setText(String.valueOf(remind.getCircle()));
        }
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * Returns the times as "HH:mm,HH:mm", or null when empty or any entry is not a valid time.
     */
    private String parseTimes(String text) {
        StringBuilder sb = new StringBuilder();
        // Full-width commas count as separators and all spaces are removed. For example, "8:00，
        // 12:30" yields the entries "8:00" and "12:30".
        for (String t : text.replace('，', ',').replace(" ", "").split(",")) {
            if (t.length() == 0) {
                continue;
            }
            // The pattern needs one or two hour digits and exactly two minute digits, so "8:5" and
            // "08.00" fail.
            if (!t.matches("\\d{1,2}:\\d{2}")) {
                return null;
            }
            int hour = Integer.parseInt(t.split(":")[0]);
            int minute = Integer.parseInt(t.split(":")[1]);
            // The pattern accepts up to 99:99, so the range is checked here: "24:00" and "12:60"
            // both return null.
            if (hour > 23 || minute > 59) {
                return null;
            }
            if (sb.length() > 0) {
                sb.append(",");
            }
            // Hours are padded to two digits, so "8:00,12:30" is stored as "08:00,12:30".
            sb.append(String.format("%02d:%02d", hour, minute));
        }
        // Text with no entries at all, such as "" or " , ", also gives null.
        return sb.length() == 0 ? null : sb.toString();
    }

    private void save() {
        String medName = et_med_name.getText().toString().trim();
        if (medName.length() == 0) {
            ToastBuilder.showWarnToast(mContext, "请输入药品名称");
            return;
        }
        String time = parseTimes(et_time.getText().toString());
        if (time == null) {
            ToastBuilder.showWarnToast(mContext, "请输入正确的提醒时间,如 08:00,12:00");
            return;
        }
        String circle = et_circle.getText().toString().trim();
        if (isAdd) {
            remind = new MedicationToRemindEntity();
            // The creation time in milliseconds is also the key used to read the row back after
            // the insert.
            remind.setCreatetime(String.valueOf(System.currentTimeMillis()));
            remind.setIsOpen(0);
        } else {
            // The old alarms are cancelled first; the times may have changed.
            RemindUtils.delRemind(mContext, remind.getTime(), remind.getId());
        }
        remind.setMed_name(medName);
        remind.setUser_name(et_user_name.getText().toString().trim());
        remind.setRemark(et_remark.getText().toString().trim());
        remind.setTime(time);
        // Empty input means once only (0). Any non-numeric text makes Integer.parseInt throw
        // NumberFormatException.
        remind.setCircle(circle.length() == 0 ? 0 : Integer.parseInt(circle));
        final MedRemindDao dao = new MedRemindDao(mContext);
        dao.insertOrUpdateRemind(remind);
        // insertOrUpdateRemind does not write the id, so the stored row is read back for it.
        final MedicationToRemindEntity saved = dao.queryRemindByCreateTime(remind.getCreatetime());
        // A reminder stored as switched off gets no alarms. When such a reminder is edited, its
        // old alarms are still cancelled above and no new ones are set.
        if (saved != null && saved.getIsOpen() == 0) {
            // The thread gets the application context rather than the activity, because finish()
            // below closes the activity while the thread may still be running.
            final Context appContext = getApplicationContext();
            // saveRemind sleeps between alarms, so it runs off the UI thread.
            new Thread() {
                public void run() {
                    RemindUtils.saveRemind(appContext, saved);
                }
            }.start();
        }
        ToastBuilder.showOKToast(mContext, "保存成功");
        finish();
    }
}
