package com.tordalor.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class TodoListActivityTest extends AppTest {

	/**
	 * Reads titles through the adapter, not the laid-out children, so rows beyond the screen are
	 * counted too.
	 */
	private static List<String> titles(TodoListActivity activity) {
		ListView list = activity.findViewById(R.id.todo_list);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(text(list, i, R.id.item_tv_title));
		}
		return titles;
	}

	/**
	 * getChildAt counts from the first visible row, so the adapter position is shifted by
	 * getFirstVisiblePosition; a row not laid out gives null.
	 */
	private static View row(Activity activity, int position) {
		ListView list = activity.findViewById(R.id.todo_list);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/**
	 * With a null convertView the adapter builds a fresh row for each call.
	 */
	private static String text(ListView list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** A horizontal fling that starts on the list's time column. */
	private static void fling(TodoListActivity activity, float dx) {
		// With dx -300 the finger goes from x 30 to -270, a leftward fling that moves to the next
		// day; +300 moves back one day.
		float fromX = 30, toX = 30 + dx;
		// When the empty-state layout is showing, it gets the touches instead of the list.
		View list = visible(activity, R.id.ll_nodata) ? activity.findViewById(R.id.ll_nodata) : activity.findViewById(R.id.todo_list);
		long t = SystemClock.uptimeMillis();
		// The events are 10 ms apart and y drifts only 4 pixels, so the gesture reads as
		// horizontal.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 102, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, 104, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, toX, 104, 0));
		// Runs the queued work so the new day's rows are in place before the caller asserts.
		idle();
	}

	@Test
	public void todayListShowsTheDuePlansAndFollowsTheDays() {
		addPlan("one date today", 1, day(0));
		addPlan("every day", 3, "");
		addPlan("weekly today", 4, weekMask(0));
		addPlan("weekly tomorrow", 4, weekMask(1));
		// The undone plan from yesterday still shows today, so today lists 4 of the 6 plans and
		// tomorrow 3.
		addPlan("undone yesterday", 1, day(-1));
		addPlan("one date tomorrow", 1, day(1));
		TodoListActivity activity = start(TodoListActivity.class);

		List<String> today = titles(activity);
		assertEquals(4, today.size());
		assertTrue(today.containsAll(java.util.Arrays.asList("undone yesterday", "one date today", "every day", "weekly today")));
		assertEquals("4", text(activity, R.id.title_tv_num));
		assertEquals(str(R.string.g_today), text(activity, R.id.header_tv_center));

		fling(activity, -300);
		List<String> tomorrow = titles(activity);
		assertEquals(3, tomorrow.size());
		assertTrue(tomorrow.containsAll(java.util.Arrays.asList("every day", "weekly tomorrow", "one date tomorrow")));
		assertEquals(str(R.string.g_tomm), text(activity, R.id.header_tv_center));

		// Two flings back from tomorrow reach yesterday, where only the undone plan is due.
		fling(activity, 300);
		fling(activity, 300);
		assertEquals(str(R.string.g_yester), text(activity, R.id.header_tv_center));
		assertEquals(java.util.Arrays.asList("undone yesterday"), titles(activity));

		// Tapping the header returns to today's 4 rows.
		click(activity, R.id.header_tv_center);
		assertEquals(4, titles(activity).size());
	}

	@Test
	public void emptyStatesFollowTheDayAndTheFilter() {
		// The to-do status picks the texts: an empty today shows the today message, and another
		// day shows the to-do message.
		LxyConfig.todayTodoStatus = LxyConfig.TODO_STATUS_TODO;
		TodoListActivity activity = start(TodoListActivity.class);
		assertTrue(visible(activity, R.id.ll_nodata));
		LinearLayout nodata = activity.findViewById(R.id.ll_nodata);
		assertEquals(str(R.string.g_remind_nodata_today), ((TextView) nodata.getChildAt(0)).getText().toString());

		fling(activity, -300);
		assertEquals(str(R.string.g_remind_nodata_todo), ((TextView) nodata.getChildAt(0)).getText().toString());
	}

	@Test
	public void markingDoneWritesTheTodoRowAndTheCount() {
		LxyConfig.todayTodoStatus = LxyConfig.TODO_STATUS_TODO;
		long id = addPlan("read", 1, day(0));
		addPlan("walk", 3, "");
		TodoListActivity activity = start(TodoListActivity.class);
		assertEquals("2", text(activity, R.id.title_tv_num));

		ToggleButton status = row(activity, 0).findViewById(R.id.item_tb_status);
		// Checking writes status 1 to today's live row and drops the count from 2 to 1; the toast
		// adds the remaining count after a newline.
		status.setChecked(true);
		assertEquals("1", query("select status from todo_info where planid=? and date=? and data_status=1", "" + id, day(0)));
		assertEquals("1", text(activity, R.id.title_tv_num));
		TextView remind = (TextView) ((LinearLayout) ShadowToast.getLatestToast().getView()).getChildAt(0);
		assertEquals(str(R.string.g_remind_perfect) + "\n1", remind.getText().toString());
		// Once idle, the done row leaves the list, since only to-dos are shown.
		idle();
		assertEquals(1, ((ListView) activity.findViewById(R.id.todo_list)).getAdapter().getCount());

		// Under "all", reloading through the header keeps the done row, checked; unchecking it
		// writes status 2 and restores the count of 2.
		LxyConfig.todayTodoStatus = LxyConfig.TODO_STATUS_ALL;
		click(activity, R.id.header_tv_center);
		ToggleButton done = row(activity, 0).findViewById(R.id.item_tb_status);
		assertTrue(done.isChecked());
		done.setChecked(false);
		assertEquals("2", query("select status from todo_info where planid=?", "" + id));
		assertEquals("2", text(activity, R.id.title_tv_num));
	}

	@Test
	public void rowMenuDeletesTitleTogglesNowAndBackTwiceLeaves() {
		long id = addPlan("old", 3, "");
		TodoListActivity activity = start(TodoListActivity.class);

		// The long-press menu is titled with the plan's title, and item 1 sets its plan_info
		// data_status to 2, which empties the list.
		row(activity, 0).findViewById(R.id.item_ll_container).performLongClick();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("old", dialog.getTitle().toString());
		dialog.clickOnItem(1);
		idle();
		assertEquals("2", query("select data_status from plan_info where _id=?", "" + id));
		assertTrue(visible(activity, R.id.ll_nodata));

		// A long press on the header switches to the "now" label and stores "1" under todayIsNow.
		activity.findViewById(R.id.header_tv_center).performLongClick();
		assertEquals(str(R.string.g_label_now_todo), text(activity, R.id.header_tv_center));
		assertEquals("1", LxyUtil.getLocalKeyValue(activity, "todayIsNow"));

		// The right header button opens PlanEditActivity with today's date under "dateValue".
		click(activity, R.id.header_tv_right);
		Intent add = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlanEditActivity.class.getName(), add.getComponent().getClassName());
		assertEquals(day(0), add.getStringExtra("dateValue"));

		// The first back press only shows the exit toast, and the second one finishes the
		// activity.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(activity.isFinishing());
		assertEquals(str(R.string.g_remind_exit), toast());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(activity.isFinishing());
	}
}
