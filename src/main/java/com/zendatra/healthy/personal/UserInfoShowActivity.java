/*
 * Shows the cached profile of the current user. It opens editors for the nickname, introduction
 * and citizen card rows. onResume reloads the user from UserInfoManager and fills the text views,
 * so values saved by an editor appear on return. Each row gets a two-drawable state-list
 * background, built from a white and a gray color, and a click listener. The listener starts the
 * matching edit activity with the current value as an extra.
 */
package com.zendatra.healthy.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.entity.UserInfoEntityNew;
import com.zendatra.healthy.utils.DrawableFactory;
import com.zendatra.healthy.utils.StringUtils;

/**
 * 个人资料
 * 
 */
public class UserInfoShowActivity extends BaseActivity {

	/**
	 * Set to this in onCreate before findview runs; the click listeners build their intents from
	 * it.
	 */
	private Context mContext;
	private TextView real_name, nickname, phone_num, ID_card_num,
 intro_content, citizen_card;
	private View nickname_ll, intro_ll, citizen_ll;
	/**
	 * Replaced on every onResume, so the click handlers pass the most recently cached values to
	 * the editors.
	 */
	private UserInfoEntityNew infoEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		setTitleName("我的资料");
		mContext = this;
		findview();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloading here rather than in onCreate picks up what an edit screen saved through
		// UserInfoManager before it finished.
		infoEntity = UserInfoManager.getInstance().getCurrentUser(mContext);
		setData();

	}
	
	

	private void findview() {

		real_name = (TextView) findViewById(R.id.real_name);
		nickname_ll = findViewById(R.id.nickname_ll);
		nickname = (TextView) findViewById(R.id.nickname);
		phone_num = (TextView) findViewById(R.id.phone_num);
		ID_card_num = (TextView) findViewById(R.id.ID_card_num);
		intro_content = (TextView) findViewById(R.id.intro_content);
		intro_ll = findViewById(R.id.intro_ll);
		citizen_card = (TextView) findViewById(R.id.citizen_card);
		citizen_ll = findViewById(R.id.citizen_ll);

		// Passes the white drawable first and the gray one second to makeStateListDrawable. All
		// four numeric arguments of each drawable are 0.
		nickname_ll
				.setBackgroundDrawable(DrawableFactory
						.makeStateListDrawable(
								DrawableFactory.makeNoStrokeGradientDrawable(
										getResources().getColor(R.color.white),
										0, 0, 0, 0),
								DrawableFactory
										.makeNoStrokeGradientDrawable(
												getResources()
														.getColor(
																R.color.public_gray_border),
												0, 0, 0, 0)));

		nickname_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, EditNickNameActivity.class);
				// The extra key must match the "NickName" key that EditNickNameActivity reads.
				i.putExtra("NickName", infoEntity.getNickName());
				startActivity(i);
			}
		});

		intro_ll.setBackgroundDrawable(DrawableFactory
				.makeStateListDrawable(
						DrawableFactory.makeNoStrokeGradientDrawable(
								getResources().getColor(R.color.white), 0, 0,
								0, 0),
						DrawableFactory.makeNoStrokeGradientDrawable(
								getResources().getColor(
										R.color.public_gray_border), 0, 0, 0,
								0)));

		intro_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, EditIntroActivity.class);
				// The extra key "Intro" must match what EditIntroActivity reads, or the editor
				// opens with an empty box.
				i.putExtra("Intro", infoEntity.getIntroduction());
				startActivity(i);
			}
		});

		citizen_ll.setBackgroundDrawable(DrawableFactory
				.makeStateListDrawable(
						DrawableFactory.makeNoStrokeGradientDrawable(
								getResources().getColor(R.color.white), 0, 0,
								0, 0),
						DrawableFactory.makeNoStrokeGradientDrawable(
								getResources().getColor(
										R.color.public_gray_border), 0, 0, 0,
								0)));

		citizen_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, EditCityCardActivity.class);
				// The extra key "cardNum" must match what EditCityCardActivity reads.
				i.putExtra("cardNum", infoEntity.getCitizencard());
				startActivity(i);
			}
		});
	}

	private void setData() {
		real_name.setText(infoEntity.getRealName());
		nickname.setText(infoEntity.getNickName());
		phone_num.setText(infoEntity.getTelephone());
		ID_card_num.setText(infoEntity.getIDCardNo());
		intro_content.setText(infoEntity.getIntroduction());
		// Only the citizen card falls back to a placeholder prompt when empty; the other fields
		// show their cached values directly.
		citizen_card
				.setText(StringUtils.isEmpty(infoEntity.getCitizencard()) ? "您还没有填写哦"
						: infoEntity.getCitizencard());
	}
}
