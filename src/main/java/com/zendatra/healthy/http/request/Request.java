/*
 * Base for request helpers that need a Context, kept in mContext.
 */
package com.zendatra.healthy.http.request;

import android.content.Context;

public class Request {

	public Context mContext;
	
	public Request(Context context){
		mContext = context;
	}
}
