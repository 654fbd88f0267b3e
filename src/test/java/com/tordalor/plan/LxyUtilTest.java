package com.tordalor.plan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

/** The date, week, time, alert and score rules the lists and screens rest on. */
public class LxyUtilTest extends AppTest {

	@Test
	public void dateRules() {
		// The month argument counts from 0, as in Calendar, so 8 is September.
		assertEquals("20130916", LxyUtil.formatDate(2013, 8, 16));
		// Two days from 28 February 2024 lands on 1 March, passing the leap day.
		assertEquals("20240301", LxyUtil.getNearbyDateByDay("20240228", "yyyyMMdd", 2));
		assertEquals(str(R.string.g_today), LxyUtil.getRemindDate(app(), day(0), "yyyyMMdd", "yyyy.MM.dd", ""));
		assertEquals(str(R.string.g_tomm), LxyUtil.getRemindDate(app(), day(1), "yyyyMMdd", "yyyy.MM.dd", ""));
		assertEquals("2020.01.02", LxyUtil.getRemindDate(app(), "20200102", "yyyyMMdd", "yyyy.MM.dd", ""));
		// A recent past date reads as a day count, while a 2020 date reads as year, month and day.
		assertEquals("3天前", LxyUtil.getRemindDateByDate(app(), day(-3), ""));
		assertEquals("2020年01月02日", LxyUtil.getRemindDateByDate(app(), "20200102", ""));
		assertEquals(0, LxyUtil.getDaysByDate(day(0), "yyyyMMdd"));
		// Tomorrow gives -1, so the result is today minus the date, in days.
		assertEquals(-1, LxyUtil.getDaysByDate(day(1), "yyyyMMdd"));
		assertTrue(LxyUtil.isEmail("lily_2@mail.com.cn"));
		assertTrue(LxyUtil.isEmail("amy.lee@mail.example.info"));
		assertFalse(LxyUtil.isEmail("a@b"));
	}

	@Test
	public void weekRules() {
		assertEquals(str(R.string.g_perday), LxyUtil.getWeekRemind(app(), "1111111"));
		assertEquals(str(R.string.g_week_work), LxyUtil.getWeekRemind(app(), "0111110"));
		assertEquals(str(R.string.g_week_end), LxyUtil.getWeekRemind(app(), "1000001"));
		assertEquals("周一,周四", LxyUtil.getWeekRemind(app(), "0100100"));
		// 2 January 2024 is a Tuesday, so only index 2 is marked; unparsable input gives no mark.
		assertEquals("__1____", LxyUtil.getWeekWhereByDate("20240102"));
		assertEquals("_______", LxyUtil.getWeekWhereByDate("bad"));
		assertEquals(weekMask(0), LxyUtil.getCurWeekChecks());
		assertTrue(LxyUtil.planIsTodayTodo(4, weekMask(0)));
		assertFalse(LxyUtil.planIsTodayTodo(4, weekMask(1)));
		// A type 1 plan counts for today once its date is reached or past, yet it may still be put
		// on today ahead of time.
		assertTrue(LxyUtil.planIsTodayTodo(1, day(-2)));
		assertFalse(LxyUtil.planIsTodayTodo(1, day(1)));
		assertTrue(LxyUtil.planCanTodayTodo(1, day(1)));
		assertFalse(LxyUtil.planCanTodayTodo(2, ""));

		Map<String, Object> conds = LxyUtil.getPlanCondsByDate("20240102");
		String[] args = (String[]) conds.get("args");
		// There are six bind arguments: "1" and the date, then the next day's time from
		// getTimeByDate, and the weekday pattern last.
		assertEquals(6, args.length);
		assertArrayEquals(new String[] { "1", "20240102" }, new String[] { args[0], args[1] });
		assertEquals(String.valueOf(LxyUtil.getTimeByDate("20240103", "yyyyMMdd")), args[2]);
		assertEquals("__1____", args[5]);
	}

	@Test
	public void timeAndAlertRules() {
		assertEquals("09:05", LxyUtil.formatTime(9, 5));
		assertArrayEquals(new int[] { 9, 5 }, LxyUtil.getTimes("09:05"));
		// Without a colon the time parses to 0:00.
		assertArrayEquals(new int[] { 0, 0 }, LxyUtil.getTimes("0905"));
		assertTrue(LxyUtil.isAllDayPlan("00:00", "23:59"));
		assertEquals(str(R.string.g_label_allday), LxyUtil.getRemindTimeValue(app(), "00:00", "23:59", true));
		assertEquals("", LxyUtil.getRemindTimeValue(app(), "00:00", "23:59", false));
		assertEquals("08:00 - 09:30", LxyUtil.getRemindTimeValue(app(), "08:00", "09:30", false));
		assertTrue(LxyUtil.isNowTodo(1, "00:00", "00:00"));
		assertTrue(LxyUtil.isNowTodo(3, "00:00", "23:59"));

		// Positive alerts are minutes before the begin time, so 10 before 09:05 is 08:55.
		assertEquals("08:55", LxyUtil.getAlertTime("09:05", "10:00", 10));
		assertEquals("", LxyUtil.getAlertTime("09:05", "10:00", -1));
		// For an all-day plan, -540 gives 09:00, which is 540 minutes after midnight.
		assertEquals("09:00", LxyUtil.getAlertTime("00:00", "23:59", -540));
		assertEquals("提前15分钟提醒", LxyUtil.getAlertTimeLabel(app().getResources(), "09:00", "10:00", 15));
		assertEquals("准时提醒", LxyUtil.getAlertTimeLabel(app().getResources(), "09:00", "10:00", 0));
		// 7 minutes gets an empty label here and the no-alert text below.
		assertEquals("", LxyUtil.getAlertTimeLabel(app().getResources(), "09:00", "10:00", 7));
		assertEquals("当天9:00提醒", LxyUtil.getAlertTimeLabel(app().getResources(), "00:00", "23:59", -540));
		assertEquals("不提醒", LxyUtil.getRemindAlertValue(app(), false, 7));
		assertEquals("提前1小时", LxyUtil.getRemindAlertValue(app(), false, 60));
	}

	@Test
	public void scoreRules() {
		assertEquals(0, LxyUtil.getScore(0, 0));
		assertEquals(66, LxyUtil.getScore(2, 1));
		assertEquals(100, LxyUtil.getScore(3, 0));
		assertEquals(R.color.done_perfect, LxyUtil.getScoreColor(100));
		assertEquals(R.color.done_great, LxyUtil.getScoreColor(60));
		assertEquals(R.color.todo_num, LxyUtil.getScoreColor(59));

		addPlan("done", 3, "");
		addPlan("open", 3, "");
		// Assumes the first plan added here got _id 1.
		markDone(1, day(0));
		TodoListActivity list = start(TodoListActivity.class);
		click(list, R.id.title_ll_num);
		android.widget.LinearLayout score = (android.widget.LinearLayout) org.robolectric.shadows.ShadowToast.getLatestToast().getView();
		assertEquals("1", ((android.widget.TextView) score.findViewById(R.id.score_tv_done)).getText().toString());
		assertEquals("1", ((android.widget.TextView) score.findViewById(R.id.score_tv_todo)).getText().toString());
		assertEquals("50", ((android.widget.TextView) score.findViewById(R.id.score_tv_score)).getText().toString());
	}
}
