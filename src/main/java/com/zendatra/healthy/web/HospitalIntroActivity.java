/*
 * Loads one hospital's detail through a cached request proxy, then shows it in a local HTML page
 * by calling the page's sethosName function once loading finishes. Control runs from onCreate to
 * loadData to the proxy post; the success or local-cache listener stores mEntity and posts to the
 * handler, which loads the asset page, and onPageFinished reads mEntity to fill it. The page can
 * call back through the object registered as "introduce", whose callphone opens a dialog that
 * dials the number. Collect and uncollect responses update the cached detail's collected flag, and
 * on failure drop the stored request time and reload the detail.
 */
package com.zendatra.healthy.web;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.entity.UserInfoEntityNew;
import com.zendatra.healthy.entity.base.ResponseEntity;
import com.zendatra.healthy.entity.response.HospitalDetailResponse;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.IPost;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.proxy.GetCacheHandler;
import com.zendatra.healthy.proxy.ProxyFactory;
import com.zendatra.healthy.ui.WebBrowser;
import com.zendatra.healthy.ui.logical.HospitalLevelUtils;
import com.zendatra.healthy.ui.widget.CallDialog;
import com.zendatra.healthy.utils.CacheUtil;
import com.zendatra.healthy.utils.StringUtils;
import com.zendatra.healthy.utils.ToastBuilder;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * @描述	医院介绍
 */
@SuppressLint("JavascriptInterface")
public class HospitalIntroActivity extends WebBrowser {

    /**
     * Prefix of every cache key here; the full key joins prefix, user ID and hospital code with
     * underscores, so user "7" and hospital "H1" give "HospitalDescActivity_cache_7_H1".
     */
    public static final String HOSPITAL_DETAIL_CACHE = "HospitalDescActivity_cache";
    private GetCacheHandler<HospitalDetailResponse> cacheHandler;
    private BaseRequest<HospitalDetailResponse> request;
    private IPost requsetProxy;
    private BaseRequest<ResponseEntity> requestCollect;
    private BaseRequest<ResponseEntity> requestDelectCollect;
    private HospitalDetailResponse t;
    private CallDialog confirmDialog;
    private TextView tx_title;
    private String hosCode = "";// 医院代码
    private String userId = "";// 用户ID
    private String token = "";
    private UserInfoEntityNew loginUser;
    private View lay_phone;
    /**
     * Detail last received from the network or the cache; onPageFinished and both collect
     * listeners dereference it, so it must be set before the page finishes loading.
     */
    private HospitalDetailResponse mEntity;

    @JavascriptInterface
    @Override
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hosCode and userId are read before initRequest runs so that the cache key built there
        // includes them.
        hosCode = getIntent().getStringExtra("HosCode");
        userId = getUserID();

        mWebView.getSettings().setJavaScriptEnabled(true);
        // Exposes this activity's @JavascriptInterface methods, such as callphone, to page script
        // under the name "introduce".
        mWebView.addJavascriptInterface(this, "introduce");

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false makes the WebView load each URL itself rather than hand it to
                // another app.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String phone;
                // With an area code the number becomes area code, hyphen, number, so "12" and
                // "3456" give "12-3456"; otherwise the bare telephone is used.
                if (StringUtils.isEmpty(mEntity.getAreaCode())) {
                    phone = mEntity.getHosTelephone();
                } else {
                    phone = mEntity.getAreaCode() + "-" + mEntity.getHosTelephone();
                }
                // Curly quotes become straight double quotes, each carriage return becomes a <br/>
                // tag and line feeds are dropped, so "a\r\nb" becomes "a<br/>b"; an empty or null
                // intro gives "".
                String intro = StringUtils.isEmpty(mEntity.getHosIntroEx()) ? "" : mEntity.getHosIntroEx().replace("“", "\"").replace("”", "\"").
                        replace("\r", "<br/>").replace("\n", "");
                // Every argument goes through escapeJs because each is spliced into a
                // single-quoted JavaScript string. The six arguments are image URL, name, level
                // text, traffic, intro and phone, in that order.
                mWebView.loadUrl("javascript:sethosName('" + escapeJs(mEntity.getImgUrl()) + "','"
                        + escapeJs(mEntity.getHosName())
                        + "','" + escapeJs(HospitalLevelUtils.getHositalLevel(mEntity.getHosType())) + "','"
                        + escapeJs(mEntity.getHosTraffic()) + "','" + escapeJs(intro) + "','"
                        + escapeJs(phone) + "')");
            }
        });

        initRequest();
        initCollectRequest();
        initDelectCollectRequest();
        loadData(hosCode, userId, token);
    }

    private static String escapeJs(Object value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 0x20 || c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>'
                    || c == '%' || c == '&' || c == '\u2028' || c == '\u2029') {
                // Locale.US keeps the hex digits ASCII whatever the device locale, and %04x pads
                // to four digits, which fits any char value.
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Entry point for page script. An empty or null phone does nothing. Otherwise a call made
     * while the dialog is showing closes it instead of opening another. The dialog's button starts
     * ACTION_CALL with a "tel:" URI, which dials directly and needs the call-phone permission.
     */
    @JavascriptInterface
    public void callphone(final String phone) {
        // called on the WebView's JS thread; the dialog is made and shown on the main thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!StringUtils.isEmpty(phone)) {
                    if (confirmDialog != null && confirmDialog.isShowing()) {
                        confirmDialog.dismiss();
                    } else {
                        confirmDialog = new CallDialog(HospitalIntroActivity.this, R.style.dialog_warn, phone, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri
                                        .parse("tel:" + phone));
                                startActivity(intent);
                                confirmDialog.dismiss();
                            }
                        });
                        confirmDialog.show();
                    }
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void setListener() {

        lay_phone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showCallDialog(t);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes userId each time the activity returns to the foreground, so later collect keys
        // and reloads use the current login.
        this.userId = this.getUserID();
    }

    /**
     * Receives the message posted once detail data has arrived, ignoring its what field. Loading
     * the asset page from here rather than in onCreate means onPageFinished only runs after
     * mEntity is set.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            setURL("file:///android_asset/introduce.html");
            loadURL();
        }
    };

    private void initView() {

        tx_title = (TextView) findViewById(R.id.tx_top_title);
        tx_title.setText("医院介绍");
    }

    /**
     * Builds the detail request and wraps it, through ProxyFactory, with a cache handler keyed by
     * prefix, userId and hosCode; loadData posts through this proxy, not the raw request.
     * onResponseSuccess handles network data and onResponseLocal handles cached data. Both set
     * mEntity, hide the progress dialog and trigger the page load.
     */
    private void initRequest() {
        request = new BaseRequest<HospitalDetailResponse>(
                HospitalDetailResponse.class, URLs.getHospitaldetail());
        request.setOnResponse(new SimpleResponseListener<HospitalDetailResponse>(
                this) {

            @Override
            public void onResponseSuccess(HospitalDetailResponse response) {
                super.onResponseSuccess(response);
                hideProgressDialog();

                mEntity = response;

                // Old entries for this key are cleared against the current time before the fresh
                // response is saved under the same key. The request time is then recorded so
                // loadData can tell when the cached copy is due for renewal.
                CacheUtil.getInstance(HospitalIntroActivity.this)
                        .clearTypeCacheFolder(getFilesDir(),
                                System.currentTimeMillis(),
                                HOSPITAL_DETAIL_CACHE + "_" + userId + "_" + hosCode);// 清除失效的缓存

                CacheUtil.getInstance(HospitalIntroActivity.this)
                        .saveObject(
                                response,
                                HOSPITAL_DETAIL_CACHE + "_" + userId + "_"
                                        + hosCode);
                updateLastRequestTime("get_hospital_detail_request_" + userId + "_" + hosCode);

                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponseError(String erroMessage) {
                super.onResponseError(erroMessage);
                hideProgressDialog();
            }

            @Override
            public void onResponseLocal(HospitalDetailResponse response) {
                super.onResponseLocal(response);
                mEntity = response;
                hideProgressDialog();
                handler.sendEmptyMessage(0);
            }

        });
        cacheHandler = new GetCacheHandler<HospitalDetailResponse>(request,
                HOSPITAL_DETAIL_CACHE + "_" + userId + "_" + hosCode, this);
        requsetProxy = (IPost) ProxyFactory.create(request, cacheHandler);
    }

    /**
     * Collect listener: state "1" means the server accepted, so the cached detail is rewritten
     * with isCollected "1" rather than fetched again. Any other state, or an error, clears the
     * stored request time for this detail and reloads it so the screen follows the server.
     */
    private void initCollectRequest() {

        requestCollect = new BaseRequest<ResponseEntity>(ResponseEntity.class,
                URLs.getCollectmanager());
        requestCollect
                .setOnResponse(new SimpleResponseListener<ResponseEntity>(this) {

                    @Override
                    public void onResponseSuccess(ResponseEntity response) {
                        super.onResponseSuccess(response);
                        if (response.getState().equals("1")) {
                            ToastBuilder.showOKToast(HospitalIntroActivity.this, "收藏成功");
                            CacheUtil
                                    .getInstance(HospitalIntroActivity.this)
                                    .clearTypeCacheFolder(
                                            getFilesDir(),
                                            System.currentTimeMillis(),
                                            HOSPITAL_DETAIL_CACHE + "_"
                                                    + userId + "_" + hosCode);// 清除失效的缓存
                            mEntity.setIsCollected("1");
                            CacheUtil
                                    .getInstance(HospitalIntroActivity.this)
                                    .saveObject(
                                            mEntity,
                                            HOSPITAL_DETAIL_CACHE + "_"
                                                    + userId + "_" + hosCode);
                        } else {
                            clearLastRequestTime("get_hospital_detail_request_"
                                    + userId + "_" + hosCode);
                            loadData(hosCode, userId, token);
                        }
                    }

                    @Override
                    public void onResponseError(String erroMessage) {
                        super.onResponseError(erroMessage);
                        clearLastRequestTime("get_hospital_detail_request_"
                                + userId + "_" + hosCode);
                        loadData(hosCode, userId, token);
                    }

                });
    }

    /**
     * Counterpart of initCollectRequest for removal, posting to the same collect URL. Success
     * writes isCollected "" into the cached detail; other states and errors clear the request time
     * and force a reload.
     */
    private void initDelectCollectRequest() {

        requestDelectCollect = new BaseRequest<ResponseEntity>(
                ResponseEntity.class, URLs.getCollectmanager());
        requestDelectCollect
                .setOnResponse(new SimpleResponseListener<ResponseEntity>(this) {

                    @Override
                    public void onResponseSuccess(ResponseEntity response) {
                        super.onResponseSuccess(response);
                        if (response.getState().equals("1")) {
                            ToastBuilder.showOKToast(HospitalIntroActivity.this, "取消收藏");
                            CacheUtil
                                    .getInstance(HospitalIntroActivity.this)
                                    .clearTypeCacheFolder(
                                            getFilesDir(),
                                            System.currentTimeMillis(),
                                            HOSPITAL_DETAIL_CACHE + "_"
                                                    + userId + "_" + hosCode);// 清除失效的缓存

                            mEntity.setIsCollected("");
                            CacheUtil
                                    .getInstance(HospitalIntroActivity.this)
                                    .saveObject(
                                            mEntity,
                                            HOSPITAL_DETAIL_CACHE + "_"
                                                    + userId + "_" + hosCode);
                        } else {
                            clearLastRequestTime("get_hospital_detail_request_"
                                    + userId + "_" + hosCode);
                            loadData(hosCode, userId, token);
                        }
                    }

                    @Override
                    public void onResponseError(String erroMessage) {
                        super.onResponseError(erroMessage);
                        clearLastRequestTime("get_hospital_detail_request_"
                                + userId + "_" + hosCode);
                        loadData(hosCode, userId, token);
                    }

                });
    }

    /**
     * Shows a progress dialog, then posts Token, HosCode and Uid through the cached proxy. Uid
     * comes from getUserID() at call time; the userId argument only forms the request-time key.
     */
    private void loadData(String hosCode, String userId, String token) {
        showProgressDialog(false, "获取中...");
        // 7*24*60*60 = 604800, the age limit passed to needRequestFromNetWork for the key recorded
        // after each successful fetch.
        long diffTime = 7 * 24 * 60 * 60;
        if (needRequestFromNetWork("get_hospital_detail_request_" + userId + "_" + hosCode, diffTime)) {
            // When the limit says a network fetch is due, the cache handler's key is replaced with
            // an empty string instead of the per-user, per-hospital key.
            cacheHandler.setmCacheKey("");
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("Token", token);
        params.put("HosCode", hosCode);
        params.put("Uid", getUserID());
        requsetProxy.post(params);
    }

    private void creatCollect(String type, String userId,
                              String collectionType, String collectionData, String token) {
        if (requestCollect == null) {
            initCollectRequest();
        } else
            requestCollect.cancel();
        Map<String, String> params = new HashMap<String, String>();
        params.put("Token", token);
        params.put("Type", type + "");
        params.put("CollectionType", collectionType + "");
        params.put("CollectionData", collectionData + "");
        params.put("Uid", getUserID());
        requestCollect.post(params);
    }

    private void delectCollect(String type, String userId,
                               String collectionType, String collectionData, String token) {
        if (requestDelectCollect == null) {
            initCollectRequest();
        } else
            requestDelectCollect.cancel();
        Map<String, String> params = new HashMap<String, String>();
        params.put("Token", token);
        params.put("Type", type + "");
        params.put("CollectionType", collectionType + "");
        params.put("CollectionData", collectionData + "");
        params.put("Uid", getUserID());
        requestDelectCollect.post(params);
    }

    private void showCallDialog(final HospitalDetailResponse t) {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        } else {
            confirmDialog = new CallDialog(this, R.style.dialog_warn,
                    t, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri
                            .parse("tel:" + t.getAreaCode()
                                    + t.getHosTelephone()));
                    startActivity(intent);
                    confirmDialog.dismiss();
                }
            });
            confirmDialog.show();
        }
    }

}
