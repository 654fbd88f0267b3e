/*
 * Checks the plan list screen. contents() inflates every adapter row with getView and reads its
 * content text, so it sees rows whether or not they are on screen, while row() returns a laid-out
 * child after the main looper is idled. chooseType() opens the header popup of date types and
 * clicks one entry. One test checks the default order and the type filters, the other swipes a row
 * open, toggles finish, deletes it, and checks the empty view and a recycled row.
 */
package com.tordalor.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tordalor.plan.swipelistview.SwipeListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PlanListActivityTest extends AppTest {

	private static List<String> contents(PlanListActivity activity) {
		ListView list = activity.findViewById(R.id.plan_list);
		List<String> contents = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh row each time, independent of the
			// list's on-screen children.
			View row = list.getAdapter().getView(i, null, list);
			contents.add(((TextView) row.findViewById(R.id.content)).getText().toString());
		}
		return contents;
	}

	private static void chooseType(PlanListActivity activity, int position) {
		click(activity, R.id.header_tv_center);
		// The popup is found through the application shadow's latest popup window and must be
		// showing before an entry is clicked.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		LinearLayout types = popup.getContentView().findViewById(R.id.plan_list_type_ll);
		// position counts children of plan_list_type_ll; idling lets the list reload before it is
		// read.
		types.getChildAt(position).performClick();
		idle();
	}

	/**
	 * position counts laid-out children from the top, not adapter rows; idling first lets pending
	 * layout place them.
	 */
	private static View row(PlanListActivity activity, int position) {
		idle();
		SwipeListView list = activity.findViewById(R.id.plan_list);
		return list.getChildAt(position);
	}

	@Test
	public void eachTypeShowsItsPlansAndTodaysComeFirst() {
		addPlan("some day", 2, "");
		addPlan("tomorrow", 1, day(1));
		long done = addPlan("done today", 1, day(0));
		addPlan("daily", 3, "");
		addPlan("weekly", 4, weekMask(0));
		PlanListActivity activity = start(PlanListActivity.class);
		// Marking the plan finished and reloading moves it behind today's open plans; the type-2
		// plan and the later one-date plan are not all in the default order, which lists daily,
		// weekly, done today, tomorrow.
		activity.finishPlanInfo((int) done, true);
		activity.loadPlanList();

		assertEquals(java.util.Arrays.asList("daily", "weekly", "done today", "tomorrow"), contents(activity));

		String[] labels = activity.getResources().getStringArray(R.array.g_labels_datetypes);
		// Popup entry 1 lists only the finished one-date plan and changes the header to that label
		// plus g_label_select.
		chooseType(activity, 1);
		assertEquals(java.util.Arrays.asList("done today"), contents(activity));
		assertEquals(labels[1] + " " + str(R.string.g_label_select), text(activity, R.id.header_tv_center));
		chooseType(activity, 3);
		assertEquals(java.util.Arrays.asList("some day"), contents(activity));
		chooseType(activity, 5);
		assertEquals(java.util.Arrays.asList("weekly"), contents(activity));

		// A daily plan with an empty title is added, and entry 4 must still list only "daily"; the
		// chosen type is saved as "3".
		addPlan("", 3, "");
		chooseType(activity, 4);
		assertEquals(java.util.Arrays.asList("daily"), contents(activity));
		assertEquals("3", LxyUtil.getLocalKeyValue(activity, "plan_list_datetype"));
	}

	@Test
	public void swipeButtonsFinishAndDeleteARow() {
		long id = addPlan("daily", 3, "");
		PlanListActivity activity = start(PlanListActivity.class);
		SwipeListView list = activity.findViewById(R.id.plan_list);
		View front = row(activity, 0).findViewById(R.id.one);

		// A synthetic drag with one downTime: down at x 300, moves to 200 then 50, up at 50, all
		// at mid-height of the front view, 250 px to the left.
		long t = SystemClock.uptimeMillis();
		float y = front.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, y, 0));
		idle();
		View back = row(activity, 0).findViewById(R.id.back);
		// After idling, the front view rests shifted left by the combined widths of the finish and
		// delete buttons, within 0.5 px.
		assertEquals(-(float) (back.findViewById(R.id.btn_finish).getWidth() + back.findViewById(R.id.btn_del).getWidth()),
				front.getTranslationX(), 0.5f);

		// The first finish click writes status 1 and relabels the button g_label_cancel_finish;
		// the second click writes status 2.
		row(activity, 0).findViewById(R.id.btn_finish).performClick();
		assertEquals("1", query("select status from todo_info where planid=? and date=?", "" + id, day(0)));
		assertEquals(str(R.string.g_label_cancel_finish), ((TextView) row(activity, 0).findViewById(R.id.btn_finish)).getText().toString());
		row(activity, 0).findViewById(R.id.btn_finish).performClick();
		assertEquals("2", query("select status from todo_info where planid=? and date=?", "" + id, day(0)));

		// Delete marks the plan with data_status 2, empties the adapter and shows the no-data view
		// with today's message.
		row(activity, 0).findViewById(R.id.btn_del).performClick();
		idle();
		assertEquals("2", query("select data_status from plan_info where _id=?", "" + id));
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(visible(activity, R.id.ll_nodata));
		assertEquals(str(R.string.g_remind_nodata_today), text(activity, R.id.tv_nodata));

		row(activity, 0);
		// Tapping the no-data text starts PlanEditActivity.
		click(activity, R.id.tv_nodata);
		assertEquals(PlanEditActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// a row due today shows 完成 again in a view recycled from a row that hides it
		addPlan("daily again", 3, "");
		// Twelve more plans lengthen the list, then 20 scrolls of 100 px down and 20 back up bring
		// row 0 into view again.
		for (int i = 0; i < 12; i++) {
			addPlan("tomorrow " + i, 1, day(1));
		}
		activity.loadPlanList();
		row(activity, 0);
		for (int dy : new int[] { 100, -100 }) {
			for (int i = 0; i < 20; i++) {
				list.scrollListBy(dy);
			}
		}
		assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.btn_finish).getVisibility());
	}
}
