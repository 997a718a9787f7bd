/*
 * Runs MyService under Robolectric. Each test starts it with a "config" extra holding queue5 and
 * queue30 word lists. The tests then check the stored configuration, what a bound client sees, the
 * review reminder posted as notification 1, and the self-stop on the next timer run. Word
 * timestamps are set relative to the current clock, so a word's age decides whether a reminder is
 * due.
 */
package com.belterio.mobile.ja;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.LinearLayout;

import com.red_folder.phonegap.plugin.backgroundservice.BackgroundService;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {
	/**
	 * The assertions compare strings, so they rely on toString reproducing this exact text, key
	 * order included.
	 */
	private static final String CONFIG = "{\"queue5\":[{\"timestampe\":1}],\"queue30\":[{\"timestampe\":2}]}";
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowNotificationManager reminders = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE));

	/**
	 * Makes the single queue5 word age5 ms old and the queue30 word age30 ms old; queues(400000,
	 * 0) gives a 400 s old queue5 word and a fresh queue30 word.
	 */
	private static String queues(long age5, long age30) {
		long now = System.currentTimeMillis();
		return "{\"queue5\":[{\"timestampe\":" + (now - age5) + "}],\"queue30\":[{\"timestampe\":" + (now - age30) + "}]}";
	}

	/**
	 * The stub base class calls doWork synchronously inside onStartCommand, so any reminder
	 * already exists when this returns.
	 */
	private ServiceController<MyService> start(String config) {
		return Robolectric.buildService(MyService.class, new Intent(app, MyService.class).putExtra("config", config)).create().startCommand(0, 1);
	}

	@Test
	public void takesQueuesAndKeepsTheAbsentOne() {
		// The second start sends only queue30, which replaces that list while queue5 from the
		// first start stays, as the expected string shows.
		ServiceController<MyService> service = start(CONFIG).withIntent(new Intent(app, MyService.class).putExtra("config", "{\"queue30\":[]}"));
		assertEquals("{\"queue5\":[{\"timestampe\":1}],\"queue30\":[]}", service.startCommand(0, 2).get().getConfig().toString());
	}

	@Test
	public void boundClientReadsTheQueues() {
		assertEquals(CONFIG, ((BackgroundService.ServiceBinder) start(CONFIG).get().onBind(null)).getConfiguration().toString());
	}

	@Test
	public void remindsOfADueQueue5Word() {
		start(queues(400000, 0));
		Notification notification = reminders.getNotification(1);
		assertEquals("背单词Online复习提醒", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("请复习短期记忆周期到期单词！", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(Notification.DEFAULT_SOUND, notification.defaults);
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
	}

	@Test
	public void runAfterAReminderStopsTheService() {
		MyService service = start(queues(400000, 0)).get();
		assertFalse(shadowOf(service).isStoppedBySelf());
		// Advancing one minute fires the stub's 60000 ms timer a second time, and that run stops
		// the service.
		ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void tappingTheReminderOpensBelterio() throws Exception {
		start(queues(400000, 0));
		// Robolectric records the activity start fired by the PendingIntent instead of launching
		// it.
		reminders.getNotification(1).contentIntent.send();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(Belterio.class.getName(), opened.getComponent().getClassName());
		assertTrue(shadowOf(Robolectric.buildActivity(Belterio.class, opened).setup().get()).getContentView() instanceof LinearLayout);
	}

	@Test
	public void remindsOnlyOfDueWordsWithTimestamps() {
		// Due limits lie between these ages: a 300 s queue5 word and a 2000 s queue30 word give no
		// reminder, while a 2200 s queue30 word gives one.
		start(queues(300000, 2000000));
		assertNull(reminders.getNotification(1));
		// Neither a missing timestampe nor a zero one counts as due.
		start("{\"queue5\":[{}],\"queue30\":[{\"timestampe\":0}]}");
		assertNull(reminders.getNotification(1));
		start(queues(300000, 2200000));
		assertEquals(1, reminders.size());
	}
}
