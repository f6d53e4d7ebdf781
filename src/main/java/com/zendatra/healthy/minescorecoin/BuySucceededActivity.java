/*
 * Order-complete screen with two buttons. Each closes this screen and posts a
 * ChangeGiftMallTagEvent carrying a pager index for GiftMallActivity, which listens for it. The
 * finish button posts index 0, the gift shop page, then finishes the activities held in
 * AppManager's temp group. The order button calls clearTempTask, then posts index 1, the exchange
 * page.
 */
package com.zendatra.healthy.minescorecoin;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zendatra.healthy.R;
import com.zendatra.healthy.application.AppManager;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.eventbus.event.ChangeGiftMallTagEvent;
import com.zendatra.healthy.utils.DrawableFactory;

import de.greenrobot.event.EventBus;

public class BuySucceededActivity extends BaseActivity {

    Button btn_enter_order, btn_finish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_succeeded);
        initViews();
    }

    @Override
    protected void initViews() {
        setTitleName("订单完成");
        btn_enter_order = (Button) findViewById(R.id.btn_enter_order);
        btn_finish = (Button) findViewById(R.id.btn_finish);
        // The finish button background is built in code from a filled main-color drawable and a
        // white drawable with a main-color stroke, combined into one state list.
        btn_finish.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(
                DrawableFactory.makeNoStrokeGradientDrawable(getResources()
                        .getColor(R.color.public_main_color)),
                DrawableFactory.makeStrokeGradientDrawable(getActivity(),
                        Color.WHITE, getResources().getColor(
                                R.color.public_main_color))));
        btn_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish only queues the close, so the event and the AppManager call below still
                // run in this handler.
                BuySucceededActivity.this.finish();
                // 将0位置换成要显示的位置即可
                EventBus.getDefault().post(
                        new ChangeGiftMallTagEvent(0));
                AppManager.getInstance().finishActivitiesInTemp();
            }
        });
        btn_enter_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BuySucceededActivity.this.finish();
                // Here the temp group is cleared before the event is posted, the reverse of the
                // finish button's order.
                AppManager.getInstance().clearTempTask();
                EventBus.getDefault().post(
                        new ChangeGiftMallTagEvent(1));
            }
        });
    }
}
