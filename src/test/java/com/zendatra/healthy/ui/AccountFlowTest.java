/*
 * Exercises the account screens under Robolectric from the app's launch. One test registers a new
 * phone number, enters the SMS code and a real name, then logs out from settings and back in; the
 * other refuses a wrong password and then accepts the right one. Both reach LoginActivity through
 * a row of the mine tab. The helpers type into fields, wait for a dialog by its text, open the
 * mine tab, read the SMS code from the posted notification and submit the login form.
 */
package com.zendatra.healthy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zendatra.healthy.AppHost;
import com.zendatra.healthy.R;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.entity.UserInfoEntityNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Accounts from the app's start: register, log in and out, a wrong password. */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest extends AppHost {
    /**
     * Already registered: the register screen refuses it, and logging in with 123456 gives uid
     * 10001.
     */
    static final String PHONE = "13812345678";
    /**
     * Expected to equal the password held by the user entity after logging in with 123456.
     */
    static final String MD5_123456 = "e10adc3949ba59abbe56e057f20f883e";

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Waits for a shown dialog whose texts include the text. */
    static Dialog dialogWith(String text) {
        // The wait's result is ignored; the assertion below repeats the check so a timeout fails
        // listing the dialog's texts. Matching is by substring.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).stream()
                        .anyMatch(t -> t.contains(text)));
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        assertTrue(texts(d.getWindow().getDecorView()) + " has " + text,
                texts(d.getWindow().getDecorView()).stream().anyMatch(t -> t.contains(text)));
        return d;
    }

    static Activity mineTab() throws Exception {
        Activity home = launch();
        home.findViewById(R.id.navigation_mine).performClick();
        // The settings row existing shows the mine tab has been laid out.
        waitFor(() -> false == home.isFinishing() && home.findViewById(R.id.lay_settings) != null);
        return home;
    }

    /** The code the SMS stand-in sent to the phone, from its notification. */
    static String smsCode(String phone) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // A one-element array lets the lambda store the code, since it may capture only
        // effectively final locals.
        String[] code = new String[1];
        waitFor(() -> {
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                // String.valueOf turns a missing text into "null" instead of throwing, so such
                // notifications just fail the phone check.
                String text = String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
                if (text.contains(phone)) {
                    // The code is the last four characters; if several notifications name the
                    // phone, the last one listed wins. A text ending in 4821 yields "4821".
                    code[0] = text.substring(text.length() - 4);
                }
            }
            return code[0] != null;
        });
        assertNotNull(code[0]);
        return code[0];
    }

    static void logIn(LoginActivity login, String phone, String password) {
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_password, password);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void registerWithRealNameThenLogOutAndLogIn() throws Exception {
        // registering from the bookings row, which asks for a login first
        Activity home = mineTab();
        // This row needs a login, so it leads to LoginActivity first.
        home.findViewById(R.id.lay_my_appointments).performClick();
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.tv_register).performClick();

        RegisterOne one = open(RegisterOne.class);
        one.findViewById(R.id.appoint_hjk_service_protocol).performClick();
        open(ServiceProtocolInstructionActivity.class);
        type(one, R.id.et_phoneNumber, PHONE);
        ((CheckBox) one.findViewById(R.id.agree_service_protocol)).setChecked(true);
        one.findViewById(R.id.btn_next).performClick();
        // PHONE already has an account, so the first step refuses it and stays open.
        assertTrue(toasted("该手机号已注册，请直接登录"));

        type(one, R.id.et_phoneNumber, "13700002222");
        one.findViewById(R.id.btn_next).performClick();
        VerifyCodeActivity verify = open(VerifyCodeActivity.class);
        type(verify, R.id.et_verCode, smsCode("13700002222"));
        verify.findViewById(R.id.btn_submit).performClick();

        FinishRegisterActivity finish = open(FinishRegisterActivity.class);
        type(finish, R.id.et_password, "abc123");
        finish.findViewById(R.id.btn_finish).performClick();

        RegisterOtherInfo realName = open(RegisterOtherInfo.class);
        // Setting the password registers the account and awards 20 coins; until the real name is
        // given the user stat is 0.
        assertTrue(toasted("注册成功!"));
        assertTrue(toasted("+20健康币"));
        UserInfoEntityNew user = UserInfoManager.getInstance().getCurrentUser(realName);
        assertEquals("0", user.getUserStat());
        assertTrue(shows(realName, "137****2222"));
        type(realName, R.id.et_real_name, "李明");
        type(realName, R.id.et_identy_id, "320106199003071235");
        realName.findViewById(R.id.btn_confirm).performClick();
        // An ID number differing in its last digit is rejected as invalid; the corrected one
        // passes.
        dialogWith("身份证无效");
        type(realName, R.id.et_identy_id, "320106199003071234");
        realName.findViewById(R.id.btn_confirm).performClick();
        assertTrue(toasted("认证成功!"));
        assertTrue(toasted("+8健康币"));
        // Stat 1 once verified; 20 coins for registering plus 8 for the real name give 28.
        assertEquals("1", UserInfoManager.getInstance().getCurrentUser(realName).getUserStat());
        String uid = UserInfoManager.getUid(realName);
        // New uids come after 10001 and 10002, the accounts the other tests sign in with.
        assertTrue(Integer.parseInt(uid) > 10002);
        assertEquals(28, coins(uid, UserInfoManager.getPassword(realName)));
        // then the bookings open, empty while no 12320 account is bound
        assertTrue(open(MyAppointmentsActivity.class).getIntent().getBooleanExtra("show_null", false));

        // Log out from the settings row of the mine tab, then log in with the new account.
        home = mineTab();
        home.findViewById(R.id.lay_settings).performClick();
        SettingsActivity settings = open(SettingsActivity.class);
        settings.findViewById(R.id.lay_more_logout).performClick();
        // btn_choice2 confirms the logout, after which no login remains.
        dialogWith("确定要退出当前登录吗？").findViewById(R.id.btn_choice2).performClick();
        assertFalse(UserInfoManager.hasAuthor(settings));
        login = open(LoginActivity.class);
        logIn(login, "13700002222", "abc123");
        assertTrue(toasted("登录成功!"));
        user = UserInfoManager.getInstance().getCurrentUser(login);
        // Logging back in restores the uid and the real name and ID number stored earlier.
        assertEquals(uid, user.getUid());
        assertEquals("1", user.getUserStat());
        assertEquals("李明", user.getRealName());
        assertEquals("320106199003071234", user.getIDCardNo());
    }

    @Test
    public void wrongPasswordIsRefusedAndClearedThenTheRightOneOpensTheNextScreen() throws Exception {
        Activity home = mineTab();
        home.findViewById(R.id.lay_account_manager).performClick();
        LoginActivity login = open(LoginActivity.class);
        logIn(login, PHONE, "1234567");
        // A wrong password brings an error dialog, empties the password field and leaves no login.
        dialogWith("用户名或密码错误");
        assertEquals("", ((EditText) login.findViewById(R.id.et_password)).getText().toString());
        assertFalse(UserInfoManager.hasAuthor(login));

        logIn(login, PHONE, "123456");
        open(AccountManagerActivity.class);
        UserInfoEntityNew user = UserInfoManager.getInstance().getCurrentUser(login);
        assertEquals("10001", user.getUid());
        assertEquals(MD5_123456, user.getPassword());
        // This existing account has stat 2 and a nickname.
        assertEquals("2", user.getUserStat());
        assertEquals("健康小王", user.getNickName());
    }
}
