/*
 * Intercepts method calls on a BaseRequest and, when a cache key is set, first reads a cached
 * object through CacheUtil. If one is found, it hands that object to the request's
 * onResponseFromLocal and returns an empty string without invoking the real method. Otherwise the
 * call goes through to the wrapped request with the same arguments.
 */
package com.zendatra.healthy.proxy;

import android.content.Context;

import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.proxy.base.BaseProxy;
import com.zendatra.healthy.utils.CacheUtil;
import com.zendatra.healthy.utils.StringUtils;

import java.lang.reflect.Method;

/**
 * 获取本地缓存代理
 * 缓存成功后,直接调用onResponseFromLocal方法并return,不会再从远程获取数据
 * @param <T>
 */
public class GetCacheHandler<T> extends BaseProxy<BaseRequest<T>> {
	private Context mContext;
	private String mCacheKey = "";

	public GetCacheHandler(BaseRequest<T> logicObj, String cacheKey,
			Context context) {
		super(logicObj);

		this.logicObj = logicObj;
		mContext = context;
		mCacheKey = cacheKey;
	}

	public void setmCacheKey(String mCacheKey) {
		this.mCacheKey = mCacheKey;
	}

	public String getCacheKey() {
		return mCacheKey;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {
		Object result = "";
		// An empty key skips the cache lookup, so the method is always called through.
		if (!StringUtils.isEmpty(mCacheKey)) {
			// 获取缓存
			T localData = beforeResponseSuccess(mCacheKey);
			if (localData != null) {
				logicObj.onResponseFromLocal(localData);
				return result;
			}
		}
		result = method.invoke(logicObj, args);
		return result;
	}

	/**
	 * 读取Cache数据
	 * 
	 * @param cacheKey
	 */
	public T beforeResponseSuccess(String cacheKey) {

		return (T) CacheUtil.getInstance(mContext).readObject(cacheKey);

	}
}
