/*
 * Shows one message whose title, content and time arrive as intent extras. An empty title shows a
 * default heading instead. The time is expected in the yyyyMMddHHmmss pattern that MessageManager
 * also uses, and is shown as a year-month-day date. Back goes to the home screen when that screen
 * is not already active.
 */
package com.zendatra.healthy.messagecenter;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.application.AppManager;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageViewerActivity extends BaseActivity {
    TextView tv_msg_title, tv_msg_time, tv_msg_content;
    String title, content, time;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * Keeps only the year, month and day, so the time of day is dropped.
     */
    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy 年 MM 月 dd 日");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getIntent().getStringExtra("title");
        content = getIntent().getStringExtra("content");
        time = getIntent().getStringExtra("time");
        setContentView(R.layout.activity_message_viewer);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The title-bar back icon goes through onBackPressed, so it follows the same home-screen
        // check as the system back key.
        setTitleLeftImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitleName("消息中心");
        tv_msg_title = (TextView) findViewById(R.id.tv_msg_title);
        tv_msg_time = (TextView) findViewById(R.id.tv_msg_time);
        tv_msg_content = (TextView) findViewById(R.id.tv_msg_content);
        tv_msg_title.setText(StringUtils.isEmpty(title) ? "通知" : title);
        tv_msg_content.setText(content);
        // With no time extra, the time view keeps its layout text. A time that cannot be parsed
        // shows today's date instead.
        if (time != null) {
            try {
                Date sdfDate = sdf.parse(time);
                tv_msg_time.setText(sdf2.format(sdfDate));
            } catch (ParseException e) {
                tv_msg_time.setText(sdf2.format(new Date()));
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Only goHome runs, and only when home is not active; the empty branch does nothing.
        if (AppManager.isHomeActive(getActivity())) {
        } else {
            AppManager.goHome(getActivity());
        }
    }
}
