package com.zendatra.healthy.queuenumber.event;

/** 用于取号页面刷新 */
public class Refresh {

}
