/*
 * Checks the plan edit screen through helpers inherited from AppTest that start activities with
 * extras, click and type into views, read the last toast and return single query results as
 * strings. choose() stands in for the date, time and alert sub-screens: it clicks a row, takes the
 * intent that click started and feeds back a RESULT_OK intent, so only the edit screen's handling
 * of results is exercised. The tests cover a new plan, an over-long title, cancel, and an existing
 * plan that is loaded, marked done today, edited and deleted after confirming.
 */
package com.tordalor.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PlanEditActivityTest extends AppTest {

	/**
	 * extras alternate key and value, e.g. ("alertTime", 15) puts an int extra alertTime=15; a
	 * value that is not an Integer goes to the String cast and throws ClassCastException, and an
	 * odd count throws ArrayIndexOutOfBoundsException at extras[i + 1].
	 */
	private static void choose(Activity edit, int row, Object... extras) {
		click(edit, row);
		// The intent launched by the click is popped here and passed back to receiveResult, which
		// matches it to the pending request.
		Intent open = shadowOf(edit).getNextStartedActivity();
		Intent data = new Intent();
		for (int i = 0; i < extras.length; i += 2) {
			if (extras[i + 1] instanceof Integer) {
				data.putExtra((String) extras[i], (Integer) extras[i + 1]);
			} else {
				data.putExtra((String) extras[i], (String) extras[i + 1]);
			}
		}
		shadowOf(edit).receiveResult(open, Activity.RESULT_OK, data);
	}

	@Test
	public void newPlanIsSavedWithTheChosenDateTimeAndAlert() {
		// planId 0 opens the screen for a new plan, prefilled with dateType 1 and today's date.
		PlanEditActivity edit = start(PlanEditActivity.class, "planId", 0, "dateType", 1, "dateValue", day(0));
		// A new plan has no comments yet, so the comment section and its add button must all be
		// hidden.
		for (int id : new int[] { R.id.comment_sliceline, R.id.comment_title_container, R.id.comment_list, R.id.foot_ibt_addcomment }) {
			assertFalse(visible(edit, id));
		}
		// With an empty title, OK only shows a toast and keeps the screen open.
		click(edit, R.id.foot_lbt_ok);
		assertEquals(str(R.string.plan_remind_title_empty), toast());
		assertFalse(edit.isFinishing());

		// dateType 4 is weekly, with weekMask(0) as the mask of today's weekday.
		choose(edit, R.id.plan_edit_rl_date, "dateType", 4, "dateValue", weekMask(0));
		choose(edit, R.id.plan_edit_rl_time, "beginTime", "08:30", "endTime", "09:00");
		choose(edit, R.id.plan_edit_rl_alert, "alertTime", 15);
		assertEquals("08:30 - 09:00", text(edit, R.id.plan_edit_tv_timevalue));
		assertEquals("提前15分钟", text(edit, R.id.plan_edit_tv_alertvalue));
		type(edit, R.id.plan_edit_et_title, "swim");
		click(edit, R.id.foot_lbt_ok);

		// isAdd true tells the caller the plan was inserted rather than updated.
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		assertTrue(shadowOf(edit).getResultIntent().getBooleanExtra("isAdd", false));
		// Columns are joined with '|' so one string compares the whole saved row; the last field
		// is the uid column.
		assertEquals("4|" + weekMask(0) + "|08:30|09:00|15|0", query(
				"select datetype||'|'||datevalue||'|'||begintime||'|'||endtime||'|'||alerttime||'|'||uid from plan_info where title='swim'"));
		// The new weekly plan falls on today's weekday, so today's list counts one item.
		TodoListActivity today = start(TodoListActivity.class);
		assertEquals("1", text(today, R.id.title_tv_num));
	}

	@Test
	public void longTitleIsCutAndCancelWritesNothing() {
		PlanEditActivity edit = start(PlanEditActivity.class, "planId", 0);
		// new char[300] holds 300 '\0' characters and replace turns each into 'a'.
		type(edit, R.id.plan_edit_et_title, new String(new char[300]).replace('\0', 'a'));
		click(edit, R.id.foot_lbt_ok);
		// Only 256 of the 300 characters are stored, and with no date chosen the plan keeps
		// dateType 1 and today's date.
		assertEquals("256|1|" + day(0), query("select length(title)||'|'||datetype||'|'||datevalue from plan_info"));

		PlanEditActivity cancelled = start(PlanEditActivity.class, "planId", 0);
		type(cancelled, R.id.plan_edit_et_title, "not kept");
		click(cancelled, R.id.foot_bt_cancel);
		assertTrue(cancelled.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
		// The count is still 1, the plan saved in the first half; cancel finished with
		// RESULT_CANCELED and wrote nothing.
		assertEquals("1", query("select count(*) from plan_info"));
	}

	@Test
	public void existingPlanIsLoadedUpdatedMarkedAndDeletedAfterConfirming() {
		// dateType 3 is every day, shown below as g_perday, with a 10:00 to 11:00 slot and alert
		// 5.
		long id = addPlan("draft", 3, "", "10:00", "11:00", 5);
		PlanEditActivity edit = start(PlanEditActivity.class, "planId", (int) id);
		assertEquals("draft", text(edit, R.id.plan_edit_et_title));
		// For an existing plan the OK button reads g_label_achieve instead of the new-plan label.
		assertEquals(str(R.string.g_label_achieve), text(edit, R.id.foot_tv_ok));
		assertEquals(str(R.string.g_perday), text(edit, R.id.plan_edit_tv_datevalue));

		ToggleButton todayStatus = edit.findViewById(R.id.plan_edit_tb_todaystatus);
		assertTrue(visible(edit, R.id.plan_edit_tb_todaystatus));
		todayStatus.setChecked(true);
		assertEquals("1", query("select status from todo_info where planid=? and date=?", "" + id, day(0)));

		// A 00:00 to 23:59 range makes the plan all-day, so the alert label switches to the first
		// entry of the all-day array and the saved alerttime becomes -1.
		choose(edit, R.id.plan_edit_rl_time, "beginTime", "00:00", "endTime", "23:59");
		assertEquals(edit.getResources().getStringArray(R.array.g_labels_alerttime_allday)[0], text(edit, R.id.plan_edit_tv_alertvalue));
		((EditText) edit.findViewById(R.id.plan_edit_et_title)).append(" final");
		click(edit, R.id.foot_lbt_ok);
		assertFalse(shadowOf(edit).getResultIntent().getBooleanExtra("isAdd", true));
		assertEquals("draft final|-1|00:00", query("select title||'|'||alerttime||'|'||begintime from plan_info where _id=?", "" + id));

		PlanEditActivity again = start(PlanEditActivity.class, "planId", (int) id);
		assertTrue(((ToggleButton) again.findViewById(R.id.plan_edit_tb_todaystatus)).isChecked());
		// The first delete is answered with the positive button, which leaves the screen open and
		// the plan in place; only the negative button deletes and finishes.
		click(again, R.id.foot_ibt_del);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.plan_remind_del), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(again.isFinishing());
		click(again, R.id.foot_ibt_del);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(again.isFinishing());
		// The deleted plan stays in the table with data_status 2, and no row with data_status 1 is
		// left.
		assertEquals("2", query("select data_status from plan_info where _id=?", "" + id));
		assertNull(query("select _id from plan_info where data_status=1"));
	}
}
