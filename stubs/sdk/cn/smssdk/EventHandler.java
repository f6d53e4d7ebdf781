// Stand-in for the MobTech SMSSDK: receives the results of SMSSDK requests.
package cn.smssdk;

public abstract class EventHandler {

	public abstract void afterEvent(int event, int result, Object data);
}
