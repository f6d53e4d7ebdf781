// Stand-in for the JPush SDK: no push server here. init registers the device (a random registration
// id, made once per installation); the alias is kept once the device is registered; a push sent to
// this device's alias is delivered as the push service does: it shows the notification and
// broadcasts NOTIFICATION_RECEIVED to the app's receiver, and opening the notification broadcasts
// NOTIFICATION_OPENED with the same extras.
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Set;
import java.util.UUID;

public class JPushInterface {

	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
	}

	/** Registers the device: makes its registration id once per installation. */
	public static synchronized void init(Context context) {
		SharedPreferences sp = prefs(context);
		if (sp.getString("registration_id", null) == null) {
			sp.edit().putString("registration_id", UUID.randomUUID().toString().replace("-", "")).commit();
		}
	}

	/** Keeps the alias (an empty alias clears it); tags are not used by this app. Fails before init. */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		if (getRegistrationID(context).length() == 0) {
			callback.gotResult(-1, alias, tags);
			return;
		}
		if (alias != null) {
			prefs(context).edit().putString("alias", alias).commit();
		}
		callback.gotResult(0, alias, tags);
	}

	/** The registration id that init made, or "" while the device is not registered. */
	public static String getRegistrationID(Context context) {
		return prefs(context).getString("registration_id", "");
	}

	/**
	 * A notification pushed to an alias: delivered only if it is this device's alias. Returns the
	 * notification id, or -1 when the push does not reach this device.
	 */
	public static synchronized int pushNotification(Context context, String alias, String title, String alert,
			String extras) {
		SharedPreferences sp = prefs(context);
		if (alias == null || alias.length() == 0 || !alias.equals(sp.getString("alias", ""))) {
			return -1;
		}
		int id = sp.getInt("notification_id", 0) + 1;
		sp.edit().putInt("notification_id", id).commit();

		Intent push = new Intent();
		push.setPackage(context.getPackageName());
		push.putExtra(EXTRA_NOTIFICATION_ID, id);
		push.putExtra(EXTRA_NOTIFICATION_TITLE, title);
		push.putExtra(EXTRA_ALERT, alert);
		push.putExtra(EXTRA_EXTRA, extras);

		Intent opened = new Intent(push).setAction(ACTION_NOTIFICATION_OPENED);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(title)
				.setContentText(alert)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getBroadcast(context, id, opened,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
				.build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);

		context.sendBroadcast(new Intent(push).setAction(ACTION_NOTIFICATION_RECEIVED));
		return id;
	}
}
