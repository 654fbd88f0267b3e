/*
 * Each picker is started with the values it should show, and a choice must finish it with
 * RESULT_OK and the choice in the same extra names, dateType and dateValue, beginTime and endTime,
 * or alertTime. Invalid choices are checked by the picker staying open and showing a toast.
 */
package com.tordalor.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import org.junit.Test;

/** The date, time and alert screens of a plan. */
public class PlanEditChoiceTest extends AppTest {

	/**
	 * Fails unless the picker has finished with RESULT_OK, then hands back its result intent for
	 * the extra checks.
	 */
	private static Intent result(Activity activity) {
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		return shadowOf(activity).getResultIntent();
	}

	@Test
	public void dateScreenReturnsTheChosenDate() {
		PlanEditDateActivity oneDate = start(PlanEditDateActivity.class, "dateType", 1, "dateValue", day(0));
		assertTrue(visible(oneDate, R.id.plan_date_ll_1));
		((DatePicker) oneDate.findViewById(R.id.plan_date_dp)).updateDate(2030, 0, 5);
		click(oneDate, R.id.foot_bt_ok);
		assertEquals(1, result(oneDate).getIntExtra("dateType", 0));
		assertEquals("20300105", result(oneDate).getStringExtra("dateValue"));

		PlanEditDateActivity everyDay = start(PlanEditDateActivity.class, "dateType", 1, "dateValue", day(0));
		// Choosing every day returns at once without OK, with dateType 3 and an empty dateValue.
		click(everyDay, R.id.plan_date_rb_3);
		assertEquals(3, result(everyDay).getIntExtra("dateType", 0));
		assertEquals("", result(everyDay).getStringExtra("dateValue"));
	}

	@Test
	public void dateScreenRefusesWeeklyWithNoWeekday() {
		// "0000000" is a seven-place weekday mask with no day set.
		PlanEditDateActivity weekly = start(PlanEditDateActivity.class, "dateType", 4, "dateValue", "0000000");
		assertTrue(visible(weekly, R.id.plan_date_ll_4));
		click(weekly, R.id.foot_bt_ok);
		assertFalse(weekly.isFinishing());
		assertEquals(str(R.string.plan_date_remind_chooseweekday), toast());

		// Weekday buttons 1 and 5 set places 1 and 5 counted from 0, giving the mask "0100010".
		click(weekly, R.id.plan_date_tb_week_1);
		click(weekly, R.id.plan_date_tb_week_5);
		click(weekly, R.id.foot_bt_ok);
		assertEquals(4, result(weekly).getIntExtra("dateType", 0));
		assertEquals("0100010", result(weekly).getStringExtra("dateValue"));
	}

	@Test
	public void timeScreenReturnsAllDayOrARangeAndRefusesBeginAfterEnd() {
		PlanEditTimeActivity allDay = start(PlanEditTimeActivity.class, "beginTime", "09:00", "endTime", "10:00");
		assertTrue(visible(allDay, R.id.plan_timeset_ll_2));
		// The all-day option returns at once with the fixed range 00:00 to 23:59.
		click(allDay, R.id.plan_timeset_rb_1);
		assertEquals("00:00", result(allDay).getStringExtra("beginTime"));
		assertEquals("23:59", result(allDay).getStringExtra("endTime"));

		PlanEditTimeActivity range = start(PlanEditTimeActivity.class, "beginTime", "00:00", "endTime", "23:59");
		// A 00:00 to 23:59 input opens as all-day, so the range pickers stay hidden until the
		// range option is clicked.
		assertFalse(visible(range, R.id.plan_timeset_ll_2));
		((RadioButton) range.findViewById(R.id.plan_timeset_rb_2)).performClick();
		assertTrue(visible(range, R.id.plan_timeset_ll_2));
		TimePicker begin = range.findViewById(R.id.plan_timeset_tp_begin);
		TimePicker end = range.findViewById(R.id.plan_timeset_tp_end);
		end.setHour(18);
		end.setMinute(0);
		// Begin is set to 19:30 while end is 18:00; the end reminder text then shows 19:30, the
		// begin time.
		begin.setHour(19);
		begin.setMinute(30);
		assertEquals("19:30", text(range, R.id.plan_timeset_tv_end_remind));
		// End at 19:00 is still before the 19:30 begin, so OK is refused with the compare toast.
		end.setHour(19);
		end.setMinute(0);
		click(range, R.id.foot_bt_ok);
		assertFalse(range.isFinishing());
		assertEquals(str(R.string.plan_timeset_remind_compare), toast());

		// Only the hour changes and the minute stays 0, so end becomes 20:00, after the 19:30
		// begin, and OK is accepted.
		end.setHour(20);
		click(range, R.id.foot_bt_ok);
		assertEquals("19:30", result(range).getStringExtra("beginTime"));
		assertEquals("20:00", result(range).getStringExtra("endTime"));
	}

	@Test
	public void alertScreenOffersTheOptionsOfTimedOrAllDayPlans() {
		// For a timed plan there is one radio button per g_labels_alerttime entry, and alertTime 5
		// checks child 2; clicking child 3 returns 15.
		PlanEditAlertActivity timed = start(PlanEditAlertActivity.class, "alertTime", 5, "isAllDayPlan", false);
		RadioGroup group = timed.findViewById(R.id.plan_alert_rg);
		String[] labels = timed.getResources().getStringArray(R.array.g_labels_alerttime);
		assertEquals(labels.length, group.getChildCount());
		assertTrue(((RadioButton) group.getChildAt(2)).isChecked());
		assertEquals(labels[3], ((RadioButton) group.getChildAt(3)).getText().toString());
		group.getChildAt(3).performClick();
		assertEquals(15, result(timed).getIntExtra("alertTime", 0));

		// An all-day plan takes its labels from g_labels_alerttime_allday, and its cancel button
		// shows g_label_cancel.
		PlanEditAlertActivity allDay = start(PlanEditAlertActivity.class, "alertTime", -1, "isAllDayPlan", true);
		group = allDay.findViewById(R.id.plan_alert_rg);
		assertEquals(str(R.string.g_label_cancel), text(allDay, R.id.foot_bt_cancel));
		assertEquals(allDay.getResources().getStringArray(R.array.g_labels_alerttime_allday)[2],
				((RadioButton) group.getChildAt(2)).getText().toString());
		group.getChildAt(2).performClick();
		// Child 2 of the all-day list returns -540.
		assertEquals(-540, result(allDay).getIntExtra("alertTime", 0));
	}
}
