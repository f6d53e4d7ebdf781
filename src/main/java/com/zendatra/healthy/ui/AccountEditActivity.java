/*
 * Edits one friend account passed as the "user" extra. The deleteflag extra chooses the mode. When
 * true, the account already exists: the delete button is shown and saving edits the stored entry.
 * When false, the account was just logged in by AccountAddActivity, the delete button is hidden,
 * and saving adds it and links it to the main account. In both modes saving requires a non-empty
 * remark name that differs from the one the entity arrived with.
 */
package com.zendatra.healthy.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.entity.UserInfoEntityNew;
import com.zendatra.healthy.ui.widget.NormalDialog;
import com.zendatra.healthy.utils.DensityUtil;
import com.zendatra.healthy.utils.DialogUtils;
import com.zendatra.healthy.utils.DisplayTypeUtils;
import com.zendatra.healthy.utils.DrawableFactory;
import com.zendatra.healthy.utils.StringUtils;
import com.zendatra.healthy.utils.ToastBuilder;

/**
 *
 *	专门为修改亲友信息而设计的Activity。
 */
public class AccountEditActivity extends BaseActivity {
	private LinearLayout save_account_ll;
	private LinearLayout delete_account_ll;
	private LinearLayout lay_accountIcon_ll;
	private LinearLayout lay_phone_ll;
	private LinearLayout lay_remark_ll;

	private EditText input_remark_name;
	private TextView real_name_tv;
	private ImageView account_icon;
	private TextView account_phone_tv;

	private Context context;
	private boolean deleteflag;
	private UserInfoEntityNew userInfoEntity;
	private String oldName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_edit);
		context = this;
		setTitleName("信息编辑");

		Intent intent = getIntent();
		// Missing extra defaults to false, which means add mode.
		deleteflag = intent.getBooleanExtra("deleteflag", false);
		userInfoEntity = (UserInfoEntityNew) intent.getSerializableExtra("user");
		// The "user" extra is required, since it is dereferenced here. A null remark is stored as
		// "" so checkRemark can call equals on oldName.
		if(userInfoEntity.getRemarkName()!=null){
			oldName = userInfoEntity.getRemarkName();
		}else{
			oldName = "";
		}

		findView();
		setClickListener();
	}

	private void findView() {
		lay_accountIcon_ll = (LinearLayout) findViewById(R.id.lay_accountIcon_ll);
		lay_accountIcon_ll.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(DrawableFactory.makeNoStrokeGradientDrawable(getResources().getColor(R.color.white),
						DensityUtil.radius, DensityUtil.radius, 0, 0)
				, DrawableFactory.makeNoStrokeGradientDrawable(getResources().getColor(R.color.public_gray_border),
						DensityUtil.radius, DensityUtil.radius, 0, 0)));

		lay_phone_ll = (LinearLayout) findViewById(R.id.lay_phone_ll);
		lay_phone_ll.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(DrawableFactory.makeNoStrokeGradientDrawable(getResources().getColor(R.color.white),
						0, 0, 0, 0)
				, DrawableFactory.makeNoStrokeGradientDrawable(getResources().getColor(R.color.public_gray_border),
						0, 0, 0, 0)));

		lay_remark_ll = (LinearLayout) findViewById(R.id.lay_remark_ll);
		lay_remark_ll.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(DrawableFactory.makeNoStrokeGradientDrawable(getResources().getColor(R.color.white),
						0, 0, DensityUtil.radius, DensityUtil.radius)
				, DrawableFactory.makeNoStrokeGradientDrawable(getResources().getColor(R.color.public_gray_border),
						0, 0, DensityUtil.radius, DensityUtil.radius)));

		real_name_tv = (TextView) findViewById(R.id.real_name_tv);
		account_phone_tv = (TextView) findViewById(R.id.account_phone_tv);

		save_account_ll = (LinearLayout) findViewById(R.id.save_account_ll);
		save_account_ll.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(DrawableFactory.makeNoStrokeGradientDrawable(getResources().getColor(R.color.white),
						DensityUtil.radius, DensityUtil.radius, DensityUtil.radius, DensityUtil.radius)
				, DrawableFactory.makeNoStrokeGradientDrawable(getResources().getColor(R.color.public_gray_border),
						DensityUtil.radius, DensityUtil.radius, DensityUtil.radius, DensityUtil.radius)));

		delete_account_ll = (LinearLayout) findViewById(R.id.delete_account_ll);
		// The delete button only makes sense for an account already stored, so add mode hides it
		// with GONE and skips styling it.
		if(deleteflag){
			delete_account_ll.setVisibility(View.VISIBLE);
			delete_account_ll.setBackgroundDrawable(DrawableFactory.makeStateListDrawable(DrawableFactory.makeNoStrokeGradientDrawable(getResources().getColor(R.color.white),
							DensityUtil.radius, DensityUtil.radius, DensityUtil.radius, DensityUtil.radius)
					, DrawableFactory.makeNoStrokeGradientDrawable(getResources().getColor(R.color.public_gray_border),
							DensityUtil.radius, DensityUtil.radius, DensityUtil.radius, DensityUtil.radius)));
		}else{
			delete_account_ll.setVisibility(View.GONE);
		}

		account_icon = (ImageView) findViewById(R.id.account_icon);
		input_remark_name = (EditText) findViewById(R.id.input_remark_name);

		if(userInfoEntity != null){
			DisplayTypeUtils displayManager = new DisplayTypeUtils();
			// The same per_head drawable is passed for all three image cases of getCommon.
			DisplayTypeUtils.displayImage(userInfoEntity.getImgUrl(), account_icon, displayManager.getCommon(R.drawable.per_head, R.drawable.per_head, R.drawable.per_head));
			real_name_tv.setText(userInfoEntity.getRealName()+"");
			account_phone_tv.setText(userInfoEntity.getTelephone()+"");
			// A null remark shows as an empty field rather than text built from null.
			if(userInfoEntity.getRemarkName()==null){
				input_remark_name.setText("");
			}else{
				input_remark_name.setText(userInfoEntity.getRemarkName()+"");
			}

		}

		// Puts the cursor after any prefilled remark.
		input_remark_name.setSelection(input_remark_name.getText().toString().length());
	}

	/**
	 * Returns the empty-name message first, then the unchanged message, else "". For example, with
	 * oldName "Mom", an input of " Mom " is trimmed by the caller to "Mom" and gets the unchanged
	 * message.
	 */
	private String checkRemark(String remarkName) {
		return StringUtils.isEmpty(remarkName)
				? "备注姓名不能为空！" : oldName.equals(remarkName)
				? "备注姓名未修改！" : "";
	}

	private void setClickListener() {
		save_account_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String remark = input_remark_name.getText().toString().trim();
				String checkstr = checkRemark(remark);
				if (!StringUtils.isEmpty(checkstr)) {
					showWarnDialog(checkstr);
					return;
				}else{
					// Mutates the entity received from the intent before it is saved in either
					// branch.
					userInfoEntity.setRemarkName(remark);
					if(deleteflag){
						// Existing account: updates its stored entry in place.
						UserInfoManager.getInstance().editUserInfo(mContext, userInfoEntity);
						ToastBuilder.showToast(AccountEditActivity.this, "修改成功", R.drawable.toast_finished, 0);
					}else{
						// New account: stores it, then links it under the main account by uid, the
						// same pair of steps AccountAddActivity uses on re-login.
						UserInfoManager.getInstance().setAddAccountOk(mContext, userInfoEntity);
						UserInfoManager.getInstance().addChildAboutMian(mContext, userInfoEntity.getUid());
						ToastBuilder.showToast(AccountEditActivity.this, "添加成功", R.drawable.toast_finished, 0);
					}
					finish();
				}

			}
		});

		delete_account_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The "否" button gets a null listener. Only the "是" listener below deletes the
				// account.
				final NormalDialog dialog=DialogUtils.showNormalDialog(context, "是否删除该亲友？", null,"是");
				dialog.setChoiceOneButton("否", null);
				dialog.setChoiceTwoListener("是", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UserInfoManager.getInstance().setDelAccountOk(mContext, userInfoEntity);
						ToastBuilder.showToast(AccountEditActivity.this, "删除成功", R.drawable.toast_finished, 0);
						// The activity is finished before the dialog is dismissed, and deletion
						// happens before either.
						finish();
						dialog.dismiss();
					}
				});
			}
		});


	}
}
