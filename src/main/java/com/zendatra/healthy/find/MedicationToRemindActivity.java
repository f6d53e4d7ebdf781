/*
 * Lists the stored medication reminders and keeps the screen, the MedRemindDao store and the
 * alarms scheduled by RemindUtils in step. The top-right icon opens AddOrEditRemindActivity in add
 * mode. Tapping a row opens it with that row's entity. A long press asks for confirmation before
 * deleting the row. A switch in each row, handled by SwitchRemindClickListener, turns a reminder
 * on or off. medicationReminds is the adapter's backing list, so each change to it is followed by
 * notifyDataSetChanged. The whole list is reloaded from the DAO in every onResume.
 */
package com.zendatra.healthy.find;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.application.AppManager;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.find.adapter.MedicationToRemindQVLAdapter;
import com.zendatra.healthy.find.dao.MedRemindDao;
import com.zendatra.healthy.find.entity.MedicationToRemindEntity;
import com.zendatra.healthy.find.utils.RemindUtils;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.ui.widget.NormalDialog;
import com.zendatra.healthy.utils.DialogUtils;
import com.zendatra.healthy.utils.ToastBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 服药提醒
 */

public class MedicationToRemindActivity extends BaseActivity {
    private Context mContext;
    private ImageView iv_top_right;
    private MedicationToRemindQVLAdapter qvlAdapter;
    /**
     * Handed to the adapter by reference and always cleared and refilled in place, never
     * reassigned, so the adapter keeps seeing the current data.
     */
    private List<MedicationToRemindEntity> medicationReminds = new ArrayList<>();
    private MedRemindDao remindDao;
    private TextView no_data_text;
    private ListView medication_remind_lv;

    /**
     * Keeps the last confirmation dialog so that a later long press can dismiss it before showing
     * a new one.
     */
    private NormalDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medication_to_remind);
        setTitleName("服药提醒");
        mContext = this;
        // Created once here and reused by initData and delRemind.
        remindDao = new MedRemindDao(mContext);
        iv_top_right = (ImageView) findViewById(R.id.iv_top_right);
        iv_top_right.setVisibility(View.VISIBLE);
        iv_top_right.setImageResource(R.drawable.add_mic_remind);
        iv_top_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AddOrEditRemindActivity.class);
                intent.putExtra("ISADD", true);
                startActivity(intent);
            }
        });
        no_data_text = (TextView) findViewById(R.id.no_data_text);
        medication_remind_lv = (ListView) findViewById(R.id.medication_remind_lv);
        // The switch listener is passed to the adapter so that it can attach it to each row. The
        // listener finds its entity through the clicked view's tag.
        qvlAdapter = new MedicationToRemindQVLAdapter(mContext, medicationReminds, new SwitchRemindClickListener());
        medication_remind_lv.setAdapter(qvlAdapter);
        medication_remind_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(mContext, AddOrEditRemindActivity.class);
                // The entity is passed as a Serializable extra. Whatever the editor saves shows up
                // here through the reload in onResume, not through this object.
                intent.putExtra("NOWREMIND", (Serializable) medicationReminds.get(i));
                intent.putExtra("ISADD", false);
                startActivity(intent);
            }
        });
        medication_remind_lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Only positions other than medicationReminds.size() get the prompt. With three
                // reminders, positions 0 to 2 qualify and position 3 does nothing.
                if (position != medicationReminds.size()) {
                    if(dialog==null){
                        Logger.e("dialog","0");
                        // position is final so that the confirm button's listener can capture it.
                        // The index is used only when the user confirms.
                        dialog = DialogUtils.showNormalDialog(MedicationToRemindActivity.this.getActivity(), "确认删除此提醒吗?", null);
                        dialog.setChoiceTwoListener("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                dialog.dismiss();
                                delRemind(position);
                            }
                        });
                    }else{
                        // The earlier dialog is dismissed first, so confirmations never stack on
                        // top of each other.
                        dialog.dismiss();
                        dialog = DialogUtils.showNormalDialog(MedicationToRemindActivity.this.getActivity(), "确认删除此提醒吗?", null);
                        dialog.setChoiceTwoListener("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                dialog.dismiss();
                                delRemind(position);
                            }
                        });
                    }

                }
                // Returning true consumes the long press, so the ordinary item click does not also
                // fire and open the editor.
                return true;
            }
        });

    }
    /**
     * Fetches the entity before removing it, because its id and time are still needed afterwards
     * for the DAO delete and for cancelling the alarm.
     */
    private void delRemind(int position){
        MedicationToRemindEntity entity = medicationReminds.get(position);
        remindDao.delAlarmLog(entity.getId());
        // The int argument selects List.remove(int), so later rows shift up by one and the adapter
        // is refreshed right after.
        medicationReminds.remove(position);
        qvlAdapter.notifyDataSetChanged();
        // The empty-state text is visible only when no reminders remain.
        if (medicationReminds.size() > 0) {
            no_data_text.setVisibility(View.GONE);
        } else {
            no_data_text.setVisibility(View.VISIBLE);
        }
        // Cancels the scheduled alert with the removed entity's time and id.
        RemindUtils.delRemind(mContext,entity.getTime(),entity.getId());
        ToastBuilder.showOKToast(mContext,"删除成功");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here covers both the first display and returning from the add or edit screen.
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rebinds the title-bar back area on every onStart. It brings up the home screen through
        // AppManager when home is not active, then finishes this activity.
        this.findViewById(R.id.iv_top_left_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!AppManager.isHomeActive(MedicationToRemindActivity.this
                        .getActivity())) {
                    AppManager.goHome(MedicationToRemindActivity.this
                            .getActivity());
                }
                MedicationToRemindActivity.this.finish();
            }
        });
    }

    /**
     * Replaces the list contents with queryAllRemind, refreshes the adapter, then shows the empty
     * text only when nothing was loaded.
     */
    private void initData() {
        medicationReminds.clear();
        medicationReminds.addAll(remindDao.queryAllRemind());
        qvlAdapter.notifyDataSetChanged();
        if (medicationReminds.size() > 0) {
            no_data_text.setVisibility(View.GONE);
        }else{
            no_data_text.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 切换提醒状态
     */
    private class SwitchRemindClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The entity comes from the clicked view's tag, so the adapter has to set that tag on
            // each switch view.
            MedicationToRemindEntity remindEntity = (MedicationToRemindEntity) v.getTag();
            // In this code an isOpen of 0 means on. A click in state 0 cancels the alarm and
            // stores 1. A click in state 1 schedules it through saveRemind and stores 0.
            if (remindEntity.getIsOpen() == 0) {
                //已开启，关闭操作。
                RemindUtils.delRemind(mContext, remindEntity.getTime(), remindEntity.getId());
                remindEntity.setIsOpen(1);
            } else {
                //已关闭，开启操作。
                RemindUtils.saveRemind(mContext, remindEntity);
                remindEntity.setIsOpen(0);
            }
            // A local DAO saves the flipped flag, so the reload that follows reads the new state.
            MedRemindDao remindDao = new MedRemindDao(mContext);
            remindDao.insertOrUpdateRemind(remindEntity);
            // The reload is posted 200 ms later on a Handler tied to the thread handling the
            // click. initData then rebuilds the list from the DAO.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    initData();
                }
            }, 200);

        }
    }

    @Override
    public void onBackPressed() {
        // A system back press also brings up home when it is not active, the same as the title-bar
        // back area.
        super.onBackPressed();
        if (!AppManager.isHomeActive(getActivity())) {
            AppManager.goHome(getActivity());
        }

    }
}
