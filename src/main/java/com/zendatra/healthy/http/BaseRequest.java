/*
 * Sends a form POST through the application's Volley queue and hands the parsed reply of type T to
 * one GsonResponseListener. Each post builds a GsonRequest with this object as both the success
 * and the error listener. For URLs that start with any listed server prefix, the parameter map is
 * turned into JSON with Gson, encrypted by EncryptHelper and sent as the single field "P"; other
 * URLs get the map as given. The latest request is kept so that cancel and the tagged post act on
 * it. Volley errors are mapped to short user-facing messages before they reach the listener.
 */
package com.zendatra.healthy.http;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zendatra.healthy.application.BaseApplication;
import com.zendatra.healthy.http.gson.GsonRequest;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.utils.EncryptHelper;
import com.zendatra.healthy.utils.StringUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

/**
 * T is the class Gson parses the reply into; one instance serves one URL and can post many times.
 */
public class BaseRequest<T>  implements IPost, Response.Listener<T>, Response.ErrorListener {

    /**
     * Read when post builds the GsonRequest, so setTimeout only affects posts made after it.
     */
    private int timeout = 10000;

    /**
     * Holds only the request from the latest post and is replaced on every post; it stays null
     * until the first post.
     */
    private GsonRequest<T> request;

    private String mUrl = "";

    private Class<T> mResponseClass;

    public BaseRequest(Class<T> responseClass, String url) {
        mResponseClass = responseClass;
        mUrl = url;
    }

    public void setTimeout(int time) {
        timeout = time;
    }

    @Override
    public void post(final Map<String, String> params) {

        // Stays empty unless the URL matches a listed prefix and encryption succeeds; getParams
        // returns it for matching URLs.
        Map<String,String> new_params = new HashMap<String, String>();
        Logger.e("Url地址 " + mUrl);

        // For the app's own servers the parameters are sent encrypted as a single "P" field
        if (mUrl.startsWith(URLs.getURL()) ||
                mUrl.startsWith("http://192.168.1.89:8080/LoveHealth/") ||
                mUrl.startsWith("http://192.168.1.2/LoveHealthMain/") ||
                mUrl.startsWith(URLs.getHealthReportAddress()) ||
                mUrl.startsWith(URLs.getHealthReportURL()) ||
                mUrl.startsWith("http://192.168.1.89:8080/jeebbs/") ||
                mUrl.startsWith("http://192.168.1.13:8080/LoveHealth/") ||
                mUrl.startsWith("http://192.168.1.13:8080/LoveHealthMain/") ||
                mUrl.startsWith("http://192.168.1.89:8080/LoveHealth/") ||
                mUrl.startsWith("http://192.168.1.13:8080/jeebbs/") ||
                mUrl.startsWith(URLs.getBBS_HOST()) ||
                mUrl.startsWith("http://192.168.1.89:8080/jeebbs/")
                ) {
            Logger.e("加密");
            Gson gson = new Gson();
            String jsonStr = gson.toJson(params); // Map 转 Json
            Logger.e("原提交参数： " + jsonStr);
            String encodeStr = null;
            // A null or empty Encrypt result is stored as an empty "P"; if Encrypt throws, the
            // stack trace is printed, no "P" entry is added, and the request still goes out with
            // no fields.
            try {
                encodeStr = EncryptHelper.Encrypt(jsonStr);
                if (StringUtils.isEmpty(encodeStr)) {
                    encodeStr = "";
                }
                new_params.put("P", encodeStr);
                Logger.e("加密参数： " + new_params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The anonymous subclass defers the choice of params and the body logging until Volley
        // asks for them.
        request = new GsonRequest<T>(Request.Method.POST, mUrl,
                mResponseClass, this, this, timeout) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // This repeats the prefix test in post, so the two lists must match; otherwise a
                // matching URL could send the unfilled new_params, or an encrypted URL could send
                // the plain map.
                if (mUrl.startsWith(URLs.getURL()) ||
                        mUrl.startsWith("http://192.168.1.89:8080/LoveHealth/") ||
                        mUrl.startsWith("http://192.168.1.2/LoveHealthMain/") ||
                        mUrl.startsWith(URLs.getHealthReportAddress()) ||
                        mUrl.startsWith(URLs.getHealthReportURL()) ||
                        mUrl.startsWith("http://192.168.1.89:8080/jeebbs/") ||
                        mUrl.startsWith("http://192.168.1.13:8080/LoveHealth/") ||
                        mUrl.startsWith("http://192.168.1.13:8080/LoveHealthMain/") ||
                        mUrl.startsWith("http://192.168.1.89:8080/LoveHealth/") ||
                        mUrl.startsWith("http://192.168.1.13:8080/jeebbs/") ||
                        mUrl.startsWith(URLs.getBBS_HOST()) ||
                        mUrl.startsWith("http://192.168.1.89:8080/jeebbs/")
                    ) {
                    Logger.e("加密参数");
                    return new_params;
                } else {
                    return params;
                }
            }

            // Only logs the URL and the encoded body, using the default charset; a null body is
            // logged as an empty string and returned unchanged.
            public byte[] getBody() throws AuthFailureError {
                byte[] body = super.getBody();
                String reqStr = body == null ? "" : new String(body);
                Logger.e(mUrl + " " + reqStr);
                return body;
            }
        };
        // Adding to the shared queue runs the request asynchronously, so post returns before any
        // callback fires.
        BaseApplication.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void post(Object tag, final Map<String, String> params) {
        if (tag == null) {
            post(params);
        } else {
            // The same request as post(params), so the app's own servers get the encrypted "P"
            // field, with the tag added.
            post(params);
            // Tags the request that the post call just above created and queued.
            request.setTag(tag);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Logger.e("VolleyError", "error cause " + error.getCause() + ",message " + error.getMessage() + " , " + error);
        if (mOnResponseListener != null) {
            // Matches only when toString is exactly the class name, which Throwable.toString gives
            // for an error with no message; a TimeoutError that has a message falls through to the
            // later checks.
            if ("com.android.volley.TimeoutError".equals(error.toString().trim())) {
                mOnResponseListener.onResponseError("请求超时,请稍后再试!");
            } else if (error.getCause() == null) {
                mOnResponseListener.onResponseError("网络状况不好,请稍后再试!");
            } else if (error.getCause() instanceof JsonSyntaxException) {
                // A reply Gson cannot parse gets its own message rather than a network one.
                mOnResponseListener.onResponseError("暂无数据");
            } else if (error.getCause() instanceof ConnectException || error.getCause() instanceof UnknownHostException) {
                mOnResponseListener.onResponseError("网络状况不好,请稍后再试!");
            } else if (error.getCause() instanceof IOException) {
                mOnResponseListener.onResponseError("网络异常,请稍后再试!");
            } else {
                // Appending "" turns a null message into the text "null" instead of passing null.
                mOnResponseListener.onResponseError(error.getMessage() + "");
            }
        }
    }

    @Override
    public void onResponse(T response) {
        // With no listener set, replies are dropped silently.
        if (mOnResponseListener != null) {
            mOnResponseListener.onResponseSuccess(response);
        }
    }

    /**
     * Forwards a value to onResponseLocal instead of onResponseSuccess, so the listener can tell
     * it apart from a network reply; no request is involved.
     */
    public void onResponseFromLocal(T response) {
        if (mOnResponseListener != null) {
            mOnResponseListener.onResponseLocal(response);
        }
    }

    private GsonResponseListener<T> mOnResponseListener;

    public void setOnResponse(GsonResponseListener<T> onResponse) {
        this.mOnResponseListener = onResponse;
    }

    /**
     * onResponseError receives the message string built in onErrorResponse, never the VolleyError
     * itself.
     */
    public static interface GsonResponseListener<T> {
        public void onResponseSuccess(T response);

        public void onResponseError(String errorStr);

        public void onResponseLocal(T response);
    }

    /**
     * Reaches only the latest request and does nothing before the first post.
     */
    public void cancel() {
        if (request != null) {
            request.cancel();
        }
    }
}
