/*
 * Drives the two password flows through the real screens under Robolectric, with AccountFlowTest's
 * static helpers doing the typing, logins and dialog checks. The reset test walks from the
 * signed-out mine tab through phone entry, the SMS code, the ID check and the new password. It
 * then proves the change with a refused login on the old password and an accepted one on the new.
 * The change test starts signed in, must pass the old-password check, and sets a new password that
 * both local stores and the server then accept.
 */
package com.zendatra.healthy.ui;

import static com.zendatra.healthy.ui.AccountFlowTest.MD5_123456;
import static com.zendatra.healthy.ui.AccountFlowTest.PHONE;
import static com.zendatra.healthy.ui.AccountFlowTest.dialogWith;
import static com.zendatra.healthy.ui.AccountFlowTest.logIn;
import static com.zendatra.healthy.ui.AccountFlowTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.zendatra.healthy.AppHost;
import com.zendatra.healthy.R;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.utils.EncryptUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Forgot password (ResetPassword's four steps) and change password (ModifyPassword). */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest extends AppHost {

    /** The last code the stand-in's SMS gateway sent to the phone (what the user reads on the phone). */
    static String sentCode(String phone) throws Exception {
        // Posts the phone as a form field to the SMS outbox endpoint and returns the reply's
        // VerifyCode; a reply without that field fails with an exception rather than returning
        // null.
        HttpURLConnection c = (HttpURLConnection) new URL("http://sms.healthserver.example/Outbox").openConnection();
        // Without doOutput the connection would not send a body and getOutputStream would throw;
        // setting it also makes the request a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("Telephone=" + phone).getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response is what completes the request; the whole body is decoded as UTF-8
        // before JSON parsing.
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject()
                    .get("VerifyCode").getAsString();
        }
    }

    /** Clicks the shown TextView with exactly this text. */
    static void clickText(View root, String text) {
        View v = find(root, text);
        // The failure message lists every text under root, so a renamed or missing label shows
        // what was on screen instead.
        assertTrue("no " + text + " in " + texts(root), v != null);
        v.performClick();
    }

    @Test
    public void forgotPasswordWithIdCheckSetsANewOne() throws Exception {
        // Signed out, the user row leads to LoginActivity, whose find-password link starts the
        // reset chain.
        AccountFlowTest.mineTab().findViewById(R.id.lay_user).performClick();
        open(LoginActivity.class).findViewById(R.id.tx_findpassword).performClick();
        VerifyPhoneActivity phone = open(VerifyPhoneActivity.class);
        type(phone, R.id.et_phoneNumber, PHONE);
        phone.findViewById(R.id.btn_verify).performClick();

        VerifyCodeResetPWActivity code = open(VerifyCodeResetPWActivity.class);
        String sent = sentCode(PHONE);
        // Picks a code that can never equal the sent one: "1111" when the sent code is "0000",
        // otherwise "0000", so this first submit always gets the wrong-code toast.
        type(code, R.id.et_verCode, sent.equals("0000") ? "1111" : "0000");
        code.findViewById(R.id.btn_submit).performClick();
        assertTrue(toasted("验证码错误"));
        // Only the retyped real code lets the flow move on to the identity step.
        type(code, R.id.et_verCode, sent);
        code.findViewById(R.id.btn_submit).performClick();

        // 13812345678 has an ID card on file, so the stand-in asks for it (needIdCard "1").
        VerifyIdentityActivity identity = open(VerifyIdentityActivity.class);
        // This ID number does not match the account, so the mismatch toast shows and the screen
        // stays put.
        type(identity, R.id.et_verIdentity, "320106199003071234");
        identity.findViewById(R.id.btn_next).performClick();
        assertTrue(toasted("身份证号与账号不符"));
        // The ID number on file for PHONE, which opens FindPasswordActivity.
        type(identity, R.id.et_verIdentity, "330106198503152310");
        identity.findViewById(R.id.btn_next).performClick();

        FindPasswordActivity reset = open(FindPasswordActivity.class);
        type(reset, R.id.et_new_pwd, "newpass1");
        type(reset, R.id.et_again_pwd, "newpass1");
        reset.findViewById(R.id.btn_reset).performClick();
        assertTrue(toasted("密码重置成功!"));

        // Logs in again from a fresh LoginActivity to prove the server now holds the new password.
        AccountFlowTest.mineTab().findViewById(R.id.lay_user).performClick();
        LoginActivity login = open(LoginActivity.class);
        // The old password must now be refused; this refusal comes as a dialog, not a toast.
        logIn(login, PHONE, "123456");
        dialogWith("用户名或密码错误");
        logIn(login, PHONE, "newpass1");
        assertTrue(toasted("登录成功!"));
        // The app keeps the MD5 hex of the password rather than the typed text, so the stored
        // value is compared with EncryptUtils.MD5.
        assertEquals(EncryptUtils.MD5("newpass1"), UserInfoManager.getPassword(login));
    }

    @Test
    public void changePasswordFromAccountManagementAfterCheckingTheOldOne() throws Exception {
        // Starts already signed in as uid 10001 with the hash of 123456, skipping the login
        // screens.
        signIn("10001", PHONE, MD5_123456);
        AccountFlowTest.mineTab().findViewById(R.id.lay_account_manager).performClick();
        AccountManagerActivity manager = open(AccountManagerActivity.class);
        // The row may not be shown at once, and clickText would fail if called before it appears.
        waitFor(() -> texts(manager).contains("修改密码"));
        // The row is found by its label from the window's decor view rather than by an id.
        clickText(manager.getWindow().getDecorView(), "修改密码");

        VerifyPasswordActivity verify = open(VerifyPasswordActivity.class);
        // A wrong current password gives a dialog and keeps the user on the verify screen.
        type(verify, R.id.input_cur_psw, "654321");
        verify.findViewById(R.id.btn_confirm).performClick();
        dialogWith("原始密码不正确！");
        type(verify, R.id.input_cur_psw, "123456");
        verify.findViewById(R.id.btn_confirm).performClick();

        ModifyPasswordActivity modify = open(ModifyPasswordActivity.class);
        type(modify, R.id.input_psw1, "changed9");
        // The two entries differ, so the mismatch dialog appears and the first one is kept for the
        // retry.
        type(modify, R.id.input_psw2, "changed8");
        modify.findViewById(R.id.btn_confirm).performClick();
        dialogWith("您输入的密码不一致");
        type(modify, R.id.input_psw2, "changed9");
        modify.findViewById(R.id.btn_confirm).performClick();
        assertTrue(toasted("密码修改成功!"));
        // Both the stored password and the cached min-user record must carry the new hash.
        assertEquals(EncryptUtils.MD5("changed9"), UserInfoManager.getPassword(modify));
        assertEquals(EncryptUtils.MD5("changed9"), UserInfoManager.getInstance().getMinUser(modify).getPassword());

        // The stand-in now takes only the new password.
        AccountFlowTest.mineTab().findViewById(R.id.lay_account_manager).performClick();
        // A second round checks that the new password now passes the old-password check.
        clickText(open(AccountManagerActivity.class).getWindow().getDecorView(), "修改密码");
        verify = open(VerifyPasswordActivity.class);
        type(verify, R.id.input_cur_psw, "changed9");
        verify.findViewById(R.id.btn_confirm).performClick();
        // Reaching the modify screen is the assertion here: it opens only after the check passes.
        open(ModifyPasswordActivity.class);
    }
}
