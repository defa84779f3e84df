/*
 * Drives the offline-notification and embedded-push entry points of GluJNICallback under
 * Robolectric, as the engine and Android would call them. Each test begins with start(), which
 * launches GameHost with push switched off. onm wraps notificationEvent and turns Strings into
 * char arrays. Robolectric only records a service start, so serviceStarts must be called after
 * each step that starts the service (ON, a boot) to build and create it. stopService runs after
 * every test and resets the static state that would otherwise carry into the next test: the
 * service, the enabled flag, the push switch and any held push event.
 */
package com.nordanix.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.urbanairship.push.IntentReceiver;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.CRC32;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Offline notifications (GluJNICallback.notificationEvent) and embedded push (pushEvent), as the engine and Android call them. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest
{
	/**
	 * The event codes onm passes as notificationEvent's first argument. The tests read its int
	 * answer as success (1) or refusal (0), or as a flag or hash for the query codes.
	 */
	static final int ADD = 1, REMOVE = 2, REMOVE_ALL = 3, ADD_FROM_NOW = 5, HAS_PAYLOAD = 6, PAYLOAD_HASH = 7, CLEAR_PAYLOAD = 8,
		REMOVE_WITH_PAYLOAD = 9, ON = 10, OFF = 11, ENABLED_STATUS = 12;
	/**
	 * One hour (3600000 ms) after class load, so a notification at LATER is never due during a
	 * test. LATER + 1, + 2 and + 3 give distinct times for separate entries.
	 */
	static final long LATER = System.currentTimeMillis() + 3600000;

	GameHost host;
	Application app = RuntimeEnvironment.getApplication();

	@After
	public void stopService()
	{
		// Robolectric keeps static fields between tests in this class, so the service, the enabled
		// flag (back to -1), the push switch and any pending push event are reset here.
		OfflineNotificationManager.unloadONMService();
		OfflineNotificationManager.m_onmEnabled = -1;
		GluEmbeddedPush.ENABLED = false;
		GluEmbeddedPush.consumeEvent();
	}

	void start()
	{
		// As in a new process: push is off until its setting is read.
		GluEmbeddedPush.ENABLED = false;
		host = GameHost.start();
	}

	static int onm(int event, long time, long expires, String message, String payload)
	{
		// A null String is passed as a null array, not an empty one, so a missing payload stays
		// distinct from "", which the removal test relies on.
		return GluJNICallback.notificationEvent(event, time, expires, message == null ? null : message.toCharArray(), payload == null ? null : payload.toCharArray());
	}

	/** Android creates the service that the program asked to start. */
	void serviceStarts()
	{
		// The start comes from the shadow application's queue. Clearing the rest means the next
		// serviceStarts call sees only starts made after this one.
		Intent started = shadowOf(app).getNextStartedService();
		assertNotNull("no service start", started);
		shadowOf(app).clearStartedServices();
		// Robolectric never creates a started service by itself, so the service is built from the
		// recorded intent and its onCreate is run here.
		Robolectric.buildService(OfflineNotificationManager.class, started).create();
	}

	/**
	 * The device shuts down and boots again. The service's thread, which sleeps up to 20 s, starts
	 * anew and first looks at the queue.
	 */
	void reboot()
	{
		app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Runs the work the two broadcasts queued on the host, so the boot receiver's service
		// start is recorded before serviceStarts looks for it.
		host.idle();
	}

	List<Notification> statusBar()
	{
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void dueNotificationShowsAfterARebootAndOpensTheGame() throws Exception
	{
		start();
		onm(ON, 0, 0, null, null);
		serviceStarts();
		// ADD_FROM_NOW takes its time relative to now, so this entry falls due within the wait
		// below, while the ADD at LATER stays queued.
		assertEquals(1, onm(ADD_FROM_NOW, 1000, 0, "Your energy is full", "energy"));
		assertEquals(1, onm(ADD, LATER, 0, "Come back", null));
		reboot();
		serviceStarts();
		// The service's thread posts on its own schedule, so this polls up to 250 × 20 ms = 5 s
		// for the first notification.
		for (int i = 0; i < 250 && statusBar().isEmpty(); i++)
		{
			Thread.sleep(20);
		}
		// Only the due entry shows. The LATER one is still queued, which the REMOVE answering 1 at
		// the end confirms.
		assertEquals(1, statusBar().size());
		Notification shown = statusBar().get(0);
		assertEquals("Your energy is full", shown.tickerText.toString());
		assertEquals(R.drawable.ic_stat_store, shown.icon);
		assertEquals(GluUtil.getString(R.string.str_app_name), shadowOf(shown).getContentTitle().toString());
		assertEquals("Your energy is full", shadowOf(shown).getContentText().toString());
		assertEquals(GameLet.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
		// After the notification has shown, its payload "energy" is held for the engine.
		assertEquals(1, onm(HAS_PAYLOAD, 0, 0, null, null));
		assertEquals(1, onm(REMOVE, LATER, 0, "Come back", null));
	}

	@Test
	public void dueNotificationIsDroppedWhileTheGameRunsAndItsPayloadGoesToTheEngine() throws Exception
	{
		start();
		// With the game in front, a due entry is not posted. Its payload goes to the engine
		// instead.
		host.enterGame();
		onm(ON, 0, 0, null, null);
		serviceStarts();
		onm(ADD_FROM_NOW, 1000, 0, "Your energy is full", "energy");
		assertEquals(0, onm(HAS_PAYLOAD, 0, 0, null, null));
		reboot();
		serviceStarts();
		// The status bar stays empty in this case, so the wait polls HAS_PAYLOAD.
		for (int i = 0; i < 250 && onm(HAS_PAYLOAD, 0, 0, null, null) == 0; i++)
		{
			Thread.sleep(20);
		}
		assertTrue(statusBar().isEmpty());
		// PAYLOAD_HASH answers the CRC32 of the payload's bytes cast to int. Here the expected
		// value is computed from "energy" the same way.
		CRC32 crc = new CRC32();
		crc.update("energy".getBytes());
		assertEquals((int) crc.getValue(), onm(PAYLOAD_HASH, 0, 0, null, null));
		onm(CLEAR_PAYLOAD, 0, 0, null, null);
		// After CLEAR_PAYLOAD, both the flag and the hash answer 0.
		assertEquals(0, onm(HAS_PAYLOAD, 0, 0, null, null));
		assertEquals(0, onm(PAYLOAD_HASH, 0, 0, null, null));
	}

	@Test
	public void removalsAndEmptyTextsLastAcrossARestart()
	{
		start();
		onm(ON, 0, 0, null, null);
		serviceStarts();
		assertEquals(1, onm(ADD, LATER, 0, "A", "gift"));
		// Same time and text as an existing entry is refused, even with a different payload.
		assertEquals(0, onm(ADD, LATER, 0, "A", "other"));
		// A different time and text is accepted, even though the payload "gift" repeats.
		assertEquals(1, onm(ADD, LATER + 1, 0, "B", "gift"));
		assertEquals(1, onm(ADD, LATER + 2, 0, "C", null));
		// Empty text and an empty payload are still accepted as an entry.
		assertEquals(1, onm(ADD, LATER + 3, 0, "", ""));
		assertEquals(1, onm(REMOVE, LATER + 2, 0, "C", null));
		assertEquals(0, onm(REMOVE, LATER + 2, 0, "C", null));
		// One REMOVE_WITH_PAYLOAD call drops both "gift" entries (A and B). After the restart,
		// neither can be removed again.
		assertEquals(1, onm(REMOVE_WITH_PAYLOAD, 0, 0, null, "gift"));
		assertEquals(0, onm(REMOVE_WITH_PAYLOAD, 0, 0, null, "gift"));
		reboot();
		serviceStarts();
		assertEquals(0, onm(REMOVE, LATER, 0, "A", null));
		assertEquals(0, onm(REMOVE_WITH_PAYLOAD, 0, 0, null, "gift"));
		// The entry with empty text and empty payload survived the restart and is found by its ""
		// payload.
		assertEquals(1, onm(REMOVE_WITH_PAYLOAD, 0, 0, null, ""));
		// By this point every entry has been removed, and REMOVE_ALL answers 0.
		assertEquals(0, onm(REMOVE_ALL, 0, 0, null, null));
	}

	@Test
	public void offStaysOffAfterABootAndOnComesBack()
	{
		start();
		onm(ON, 0, 0, null, null);
		// Drops the start that ON queued, so serviceStarts picks up the one the boot makes.
		shadowOf(app).clearStartedServices();
		reboot();
		serviceStarts();
		assertEquals(1, onm(ENABLED_STATUS, 0, 0, null, null));
		app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
		onm(OFF, 0, 0, null, null);
		// While notifications are off, ADD is refused.
		assertEquals(0, onm(ADD, LATER, 0, "A", null));
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		host.idle();
		// After OFF, a boot starts no service.
		assertNull(shadowOf(app).getNextStartedService());
	}

	static byte[] push(int event, int value)
	{
		return GluJNICallback.pushEvent(event, value, null);
	}

	static File pushSetting()
	{
		// The push setting is the file "ep" in the secure save directory.
		return new File(GluUtil.getSecureSaveDirectory(), "ep");
	}

	@Test
	public void pushIsSwitchedOnAtReadyToPlayAndAnswersTheEngine() throws Exception
	{
		start();
		// Before the resource screen reaches ready-to-play, the build reports push and push counts
		// as refused (a one-byte 1 answer).
		assertArrayEquals(new byte[] { 1 }, push(GluEmbeddedPush.PUSH_EVENT_DOES_BUILD_HAVE_PUSH, 0));
		assertArrayEquals(new byte[] { 1 }, push(GluEmbeddedPush.PUSH_EVENT_QUERY_PUSH_REFUSED, 0));
		// Reaching ST_READY_TO_PLAY switches push on and writes 1 as the setting file's first
		// byte.
		ResFileDownloadView.instance.newState(ResFileDownloadView.ST_READY_TO_PLAY);
		assertEquals(1, Files.readAllBytes(pushSetting().toPath())[0]);
		// A null answer is the "no" of a query event.
		assertNull(push(GluEmbeddedPush.PUSH_EVENT_QUERY_PUSH_REFUSED, 0));
		assertNotNull(push(GluEmbeddedPush.PUSH_EVENT_GET_USER_APID, 0));

		Intent opened = new Intent(IntentReceiver.ACTION_NOTIFICATION_OPENED).setClass(app, IntentReceiver.class)
			.putExtra(IntentReceiver.EXTRA_ALERT, "New arena").putExtra(IntentReceiver.EXTRA_PAYLOAD, "arena=7");
		// An opened notification starts GameLet and keeps its alert and payload as the current
		// event for the engine.
		app.sendBroadcast(opened);
		host.idle();
		assertEquals(GameLet.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertArrayEquals(new byte[] { 1 }, push(GluEmbeddedPush.PUSH_EVENT_QUERY_PUSH_PENDING, 0));
		// Strings come back to the engine as the bytes of GluUtil.utf16ToUtf8 with its flag set to
		// true.
		assertArrayEquals(GluUtil.utf16ToUtf8("New arena", true), push(GluEmbeddedPush.PUSH_EVENT_GET_EVENT_STRING, 0));
		assertArrayEquals(GluUtil.utf16ToUtf8("arena=7", true), push(GluEmbeddedPush.PUSH_EVENT_GET_EXTRA_STRING, 0));
		assertArrayEquals(new byte[] { 1 }, push(GluEmbeddedPush.PUSH_EVENT_QUERY_NOTIFICATION_LAUNCHED_GAME, 0));
		// Consuming the event clears both the pending flag and the launched-game flag.
		push(GluEmbeddedPush.PUSH_EVENT_CONSUME_CURRENT_EVENT, 0);
		assertNull(push(GluEmbeddedPush.PUSH_EVENT_QUERY_PUSH_PENDING, 0));
		assertNull(push(GluEmbeddedPush.PUSH_EVENT_QUERY_NOTIFICATION_LAUNCHED_GAME, 0));
	}

	@Test
	public void pushTurnedOffStaysOffAndHoldsNoPush()
	{
		start();
		// Sent before ready-to-play, this event writes a 256-byte setting file, and from then on
		// push counts as refused.
		push(GluEmbeddedPush.PUSH_EVENT_USER_REQUESTED_PUSH, 0);
		assertEquals(256, pushSetting().length());
		// Ready-to-play does not switch push back on once the file exists.
		ResFileDownloadView.instance.newState(ResFileDownloadView.ST_READY_TO_PLAY);
		assertArrayEquals(new byte[] { 1 }, push(GluEmbeddedPush.PUSH_EVENT_QUERY_PUSH_REFUSED, 0));
		app.sendBroadcast(new Intent(IntentReceiver.ACTION_PUSH_RECEIVED).setClass(app, IntentReceiver.class)
			.putExtra(IntentReceiver.EXTRA_ALERT, "New arena").putExtra(IntentReceiver.EXTRA_PAYLOAD, "arena=7"));
		// A push received while push is refused is not held for the engine.
		host.idle();
		assertNull(push(GluEmbeddedPush.PUSH_EVENT_QUERY_PUSH_PENDING, 0));
		GluEmbeddedPush.ENABLED = true;
		// Reloading the setting with the switch forced on still reads push as refused from the
		// file.
		GluEmbeddedPush.loadPushSettings();
		assertArrayEquals(new byte[] { 1 }, push(GluEmbeddedPush.PUSH_EVENT_QUERY_PUSH_REFUSED, 0));
	}
}
