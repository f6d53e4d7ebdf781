// Stand-in for the Umeng social share SDK: holds the common type of share listeners.
package com.umeng.socialize.bean;

public class CallbackConfig {

	public interface ICallbackListener {
	}
}
