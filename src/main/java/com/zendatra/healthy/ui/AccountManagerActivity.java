/*
 * Shows the signed-in family's accounts (main and relative) in a swipeable list where rows can be
 * added, edited, deleted or switched to. onCreate registers LoginReceiver for
 * Constat.AccountManager_action and builds LoginActionUtils with that same action. The receiver
 * stores the broadcast's user in the shared user field and posts message 0 or 1 to the handler on
 * the main thread. Message 0 reloads the list and message 1 either logs out or opens the add page.
 * initdata rebuilds the list on every resume, after a reload message and after a delete.
 */
package com.zendatra.healthy.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.zendatra.healthy.R;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.entity.UserInfoEntityNew;
import com.zendatra.healthy.ui.adapter.AccountListAdapter;
import com.zendatra.healthy.ui.widget.SwipeMenu;
import com.zendatra.healthy.ui.widget.SwipeMenuCreator;
import com.zendatra.healthy.ui.widget.SwipeMenuItem;
import com.zendatra.healthy.ui.widget.SwipeMenuListView;
import com.zendatra.healthy.umeng.analysis.UmengAnalysis;
import com.zendatra.healthy.utils.BroadcastUtil;
import com.zendatra.healthy.utils.Constat;
import com.zendatra.healthy.utils.LoginActionUtils;

import java.util.ArrayList;
import java.util.List;

public class AccountManagerActivity extends BaseActivity {
	private LinearLayout lay_modifyPwd;
	private SwipeMenuListView accountlList_sml;
	private Context mContext;
	private List<UserInfoEntityNew> allUserInfoEntities;
	private LoginActionUtils loginActionUtils;
	private LoginReceiver loginReceiver;
	private UserInfoEntityNew user;
	private SwipeMenuCreator creator;
	private AccountListAdapter accountListAdapter;
	private MenuItemClickListener menuItemClickListener;
	private SlideListener slideListener;

	/**
	 * Created without an explicit Looper, so it runs on the thread that builds the activity. Case
	 * 1 reads user, which LoginReceiver set just before posting the message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				initdata();
				break;
			case 1:
				// 广播中的账号是主账号时退出登录，否则进入添加账号页
				UserInfoEntityNew infoEntity = UserInfoManager.getInstance().getMinUser(mContext);
				// If the broadcast's account matches the main account, login data is cleared and
				// the user goes back to LoginActivity. Otherwise the same user is handed to
				// AccountAddActivity.
				if (infoEntity.getUid().equals(user.getUid())) {
					UserInfoManager.getInstance().clearLoginInfo(getActivity());
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					UmengAnalysis.LoginEnter(getActivity());
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent(getActivity(), AccountAddActivity.class);
					intent.putExtra("user", user);
					startActivity(intent);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accountmanager);
		mContext = this;
		if (null != loginReceiver) {
			BroadcastUtil.unregisterBroadcast(loginReceiver, mContext);
			loginReceiver = null;
		}
		loginReceiver = new LoginReceiver();
		BroadcastUtil.recBroadcast(loginReceiver, mContext, Constat.AccountManager_action);
		// Uses the same action string the receiver listens on, so its results reach LoginReceiver.
		loginActionUtils = new LoginActionUtils(mContext, 2, Constat.AccountManager_action);
		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here makes changes made in the add and edit screens appear when the user comes
		// back.
		initdata();
	}

	private void initdata() {
		if (null != allUserInfoEntities) {
			allUserInfoEntities.clear();
		} else {
			allUserInfoEntities = new ArrayList<UserInfoEntityNew>();
		}

		// The returned list replaces the one cleared above, so the adapter gets a new list object
		// on each reload.
		allUserInfoEntities = UserInfoManager.getInstance().getAllChildUserAndMain(mContext);
		// 末尾的空条目用作“添加账号”项
		allUserInfoEntities.add(new UserInfoEntityNew());
		// The menu creator is rebuilt and set on the list before the adapter is set or refreshed.
		initListViewMenu();
		accountlList_sml.setMenuCreator(creator);
		// setAdapter runs only on the first load; later loads just pass the new list to the
		// existing adapter.
		if (null != accountListAdapter) {
			accountListAdapter.setData(allUserInfoEntities);
		} else {
			accountListAdapter = new AccountListAdapter(mContext, allUserInfoEntities, new ItemRightAction());
			accountlList_sml.setAdapter(accountListAdapter);
		}
	}

	private void initView() {
		setTitleName("账号管理");

		lay_modifyPwd = (LinearLayout) findViewById(R.id.lay_modifyPwd);
		accountlList_sml = (SwipeMenuListView) findViewById(R.id.accountlList_sml);

		lay_modifyPwd.setVisibility(View.GONE);
		accountlList_sml.setVisibility(View.VISIBLE);
		
		menuItemClickListener = new MenuItemClickListener();
		slideListener = new SlideListener();

		accountlList_sml.setOnMenuItemClickListener(menuItemClickListener);
		accountlList_sml.setOnSwipeListener(slideListener);

		accountlList_sml.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The last row is always the add row, and a size of 1 means no accounts came back.
				// The limit allows at most six real rows: six accounts plus the add row give size
				// 7, which shows the warning instead.
				if (allUserInfoEntities.size() == 1 || position == allUserInfoEntities.size() - 1) {
					if (allUserInfoEntities.size() < 7) {

						startActivity(new Intent(getActivity(), AccountAddActivity.class));

					} else {
						showWarnDialog("最多添加5个亲友账号");
					}
				} else if (position == 0) {

				} else {
					Intent intent = new Intent(mContext, AccountEditActivity.class);
					// 当前登录的账号不能删除
					UserInfoEntityNew currentUser = UserInfoManager.getInstance().getCurrentUser(mContext);
					if (allUserInfoEntities.get(position).getUid().equals(currentUser.getUid())) {
						intent.putExtra("deleteflag", false);
						intent.putExtra("user", allUserInfoEntities.get(position));
					} else {
						intent.putExtra("deleteflag", true);
						intent.putExtra("user", allUserInfoEntities.get(position));
					}

					startActivity(intent);
				}
			}
		});

	}

	private void initListViewMenu() {
		if (null != creator) {
			creator = null;
		}
		creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// View types 0 and 1 get no menu items, so swiping those rows shows nothing. Every
				// other type gets one delete item, which arrives as index 0 in onMenuItemClick.
				switch (menu.getViewType()) {
				case 0:
				case 1:

					break;
				default:
					SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
					deleteItem.setTitle("删除");
					deleteItem.setTitleSize(18);
					deleteItem.setTitleColor(getResources().getColor(R.color.white));
					deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
							0x25)));
					// For example, on a screen with density 2.0 the button is 180 px wide.
					deleteItem.setWidth(dp2px(90));
					menu.addMenuItem(deleteItem);
					break;
				}
			}
		};
	}

	/**
	 * Both callbacks are empty, so swipes need no handling beyond the list's own.
	 */
	private class SlideListener implements SwipeMenuListView.OnSwipeListener {

		@Override
		public void onSwipeStart(int position) {
		}

		@Override
		public void onSwipeEnd(int position) {
		}
	}

	private class MenuItemClickListener implements SwipeMenuListView.OnMenuItemClickListener {

		@Override
		public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
			switch (index) {
			case 0:// 删除账号

				// Passes the entity at the swiped position; the list is then rebuilt 100 ms later
				// instead of at once.
				UserInfoManager.getInstance().setDelAccountOk(mContext, allUserInfoEntities.get(position));
				new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        initdata();
                    }
                }, 100);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * dp转换像素
	 */
	private int dp2px(int dp) {
		// The float result is truncated, so 90 dp at density 1.5 gives exactly 135 px and 7 dp at
		// 1.5 gives 10 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here stops the receiver from outliving the activity and posting to a
		// finished screen.
		if (null != loginReceiver) {
			BroadcastUtil.unregisterBroadcast(loginReceiver, mContext);
			loginReceiver = null;
		}
	}

	private class LoginReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra gives -1, and any value other than 0 or 1 posts nothing. The user
			// field is still overwritten in that case.
			int success = intent.getIntExtra("success", -1);
			user = (UserInfoEntityNew) intent.getSerializableExtra("user");
			Message message = Message.obtain();
			if (success == 0) {
				message.what = 0;
				handler.sendMessage(message);
			} else if (success == 1) {
				message.what = 1;
				handler.sendMessage(message);
			}
		}
	}

	private class ItemRightAction implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The row's entity is read from the clicked view's tag.
			UserInfoEntityNew userInfoEntity = (UserInfoEntityNew) v.getTag();
			UserInfoEntityNew cunrrentUser = UserInfoManager.getInstance().getCurrentUser(mContext);
			String mainUser = UserInfoManager.getInstance().getMinUser(mContext).getUid();
			// Only when the tapped account is both the current login and the main account does the
			// user go to password verification. Any other account is switched to through
			// doChangeLogin.
			if (userInfoEntity.getUid().equals(cunrrentUser.getUid())
					&& userInfoEntity.getUid().equals(mainUser)) {
				//点击了选择主账号，且主账号在生效状态
				Intent intent= new Intent(AccountManagerActivity.this,VerifyPasswordActivity.class);
				startActivity(intent);
			} else {
				loginActionUtils.doChangeLogin(userInfoEntity);
			}
		}
	}
}
