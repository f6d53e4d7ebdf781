/*
 * Default handling for BaseRequest's Gson callbacks. On success it shows a toast chosen by the
 * response's HTTP state, unless toasts are off. When built with a RequestProxy, it also records
 * the request time and writes the response to the proxy's cache under its cache key. Errors only
 * show their message; local responses are ignored, so subclasses call super and add their own
 * handling.
 */
package com.zendatra.healthy.http.listener.logical;

import android.content.Context;

import com.zendatra.healthy.entity.base.ResponseEntity;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.RequestProxy;
import com.zendatra.healthy.utils.ToastBuilder;

public class SimpleResponseListener <T extends ResponseEntity> implements BaseRequest.GsonResponseListener<T> {

	public Context mContext;
	
	/**
	 * True by default, so the constructors without the flag show toasts.
	 */
	private boolean showToast = true;
	
	public RequestProxy<T> mRequestProxy;
	
	public SimpleResponseListener(Context context){
		mContext = context;
	}
	
	public SimpleResponseListener(Context context, boolean showToast){
		mContext = context;
		this.showToast = showToast;
	}
	
	public SimpleResponseListener(RequestProxy<T> requestProxy){
		mContext = requestProxy.getContext();
		mRequestProxy = requestProxy;
	}
	
	public SimpleResponseListener(RequestProxy<T> requestProxy, boolean showToast){
		mContext = requestProxy.getContext();
		mRequestProxy = requestProxy;
		this.showToast = showToast;
	}
	
	@Override
	public void onResponseSuccess(T response) {
		
		if(showToast){
			// SUCCESS shows nothing; WARNING and FAIL show the code followed by the message;
			// UNKONW and any other state show a generic unknown-error toast.
			switch (response.getHttpState()) {
			case SUCCESS:
				
				break;
			case WARNING:
				ToastBuilder.showWarnToast(mContext, response.getWarningCode() + " " + response.getWarningMessage());
				
				break;
			case FAIL:
				ToastBuilder.showWarnToast(mContext, response.getErrorCode() + " " + response.getErrorMessage());
				
				break;

			case UNKONW:
				ToastBuilder.showWarnToast(mContext, "未知错误!");
				
				break;
			default:
				
				ToastBuilder.showWarnToast(mContext, "未知错误!");
				break;
			}
		}
		
		// Only the proxy constructors set mRequestProxy; the cache update runs for every HTTP
		// state, including FAIL.
		if(mRequestProxy != null){
			//更新缓存有效刷新时间
			mRequestProxy.updateLastRequestTime();
			//保存接口返回的数据
			mRequestProxy.saveCacheFile(response, mRequestProxy.getCacheKey());
		}
		
	}

	@Override
	public void onResponseError(String errorMessage) {
		
		if(showToast){
			ToastBuilder.showWarnToast(mContext, errorMessage);
		}
	}

	@Override
	public void onResponseLocal(T response) {

	}

}
