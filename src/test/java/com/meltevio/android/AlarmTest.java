/*
 * Exercises the alarm commands setNotify, cancelNotify, setAllNotifyAgain and cancelAllNotify, and
 * rescheduling on reboot or boot. It also checks that a fired alarm becomes a notification or a
 * queued alert dialog, and that the screen flag is kept. Alarms sit in the "CoupleDday"
 * preferences, keyed by key(time) with the message as value, beside settings such as "pwd" that
 * must survive. The AlarmManager shadow shows what was actually scheduled.
 */
package com.meltevio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	final Application context = RuntimeEnvironment.getApplication();
	final SharedPreferences store = context.getSharedPreferences("CoupleDday", 0);
	/**
	 * Cut to whole seconds because key() keeps only seconds, so a time read back from a key equals
	 * soon or later exactly. For example, 1234567 ms becomes 1234000.
	 */
	final long now = System.currentTimeMillis() / 1000 * 1000;
	/** later fires at the same time of day as soon, a day on. */
	final long soon = now + 3600000, later = now + 25 * 3600000, past = now - 3600000;

	static String key(long time) {
		// Formats in the default time zone to the second; store keys and "fire_date" extras both
		// use this form.
		return new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date(time));
	}

	List<ShadowAlarmManager.ScheduledAlarm> scheduled() {
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/** The trigger times of the alarms set in AlarmManager, in order. */
	List<Long> alarms() {
		List<Long> times = new ArrayList<Long>();
		// Scheduling order is not relied on; the sort lets tests compare with List.of(soon,
		// later).
		for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled())
			times.add(alarm.triggerAtTime);
		Collections.sort(times);
		return times;
	}

	void storeAlarmsBesidePwd() {
		// "pwd" is a setting among the date keys, used to show that non-alarm keys are neither
		// scheduled nor removed.
		store.edit().putString(key(soon), "one").putString(key(later), "two").putString(key(past), "old").putString("pwd", "1234").commit();
	}

	AlarmService run(Intent intent) {
		// create() runs only onCreate, so onStartCommand is called by hand with the same intent
		// and start id 1.
		AlarmService service = Robolectric.buildService(AlarmService.class, intent).create().get();
		service.onStartCommand(intent, 0, 1);
		return service;
	}

	/** The host's part: "launcher.Home" is the home screen, and the running task shows top. */
	void onTop(ComponentName top) {
		// Makes launcher.Home resolve the HOME intent and gives the single running task top as its
		// top activity.
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = "launcher";
		home.activityInfo.name = "launcher.Home";
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = top;
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
	}

	/** Runs the service with the intent that a fired alarm carries. */
	void fire(long time, String msg) {
		run(new Intent().putExtra("fire_date", key(time)).putExtra("msg", msg));
	}

	@Test
	public void setNotifyStoresFutureAlarmsAndCancelNotifyRemovesThem() {
		App app = new App();
		// The past entry is neither scheduled nor stored; only soon and later end up in
		// AlarmManager, and the callback cb is answered with no arguments.
		assertEquals("javascript:cb();", app.open("native://setNotify?callback=cb&json=[{'fire_date':'" + key(soon) + "','msg':'one'},"
				+ "{'fire_date':'" + key(later) + "','msg':'two'},{'fire_date':'" + key(past) + "','msg':'old'}]"));
		assertEquals(List.of(soon, later), alarms());
		assertEquals("one", store.getString(key(soon), null));
		assertFalse(store.contains(key(past)));
		// Cancelling needs only the fire_date; the alarm and its stored message both go.
		app.open("native://cancelNotify?json=[{'fire_date':'" + key(soon) + "'}]");
		assertEquals(List.of(later), alarms());
		assertFalse(store.contains(key(soon)));
	}

	@Test
	public void startAfterRebootSetsStoredAlarmsAgain() {
		store.edit().putString(key(soon), "one").putString("pwd", "1234").putString(key(later), "two").commit();
		// A last_boot_time of 1 in localStorage leads App's start to set the stored alarms again.
		// The "pwd" entry between them is expected to be skipped.
		context.getSharedPreferences("localStorage", 0).edit().putLong("last_boot_time", 1).commit();
		new App();
		assertEquals(List.of(soon, later), alarms());
	}

	@Test
	public void cancelAllNotifyKeepsSettings() {
		storeAlarmsBesidePwd();
		App app = new App();
		app.open("native://setAllNotifyAgain?");
		// Unlike boot, setAllNotifyAgain schedules all three stored alarms, the past one included.
		assertEquals(3, alarms().size());
		app.open("native://cancelAllNotify?");
		assertEquals(List.of(), alarms());
		// Only alarm keys are cleared; "pwd" remains as the sole key.
		assertEquals(Collections.singleton("pwd"), store.getAll().keySet());
	}

	@Test
	public void bootSetsDueAlarmsAgainAndKeepsSettings() {
		storeAlarmsBesidePwd();
		// The receiver only starts a service, so the started intent is taken from the shadow and
		// run by hand.
		new BootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
		run(shadowOf(context).getNextStartedService());
		assertEquals(List.of(soon, later), alarms());
		for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled())
			assertEquals(key(alarm.triggerAtTime), shadowOf(alarm.operation).getSavedIntent().getStringExtra("fire_date"));
		assertEquals("1234", store.getString("pwd", null));
		assertEquals("two", store.getString(key(later), null));
		assertFalse(store.contains(key(past)));
	}

	@Test
	public void firedAlarmNotifiesUntilAppOpens() {
		store.edit().putString(key(soon), "one").commit();
		onTop(new ComponentName("launcher", "launcher.Home"));
		fire(soon, "one");
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fired alarm is posted as notification id 0 with its message as the text, and its
		// stored entry is removed.
		Notification notification = shadowOf(nm).getNotification(0);
		assertEquals("one", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertFalse(store.contains(key(soon)));
		// Starting the app again is expected to clear that notification.
		new App();
		assertNull(shadowOf(nm).getNotification(0));
	}

	@Test
	public void screenStateIsKept() {
		// The state lives in the static AlarmService.screenOn, so it holds across service
		// instances.
		run(new Intent().putExtra("screenOn", false));
		assertFalse(AlarmService.screenOn);
		run(new Intent().putExtra("screenOn", true));
		assertTrue(AlarmService.screenOn);
	}

	@Test
	public void alarmsFiredOverHomeOrAlertQueueAlertsInTurn() {
		// extraAlertList is static and outlives a test, so it is emptied first.
		AlarmReceiver.extraAlertList.clear();
		onTop(new ComponentName("launcher", "launcher.Home"));
		// Fired over the home screen, the alarm starts AlarmReceiver; fired again while
		// AlarmReceiver is on top, it queues instead, so exactly one activity start appears.
		fire(soon, "first");
		onTop(new ComponentName(context, AlarmReceiver.class));
		fire(later, "second");
		Intent started = shadowOf(context).getNextStartedActivity();
		assertEquals(AlarmReceiver.class.getName(), started.getComponent().getClassName());
		assertNull(shadowOf(context).getNextStartedActivity());

		AlarmReceiver receiver = Robolectric.buildActivity(AlarmReceiver.class, started).setup().get();
		assertEquals("first", App.message());
		// Each positive press shows the next queued message, and the receiver finishes only after
		// the last one.
		App.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("second", App.message());
		assertFalse(receiver.isFinishing());
		App.press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(receiver.isFinishing());

		onTop(new ComponentName("other", "other.Main"));
		// Over another app nothing starts and nothing is queued; an AlarmReceiver opened with an
		// empty queue finishes at once.
		fire(soon, "third");
		assertNull(shadowOf(context).getNextStartedActivity());
		assertTrue(AlarmReceiver.extraAlertList.isEmpty());
		assertTrue(Robolectric.buildActivity(AlarmReceiver.class).setup().get().isFinishing());
	}
}
