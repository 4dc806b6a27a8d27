/*
 * Tests CommonFunction's device queries, local notification schedule, push handling and link
 * dialogs against a started AppActivity. The checks cover the scheduled alarms, the notifications
 * posted and the NotifList preference where the schedule is kept. A new entry gets an id that no
 * kept entry uses, and firing or cancelling an alarm drops its entry.
 */
package com.galridex.gameengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.preference.PreferenceManager;

import com.galridex.secretlove.AppActivity;
import com.galridex.secretlove.AppLauncher;
import com.galridex.secretlove.R;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
public class CommonFunctionTest {
	private ActivityController<AppActivity> controller;
	private AppActivity activity;
	private ShadowAlarmManager alarms;
	private NotificationManager notifications;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		controller = AppLauncher.start();
		activity = controller.get();
		alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
	}

	@Test
	public void deviceAndAppInfo() {
		PackageInfo twitter = new PackageInfo();
		twitter.packageName = "com.twitter.android";
		shadowOf(activity.getPackageManager()).installPackage(twitter);
		ShadowBuild.setModel("Model0123456789Model0123456789");

		assertEquals("com.galridex.secretlove", CommonFunction.getPackageName());
		assertEquals("1.0", CommonFunction.getPackageVersion());
		assertEquals(Build.VERSION.RELEASE, CommonFunction.getOSVersion());
		// A 30-character model name comes back cut to its first 25 characters, while a short one
		// comes back whole.
		assertEquals("Model0123456789Model01234", CommonFunction.getModelName());
		ShadowBuild.setModel("Pixel");
		assertEquals("Pixel", CommonFunction.getModelName());
		// The current time is reported in whole seconds.
		assertEquals(ShadowSystem.currentTimeMillis() / 1000, CommonFunction.getCurrentTime());
		assertTrue(CommonFunction.isAppInstalled("com.twitter.android"));
		assertFalse(CommonFunction.isAppInstalled("com.example.none"));
		assertFalse(CommonFunction.isTablet());
	}

	@Test
	@Config(qualifiers = "large")
	public void largeScreensAreTablets() {
		// With the large screen qualifier the device counts as a tablet.
		assertTrue(CommonFunction.isTablet());
	}

	@Test
	public void scheduleSavesListAndSkipsUsedIdsThenCancels() {
		long before = ShadowSystem.currentTimeMillis();
		// The third and fourth arguments are a delay in minutes and seconds, so 1 and 30 trigger
		// 90000 ms later. The last is a repeat interval in minutes: 1440 gives 24 hours, and 0
		// gives no interval.
		CommonFunction.scheduleNotification("Come back", "DAILY", 1, 30, false, 0);
		CommonFunction.scheduleNotification("A week", "WEEKLY", 0, 10, false, 1440);

		List<ShadowAlarmManager.ScheduledAlarm> set = alarms.getScheduledAlarms();
		assertEquals(2, set.size());
		// The alarms' order is not relied on, so the daily one is picked out as the one without an
		// interval.
		ShadowAlarmManager.ScheduledAlarm daily = set.get(0).getIntervalMs() == 0 ? set.get(0) : set.get(1);
		ShadowAlarmManager.ScheduledAlarm weekly = set.get(0) == daily ? set.get(1) : set.get(0);
		assertEquals(AlarmManager.RTC_WAKEUP, daily.getType());
		assertEquals(before + 90000, daily.getTriggerAtMs(), 1000);
		assertEquals(AlarmManager.INTERVAL_HOUR * 24, weekly.getIntervalMs());
		// Entries are kept in scheduling order as tag, comma, id and colon.
		// getScheduledNotifications lists the same entries as tag, space and id, one per line.
		assertEquals("DAILY,0:WEEKLY,1:", prefs.getString("NotifList", null));
		assertEquals("DAILY 0\nWEEKLY 1\n", CommonFunction.getScheduledNotifications());
		assertTrue(CommonFunction.isNotificationScheduled("WEEKLY"));
		assertFalse(CommonFunction.isNotificationScheduled("MONTHLY"));

		// Cancelling by tag removes both the alarm and its entry.
		CommonFunction.cancelNotification("DAILY");
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals("WEEKLY,1:", prefs.getString("NotifList", null));

		CommonFunction.cancelAllNotifications();
		assertEquals(0, alarms.getScheduledAlarms().size());
		assertEquals("", prefs.getString("NotifList", null));

		// Both saved tags start with ABSOLUTE, so recreate keeps them and loads the list, and the
		// next id handed out is 2, past ids 1 and 0.
		prefs.edit().putString("NotifList", "ABSOLUTE_B,1:ABSOLUTE_A,0:").commit();
		controller.recreate();
		CommonFunction.scheduleNotification("Later", "DAILY", 10, 0, false, 0);
		assertEquals("ABSOLUTE_B,1:ABSOLUTE_A,0:DAILY,2:", prefs.getString("NotifList", null));
	}

	@Test
	public void roundToMinuteClearsTheSeconds() {
		long due = ShadowSystem.currentTimeMillis() + 150000;
		CommonFunction.scheduleNotification("Soon", "ROUND", 2, 30, true, 0);
		// Rounding to the minute drops the due time's whole seconds but keeps its millisecond
		// part: a due time of 207450 ms becomes 180450.
		assertEquals(due / 60000 * 60000 + due % 1000, alarms.getScheduledAlarms().get(0).getTriggerAtMs());
	}

	@Test
	public void resumeCancelsAllButAbsoluteNotifications() {
		CommonFunction.scheduleNotification("Fixed", "ABSOLUTE_EVENT", 10, 0, false, 0);
		CommonFunction.scheduleNotification("Daily", "DAILY", 10, 0, false, 0);

		// A pause and resume cancels the DAILY entry and its alarm, keeping only ABSOLUTE_EVENT.
		controller.pause().resume();
		assertEquals("ABSOLUTE_EVENT,0:", prefs.getString("NotifList", null));
		assertEquals(1, alarms.getScheduledAlarms().size());

		CommonFunction.scheduleNotification("Daily", "DAILY", 10, 0, false, 0);
		// The freed id 1 is handed out again.
		assertEquals("ABSOLUTE_EVENT,0:DAILY,1:", prefs.getString("NotifList", null));
	}

	@Test
	public void firedAlarmPostsNotificationAndDropsItsEntry() {
		CommonFunction.scheduleNotification("Come back", "DAILY", 0, 1, false, 0);
		alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
		AppLauncher.idle();

		// The notification id is the entry's id, here 0, and the title is "Game" with the message
		// as text.
		Notification posted = shadowOf(notifications).getNotification(0);
		assertEquals("Game", posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Come back", posted.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.mipmap.ic_notification_small, posted.getSmallIcon().getResId());
		assertEquals(activity.getResources().getColor(R.color.cyberorange), posted.color);
		// Firing drops the entry from both the in-memory list and the preference.
		assertEquals("", CommonFunction.getScheduledNotifications());
		assertEquals("", prefs.getString("NotifList", null));
	}

	@Test
	public void receiverDropsEntryFromPreferencesWhenNoListIsLoaded() {
		// With no list in memory the receiver edits the saved preference directly: firing WEEKLY
		// with id 1 leaves only DAILY,0:.
		CommonFunction._notifList = null;
		prefs.edit().putString("NotifList", "DAILY,0:WEEKLY,1:").commit();
		Intent fired = new Intent(activity, NotificationCenter.class)
				.putExtra("NotifID", "1").putExtra("NotifMsg", "A week").putExtra("NotifTag", "WEEKLY");

		new NotificationCenter().onReceive(activity, fired);

		assertEquals("A week", shadowOf(notifications).getNotification(1).extras.getString(Notification.EXTRA_TEXT));
		assertEquals("DAILY,0:", prefs.getString("NotifList", null));
	}

	@Test
	public void pushMessageShowsItsNotificationPartOnly() {
		Intent dataOnly = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
				.putExtra("from", "sender").putExtra("level", "3");
		Robolectric.buildService(FirebaseNotificationCenter.class, dataOnly).create().startCommand(0, 1);
		// A data-only message posts nothing; only the notification title and body fields are
		// shown.
		assertEquals(0, shadowOf(notifications).size());

		Intent withNotification = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
				.putExtra("from", "sender").putExtra("gcm.notification.title", "Event")
				.putExtra("gcm.notification.body", "Starts now");
		Robolectric.buildService(FirebaseNotificationCenter.class, withNotification).create().startCommand(0, 2);
		Notification posted = shadowOf(notifications).getNotification(0);
		assertEquals("Event", posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Starts now", posted.extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void dialogAdsYesOpensUrlNoCancelsAndWebSiteOpens() {
		CommonFunction.showDialogAds("New game", "Try it", "No", "Yes", "example.com/new");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Try it", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppLauncher.idle();
		assertEquals("http://example.com/new", shadowOf(activity).getNextStartedActivity().getDataString());

		CommonFunction.showDialogAds("New game", "Try it", "No", "Yes", "example.com/new");
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppLauncher.idle();
		// The negative button only closes the dialog and starts no activity.
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());

		CommonFunction.showWebSite("example.com");
		Intent site = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://example.com", site.getDataString());
	}
}
