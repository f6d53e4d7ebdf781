/*
 * Runs the whole family-account flow against the test backend. Starting signed in as the main
 * account, the test opens the account manager, adds a second account and switches to it and back.
 * It then changes that account's password through a direct ModifyPassword call and logs it in
 * again. Every step opens the next screen with open and reads the result from UserInfoManager's
 * stored uid, remark name and password hash, so the asserts rely on the screens being reached in
 * exactly this order.
 */
package com.zendatra.healthy.ui;

import static com.zendatra.healthy.ui.AccountFlowTest.MD5_123456;
import static com.zendatra.healthy.ui.AccountFlowTest.PHONE;
import static com.zendatra.healthy.ui.AccountFlowTest.type;
import static com.zendatra.healthy.ui.PasswordTest.clickText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.zendatra.healthy.AppHost;
import com.zendatra.healthy.R;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.utils.EncryptUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Family accounts: add one, switch to it and back, log it in again after its password changed elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class FamilyAccountTest extends AppHost {
    /**
     * Phone of the added family account; it must differ from PHONE, because adding PHONE is
     * expected to be refused as a duplicate.
     */
    private static final String CHILD = "15900001111";

    @Before
    public void start() {
        // Each test begins as uid 10001 on PHONE; the uid checks below compare against this.
        signIn("10001", PHONE, MD5_123456);
    }

    /**
     * Reads the uid the app stores as current, which is how the test tells which account a switch
     * left active.
     */
    private static String currentUid() {
        return UserInfoManager.getUid(org.robolectric.RuntimeEnvironment.getApplication());
    }

    @Test
    public void addSwitchAndLogInAgainAfterThePasswordChangedElsewhere() throws Exception {
        AccountFlowTest.mineTab().findViewById(R.id.lay_account_manager).performClick();
        AccountManagerActivity manager = open(AccountManagerActivity.class);
        ListView list = manager.findViewById(R.id.accountlList_sml);
        // With only the main account the manager shows two rows; clicking the last of them, index
        // 1, is what opens the add screen below.
        waitFor(() -> list.getCount() == 2);
        list.performItemClick(null, list.getCount() - 1, 0);

        AccountAddActivity add = open(AccountAddActivity.class);
        type(add, R.id.add_phone_et, PHONE);
        type(add, R.id.add_pwd_et, "123456");
        add.findViewById(R.id.tx_add_btn).performClick();
        // Adding the already signed-in phone must raise the duplicate-account dialog and keep the
        // add screen open, so the same screen is reused for the real add.
        AccountFlowTest.dialogWith("当前账号已存在！");
        type(add, R.id.add_phone_et, CHILD);
        type(add, R.id.add_pwd_et, "654321");
        add.findViewById(R.id.tx_add_btn).performClick();
        AccountEditActivity edit = open(AccountEditActivity.class);
        type(edit, R.id.input_remark_name, "小雨妈妈");
        edit.findViewById(R.id.save_account_ll).performClick();
        assertTrue(toasted("添加成功"));
        // Adding an account does not switch to it: the current uid stays the main one.
        assertEquals("10001", currentUid());

        AccountFlowTest.mineTab().findViewById(R.id.lay_account_manager).performClick();
        AccountManagerActivity accounts = open(AccountManagerActivity.class);
        assertTrue(waitFor(() -> texts(accounts).contains("小雨妈妈")));
        clickText(accounts.getWindow().getDecorView(), "切换账号");
        // The switch completes asynchronously, so the uid is polled; the backend gives the added
        // account uid 10002.
        assertTrue(waitFor(() -> "10002".equals(currentUid())));

        // The family member changes the password on another device.
        post(MAIN + "ModifyPassword", "{\"Token\":\"\",\"Telephone\":\"" + CHILD + "\",\"Password\":\""
                + EncryptUtils.MD5("654321") + "\",\"NewPassword\":\"" + EncryptUtils.MD5("654322") + "\"}");

        // The switch button must be shown again before each click; this click returns to the main
        // account, and the next tries the family account with its old stored hash.
        waitFor(() -> texts(accounts).contains("切换账号"));
        clickText(accounts.getWindow().getDecorView(), "切换账号");
        assertTrue(waitFor(() -> "10001".equals(currentUid())));
        waitFor(() -> texts(accounts).contains("切换账号"));
        clickText(accounts.getWindow().getDecorView(), "切换账号");
        // The stored hash no longer matches, so the switch fails with the wrong-credentials toast
        // and leads to the add screen for a fresh login.
        assertTrue(toasted("用户名或密码错误"));

        AccountAddActivity relogin = open(AccountAddActivity.class);
        // The relogin screen arrives with the failed account's phone already filled in, so only
        // the new password is typed.
        assertEquals(CHILD, ((android.widget.EditText) relogin.findViewById(R.id.add_phone_et)).getText().toString());
        type(relogin, R.id.add_pwd_et, "654322");
        relogin.findViewById(R.id.tx_add_btn).performClick();
        assertTrue(toasted("登录成功"));
        assertEquals("10002", currentUid());
        // Logging in again keeps the remark name given when the account was added, and replaces
        // the stored hash with the new password's hash.
        assertEquals("小雨妈妈", UserInfoManager.getInstance().getCurrentUser(relogin).getRemarkName());
        assertEquals(EncryptUtils.MD5("654322"), UserInfoManager.getPassword(relogin));
    }
}
