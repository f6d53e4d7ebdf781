/*
 * Wraps one BaseRequest with a cache handler and a refresh timer kept per request name. The
 * constructor builds the BaseRequest, a GetCacheHandler around it, and, through ProxyFactory, an
 * IPost proxy over the two; direct and proxied posts share that BaseRequest and its listener. Last
 * request times live in the private preferences file "request_last_time", keyed by request name.
 * Before sendRequest or sendRequestByProxy posts, a missing or stale time deletes the cache file
 * for the handler's current key. Times are written only through updateLastRequestTime.
 */
package com.zendatra.healthy.http;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.proxy.GetCacheHandler;
import com.zendatra.healthy.proxy.ProxyFactory;
import com.zendatra.healthy.utils.CacheUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * 这个里面用了动态代理
 */
public class RequestProxy<T> {

    /*关联动态代理*/
    private IPost requsetProxy;

    /*请求分装类*/
    private BaseRequest<T> request;

    /*缓存处理类*/
    private GetCacheHandler<T> cacheHandler;

    CacheUtil mCacheUtil;

    private SharedPreferences mSharedPreferences;
    /*请求名称*/
    String mRequest_Name = "";
    /*缓存名称*/
    String mCache_Name = "";
    /*返回结果类*/
    Class<T> mResponseClass;
    /*IO依赖*/
    private Context mContext;

    /**
     * Refresh interval in seconds; with the default 0, a recorded time counts as stale once at
     * least one whole second has passed.
     */
    long diffTime = 0L;

    public void cancel() {
        if (request != null) {
            request.cancel();
        }
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * @param context
     * @param responseClass 请求返回响应内容类
     * @param url           网络请求地址
     * @param cache_name    缓存名称
     * @param request_name  请求名称
     */
    public RequestProxy(Context context, Class<T> responseClass, String url, String cache_name, String request_name) {
        mContext = context;
        mResponseClass = responseClass;
        mCache_Name = cache_name;
        mRequest_Name = request_name;
        request = new BaseRequest<T>(responseClass, url);
        cacheHandler = new GetCacheHandler<T>(request, mCache_Name, mContext);
        // Proxied posts go through requsetProxy, while sendRequest and sendRequestImmediately call
        // request directly.
        requsetProxy = (IPost) ProxyFactory.create(request, cacheHandler);
        // Every RequestProxy opens the same file, so two proxies with the same request name share
        // one timer.
        mSharedPreferences = context.getSharedPreferences(
                "request_last_time", Context.MODE_PRIVATE);
        mCacheUtil = CacheUtil.getInstance(mContext);
    }


    public RequestProxy(Context context, Class<T> responseClass, String url, String cache_name, String request_name, BaseRequest.GsonResponseListener<T> onResponse) {
        this(context, responseClass, url, cache_name, request_name);
        setResponseListener(onResponse);
    }

    public RequestProxy(Context context, Class<T> responseClass, String url, String cache_name, String request_name, int timeout) {
        this(context, responseClass, url, cache_name, request_name);
        // Set right after construction because BaseRequest reads the timeout only when it builds
        // each request.
        request.setTimeout(timeout);
    }


    public void setResponseListener(BaseRequest.GsonResponseListener<T> onResponse) {
        // The listener lives on the BaseRequest, so it hears replies from direct and proxied posts
        // alike.
        request.setOnResponse(onResponse);
    }

    /**
     * 直接请求,不经过动态代理
     */
    public void sendRequest(Map<String, String> map) {
        // The check only reads the stored time; a new time is recorded only when
        // updateLastRequestTime is called.
        if (needRequestFromNetWork(mRequest_Name, diffTime)) {
            Logger.e("RQ_PROXY", "time up,delete cache file");
            clearCacheFile();// 此名称实际Cache Key
        }
        if (request != null) {
            // Cancelling the pending earlier post keeps its reply from reaching the listener after
            // the new one is queued.
            request.cancel();
        }
        request.post(map);
    }

    /**
     * 立即请求
     */
    public void sendRequestImmediately(Map<String, String> map) {
        // Skips both the staleness check and the cancel, so an earlier pending post can still
        // deliver.
        request.post(map);
    }

    public void sendRequestByProxy(Map<String, String> map) {
        if (needRequestFromNetWork(mRequest_Name, diffTime)) {
            Logger.e("RQ_PROXY", "time up,delete cache file");
            clearCacheFile();// 此名称实际Cache Key
        }
        // Unlike sendRequest, this does not cancel an earlier pending request.
        requsetProxy.post(map);
    }

    /**
     * 以秒进行传入
     *
     * @param time
     */
    public void setDiffSeconds(long time) {
        diffTime = time;
    }

    /**
     * @param reqeustName
     * @param diffTime    请求间隔秒数
     * @return
     */
    public boolean needRequestFromNetWork(String reqeustName, long diffTime) {
        Long last_request_time = mSharedPreferences.getLong(reqeustName, -1);
        if (last_request_time != -1) {
            Date current = new Date();
            // Whole seconds, truncated: a time stored 90,500 ms ago gives 90, which is stale for
            // diffTime 60; 60,999 ms gives 60, which is not greater than 60, so it is still fresh.
            long diff = (current.getTime() - last_request_time) / 1000;
            Logger.e("RQ_PROXY", reqeustName + " diffNow " + diff + " diffTime " + diffTime);
            if (diff > diffTime) {
                Logger.e("RQ_PROXY", reqeustName + " out of time");
                return true;
            }
        } else {
            Logger.e("RQ_PROXY", reqeustName + " not found key");
            // A name never recorded, or since cleared, always needs the network.
            return true;
        }
        return false;
    }

    /**
     * @param diffTime 请求间隔秒数
     */
    public void needRequestFromNetWork(long diffTime) {
        needRequestFromNetWork(mRequest_Name, diffTime);
    }

    /**
     * @param reqeustName
     */
    public void updateLastRequestTime(String reqeustName) {
        Date current = new Date();
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Stores epoch milliseconds, which needRequestFromNetWork converts to seconds when it
        // compares.
        editor.putLong(reqeustName, current.getTime()).commit();
        editor.commit();
    }

    public void updateLastRequestTime() {
        updateLastRequestTime(mRequest_Name);
    }

    public void clearLastRequestTime() {
        clearLastRequestTime(mRequest_Name);
    }

    public void clearLastRequestTime(String reqeustName) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // With the key removed, the next check reports that a network request is needed.
        editor.remove(reqeustName);
        editor.commit();
    }

    // Getter Setter 封装

    public String getRequest_Name() {
        return mRequest_Name;
    }

    public void setRequest_Name(String mRequest_Name) {
        this.mRequest_Name = mRequest_Name;
    }

    /**
     * 缓存名称
     *
     * @param cache_key
     */
    public void setCacheKey(String cache_key) {
        // Updates both the handler's key and mCache_Name; clearCacheFile reads the key back from
        // the handler.
        cacheHandler.setmCacheKey(cache_key);
        mCache_Name = cache_key;
    }

    public String getCacheKey() {
        return cacheHandler.getCacheKey();
    }

    /**
     * 清除缓存文件
     */
    public void clearCacheFile(String cache_name) {
        // Passes the app's internal files directory and the current time, along with the key, to
        // CacheUtil, which decides what to remove.
        mCacheUtil.clearTypeCacheFolder(mContext.getFilesDir(), System.currentTimeMillis(), cache_name);
    }

    public void clearCacheFile() {
        clearCacheFile(getCacheKey());
    }

    /**
     * @param ser
     */
    public void saveCacheFile(Serializable ser, String cacheName) {
        // cacheName is used as given; nothing here ties it to the handler's key that
        // clearCacheFile uses.
        CacheUtil.getInstance(mContext).saveObject(ser, cacheName);
    }

}
