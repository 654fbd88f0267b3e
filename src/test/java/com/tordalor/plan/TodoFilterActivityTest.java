/*
 * Robolectric tests of the to-do filter screen's round trip with the to-do list. The list opens
 * the filter with the shown day as "date", and the filter hands back the chosen day and status as
 * its result. The first test also checks that the chosen status is kept in
 * LxyConfig.todayTodoStatus when MainTabsActivity is built again. The second checks that tapping
 * the date resets it to today and that cancelling returns RESULT_CANCELED.
 */
package com.tordalor.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class TodoFilterActivityTest extends AppTest {

	@Test
	public void filterChoiceComesBackToTheListAndStaysAfterARestart() {
		// Starting from the to-do status is why the filter must open with the unfinished button
		// checked.
		LxyConfig.todayTodoStatus = LxyConfig.TODO_STATUS_TODO;
		addPlan("yesterday's", 1, day(-1));
		TodoListActivity list = start(TodoListActivity.class);
		click(list, R.id.title_ll_filter);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(day(0), open.getStringExtra("date"));

		TodoFilterActivity filter = start(TodoFilterActivity.class, open);
		assertTrue(((RadioButton) filter.findViewById(R.id.todo_filter_rb_unfinished)).isChecked());
		// Two steps left and one right leave the filter one day back, so the returned date is
		// day(-1).
		click(filter, R.id.todo_filter_ibt_left);
		click(filter, R.id.todo_filter_ibt_left);
		click(filter, R.id.todo_filter_ibt_right);
		// Choosing a status alone finishes the filter with RESULT_OK; "all" comes back as status
		// 0.
		click(filter, R.id.todo_filter_rb_all);
		ShadowActivity result = shadowOf(filter);
		assertTrue(filter.isFinishing());
		assertEquals(Activity.RESULT_OK, result.getResultCode());
		assertEquals(day(-1), result.getResultIntent().getStringExtra("date"));
		assertEquals(0, result.getResultIntent().getIntExtra("status", -1));

		// Delivering the result to the list by hand is what makes its header read yesterday and
		// its title show "all".
		shadowOf(list).receiveResult(open, Activity.RESULT_OK, result.getResultIntent());
		assertEquals(str(R.string.g_yester), text(list, R.id.header_tv_center));
		assertTrue(text(list, R.id.title_tv_date).contains(str(R.string.g_label_affairstatus_all)));

		Robolectric.buildActivity(MainTabsActivity.class).setup();
		assertEquals(LxyConfig.TODO_STATUS_ALL, LxyConfig.todayTodoStatus);
	}

	@Test
	public void dateTapGoesBackToTodayAndCancelReturnsNothing() {
		// Status 1 must open with the finished button checked, and OK keeps it while the date
		// resets.
		TodoFilterActivity filter = start(TodoFilterActivity.class, "date", day(3), "status", 1);
		assertTrue(((RadioButton) filter.findViewById(R.id.todo_filter_rb_finished)).isChecked());
		click(filter, R.id.todo_filter_ll_date);
		click(filter, R.id.foot_bt_ok);
		assertEquals(day(0), shadowOf(filter).getResultIntent().getStringExtra("date"));
		assertEquals(1, shadowOf(filter).getResultIntent().getIntExtra("status", -1));

		TodoFilterActivity cancelled = start(TodoFilterActivity.class, "date", day(0), "status", 2);
		click(cancelled, R.id.foot_bt_cancel);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
	}
}
