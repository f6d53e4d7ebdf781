/*
 * Shows a reminder that has fired. It reads the name, remark, time and date strings from the
 * launching Intent's extras and writes them into four text views. Tapping the acknowledge area
 * opens the medication reminder list and closes this screen.
 */
package com.zendatra.healthy.find;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.base.BaseActivity;

public class RemindNotifictionActivity extends BaseActivity {
    private Context context;
    private TextView remind_name;
    private TextView remind_remark;
    private TextView time_text;
    private TextView date_text;
    private String remindname;
    private String remindremark;
    private String time;
    private String date;
    private View i_know_ll;
@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_notifiction);
        context = this;

        // The extras are read before findview because findview copies these fields into the
        // TextViews.
        Intent intent = getIntent();
        remindname = intent.getStringExtra("remindname");
        remindremark = intent.getStringExtra("remindremark");
        time = intent.getStringExtra("time");
        date = intent.getStringExtra("date");

        findview();
    }

    private void findview(){
        remind_name = (TextView) findViewById(R.id.remind_name);
        remind_remark = (TextView) findViewById(R.id.remind_remark);
        time_text = (TextView) findViewById(R.id.time_text);
        date_text = (TextView) findViewById(R.id.date_text);
        i_know_ll = findViewById(R.id.i_know_ll);
        // The list activity is started before this one finishes, so pressing back from the list
        // does not return to this notification.
        i_know_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,MedicationToRemindActivity.class);
                RemindNotifictionActivity.this.startActivity(intent);
                RemindNotifictionActivity.this.finish();
            }
        });
        remind_name.setText(remindname);
        remind_remark.setText(remindremark);
        time_text.setText(time);
        date_text.setText(date);
    }

}
