/*
 * Tests the signed-in profile screens end to end. The first test registers a fresh account by a
 * direct RegisterUser call, logs in through the UI, edits the nickname, intro and card number, and
 * then checks the values both on the reopened profile screen and in a direct LoginUser reply. The
 * avatar test answers the pick intent with a generated picture and checks that the uploaded bytes
 * match the local file and that the server reports the same image link. The QR test reads the
 * bitmap shown after login and decodes it with ZXing.
 */
package com.zendatra.healthy.ui;

import static com.zendatra.healthy.ui.AccountFlowTest.MD5_123456;
import static com.zendatra.healthy.ui.AccountFlowTest.PHONE;
import static com.zendatra.healthy.ui.AccountFlowTest.logIn;
import static com.zendatra.healthy.ui.AccountFlowTest.post;
import static com.zendatra.healthy.ui.AccountFlowTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zendatra.healthy.AppHost;
import com.zendatra.healthy.R;
import com.zendatra.healthy.application.AppConfig;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.entity.UserInfoEntityNew;
import com.zendatra.healthy.personal.EditCityCardActivity;
import com.zendatra.healthy.personal.EditIntroActivity;
import com.zendatra.healthy.personal.EditNickNameActivity;
import com.zendatra.healthy.personal.UserInfoShowActivity;
import com.zendatra.healthy.twodimensioncode.MineTwoDimensionCodeActivity;
import com.zendatra.healthy.utils.EncryptUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

/** The signed-in mine tab: profile edits, avatar upload, and the home tab's QR code. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppHost {

    @Test
    public void profileEditsCreateTheForumNameAndReachTheServer() throws Exception {
        // Registration and login send the MD5 hex of the password, as the app itself does.
        String md5 = EncryptUtils.MD5("abc123");
        post(MAIN + "RegisterUser", "{\"Token\":\"\",\"Telephone\":\"13600003333\",\"Password\":\"" + md5 + "\"}");
        AccountFlowTest.mineTab().findViewById(R.id.lay_user).performClick();
        logIn(open(LoginActivity.class), "13600003333", "abc123");
        assertTrue(toasted("登录成功!"));

        AccountFlowTest.mineTab().findViewById(R.id.lay_user).performClick();
        UserInfoShowActivity profile = open(UserInfoShowActivity.class);
        assertTrue(texts(profile).contains("13600003333"));
        profile.findViewById(R.id.nickname_ll).performClick();
        EditNickNameActivity nick = open(EditNickNameActivity.class);
        type(nick, R.id.input_nickname, "小雨");
        nick.findViewById(R.id.save_nickname).performClick();
        // This nickname is already taken, so the save is refused and the screen stays open.
        assertTrue(toasted("该昵称已被使用"));
        type(nick, R.id.input_nickname, "跑步的阿明");
        nick.findViewById(R.id.save_nickname).performClick();
        // The edit screen finishes only after a successful save; waitFor polls until it does.
        assertTrue(waitFor(nick::isFinishing));
        UserInfoEntityNew user = UserInfoManager.getInstance().getCurrentUser(nick);
        assertEquals("跑步的阿明", user.getNickName());
        // After the nickname save, the current user must also hold forum uid 203.
        assertEquals("203", user.getBBSUid());

        profile.findViewById(R.id.intro_ll).performClick();
        EditIntroActivity intro = open(EditIntroActivity.class);
        type(intro, R.id.input_intro, "每天跑五公里");
        // The counter reads 14字 once the six-character intro is typed.
        assertTrue(texts(intro).contains("14字"));
        intro.findViewById(R.id.save_intro).performClick();
        assertTrue(waitFor(intro::isFinishing));

        profile.findViewById(R.id.citizen_ll).performClick();
        EditCityCardActivity card = open(EditCityCardActivity.class);
        type(card, R.id.input_citizencard, "3201000012345678");
        card.findViewById(R.id.save_citizencard).performClick();
        assertTrue(waitFor(card::isFinishing));

        AccountFlowTest.mineTab().findViewById(R.id.lay_user).performClick();
        // The profile is reopened so the shown values come from the user as reloaded, not from the
        // old screen.
        List<String> shown = texts(open(UserInfoShowActivity.class).getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("跑步的阿明", "每天跑五公里", "3201000012345678")));
        // The raw JSON text of a fresh login reply is searched for each field pair, so every edit
        // must have reached the server, not just the local cache.
        String login = post(MAIN + "LoginUser", "{\"Token\":\"\",\"Telephone\":\"13600003333\",\"Password\":\"" + md5
                + "\",\"Login12320\":\"1\"}").toString();
        for (String kept : new String[] {"\"NickName\":\"跑步的阿明\"", "\"BBSUid\":\"203\"",
                "\"Introduction\":\"每天跑五公里\"", "\"Citizencard\":\"3201000012345678\""}) {
            assertTrue(login, login.contains(kept));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarFromThePictureIsUploadedAndBecomesTheUsersImage() throws Exception {
        signIn("10001", PHONE, MD5_123456);
        Activity home = AccountFlowTest.mineTab();
        home.findViewById(R.id.iv_head).performClick();
        // Tapping the head starts an ACTION_PICK for result; the test takes that intent so it can
        // answer it.
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // Answers the pick with a 300 by 200 single-colour picture, which starts the avatar
        // upload.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(pickedPicture("photo.png", 300, 200, Color.rgb(40, 160, 90))));

        assertTrue(toasted("修改头像成功"));
        String imgUrl = UserInfoManager.getInstance().getCurrentUser(home).getImgUrl();
        // The link must be on the avatar host, with the uid 10001 as prefix, a run of digits and a
        // .png suffix.
        assertTrue(imgUrl, imgUrl.matches("http://avatar-bucket\\.example/upload/avatar/10001_\\d+\\.png"));
        try (InputStream in = new URL(imgUrl).openStream()) {
            // The bytes served at the link must equal the file at UPYUN_localFilePath, i.e. the
            // prepared local file is exactly what was uploaded.
            assertArrayEquals(Files.readAllBytes(new File(AppConfig.UPYUN_localFilePath).toPath()), in.readAllBytes());
        }
        // The server's own login reply must carry the same image link.
        assertEquals(imgUrl, post(MAIN + "LoginUser", "{\"Token\":\"\",\"Telephone\":\"" + PHONE + "\",\"Password\":\""
                + MD5_123456 + "\",\"Login12320\":\"1\"}").getAsJsonObject("UserInfo").get("ImgUrl").getAsString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void qrCodeAfterLoginHoldsTheUsersLink() throws Exception {
        // Signed out, the QR entry leads to LoginActivity; logging in there goes on to the QR
        // screen.
        launch().findViewById(R.id.mine_QR_code).performClick();
        logIn(open(LoginActivity.class), PHONE, "123456");
        MineTwoDimensionCodeActivity qr = open(MineTwoDimensionCodeActivity.class);
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.mine_tdc)).getDrawable()).getBitmap();
        // getPixels fills ARGB ints row by row, the layout RGBLuminanceSource expects.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // HybridBinarizer turns luminance into black and white; decode throws if no QR code is
        // found.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        assertEquals("http://qr.example/dt?uid=10001", text);
    }
}
