package com.urbanairship.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nordanix.android.GluEmbeddedPush;

/*
 * Stand-in for the Urban Airship intent receiver: a() starts push at application start with the
 * saved setting, b() applies a changed setting (GluEmbeddedPush.ENABLED). As a receiver it gets
 * the push library's broadcasts: a push that arrived while push runs (its alert and extra become
 * the pending push), its notification opened by the user (the game is started and told so) and
 * the registration that gave the device its APID.
 */
public class IntentReceiver extends BroadcastReceiver
{
	public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.PUSH_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.NOTIFICATION_OPENED";
	public static final String ACTION_REGISTRATION_FINISHED = "com.urbanairship.push.REGISTRATION_FINISHED";
	public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";
	public static final String EXTRA_APID = "com.urbanairship.push.APID";
	public static final String EXTRA_PAYLOAD = "extra";

	public static void a()
	{
		if (GluEmbeddedPush.ENABLED) {
			g.c();
		}
	}

	public static void b()
	{
		if (GluEmbeddedPush.ENABLED) {
			g.c();
		} else {
			g.d();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if (ACTION_PUSH_RECEIVED.equals(action)) {
			// A push that arrives while the push service is stopped is dropped.
			if (g.b().h().m_serviceRunning) {
				GluEmbeddedPush.setPendingData(intent.getStringExtra(EXTRA_ALERT), intent.getStringExtra(EXTRA_PAYLOAD));
			}
		} else if (ACTION_NOTIFICATION_OPENED.equals(action)) {
			GluEmbeddedPush.setPendingData(intent.getStringExtra(EXTRA_ALERT), intent.getStringExtra(EXTRA_PAYLOAD));
			GluEmbeddedPush.setNotificationLaunchedGame(true);
			Intent launch = new Intent(context, GluEmbeddedPush.sm_activityClass);
			launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(launch);
		} else if (ACTION_REGISTRATION_FINISHED.equals(action)) {
			GluEmbeddedPush.setUserAPID(intent.getStringExtra(EXTRA_APID));
		}
	}
}
