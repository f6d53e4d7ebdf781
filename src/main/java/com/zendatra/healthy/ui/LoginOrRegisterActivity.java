/*
 * Shows an entry screen with two rounded buttons, one opening registration and one opening login,
 * each logging an analytics event before starting its screen. The chooser puts itself in the temp
 * activity stack when created. That is the stack LoginActivity clears with finishActivitiesInTemp
 * after a successful login.
 */
package com.zendatra.healthy.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zendatra.healthy.R;
import com.zendatra.healthy.application.AppManager;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.umeng.analysis.UmengAnalysis;
import com.zendatra.healthy.utils.DensityUtil;
import com.zendatra.healthy.utils.DrawableFactory;

public class LoginOrRegisterActivity extends BaseActivity{
    private Button registerBtn;
    private Button loginBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // This is registered before the layout is set, so it happens even if the view setup below
        // fails.
        AppManager.getInstance().addToTempActivityStack(this);
        setContentView(R.layout.activity_loginorregister);
        setTitleName("注册/登录");
        findView();
    }

    private void findView() {
        registerBtn = (Button) findViewById(R.id.registerBtn);
        // Each button's background is a state list of two no-stroke gradient drawables. Both use
        // DensityUtil.radius on all four corners and differ only in color.
        registerBtn.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(
                DrawableFactory.makeNoStrokeGradientDrawable(getResources().getColor(R.color.orange),
                        DensityUtil.radius, DensityUtil.radius, DensityUtil.radius, DensityUtil.radius),
                DrawableFactory.makeNoStrokeGradientDrawable(getResources().getColor(R.color.public_orange_pressed),
                        DensityUtil.radius, DensityUtil.radius, DensityUtil.radius, DensityUtil.radius)));
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginOrRegisterActivity.this, RegisterOne.class);
                UmengAnalysis.RegisterEnter(getActivity());
                // No "next" extra is passed, so registration starts without a follow-on target.
                startActivity(intent);
            }
        });

        loginBtn = (Button) findViewById(R.id.loginBtn);
        // The second color is a fixed hex value rather than a color resource like the first.
        loginBtn.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(
                DrawableFactory.makeNoStrokeGradientDrawable(getResources().getColor(R.color.green),
                        DensityUtil.radius, DensityUtil.radius, DensityUtil.radius, DensityUtil.radius),
                DrawableFactory.makeNoStrokeGradientDrawable(Color.parseColor("#3cb873"),
                        DensityUtil.radius, DensityUtil.radius, DensityUtil.radius, DensityUtil.radius)));
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no "next" extra, LoginActivity simply finishes after a successful login and
                // returns here, unless the temp stack clearing closes this screen too.
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                UmengAnalysis.LoginEnter(getActivity());
                startActivity(intent);
            }
        });
    }
}
