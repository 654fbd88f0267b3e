/*
 * Checks the reminder path: a minute tick makes PlanBroadcastReceiver start PlanService, the
 * service keeps one timer thread while alive, and running PlanWork once posts a notification for
 * the plan due at this minute. Started services, notifications and pending intents are read from
 * Robolectric shadows, and timer threads are counted by name.
 */
package com.tordalor.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class ReminderTest extends AppTest {

	private static NotificationManager notifications() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void minuteTickStartsThePlanServiceOnce() {
		// The first tick starts PlanService; after ActivityManager is made to report it running, a
		// second tick starts nothing.
		new PlanBroadcastReceiver().onReceive(app(), new Intent(Intent.ACTION_TIME_TICK));
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(PlanService.class.getName(), started.getComponent().getClassName());

		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app(), PlanService.class);
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		new PlanBroadcastReceiver().onReceive(app(), new Intent(Intent.ACTION_TIME_TICK));
		assertNull(shadowOf(app()).getNextStartedService());
	}

	/**
	 * Counts live threads whose name starts with "Timer-", the prefix java.util.Timer gives its
	 * unnamed threads.
	 */
	private static int timers() {
		int n = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			n += thread.getName().startsWith("Timer-") ? 1 : 0;
		}
		return n;
	}

	@Test
	public void planServiceKeepsOneTimerUntilDestroyed() throws Exception {
		int before = timers();
		// Two start commands still add just one timer thread.
		ServiceController<PlanService> service = Robolectric.buildService(PlanService.class).create().startCommand(0, 1).startCommand(0, 2);
		assertEquals(before + 1, timers());
		service.destroy();
		// The timer thread ends after destroy without waiting, so the count is polled until it is
		// back to the starting value.
		await(() -> timers() == before);
		assertEquals(before, timers());
	}

	@Test
	public void planWorkNotifiesAtTheAlertMinuteAndOpensThePlan() {
		// Plans begin at the current minute in HH:mm form so their alert minute can be now.
		String now = LxyUtil.getDate(0, "HH:mm");
		// Of the four plans only "call mum" must notify: alert 0 fires at its start, -1 has no
		// alert, one is already done today, and 15 falls on another minute.
		long due = addPlan("call mum", 3, "", now, "23:59", 0);
		addPlan("no alert", 3, "", now, "23:59", -1);
		long done = addPlan("done already", 3, "", now, "23:59", 0);
		markDone(done, day(0));
		addPlan("other minute", 3, "", now, "23:59", 15);

		PlanService service = Robolectric.buildService(PlanService.class).create().get();
		new PlanWork(service).run();

		assertEquals(1, shadowOf(notifications()).size());
		// The notification is tagged with the plan id as a string and uses R.drawable.logo as its
		// id.
		Notification notification = shadowOf(notifications()).getNotification(due + "", R.drawable.logo);
		assertEquals("call mum", shadowOf(notification).getContentTitle().toString());
		// Tapping the notification reopens the edit screen with this plan's id as planId.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(PlanEditActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(due, open.getIntExtra("planId", 0));
	}
}
