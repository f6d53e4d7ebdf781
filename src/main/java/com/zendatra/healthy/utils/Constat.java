/*
 * Holds two mutable public static action-name strings.
 */
package com.zendatra.healthy.utils;

public class Constat {
    public static String AccountAdd_action = "AccountAddActivity";
    public static String AccountManager_action = "AccountManagerActivity";
}
