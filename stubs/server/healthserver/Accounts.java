// Stand-in for the app's servers (s.healthserver.example:7072 main and report server,
// fx.healthserver.example information server, bbs.healthserver.example circle/BBS server):
// the user endpoints of the main server.
package healthserver;

import com.google.gson.JsonObject;
import com.zendatra.healthy.utils.EncryptUtils;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import static healthserver.BackendStandIn.badPassword;
import static healthserver.BackendStandIn.fail;
import static healthserver.BackendStandIn.ok;
import static healthserver.Store.num;
import static healthserver.Store.s;

final class Accounts {

    private final Store store;

    Accounts(Store store) {
        this.store = store;
    }

    void register(Map<String, BackendStandIn.Handler> routes) {
        routes.put(BackendStandIn.MAIN + "Check", this::check);
        routes.put(BackendStandIn.MAIN + "DailySign", this::dailySign);
        routes.put(BackendStandIn.MAIN + "GetScoreCoinValue", this::scoreCoin);
        for (String award : new String[] {"ShareAppAddCoin", "ShareInfoAddCoin", "ClickBanner", "SubComment"}) {
            routes.put(BackendStandIn.MAIN + award, p -> award(award, p));
        }
        routes.put(BackendStandIn.MAIN + "LoginUser", this::login);
        routes.put(BackendStandIn.MAIN + "CheckTelephone", this::checkTelephone);
        routes.put(BackendStandIn.MAIN + "RegisterUser", this::registerUser);
        routes.put(BackendStandIn.MAIN + "CompleteUserInfo", this::completeUserInfo);
        routes.put(BackendStandIn.MAIN + "ResetPassword", this::resetPassword);
        routes.put(SMS_OUTBOX, p -> {
            JsonObject r = ok();
            r.addProperty("VerifyCode", resetCodes.getOrDefault(p.get("Telephone"), ""));
            return r;
        });
        routes.put(BackendStandIn.MAIN + "ModifyPassword", this::modifyPassword);
        routes.put(BackendStandIn.MAIN + "UpdNickName", this::updNickName);
        routes.put(BackendStandIn.MAIN + "UpdIntroduction", p -> setField(p, "Introduction", "Introduction", 20));
        routes.put(BackendStandIn.MAIN + "UpdCitizenCard", p -> setField(p, "CitizenCard", "Citizencard", 22));
        routes.put(BackendStandIn.MAIN + "UpdateUserInfo", p -> setField(p, "ImgUrl", "ImgUrl", 500));
        routes.put(BackendStandIn.MAIN + "GetLatestVersion", p -> {
            JsonObject r = ok();
            store.data.getAsJsonObject("version").entrySet().forEach(e -> r.add(e.getKey(), e.getValue()));
            return r;
        });
        routes.put(BackendStandIn.MAIN + "UpdateInvite", this::updateInvite);
        routes.put(UPYUN + store.data.getAsJsonObject("upyun").get("bucket").getAsString(), this::bucketUpload);
    }

    /** The SMS gateway's outbox: the last reset code sent to a phone (what the phone's SMS would show). */
    static final String SMS_OUTBOX = "sms.healthserver.example/Outbox";
    /** The UpYun form API host; a bucket is its path. */
    static final String UPYUN = "v0.api.upyun.com/";
    /** The user fields LoginUser and RegisterUser answer in UserInfo (the app's UserInfoEntityNew). */
    private static final String USER_INFO = "Uid UserName Telephone RealName IDCardNo NickName BBSUid Introduction"
            + " Citizencard ImgUrl PWD12320 UserScore UserStat Address RemarkName";

    /** Reset-password codes sent by SMS, by phone. */
    private final Map<String, String> resetCodes = new HashMap<>();
    private final Random random = new Random();

    private JsonObject byPhone(String phone) {
        return phone == null ? null : store.find("users", "Telephone", phone);
    }

    /** The user with this phone and password (MD5 hex), or null. */
    private JsonObject byPhone(String phone, String password) {
        JsonObject u = byPhone(phone);
        return u != null && s(u, "Password").equalsIgnoreCase(password == null ? "" : password) ? u : null;
    }

    /** LoginUser: the user's profile for the phone and password; a wrong password answers 50004. */
    JsonObject login(Map<String, String> p) {
        JsonObject u = byPhone(p.get("Telephone"));
        if (u == null) {
            return fail("50003", "该手机号尚未注册");
        }
        if (byPhone(p.get("Telephone"), p.get("Password")) == null) {
            return badPassword();
        }
        JsonObject r = ok();
        r.addProperty("UserStat", s(u, "UserStat"));
        r.add("UserInfo", Store.pick(u, USER_INFO));
        r.addProperty("UserScore", s(u, "UserScore"));
        r.addProperty("UserCoin", s(u, "UserCoin"));
        return r;
    }

    /** CheckTelephone: "1" when the number is free to register. */
    JsonObject checkTelephone(Map<String, String> p) {
        String phone = p.getOrDefault("Telephone", "");
        if (!phone.matches("1\\d{10}")) {
            return fail("50001", "手机号码格式不正确");
        }
        return byPhone(phone) == null ? ok() : fail("50002", "该手机号已注册，请直接登录");
    }

    /** RegisterUser: a new user (no real name yet, UserStat "0" inside UserInfo) with the seed's award for registering. */
    JsonObject registerUser(Map<String, String> p) {
        String phone = p.getOrDefault("Telephone", "");
        JsonObject check = checkTelephone(p);
        if (!"1".equals(s(check, "State"))) {
            return check;
        }
        if (!p.getOrDefault("Password", "").matches("[0-9a-fA-F]{32}")) {
            return fail("40001", "参数错误");
        }
        int uid = 10000;
        for (JsonObject o : store.list("users")) {
            uid = Math.max(uid, num(s(o, "Uid"), 0));
        }
        JsonObject u = new JsonObject();
        u.addProperty("Uid", String.valueOf(uid + 1));
        u.addProperty("UserName", phone);
        u.addProperty("Telephone", phone);
        u.addProperty("Password", p.get("Password").toLowerCase());
        for (String k : new String[] {"NickName", "RealName", "IDCardNo", "BBSUid", "ImgUrl", "Introduction",
                "Citizencard", "LastLogIp", "LastEquipId", "LastEquipInfo", "LastLogTime", "signDate"}) {
            u.addProperty(k, "");
        }
        u.addProperty("UserStat", "0");
        u.addProperty("UserScore", "0");
        u.addProperty("UserCoin", "0");
        store.data.getAsJsonArray("users").add(u);
        JsonObject r = add(u, awardFor("RegisterUser"));
        r.add("UserInfo", Store.pick(u, USER_INFO));
        return r;
    }

    /**
     * CompleteUserInfo: stores the real name and ID card number; the user is then at least state "1", and the
     * first time earns the seed's award for it.
     */
    JsonObject completeUserInfo(Map<String, String> p) {
        JsonObject u = byPhone(p.get("Telephone"), p.get("Password"));
        if (u == null) {
            return badPassword();
        }
        String id = p.getOrDefault("IDCardNo", "").toUpperCase();
        if (p.getOrDefault("RealName", "").isEmpty() || !id.matches("\\d{17}[\\dX]")) {
            return fail("50005", "姓名或身份证号不正确");
        }
        u.addProperty("RealName", p.get("RealName"));
        u.addProperty("IDCardNo", id);
        boolean first = num(s(u, "UserStat"), 0) < 1;
        if (first) {
            u.addProperty("UserStat", "1");
        }
        JsonObject r = add(u, first ? awardFor("CompleteUserInfo") : null);
        r.addProperty("UserStat", s(u, "UserStat"));
        return r;
    }

    /**
     * ResetPassword, four steps told apart by the params: Telephone sends a code by SMS; +VerifyCode checks it
     * (needIdCard "1" when the user has an ID card on file); +IDCardNo checks the ID; +NewPassword sets it.
     */
    JsonObject resetPassword(Map<String, String> p) {
        String phone = p.get("Telephone");
        JsonObject u = byPhone(phone);
        if (u == null) {
            return fail("50003", "该手机号尚未注册");
        }
        String needIdCard = s(u, "IDCardNo").isEmpty() ? "0" : "1";
        if (!p.containsKey("VerifyCode")) {
            resetCodes.put(phone, String.format("%04d", random.nextInt(10000)));
            return ok();
        }
        String code = resetCodes.get(phone);
        if (code == null || !code.equals(p.get("VerifyCode"))) {
            return fail("50006", "验证码错误");
        }
        if ("1".equals(needIdCard) && (p.containsKey("IDCardNo") || p.containsKey("NewPassword"))
                && !s(u, "IDCardNo").equalsIgnoreCase(p.getOrDefault("IDCardNo", ""))) {
            return fail("50007", "身份证号与账号不符");
        }
        if (p.containsKey("NewPassword")) {
            if (!p.get("NewPassword").matches("[0-9a-fA-F]{32}")) {
                return fail("40001", "参数错误");
            }
            u.addProperty("Password", p.get("NewPassword").toLowerCase());
            resetCodes.remove(phone);
        }
        JsonObject r = ok();
        r.addProperty("needIdCard", needIdCard);
        return r;
    }

    /** ModifyPassword: the old password (MD5) must match. */
    JsonObject modifyPassword(Map<String, String> p) {
        JsonObject u = byPhone(p.get("Telephone"), p.get("Password"));
        if (u == null) {
            return badPassword();
        }
        if (!p.getOrDefault("NewPassword", "").matches("[0-9a-fA-F]{32}")) {
            return fail("40001", "参数错误");
        }
        u.addProperty("Password", p.get("NewPassword").toLowerCase());
        return ok();
    }

    /** UpdNickName: OptType "0" creates the user's forum identity (BBSUid) unless he has one, "1" renames it. */
    JsonObject updNickName(Map<String, String> p) {
        JsonObject u = store.user(p.get("Uid"), p.get("Password"));
        if (u == null) {
            return badPassword();
        }
        String name = p.getOrDefault("NickName", "").trim();
        if (name.length() < 2 || name.length() > 20) {
            return fail("50008", "昵称只能输入2-20个字");
        }
        for (JsonObject o : store.list("users")) {
            if (o != u && name.equals(s(o, "NickName"))) {
                return fail("50009", "该昵称已被使用");
            }
        }
        String bbsUid = s(u, "BBSUid");
        boolean none = bbsUid.isEmpty() || "0".equals(bbsUid);
        if ("1".equals(p.get("OptType")) && (none || !bbsUid.equals(p.get("BBSUid")))) {
            return fail("40001", "参数错误");
        }
        if (none) {
            int max = 200;
            for (JsonObject o : store.list("users")) {
                max = Math.max(max, num(s(o, "BBSUid"), 0));
            }
            bbsUid = String.valueOf(max + 1);
            u.addProperty("BBSUid", bbsUid);
        }
        u.addProperty("NickName", name);
        JsonObject r = ok();
        r.addProperty("BBSUid", bbsUid);
        return r;
    }

    /** UpdIntroduction, UpdCitizenCard, UpdateUserInfo: one profile field of the signed-in user. */
    JsonObject setField(Map<String, String> p, String param, String field, int max) {
        JsonObject u = store.user(p.get("Uid"), p.get("Password"));
        if (u == null) {
            return badPassword();
        }
        String value = p.getOrDefault(param, "").trim();
        if (value.isEmpty() || value.length() > max) {
            return fail("40001", "参数错误");
        }
        u.addProperty(field, value);
        return ok();
    }

    /** UpdateInvite: the invite code is the inviter's Uid; a user can be invited once, not by himself. */
    JsonObject updateInvite(Map<String, String> p) {
        JsonObject u = store.user(p.get("Uid"), p.get("Password"));
        if (u == null) {
            return badPassword();
        }
        String code = p.getOrDefault("InviteCode", "");
        JsonObject inviter = store.find("users", "Uid", code);
        if (inviter == null || inviter == u) {
            return fail("50010", "邀请码无效");
        }
        if (!s(u, "InvitedBy").isEmpty()) {
            return fail("50011", "您已填写过邀请码");
        }
        u.addProperty("InvitedBy", code);
        return ok();
    }

    /**
     * The UpYun form API of the avatar bucket: a multipart upload with policy (Base64 JSON holding save-key),
     * signature (MD5 of policy&secret) and file; the file is then served at the bucket host under save-key.
     */
    JsonObject bucketUpload(Map<String, String> p) {
        JsonObject upyun = store.data.getAsJsonObject("upyun");
        String policy = p.getOrDefault("policy", "");
        if (!EncryptUtils.MD5(policy + "&" + s(upyun, "secret")).equals(p.get("signature")) || !p.containsKey("file")) {
            return bucketReply(401, "Not accept, signature error");
        }
        JsonObject fields = JsonParser.parseString(new String(Base64.getDecoder().decode(policy), StandardCharsets.UTF_8))
                .getAsJsonObject();
        String key = s(fields, "save-key");
        String file = p.get("file");
        String stored = file.substring(file.indexOf(BackendStandIn.UPLOADED) + BackendStandIn.UPLOADED.length());
        if (!key.startsWith(BackendStandIn.UPLOADED)) {
            return bucketReply(403, "Not accept, save-key error");
        }
        store.files.put(key.substring(BackendStandIn.UPLOADED.length()), store.files.remove(stored));
        JsonObject r = bucketReply(200, "ok");
        r.addProperty("url", key);
        return r;
    }

    private static JsonObject bucketReply(int code, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("message", message);
        return r;
    }

    /** Check: reports the user's previous login (its device only when it was another one), then records this one. */
    JsonObject check(Map<String, String> p) {
        JsonObject u = store.user(p.get("Uid"), p.get("Password"));
        if (u == null) {
            return badPassword();
        }
        JsonObject r = ok();
        r.addProperty("UserStat", s(u, "UserStat"));
        // Another device logged in last: the app warns the user.
        String lastDevice = s(u, "LastEquipId");
        boolean otherDevice = !lastDevice.isEmpty() && !lastDevice.equals(p.getOrDefault("EquipId", ""));
        r.addProperty("LastEquipInfo", otherDevice ? s(u, "LastEquipInfo") : "");
        for (String k : new String[] {"LastLogIp", "LastEquipId", "LastLogTime"}) {
            r.addProperty(k, s(u, k));
        }
        u.addProperty("LastEquipId", p.getOrDefault("EquipId", ""));
        u.addProperty("LastEquipInfo", p.getOrDefault("EquipInfo", ""));
        u.addProperty("LastLogTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        return r;
    }

    /** DailySign: once a day adds the seed's daily coins and score; answers the amounts added. */
    JsonObject dailySign(Map<String, String> p) {
        String today = LocalDate.now().toString();
        JsonObject u = store.user(p.get("uid"), p.get("password"));
        boolean again = u != null && today.equals(s(u, "signDate"));
        JsonObject r = add(u, again ? null : store.data.getAsJsonObject("dailySign"));
        if (u != null) {
            u.addProperty("signDate", today);
        }
        return r;
    }

    /** ShareAppAddCoin, ShareInfoAddCoin, ClickBanner, SubComment: add the seed's amounts for the action. */
    JsonObject award(String action, Map<String, String> p) {
        return add(store.user(p.get("uid"), p.get("password")), awardFor(action));
    }

    /** The seed's coins and score for the action. */
    private JsonObject awardFor(String action) {
        return store.data.getAsJsonObject("awards").getAsJsonObject(action);
    }

    /** Adds the bonus (none when null) to the user's coins and score; answers the amounts added. */
    private JsonObject add(JsonObject u, JsonObject bonus) {
        if (u == null) {
            return badPassword();
        }
        JsonObject r = ok();
        for (String k : new String[] {"UserCoin", "UserScore"}) {
            int add = bonus == null ? 0 : bonus.get(k).getAsInt();
            u.addProperty(k, String.valueOf(num(s(u, k), 0) + add));
            r.addProperty(k, String.valueOf(add));
        }
        return r;
    }

    /** GetScoreCoinValue: the user's score and coin totals. */
    JsonObject scoreCoin(Map<String, String> p) {
        JsonObject u = store.user(p.get("uid"), p.get("password"));
        if (u == null) {
            return badPassword();
        }
        JsonObject r = ok();
        r.addProperty("UserScore", s(u, "UserScore"));
        r.addProperty("UserCoin", s(u, "UserCoin"));
        return r;
    }
}
