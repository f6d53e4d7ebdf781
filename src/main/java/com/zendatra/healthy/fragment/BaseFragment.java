/*
 * Base fragment giving subclasses two ways to open LoginActivity. Each also records a login-page
 * entry through UmengAnalysis.
 */
package com.zendatra.healthy.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.zendatra.healthy.ui.LoginActivity;
import com.zendatra.healthy.umeng.analysis.UmengAnalysis;

public class BaseFragment extends Fragment{

	/**
	 * 登录
	 */
	public void login() {
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		startActivity(intent);

		// 登录页面进入统计
		UmengAnalysis.LoginEnter(getActivity());
	}

	/**
	 * 登录
	 */
	public void login(String className) {
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		// The login screen receives the class name to go to under the extra "next".
		intent.putExtra("next", className);
		startActivity(intent);

		// 登录页面进入统计
		UmengAnalysis.LoginEnter(getActivity());
	}
	
	
}
