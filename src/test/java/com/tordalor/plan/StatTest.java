/*
 * Checks usage statistics: screen visits and clicks are counted locally under codes from
 * LxyStat.getStatCode and read back through getUploadObject. Starting SettingsActivity when
 * last_stat_time is over a day old sends the counts to the test server and clears stat_info, while
 * a start within the day does not upload. The second test checks how LxyStat.getClassName finds
 * the calling screen in a stack trace.
 */
package com.tordalor.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

public class StatTest extends AppTest {

	private static JSONObject counted() throws Exception {
		return LxyStat.getUploadObject(app());
	}

	@Test
	public void visitsAndEventsAreCountedAndUploadedOnceADay() throws Exception {
		TodoListActivity list = start(TodoListActivity.class);
		click(list, R.id.header_tv_center);
		assertEquals(1, counted().getInt(LxyStat.getStatCode("TodoList")));
		assertEquals(1, counted().getInt(LxyStat.getStatCode("TodoList_title")));

		server();
		addPlan("counted", 3, "");
		LxyUtil.getMobileExtFromLocal(app(), false);
		// last_stat_time is in seconds; setting it 25 hours back makes an upload due on the next
		// settings start.
		LxyUtil.setLocalKeyValue(app(), "last_stat_time", "" + (System.currentTimeMillis() / 1000 - 25 * 3600));
		start(SettingsActivity.class);
		// Waits until mobile_key is stored, then uses it as the key for the server's uploaded
		// counts.
		await(() -> !LxyUtil.getLocalKeyValue(app(), "mobile_key").isEmpty());

		String sukey = LxyUtil.getLocalKeyValue(app(), "mobile_key");
		Map<String, Integer> uploaded = server().stats(sukey);
		assertEquals(1, (int) uploaded.get(LxyStat.getStatCode("TodoList")));
		assertEquals(1, (int) uploaded.get(LxyStat.getStatCode("TodoList_title")));
		assertEquals(1, (int) uploaded.get(LxyStat.getStatCode("Settings")));
		// plan_info is counted as 1 for the one plan added, and the local stat_info is emptied
		// after the upload.
		assertEquals(1, (int) uploaded.get(LxyStat.getStatCode("plan_info")));
		assertEquals("", LxyUtil.getLocalKeyValue(app(), "stat_info"));

		SettingsActivity again = start(SettingsActivity.class);
		// Within the day statData returns false; the new visit is counted locally but the server
		// still holds 1 for Settings.
		assertFalse(again.statData(app()));
		assertEquals(1, counted().getInt(LxyStat.getStatCode("Settings")));
		assertEquals(1, (int) server().stats(sukey).get(LxyStat.getStatCode("Settings")));
	}

	@Test
	public void callerIsFoundOnTheJvmAndOnArt() {
		StackTraceElement stat = new StackTraceElement(LxyStat.class.getName(), "recordEvent", "", 1);
		StackTraceElement click = new StackTraceElement(PlanListActivity.class.getName() + "$1", "onClick", "", 1);
		StackTraceElement base = new StackTraceElement(BaseActivity.class.getName(), "onCreate", "", 1);
		StackTraceElement view = new StackTraceElement("android.view.View", "performClick", "", 1);
		StackTraceElement thread = new StackTraceElement("java.lang.Thread", "getStackTrace", "", 1);
		StackTraceElement vm = new StackTraceElement("dalvik.system.VMStack", "getThreadStackTrace", "", 1);
		// From frames such as PlanListActivity$1.onClick the result is "PlanList"; the Thread,
		// VMStack, LxyStat and BaseActivity frames are passed over.
		assertEquals("PlanList", LxyStat.getClassName(new StackTraceElement[] { thread, stat, click, view }));
		assertEquals("PlanList", LxyStat.getClassName(new StackTraceElement[] { vm, thread, stat, click, view }));
		assertEquals("PlanList", LxyStat.getClassName(new StackTraceElement[] { thread, stat, base, click }));
		// When a framework frame such as android.view.View comes before the app frame, the result
		// is "".
		assertEquals("", LxyStat.getClassName(new StackTraceElement[] { thread, stat, view, click }));
		// Unknown names give an empty code, and refreshStatInfo with an empty code returns false
		// and leaves stat_info empty.
		assertEquals("", LxyStat.getStatCode("Nowhere_add"));
		assertFalse(LxyStat.refreshStatInfo(app(), ""));
		assertEquals("", LxyUtil.getLocalKeyValue(app(), "stat_info"));
	}
}
