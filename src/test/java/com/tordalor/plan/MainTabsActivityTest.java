/*
 * Robolectric checks of the main tab screen, where start() runs the activity through setup(), that
 * is create, start, postCreate, resume and visible. Each test first writes settings with
 * LxyUtil.setLocalKeyValue, so they are present before onCreate reads them. The first test checks
 * that stored uid and today flags reach the static LxyConfig fields, that four tagged tabs exist
 * with "today" current, and that a minute-tick receiver is registered. The second checks that the
 * saved tab tag is restored and that missing or unparsable settings fall back to defaults.
 */
package com.tordalor.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class MainTabsActivityTest {

	private MainTabsActivity start() {
		return Robolectric.buildActivity(MainTabsActivity.class).setup().get();
	}

	@Test
	public void startBuildsTabsLoadsSettingsAndRegistersTick() {
		LxyUtil.setLocalKeyValue(RuntimeEnvironment.getApplication(), "uid", "7");
		LxyUtil.setLocalKeyValue(RuntimeEnvironment.getApplication(), "todayTodoStatus", "1");
		LxyUtil.setLocalKeyValue(RuntimeEnvironment.getApplication(), "todayIsNow", "1");
		MainTabsActivity main = start();

		assertEquals("7", LxyConfig.curUid);
		assertEquals(1, LxyConfig.todayTodoStatus);
		assertTrue(LxyConfig.todayIsNow);
		for (String tag : new String[] { "today", "todo", "note", "about" }) {
			assertTrue(tag, shadowOf(main.getTabHost()).getSpecByTag(tag) != null);
		}
		assertEquals("today", main.getTabHost().getCurrentTabTag());
		assertTrue(((RadioButton) main.findViewById(R.id.radio_button_1)).isChecked());
		// OR-accumulated over every registered receiver, so the check passes when any one of them
		// is a PlanBroadcastReceiver whose filter has ACTION_TIME_TICK, whatever the registration
		// order.
		boolean tick = false;
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			tick |= w.getBroadcastReceiver() instanceof PlanBroadcastReceiver && w.getIntentFilter().hasAction(Intent.ACTION_TIME_TICK);
		}
		assertTrue(tick);
	}

	@Test
	public void lastTabIsRestoredAndBadSettingsFallBack() {
		LxyUtil.setLocalKeyValue(RuntimeEnvironment.getApplication(), "bottom_cur_tag", "note");
		// After start this value must not survive: the status is expected to equal
		// todayTodoStatusDef, not 7.
		LxyUtil.setLocalKeyValue(RuntimeEnvironment.getApplication(), "todayTodoStatus", "7");
		MainTabsActivity main = start();

		assertEquals("note", main.getTabHost().getCurrentTabTag());
		// No uid or todayIsNow was stored in this test, so curUid reads "0" and todayIsNow is
		// false.
		assertEquals("0", LxyConfig.curUid);
		assertEquals(LxyConfig.todayTodoStatusDef, LxyConfig.todayTodoStatus);
		assertFalse(LxyConfig.todayIsNow);
		// A non-numeric status is tried on a second started activity; the failed parse must also
		// leave the default.
		LxyUtil.setLocalKeyValue(RuntimeEnvironment.getApplication(), "todayTodoStatus", "x");
		start();
		assertEquals(LxyConfig.todayTodoStatusDef, LxyConfig.todayTodoStatus);

		((RadioButton) main.findViewById(R.id.radio_button_4)).setChecked(true);
		// Checking the fourth radio button switches the tab host and also saves the tag under
		// bottom_cur_tag, the key this test restores from at the start.
		assertEquals("about", main.getTabHost().getCurrentTabTag());
		assertEquals("about", LxyUtil.getLocalKeyValue(main, "bottom_cur_tag"));
	}
}
