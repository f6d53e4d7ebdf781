// Stand-in for the Umeng social share SDK: switch for the SDK's own log output.
package com.umeng.socialize.utils;

public class Log {

	public static boolean LOG = false;
}
