/*
 * Volley request that turns the raw response body into an object of the given class with Gson and
 * hands it to a success listener. parseNetworkResponse decodes the bytes using the charset from
 * the headers and reports an empty body as an error. It then tries Gson on the plain text; if that
 * throws, it passes the text through EncryptHelper.Decrypt and parses the result instead.
 * deliverResponse forwards the parsed object to mListener, while failures reach the error listener
 * through Volley's default handling. Both constructors turn on caching and set their own retry
 * policy.
 */
package com.zendatra.healthy.http.gson;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.zendatra.healthy.http.ServerError;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.utils.EncryptHelper;
import com.zendatra.healthy.utils.StringUtils;

import java.io.UnsupportedEncodingException;

/**
 * Volley 解析网络返回的Json的类
 *
 * @param <T>
 */
public class GsonRequest<T> extends Request<T> {
    /**
     * Success target only; failures go to the errorListener handed to super.
     */
    private final Response.Listener<T> mListener;
    private Gson mGson;
    private Class<T> mClass;
    /**
     * Kept only so that log lines can name the request.
     */
    String mURL = "";

    /**
     * @param url         URL of the request to make
     * @param clazz       Relevant class object, for Gson's reflection
     * @param listener    Listener to receive the network response
     * @param errorListener Error listener, or null to ignore errors
     */
    public GsonRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mURL = url;
        mGson = new Gson();
        this.mClass = clazz;
        this.mListener = listener;
        this.setShouldCache(true);
        // 10000 ms timeout with one retry; with Volley's default multiplier of 1, the retry waits
        // 10000 + 10000 * 1 = 20000 ms.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(10000,//10s
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        this.setRetryPolicy(retryPolicy);
    }

    /**
     * @param url         URL of the request to make
     * @param clazz       Relevant class object, for Gson's reflection
     * @param listener    Listener to receive the network response
     * @param errorListener Error listener, or null to ignore errors
     */
    public GsonRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener,
                       Response.ErrorListener errorListener, int timeout) {
        super(method, url, errorListener);
        mURL = url;
        mGson = new Gson();
        this.mClass = clazz;
        this.mListener = listener;
        this.setShouldCache(true);
        // Caller's timeout in ms, with no retries and no backoff, so the request gets a single
        // attempt.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(timeout,
                0,
                0f);
        this.setRetryPolicy(retryPolicy);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {

        Response<T> result = null;
        try {
            Logger.e("hjk_server", "response.statusCode " + response.statusCode);
            // parseCharset uses Volley's default charset when Content-Type names none; an unknown
            // charset name throws UnsupportedEncodingException.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));


            // An empty body is reported as a VolleyError wrapping ServerError instead of being
            // parsed.
            if (StringUtils.isEmpty(jsonString)) {
                Logger.e("ERROR", "服务器未返回字符串,URL " + mURL);
                VolleyError v_error = new VolleyError("网络异常。", new ServerError("网络异常。"));
                result = Response.error(v_error);
            } else {
                Logger.e("GSON", "URL " + mURL + "\r\n GsonString " + jsonString);
                // Plain JSON is tried first; any exception from Gson sends the body down the
                // decryption path.
                try {
                    result = Response.success(mGson.fromJson(jsonString, mClass), HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
	                //解密
	                String realJson = EncryptHelper.Decrypt(jsonString);
	                try {
		                Logger.e("GSON", "URL " + mURL + "\r\n realJson " + realJson);
	                } catch (Exception e1) {
	                }
	                // The cache entry comes from the response headers, the same as on the plain
	                // path.
	                result = Response.success(mGson.fromJson(realJson, mClass), HttpHeaderParser.parseCacheHeaders(response));
                }
            }
        } catch (UnsupportedEncodingException e) {
            // Both catches give the same ParseError result; this one only covers the charset
            // lookup.
            Logger.e("ERROR", "URL " + mURL + " " + e.getMessage());
            result = Response.error(new ParseError(e));
        } catch (Exception e) {
            Logger.e("ERROR", "URL " + mURL + " " + e.getMessage());
            result = Response.error(new ParseError(e));
        }

        // Every branch above assigns result.
        return result;
    }

    @Override
    protected void deliverResponse(T response) {
        // Volley calls this with the parsed object on its delivery thread; mListener is
        // dereferenced directly.
        mListener.onResponse(response);
    }

    /**
     * Both overrides below only delegate to Volley's defaults.
     */
    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        return super.parseNetworkError(volleyError);
    }

    @Override
    public void deliverError(VolleyError error) {
        super.deliverError(error);
    }
}
