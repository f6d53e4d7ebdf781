/*
 * Runs the app's main screen: a five-tab bottom bar switches fragments inside one container, and
 * launch, resume and exit each start background work. onCreate wires the tabs, restores saved
 * fragments and shows the tab held in the static current_type. It then fetches splash-screen data
 * and caches the image on worker threads, runs the daily sign-in and the account check, and
 * registers a receiver that offers to install a finished APK download. A back press may upload
 * per-hospital counters first, and the app exits only after every upload has answered. Request
 * timestamps kept in SharedPreferences throttle the version check and the counter upload.
 */
package com.zendatra.healthy.ui;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.zendatra.healthy.R;
import com.zendatra.healthy.application.AppConfig;
import com.zendatra.healthy.application.AppManager;
import com.zendatra.healthy.application.BaseApplication;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.entity.base.ResponseEntity;
import com.zendatra.healthy.entity.response.BlinkScreenResponse;
import com.zendatra.healthy.entity.response.LatestVersionResponse;
import com.zendatra.healthy.fragment.CircleFragment;
import com.zendatra.healthy.fragment.FindFragment;
import com.zendatra.healthy.fragment.HomeFragment;
import com.zendatra.healthy.fragment.MineFragment;
import com.zendatra.healthy.fragment.SeekPillsFragment;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.RequestProxy;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.minescorecoin.MineRankHelper;
import com.zendatra.healthy.ui.widget.NormalDialog;
import com.zendatra.healthy.utils.CacheUtil;
import com.zendatra.healthy.utils.DateUtil;
import com.zendatra.healthy.utils.DisplayTypeUtils;
import com.zendatra.healthy.utils.NetWorkUtil;
import com.zendatra.healthy.utils.PictureHelper;
import com.zendatra.healthy.utils.ScreenInfo;
import com.zendatra.healthy.utils.StringUtils;
import com.zendatra.healthy.utils.ToastBuilder;
import com.zendatra.healthy.validate.ValidateRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页面
 *
 */
public class HomeActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Created in onCreate; no code in this class posts to it.
     */
    Handler mHandler;

    /**
     * Tab buttons found in initView; updateNavigation recolours all five on every tab change.
     */
    View navigation_home, navigation_find, navigation_circle, navigation_mine,
            seek_pills;

    /**
     * Background of the selected tab; updateNavigation parses it with Color.parseColor each time.
     */
    private static final String TAB_CHECKED_COLOR = "#EAEAEA";
    private static final String TAB_NORMAL_COLOR = "#F9F9FB";

    /**
     * Selected tab index, 1 home, 2 find, 3 circle, 4 seek pills, 5 mine. Being static, it
     * outlives a recreated activity in the same process, so onCreate reopens the last tab rather
     * than always tab 1.
     */
    public static int current_type = 1;

    /**
     * Fragment tags passed to transaction.add; the bundle keys used in onSaveInstanceState are
     * separate strings.
     */
    private static final String TABTAG_HOME = "home";
    private static final String TABTAG_MINE = "mine";
    private static final String TABTAG_CIRCLE = "circle";
    private static final String TABTAG_FIND = "find";
    private static final String TABTAG_SEARCH = "search";

    /**
     * Each tab fragment stays null until first shown or restored, and hideFragments and
     * onSaveInstanceState skip the null ones.
     */
    private HomeFragment homeFragment;
    private MineFragment mineFragment;
    private SeekPillsFragment seekPillsFragment;
    private Fragment findFragment;
    private CircleFragment circleFragment;


    /**
     * Assigned in onCreate before RestoreFragment, which calls fm.getFragment and so needs it set.
     */
    public FragmentManager fm;

    /**
     * Preferences file that maps a request name to the epoch millis of its last send;
     * needRequestFromNetWork reads it and updateLastRequestTime writes it.
     */
    public SharedPreferences mSharedPreferences;

    /**
     * Version-check request, built lazily by checkLastVersion via initLastVersionCheckRequest and
     * reused after that.
     */
    private BaseRequest<LatestVersionResponse> request;

    /**
     * The order of steps matters: the layout must be set before initView looks up views, fm must
     * exist before RestoreFragment, and restoring before onTabSelcted lets the restored fragments
     * be shown instead of added a second time.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHandler = new Handler();
        // Registers this activity with AppManager so that exitApp can later close the app's
        // activity stack.
        AppManager.getInstance().addToActivityStack(this);

        // 获取共享
        mSharedPreferences = getSharedPreferences(
                "request_last_time", Context.MODE_PRIVATE);

        // Must run before initView, because findViewById only finds views once the layout has been
        // inflated.
        setContentView(R.layout.activity_home);

        // Taken from the application object, so the rank helper is shared rather than owned by
        // this activity.
        mRankHelper = ((BaseApplication) getApplication()).getRankHelper();

        initView();

        fm = getSupportFragmentManager();
        // Reads nothing when savedInstanceState is null, as on a fresh launch.
        RestoreFragment(savedInstanceState);

        // Shows the tab held in the static index, 1 on the first launch in a process.
        onTabSelcted(current_type);

        // Kept in a field so onDestroy can unregister the same instance.
        completeReceiver = new CompleteReceiver();

        registerReceiver(completeReceiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        // Builds the hot-flag upload request up front, so a back press can send it at once.
        initUpdateHotFlagRQ();
        // Must come before requestBlinkScreen, which cancels and posts rq_getBlinkScreen and needs
        // it built.
        initBlinkRequests();

        // Daily sign-in runs only for a logged-in user, with the stored uid and password.
        if (UserInfoManager.hasAuthor(this)) {
            mRankHelper.dailySign(UserInfoManager.getUid(this),
                    UserInfoManager.getPassword(this));
        }

        // AppConfig.fisrtCheck is static, so this runs check() only on the first onCreate in the
        // process; later checks come from onStartFromBackground.
        if (!AppConfig.fisrtCheck) {// 首次启动是需要执行check
            AppConfig.fisrtCheck = true;
            check();
        }

        requestBlinkScreen();

    }

    /**
     * Log tag shared by every splash-screen message.
     */
    public static final String BLINK_TAG = "BLINK_TAG";
    /**
     * Splash images are cached under this prefix plus "_" plus the response ID, so each ID has its
     * own file; for ID 7 the key is blink_screen_img_7.
     */
    public static final String BLINK_IMG_NAME = "blink_screen_img";

    /**
     * Splash request, built in initBlinkRequests and posted from a worker thread by
     * requestBlinkScreen.
     */
    BaseRequest<BlinkScreenResponse> rq_getBlinkScreen;

    /**
     * Deletes the single cached response object and the image whose key is built from this
     * response's ID. Calling it for two responses removes the images for both IDs.
     */
    private void clearBlinkCache(BlinkScreenResponse response) {
        CacheUtil.getInstance(this).deleteFile("BLINK_CACHE");

        CacheUtil.getInstance(this).deleteFile(BLINK_IMG_NAME + "_"
                + response.getID());
    }

    /**
     * Builds the splash request and its listener. The listener compares the server's response with
     * the one cached under BLINK_CACHE and decides whether to drop, keep or refresh the cached
     * object and image.
     */
    private void initBlinkRequests() {
        rq_getBlinkScreen = new BaseRequest<BlinkScreenResponse>(
                BlinkScreenResponse.class, URLs.getBlinkScreen());

        // Images are not cached on disc or in memory by the loader, because the cropped bitmap is
        // saved by CacheUtil; RGB_565 uses two bytes per pixel.
        final DisplayImageOptions commonOptions = new DisplayImageOptions.Builder()
                .cacheOnDisc(false).cacheInMemory(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY).build();

        // The listener methods and the loader callbacks are the only code that changes the splash
        // cache after a server reply.
        rq_getBlinkScreen
                .setOnResponse(new BaseRequest.GsonResponseListener<BlinkScreenResponse>() {

                    @Override
                    public void onResponseSuccess(
                            final BlinkScreenResponse response) {

                        // Only state "1" is acted on; any other state leaves the cache as it is.
                        if ("1".equals(response.getState())) {
                            // Any exception in this branch, such as an end time that will not
                            // parse, is logged and leaves the cache untouched.
                            try {

                                Logger.e(BLINK_TAG, "读取服务器BLink json，过期时间 "
                                        + response.getEndTimer());

                                // Milliseconds until the server's end time. Example: an end one
                                // hour away gives 3600000, and an end already passed gives a
                                // negative value.
                                final long over = DateUtil.getBinkDate(
                                        response.getEndTimer()).getTime()
                                        - new Date().getTime();

                                // An expired reply clears both the previously cached response and
                                // the files under the new ID, so nothing stale is shown.
                                if (over < 0) {// 服务器Json过期
                                    Logger.e(BLINK_TAG,
                                            "服务器Blink Json 过期, 清除缓存及图片");
                                    BlinkScreenResponse expiredLocal = (BlinkScreenResponse) CacheUtil
                                            .getInstance(HomeActivity.this).readObject(
                                                    "BLINK_CACHE");
                                    if (expiredLocal != null) {
                                        clearBlinkCache(expiredLocal);
                                    }
                                    // Runs even when nothing is cached under BLINK_CACHE, so an
                                    // image saved for the new ID is removed as well.
                                    clearBlinkCache(response);
                                } else {

                                    // Three cases for a reply that is still valid: nothing cached,
                                    // so cache and load; a cached ID that differs, so clear it
                                    // then cache and load; the same ID, so reload only if its
                                    // image file is missing.
                                    if (CacheUtil
                                            .getInstance(HomeActivity.this).readObject(
                                            "BLINK_CACHE") != null) {
                                        BlinkScreenResponse local = (BlinkScreenResponse) CacheUtil
                                                .getInstance(HomeActivity.this).readObject(
                                                        "BLINK_CACHE");

                                        Logger.e(BLINK_TAG, "已读取到Blink gson");

                                        // Same cached ID but no saved image can happen when an
                                        // earlier download or crop failed, because the crop's
                                        // catch block deletes the file.
                                        if (!local.getID().equals(
                                                response.getID())) {
                                            Logger.e(BLINK_TAG,
                                                    "读取到不同blink id");
                                            // 本地 不同 服务器最新 id
                                            // 清除原始blink screen图片缓存
                                            clearBlinkCache(local);

                                            // Saves the new response and fetches its image; the
                                            // old ID's files were removed just above.
                                            cacheAndLoadIMG(response);

                                        } else {
                                            if (CacheUtil.getInstance(
                                                    HomeActivity.this).getBitmap(
                                                    BLINK_IMG_NAME + "_"
                                                            + response.getID()) == null) {
                                                Logger.e(BLINK_TAG,
                                                        "未读取到blink图片");
                                                // 新blinkID 服务器最新 id 读取不到本地blink 图片
                                                cacheAndLoadIMG(response);
                                            } else {
                                                Logger.e(BLINK_TAG,
                                                        "已读取到blink图片");
                                            }
                                        }

                                    } else {
                                        Logger.e(BLINK_TAG,
                                                "未读取到blink gson");
                                        cacheAndLoadIMG(response);
                                    }

                                }
                            } catch (Exception e) {// 日期转换错误，服务器截至日期错误
                                Logger.e(BLINK_TAG, "服务器截至日期错误");
                            }

                        }

                    }

                    // Saves the response under BLINK_CACHE on a new thread, then starts the image
                    // load only when the URL is not empty. A response without a URL is cached with
                    // no image.
                    private void cacheAndLoadIMG(
                            final BlinkScreenResponse response) {
                        new Thread() {
                            @Override
                            public void run() {
                                // Runs before the image load, so the next reply sees this ID as
                                // cached even if the download later fails; the missing-image
                                // branch then fetches it again.
                                CacheUtil.getInstance(HomeActivity.this).saveObject(
                                        response, "BLINK_CACHE");

                                if (!StringUtils.isEmpty(response.getURL())) {
                                    loadIMG(response.getID(), response.getURL(),
                                            commonOptions);
                                }
                            }
                        }.start();

                    }

                    // Local and error replies are ignored; the cache only changes on a server
                    // success.
                    @Override
                    public void onResponseLocal(BlinkScreenResponse response) {
                    }

                    @Override
                    public void onResponseError(String erroMessage) {
                    }

                    // Downloads the image and hands the bitmap to a cropping thread. Failures and
                    // cancellations call it again while retry_loadimg is above zero.
                    private void loadIMG(final String blink_id, final String url,
                                         final DisplayImageOptions option) {

                        DisplayTypeUtils.loadImage(url, option,
                                new ImageLoadingListener() {

                                    @Override
                                    public void onLoadingStarted(String imageUri,
                                                                 View view) {
                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri,
                                                                View view, FailReason failReason) {
                                        // retry_loadimg is one activity field shared by every
                                        // load, starting at 3, so at most three retries happen in
                                        // total for this activity, counting failures and
                                        // cancellations together.
                                        if (retry_loadimg != 0) {
                                            retry_loadimg--;
                                            loadIMG(blink_id, url, option);
                                        }
                                    }

                                    @Override
                                    public void onLoadingComplete(String url,
                                                                  View view, final Bitmap bitmap) {
                                        // A null bitmap saves nothing, and the missing-image
                                        // branch fetches it again after the next reply.
                                        if (bitmap != null) {

                                            // 图片按比例切割裁剪
                                            new Thread() {
                                                public void run() {
                                                    // Cropping runs off the loader's callback thread,
                                                    // sized to the width and height that ScreenInfo
                                                    // reports for this activity.
                                                    ScreenInfo info = new ScreenInfo(
                                                            HomeActivity.this);

                                                    try {
                                                        // Crops the downloaded bitmap to the screen's
                                                        // proportions, then saves it under the per-ID key
                                                        // that the missing-image check reads.
                                                        Bitmap bitmap_croped = PictureHelper
                                                                .getCropImageByScale(
                                                                        HomeActivity.this,
                                                                        bitmap, info
                                                                                .getWidth(),
                                                                        info.getHeight());

                                                        CacheUtil.getInstance(
                                                                        HomeActivity.this)
                                                                .saveBitmap(
                                                                        bitmap_croped,
                                                                        BLINK_IMG_NAME
                                                                                + "_"
                                                                                + blink_id);
                                                        Logger.e(BLINK_TAG, "已保存闪屏图片");
                                                    } catch (Exception e) {
                                                        // On any failure during the crop or save, the file
                                                        // for this ID is deleted, so the next reply with the
                                                        // same ID finds no image and downloads again.
                                                        CacheUtil.getInstance(
                                                                        HomeActivity.this)
                                                                .deleteFile(BLINK_IMG_NAME
                                                                        + "_" + blink_id);
                                                    }

                                                }
                                            }.start();



                                        }
                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri,
                                                                   View view) {

                                        // Cancellation spends the same shared retry budget as
                                        // failure.
                                        if (retry_loadimg != 0) {
                                            retry_loadimg--;
                                            loadIMG(blink_id, url, option);
                                        }

                                    }
                                });
                    }

                });

    }

    /**
     * Runs on a new thread, because clearOutOfDateCache reads and deletes cache files before the
     * request is posted.
     */
    private void requestBlinkScreen() {

        new Thread() {
            public void run() {

                // Drops a local splash cache whose end time has passed, even if the server is
                // never reached.
                clearOutOfDateCache();

                // Cancels any request still running, so only one splash reply is handled per call.
                rq_getBlinkScreen.cancel();

                // The payload is a JSON object with SystemType "ANDROID" and an empty DeviceSize,
                // sent as a string under the form key "P".
                JSONObject json = new JSONObject();
                try {
                    json.put("SystemType", "ANDROID");
                    json.put("DeviceSize", "");

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("P", json.toString());

                    rq_getBlinkScreen.post(params);
                } catch (JSONException e) {
                }

            }

            // Reads the cached response and clears it with its image when its end time is earlier
            // than now, using the same sign test as the listener.
            private void clearOutOfDateCache() {

                BlinkScreenResponse local = (BlinkScreenResponse) CacheUtil
                        .getInstance(HomeActivity.this).readObject("BLINK_CACHE");
                if (local != null) {
                    final long over = DateUtil.getBinkDate(local.getEndTimer()).getTime()
                            - new Date().getTime();
                    if (over < 0) {// 本地json过期
                        Logger.e(BLINK_TAG, "本地 Blink Json 过期, 清除缓存及图片");

                        clearBlinkCache(local);
                    }
                }

            }
        }.start();

    }

    /**
     * Hot-flag upload request; its listener counts replies through update_count to decide when the
     * app may exit.
     */
    RequestProxy<ResponseEntity> rq_update_hotflag;

    /**
     * Assigned in uploadHotspot; the success listener clears and rewrites this file.
     */
    SharedPreferences mHospitalHotRecord;

    /**
     * Handles DownloadManager completion broadcasts, registered in onCreate and unregistered in
     * onDestroy. It opens the installer only for an APK at a fixed path that matches this app.
     */
    public class CompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // AppConfig.isInstalling is set after the installer opens and cleared in onStart, so a
            // second broadcast before the user comes back opens no second installer.
            if (!AppConfig.isInstalling) {
                // Builds the fixed save path inside a public external-storage directory; any
                // completed download triggers a check of this one file.
                String save_path = new StringBuilder(Environment
                        .getExternalStoragePublicDirectory("com.zendatra.health")
                        .getAbsolutePath()).append("/haojiankang.apk").toString();

                // The installer opens only when the archive has this app's package name and the
                // same signing certificates as the installed copy; otherwise the path is logged.
                if (isOwnPackageArchive(save_path)) {
                    downComplete(save_path);
                } else {
                    Logger.e("HJK_HINT", "apk 包名或签名不一致，不安装 ：" + save_path);
                }
            }

        }

        /**
         * Returns false if the archive cannot be parsed, names another package, or has no
         * signatures. Otherwise it compares the archive's signatures with the installed app's.
         */
        private boolean isOwnPackageArchive(String filePath) {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(filePath,
                    PackageManager.GET_SIGNATURES);
            // An empty signature array is rejected, because two empty sets would compare equal.
            if (archive == null || !getPackageName().equals(archive.packageName)
                    || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            try {
                PackageInfo installed = pm.getPackageInfo(getPackageName(),
                        PackageManager.GET_SIGNATURES);
                if (installed.signatures == null) {
                    return false;
                }
                // Compared as sets, so order does not matter but every certificate must match. Two
                // certificates against one installed certificate gives false.
                return new HashSet<Signature>(Arrays.asList(archive.signatures))
                        .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        /**
         * Opens the system package installer on the file as a new task, then marks an install as
         * in progress.
         */
        private void downComplete(String filePath) {
            File apkFile = new File(filePath);

            Intent intent = new Intent();
            Logger.e("HJK_HINT", "安装apk ：" + apkFile.getName() + " : "
                    + apkFile.length() + "--" + apkFile.getPath() + "--"
                    + apkFile.canRead() + "--" + apkFile.exists());

            intent.setAction(Intent.ACTION_VIEW);
            // FLAG_ACTIVITY_NEW_TASK lets the installer start in a task of its own.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            Uri apkUri = Uri.fromFile(apkFile);

            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");

            startActivity(intent);

            // Set after startActivity, so onReceive ignores later broadcasts until onStart clears
            // the flag.
            AppConfig.isInstalling = true;
            Logger.e("HJK_HINT", "isInstalling " + AppConfig.isInstalling);

        }
    }

    /**
     * Built in onCreate and passed to both registerReceiver and unregisterReceiver.
     */
    private CompleteReceiver completeReceiver;

    /**
     * Builds the hot-flag request once. Its success and error handlers both decrement update_count
     * and finish and exit the app when it reaches zero, so every counted send leads to one
     * decrement.
     */
    private void initUpdateHotFlagRQ() {
        rq_update_hotflag = new RequestProxy<ResponseEntity>(this,
                ResponseEntity.class, URLs.getUploadHosHotFlag(), "", "");

        rq_update_hotflag
                .setResponseListener(new SimpleResponseListener<ResponseEntity>(
                        rq_update_hotflag) {
                    @Override
                    public void onResponseSuccess(ResponseEntity response) {
                        super.onResponseSuccess(response);

                        // On state "1" the whole counter file is wiped and UPDATE_TIME is set to
                        // now, which restarts the 36-hour wait in uploadHotspot.
                        if ("1".equals(response.getState())) {
                            // clear() also removes the old UPDATE_TIME, and the next commit writes
                            // the new one.
                            mHospitalHotRecord.edit().clear().commit();
                            mHospitalHotRecord
                                    .edit()
                                    .putLong("UPDATE_TIME", new Date().getTime())
                                    .commit();
                        }

                        // Paired with the increment in sendUpdateHotFlagRQ; exit waits until all
                        // sent uploads have answered.
                        update_count--;

                        if (update_count == 0) {
                            Logger.e("exit app");
                            HomeActivity.this.finish();
                            AppManager.getInstance().exitApp(HomeActivity.this);
                        } else {
                            Logger.e("wait other rq finish");
                        }

                    }

                    // Errors also decrement and may exit, so one failed upload does not keep the
                    // app open, but the counters are kept for the next upload.
                    @Override
                    public void onResponseError(String errorMessage) {
                        super.onResponseError(errorMessage);

                        update_count--;

                        if (update_count == 0) {
                            Logger.e("exit app");
                            HomeActivity.this.finish();
                            AppManager.getInstance().exitApp(HomeActivity.this);
                        } else {
                            Logger.e("wait other rq finish");
                        }

                    }

                });

    }

    /**
     * Uploads one hospital's counter. update_count goes up before sending, so the counter is
     * non-zero while replies are pending.
     */
    private void sendUpdateHotFlagRQ(String HosCode, int HotFlag) {

        update_count++;

        Map<String, String> params = new HashMap<String, String>();
        params.put("HosCode", HosCode);
        params.put("HotFlag", HotFlag + "");

        // Sends at once with HosCode and HotFlag as strings; HotFlag 5 is sent as "5".
        rq_update_hotflag.sendRequestImmediately(params);
    }

    /**
     * Hot-flag uploads sent and not yet answered; uploadHotspot returns early while it is above
     * zero.
     */
    int update_count = 0;

    /**
     * Retry budget shared by every splash image load; it is never reset.
     */
    int retry_loadimg = 3;

    /**
     * Back does not call super directly; uploadHotspot decides whether to exit now or after the
     * uploads answer.
     */
    @Override
    public void onBackPressed() {
        /**
         * 医院热度上传
         */

        uploadHotspot();

    }

    private void uploadHotspot() {
        // Uploads from an earlier back press are still pending; exit follows their responses.
        if (update_count > 0) {
            return;
        }

        // Each back press loads the counter file again and keeps it in the field for the listener.
        mHospitalHotRecord = getSharedPreferences(
                "HOSPITAL_HOT_RECORD_PREFT_NAME", Context.MODE_PRIVATE);

        // -1 means no upload has been recorded, which makes time_diff about the current epoch in
        // seconds, far above the threshold, so the first back press uploads.
        Long last_request_time = mHospitalHotRecord.getLong("UPDATE_TIME", -1L);

        // 3600 times 24 times 3 is 259200, divided by 2 is 129600 seconds, which is 36 hours.
        long need_time = 3600L * 24 * 3/2 ;

        Date current = new Date();

        // Milliseconds divided by 1000 gives seconds, the same unit as need_time.
        long time_diff = (current.getTime() - last_request_time) / 1000;

        // Example: an upload 40 hours ago gives 144000 seconds, above 129600, so counters are
        // sent; one 20 hours ago gives 72000, so the app exits at once.
        if (time_diff > need_time) {

            // The file holds the Long UPDATE_TIME together with Integer counters keyed by hospital
            // code.
            Map<String, Object> hotflagMap = (Map<String, Object>) mHospitalHotRecord
                    .getAll();

            Set<Map.Entry<String, Object>> set = hotflagMap.entrySet();
            for (Map.Entry<String, Object> entry : set) {
                // Only Integer values above 2 are sent, which also skips the Long UPDATE_TIME. A
                // counter of 3 is uploaded; 2 or less is not.
                if (entry.getValue() instanceof Integer
                        && (Integer) entry.getValue() > 2)
                    sendUpdateHotFlagRQ(entry.getKey(),
                            (Integer) entry.getValue());
            }

            // No counter qualified, so nothing was sent and no listener will exit the app; exit
            // happens here instead.
            if (update_count == 0) {
                super.onBackPressed();
                AppManager.getInstance().exitApp(this);
            }

        } else {
            // Within 36 hours of the last upload, back exits the app at once.
            super.onBackPressed();
            AppManager.getInstance().exitApp(this);
        }

    }

    /**
     * Builds the version request. On success it compares the server's version codes with the
     * installed versionCode and may show an update dialog whose confirm button starts the
     * download.
     */
    private void initLastVersionCheckRequest() {
        request = new BaseRequest<LatestVersionResponse>(
                LatestVersionResponse.class, URLs.getLatestversion());

        request.setOnResponse(new SimpleResponseListener<LatestVersionResponse>(
                this) {

            @Override
            public void onResponseLocal(LatestVersionResponse response) {
            }

            @Override
            public void onResponseError(String erroMessage) {
            }

            // Any failure, including a NeedVersion or Version that will not parse as an int or a
            // missing package, is caught and only printed.
            @Override
            public void onResponseSuccess(final LatestVersionResponse response) {

                try {
                    PackageInfo packInfo = HomeActivity.this
                            .getPackageManager().getPackageInfo(
                                    HomeActivity.this.getPackageName(), 0);

                    // The stronger prompt needs both Wi-Fi and NeedVersion above the installed
                    // code. Example: installed 20, NeedVersion 22, Version 25: on Wi-Fi the first
                    // dialog shows; off Wi-Fi the second, since 25 > 20.
                    if (NetWorkUtil.isWifi(HomeActivity.this)
                            && Integer.parseInt(response.getNeedVersion()) > packInfo
                            .versionCode) {

                        // Only the confirm listener is set; it starts the download, shows a toast
                        // and closes the dialog.
                        final NormalDialog dialog = new NormalDialog(
                                HomeActivity.this);

                        dialog.setTextViewContent("当前软件版本过低，强烈建议您更新，是否更新?");
                        dialog.setChoiceTwoListener(null,
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View view) {
                                        downloadApk(response.getUrlPath());

                                        ToastBuilder.showWarnToast(
                                                HomeActivity.this, "已开始下载");

                                        dialog.dismiss();
                                    }
                                });

                        dialog.show();

                    } else if (Integer.parseInt(response.getVersion()) > packInfo.versionCode) {

                        // Offered when Version is above the installed code, reached only when the
                        // stronger prompt was not shown.
                        final NormalDialog dialog = new NormalDialog(
                                HomeActivity.this);

                        dialog.setTextViewContent("检查到最新版本，是否更新?");
                        dialog.setChoiceTwoListener(null,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        downloadApk(response.getUrlPath());

                                        ToastBuilder.showWarnToast(
                                                HomeActivity.this, "已开始下载");

                                        dialog.dismiss();
                                    }
                                });

                        dialog.show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Clears isInstalling, so returning from the installer lets the next download broadcast open
     * it again.
     */
    @Override
    protected void onStart() {
        super.onStart();

        AppConfig.isInstalling = false;

        // isFromBackground is set in onStop, so the account check runs again only when the app
        // itself left the foreground.
        if (isFromBackground) {
            onStartFromBackground();
        }

    }

    /**
     * Runs the same check as the first onCreate, with the stored credentials.
     */
    public void onStartFromBackground() {
        Logger.e("onStartFromBackground");

        check();

    }

    /**
     * Creates the home fragment with the launch intent's HosCode and HosName as arguments, and
     * creates the mine and seek-pills fragments, but adds only home to the container.
     */
    private void initFrag() {
        fm = getSupportFragmentManager();

        homeFragment = new HomeFragment();

        Bundle bundle = new Bundle();
        // The keys in the bundle differ from the intent extras: "HosCode" is read and stored as
        // "hosCode".
        bundle.putString("hosCode", this.getIntent().getStringExtra("HosCode"));
        bundle.putString("hosName", this.getIntent().getStringExtra("HosName"));
        homeFragment.setArguments(bundle);

        mineFragment = new MineFragment();
        seekPillsFragment = new SeekPillsFragment();

        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.main_fl_content, homeFragment, TABTAG_HOME);
        ft.commit();
    }

    /**
     * Finds the five tab views and makes this activity their click handler; it needs
     * setContentView to have run.
     */
    private void initView() {
        navigation_home = this.findViewById(R.id.navigation_home);
        navigation_find = this.findViewById(R.id.navigation_find);
        navigation_circle = this.findViewById(R.id.navigation_circle);
        navigation_mine = this.findViewById(R.id.navigation_mine);
        seek_pills = this.findViewById(R.id.seek_pills);

        navigation_home.setOnClickListener(this);
        navigation_find.setOnClickListener(this);
        navigation_circle.setOnClickListener(this);
        navigation_mine.setOnClickListener(this);
        seek_pills.setOnClickListener(this);
    }

    /**
     * Each tab acts only when it is not already selected, so tapping the current tab starts no
     * transaction.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.navigation_home:
                // Sets the static index before calling onTabSelcted, which reads its argument and
                // then current_type for highlighting.
                if (current_type != 1) {
                    current_type = 1;

                    onTabSelcted(current_type);

                }
                break;
            case R.id.navigation_find:
                if (current_type != 2) {
                    current_type = 2;

                    onTabSelcted(current_type);
                }
                break;
            case R.id.navigation_circle:
                if (current_type != 3) {
                    current_type = 3;

                    onTabSelcted(current_type);
                }
                break;
            case R.id.seek_pills:
                if (current_type != 4) {
                    current_type = 4;

                    onTabSelcted(current_type);
                }
                break;
            case R.id.navigation_mine:
                if (current_type != 5) {
                    current_type = 5;

                    onTabSelcted(current_type);
                }
                break;

            default:
                break;
        }

    }

    /**
     * In a single transaction it hides every created fragment and then shows or adds the chosen
     * one, so at most one tab fragment is visible. Fragments are created on first use and kept
     * after that.
     */
    public void onTabSelcted(int index) {

        // One transaction for all steps, so hiding and showing commit together.
        final FragmentTransaction transaction = fm.beginTransaction();
        // Hides before showing, so the chosen fragment ends up visible whatever was shown before.
        hideFragments(transaction);

        switch (index) {
            case 1:
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("hosCode", this.getIntent().getStringExtra("HosCode"));
                    bundle.putString("hosName", this.getIntent().getStringExtra("HosName"));
                    homeFragment.setArguments(bundle);
                    transaction.add(R.id.main_fl_content, homeFragment,
                            TABTAG_HOME);
                } else {
                    transaction.show(homeFragment);
                }
                break;
            case 2:
                if (findFragment == null) {
                    findFragment = new FindFragment();
                    transaction.add(R.id.main_fl_content, findFragment,
                            TABTAG_FIND);
                } else {
                    transaction.show(findFragment);
                }
                break;
            case 3:
                if (circleFragment == null) {
                    circleFragment = new CircleFragment();
                    transaction.add(R.id.main_fl_content, circleFragment,
                            TABTAG_CIRCLE);
                } else {
                    transaction.show(circleFragment);
                }
                break;
            case 4:
                if (seekPillsFragment == null) {
                    seekPillsFragment = new SeekPillsFragment();
                    transaction.add(R.id.main_fl_content, seekPillsFragment,
                            TABTAG_SEARCH);
                } else {
                    transaction.show(seekPillsFragment);
                }
                break;
            case 5:
                if (mineFragment == null) {
                    mineFragment = new MineFragment();
                    transaction.add(R.id.main_fl_content, mineFragment,
                            TABTAG_MINE);
                } else {
                    transaction.show(mineFragment);
                }
                break;

        }
        // An index outside 1 to 5 commits with every fragment hidden.
        transaction.commit();

        // Highlights from the static current_type, not from index; onCreate passes current_type
        // and onClick sets it first, so the two match.
        updateNavigation(current_type);

    }

    /**
     * Hides only the fragments already created; null ones have not been added to the container.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }
        if (seekPillsFragment != null) {
            transaction.hide(seekPillsFragment);
        }
        if (mineFragment != null) {
            transaction.hide(mineFragment);
        }
        if (findFragment != null) {
            transaction.hide(findFragment);
        }
        if (circleFragment != null) {
            transaction.hide(circleFragment);
        }

    }

    /**
     * The parameter hides the static field of the same name.
     */
    private void updateNavigation(int current_type) {

        // Resets all five backgrounds first, so exactly one tab is highlighted after the switch,
        // or none for an unknown index.
        navigation_home.setBackgroundColor(Color.parseColor(TAB_NORMAL_COLOR));
        navigation_find.setBackgroundColor(Color.parseColor(TAB_NORMAL_COLOR));
        navigation_circle
                .setBackgroundColor(Color.parseColor(TAB_NORMAL_COLOR));
        navigation_mine.setBackgroundColor(Color.parseColor(TAB_NORMAL_COLOR));
        seek_pills.setBackgroundColor(Color.parseColor(TAB_NORMAL_COLOR));

        switch (current_type) {
            case 1:
                navigation_home
                        .setBackgroundColor(Color.parseColor(TAB_CHECKED_COLOR));
                break;
            case 2:
                navigation_find
                        .setBackgroundColor(Color.parseColor(TAB_CHECKED_COLOR));
                break;
            case 3:
                navigation_circle
                        .setBackgroundColor(Color.parseColor(TAB_CHECKED_COLOR));
                break;
            case 4:
                seek_pills.setBackgroundColor(Color
                        .parseColor(TAB_CHECKED_COLOR));
                break;
            case 5:
                navigation_mine
                        .setBackgroundColor(Color.parseColor(TAB_CHECKED_COLOR));
                break;

            default:
                break;
        }

    }

    /**
     * Shared rank helper from the application, used in onCreate for the daily sign-in.
     */
    MineRankHelper mRankHelper;

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(completeReceiver);

    }

    /**
     * Passes the URL from the version reply to AppManager.updateAPK.
     */
    @SuppressLint("NewApi")
    private void downloadApk(String apkUrl) {

        AppManager.updateAPK(this, apkUrl);

    }

    /**
     * Parses the string Build.VERSION.SDK and returns 0 when it is not a number.
     */
    public static int getSDKVersionNumber() {
        int sdkVersion;
        try {
            sdkVersion = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            sdkVersion = 0;
        }
        return sdkVersion;
    }

    /**
     * Sends the version check at most once every three days, recording the time before sending.
     */
    private void checkLastVersion() {
        // 3600 times 24 times 3 is 259200 seconds, which is three days.
        long need_time = 3600L * 24 * 3; // diffTime 多少时间后再发请求
        // The time is recorded before the request is sent, so a failed check still waits three
        // days before the next one.
        if (needRequestFromNetWork("get_last_version_check_request", need_time)) {
            // 更新最后请求时间
            updateLastRequestTime("get_last_version_check_request");

            // The request is created once; later calls cancel any reply still pending before
            // sending again.
            if (request == null) {
                initLastVersionCheckRequest();
            } else {
                request.cancel();
            }

            // Sent with an empty Token and Type "1".
            Map<String, String> params = new HashMap<String, String>();
            params.put("Token", "");
            params.put("Type", "1");

            request.post(params);

        }

    }

    /**
     * 是否需要请求网络
     *
     * @param reqeustName       请求名称
     * @param need_time：多久后才允许再次请求
     */
    public boolean needRequestFromNetWork(String reqeustName, long need_time) {
        // Returns true when the name has no recorded time, or when more than need_time seconds
        // have passed since it was recorded.
        Boolean needRequest = true;

        // -1 marks a name that was never recorded by updateLastRequestTime.
        Long last_request_time = mSharedPreferences.getLong(reqeustName, -1L);

        if (last_request_time != -1L) {

            Date current = new Date();
            // Example: recorded two days ago gives 172800 seconds; with need_time 259200 that is
            // not more, so no request.
            long time_diff = (current.getTime() - last_request_time) / 1000;

            // The boundary counts as too soon: exactly need_time seconds still returns false.
            if (time_diff <= need_time) {
                needRequest = false;
            }

        }

        return needRequest;

    }

    /**
     * Created on first use in check() and reused after that.
     */
    ValidateRequest mValidateRequest;

    /**
     * Does nothing for a user who is not logged in; otherwise sends the account check with the
     * stored uid and password.
     */
    public void check() {
        if (UserInfoManager.hasAuthor(this)) {
            if (mValidateRequest == null) {
                mValidateRequest = new ValidateRequest(this);
            }
            mValidateRequest.sendCheckRequest(UserInfoManager.getUid(this),
                    UserInfoManager.getPassword(this));
        }
    }

    /**
     * 更新请求时间
     *
     * @param reqeustName 请求名称
     */
    public void updateLastRequestTime(String reqeustName) {
        // Stores the current epoch millis under the given name, the value needRequestFromNetWork
        // compares against.
        Date current = new Date();
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putLong(reqeustName, current.getTime()).commit();

        editor.commit();
    }

    /**
     * Set in onStop and read in onStart to tell a return from another app apart from a return from
     * one of this app's screens.
     */
    private boolean isFromBackground = false;

    /**
     * Returns true only when a running process named after this package has IMPORTANCE_FOREGROUND;
     * a null process list gives false.
     */
    public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        // Processes with other names, such as a separate :service process of the same app, are
        // skipped.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // When another activity of this app covers this one, the process stays in the foreground
        // and the flag stays false. When the user leaves the app, the flag becomes true, and the
        // next onStart reruns check().
        if (isAppOnForeground()) {
            isFromBackground = false;
        } else {
            isFromBackground = true;
        }
    }

    /**
     * Reads each tab fragment back from the bundle under the keys used in onSaveInstanceState,
     * leaving the fields unchanged when the bundle is null.
     */
    private void RestoreFragment(Bundle savedInstanceState) {
        // Runs from both onCreate and onRestoreInstanceState; reading twice assigns the same
        // fragments.
        if (savedInstanceState != null) {

            homeFragment = (HomeFragment) fm.getFragment(savedInstanceState, "homeFragment");
            seekPillsFragment = (SeekPillsFragment) fm.getFragment(savedInstanceState,
                    "seekPillsFragment");
            mineFragment = (MineFragment) fm.getFragment(savedInstanceState, "mineFragment");
            circleFragment = (CircleFragment) fm
                    .getFragment(savedInstanceState, "circleFragment");
            findFragment = (FindFragment) fm.getFragment(savedInstanceState, "findFragment");

        }
    }

    /**
     * Saves only the fragments created so far, under keys that RestoreFragment reads back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // putFragment stores a reference to a fragment already held by fm, so a null fragment is
        // not passed to it.
        if (homeFragment != null)
            fm.putFragment(outState, "homeFragment", homeFragment);
        if (seekPillsFragment != null)
            fm.putFragment(outState, "seekPillsFragment", seekPillsFragment);
        if (mineFragment != null)
            fm.putFragment(outState, "mineFragment", mineFragment);
        if (circleFragment != null)
            fm.putFragment(outState, "circleFragment", circleFragment);

        if (findFragment != null)
            fm.putFragment(outState, "findFragment", findFragment);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Repeats the read from onCreate with the same bundle, so the fields point at the
        // fragments the manager recreated.
        RestoreFragment(savedInstanceState);

    }

}
