/*
 * Records named user actions as Umeng custom events through static helpers that screens call
 * directly. Each helper passes the caller's Context and a fixed event id to MobclickAgent.onEvent.
 * The id is the same as the helper's own name. Nothing is sent while the shared ENABLE flag is
 * false.
 */
package com.zendatra.healthy.umeng.analysis;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/***
 * 统计与分析
 *
 */
public class UmengAnalysis {
	
	/**
	 * This flag is read on every call and never cached, so setting it to false anywhere stops all
	 * later events until it is set back. It is public and mutable, so any class can switch
	 * reporting off.
	 */
	public static boolean ENABLE=true;

	/**
	 * 浏览登陆页面
	 * 
	 */
	public static void LoginEnter(Context context) {
		// The event id is the string literal, not the method name. Renaming the method leaves the
		// recorded id unchanged, while editing the literal records a separate event.
		if (ENABLE) MobclickAgent.onEvent(context, "LoginEnter");
	}

	/**
	 * 浏览预约医院
	 * 
	 */
	public static void PreOrderHosListEnter(Context context) {
		if (ENABLE) MobclickAgent.onEvent(context, "PreOrderHosListEnter");
	}

	/**
	 * 点击浏览首页“养护推荐”
	 * 
	 */
	public static void tapMainViewAD(Context context) {
		if (ENABLE) MobclickAgent.onEvent(context, "tapMainViewAD");
	}

	/**
	 * 查阅报告
	 * 
	 */
	public static void ReadHosCheck(Context context) {
		if (ENABLE) MobclickAgent.onEvent(context, "ReadHosCheck");
	}

	/**
	 * 查阅预约信息的详情
	 * 
	 */
	public static void ReadMyOrder(Context context) {
		// The context goes straight to MobclickAgent; the helpers do no null check of their own.
		if (ENABLE) MobclickAgent.onEvent(context, "ReadMyOrder");

	}

	/**
	 * 查阅委托详情
	 * 
	 */
	public static void ReadMyDelegate(Context context) {
		if (ENABLE) MobclickAgent.onEvent(context, "ReadMyDelegate");
	}

	/**
	 * 查阅收藏
	 * 
	 */
	public static void ReadMyCollections(Context context) {
		if (ENABLE) MobclickAgent.onEvent(context, "ReadMyCollections");
	}

	/**
	 * 浏览个人二维码
	 * 
	 */
	public static void EnterMyTwoDimensionCode(Context context) {
		if (ENABLE) MobclickAgent.onEvent(context, "EnterMyTwoDimensionCode");
	}

	/**
	 * 在首页进行搜索
	 * 
	 */
	public static void SearchInMainView(Context context) {
		if (ENABLE) MobclickAgent.onEvent(context, "SearchInMainView");
	}

	/**
	 * 在最近预约中浏览新预诊单
	 * 
	 */
	public static void MoreOrderNotice(Context context) {
		if (ENABLE) MobclickAgent.onEvent(context, "MoreOrderNotice");
	}

	/**
	 * 提交委托
	 * 
	 */
	public static void submitDelegateOrder(Context context) {
		if (ENABLE) MobclickAgent.onEvent(context, "submitDelegateOrder");
	}

	/**
	 * 清理缓存
	 * 
	 */
	public static void MoreClearCache(Context context) {
		// Like every helper here, this returns nothing and gives the caller no sign of whether the
		// event was recorded.
		if (ENABLE) MobclickAgent.onEvent(context, "MoreClearCache");

	}

	/**
	 * 注册查验页面
	 * 
	 */
	public static void ValidateRegisterEnter(Context context) {
		if (ENABLE) MobclickAgent.onEvent(context, "ValidateRegisterEnter");

	}

	/**
	 * 注册完成页面
	 * 
	 */
	public static void RegisterFinish(Context context) {
		if (ENABLE) MobclickAgent.onEvent(context, "RegisterFinish");
	}

	/**
	 * 注册最后一步页面
	 * 
	 */
	public static void RegisterFinalEnter(Context context) {
		if (ENABLE) MobclickAgent.onEvent(context, "RegisterFinalEnter");

	}

	/**
	 * 注册页面
	 * 
	 */
	public static void RegisterEnter(Context context) {
		if (ENABLE) MobclickAgent.onEvent(context, "RegisterEnter");
	}

	/**
	 * 分享页面
	 * 
	 */
	public static void MoreShare(Context context) {
		if (ENABLE) MobclickAgent.onEvent(context, "MoreShare");

	}

	/**
	 * 提交预诊
	 * 
	 */
	public static void submitOrder(Context context) {
		if (ENABLE) MobclickAgent.onEvent(context, "submitOrder");
	}

	/**
	 * 选择预约医生列表
	 * 
	 */
	public static void PreOrderDocListEnter(Context context) {
		if (ENABLE) MobclickAgent.onEvent(context, "PreOrderDocListEnter");
	}

	/**
	 * 浏览登陆完成页面
	 * 
	 */
	public static void LoginFinish(Context context) {
		if (ENABLE) MobclickAgent.onEvent(context, "LoginFinish");
	}

	/**
	 * 点击行程，进入房源列表
	 * 
	 */
	public static void PreOrderRoomListEnter(Context context) {
		// PreOrderScheduleListEnter and PreOrderRoomListEnter are separate ids, so each step of
		// the booking flow is counted on its own.
		if (ENABLE) MobclickAgent.onEvent(context, "PreOrderRoomListEnter");
	}

	/**
	 * 点击医院，进入行程列表
	 * 
	 */
	public static void PreOrderScheduleListEnter(Context context) {
		if (ENABLE) MobclickAgent.onEvent(context, "PreOrderScheduleListEnter");
	}

	/**
	 * 在委托列表中进行搜索
	 * 
	 */
	public static void SearchInDelegation(Context context) {
		if (ENABLE) MobclickAgent.onEvent(context, "SearchInDelegation");
	}

	/**
	 * 从主页进入到养护中心
	 * 
	 */
	public static void EnterInfoCenter(Context context) {
		if (ENABLE) MobclickAgent.onEvent(context, "EnterInfoCenter");
	}

	/***
	 * 查看资讯
	 */
	public static void ReadArticle(Context context) {
		if (ENABLE) MobclickAgent.onEvent(context, "ReadArticle");
	}

	/***
	 * 发起预约
	 * 
	 * @param context
	 */
	public static void NewReserveOrder(Context context) {
		// When ENABLE is false the call does nothing, so callers need no guard of their own.
		if (ENABLE) MobclickAgent.onEvent(context, "NewReserveOrder");
	}

}
