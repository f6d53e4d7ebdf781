// Stand-in for the MobTech SMSSDK: makes a random 4-digit code per phone, shows it in a device
// notification instead of an SMS, and checks it on submit. Results go to the EventHandlers.
package cn.smssdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class SMSSDK {

	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
	public static final int RESULT_COMPLETE = -1;
	private static final int RESULT_ERROR = 0;

	private static final List<EventHandler> HANDLERS = new ArrayList<EventHandler>();
	/**
	 * Codes live only in this process's memory, keyed by country and phone joined together, so a
	 * new request replaces the earlier code and a restart loses it, unlike the real SMSSDK, which
	 * sends the SMS and checks the code through its server.
	 */
	private static final Map<String, String> CODES = new ConcurrentHashMap<String, String>();

	public static synchronized void registerEventHandler(EventHandler handler) {
		HANDLERS.add(handler);
	}

	public static synchronized void unregisterEventHandler(EventHandler handler) {
		HANDLERS.remove(handler);
	}

	public static void getVerificationCode(final String country, final String phone) {
		new Thread() {
			@Override
			public void run() {
				String code = String.format("%04d", new Random().nextInt(10000));
				CODES.put(country + phone, code);
				notifyCode(phone, code);
				dispatch(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
			}
		}.start();
	}

	public static void submitVerificationCode(final String country, final String phone, final String code) {
		new Thread() {
			@Override
			public void run() {
				if (code != null && code.equals(CODES.get(country + phone))) {
					CODES.remove(country + phone);
					dispatch(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, null);
				} else {
					dispatch(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
							new Throwable("{\"detail\":\"验证码错误\"}"));
				}
			}
		}.start();
	}

	private static void dispatch(int event, int result, Object data) {
		List<EventHandler> handlers;
		synchronized (SMSSDK.class) {
			handlers = new ArrayList<EventHandler>(HANDLERS);
		}
		for (EventHandler h : handlers) {
			h.afterEvent(event, result, data);
		}
	}

	/** The device SMS stand-in: the code appears as a notification. */
	private static void notifyCode(String phone, String code) {
		Context context;
		try {
			// No Context is passed in, so the running application is asked for it.
			context = (Context) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder b;
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel("sms", "短信", NotificationManager.IMPORTANCE_HIGH));
			b = new Notification.Builder(context, "sms");
		} else {
			b = new Notification.Builder(context);
		}
		b.setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle("短信验证码")
				.setContentText("发送至 " + phone + " 的验证码：" + code).setAutoCancel(true);
		nm.notify(phone.hashCode(), b.build());
	}
}
