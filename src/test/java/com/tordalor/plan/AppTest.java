/*
 * Base class for the Robolectric tests. Before each test it resets LxyConfig's statics. Its
 * helpers start screens, type and click, read toasts, and insert or query rows through
 * PlanSQLiteOpenHelper. Server calls answer on other threads, so send and await pump the main
 * looper until a reply shows. One PlanServer per JVM answers them, started on first use.
 */
package com.tordalor.plan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Shared set-up for the app's tests: fresh settings, data helpers and screen helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void resetConfig() {
		// Static LxyConfig fields go back to curUid "0" and their start values, so no test
		// inherits another test's login, sync flag or today filters.
		LxyConfig.curUid = "0";
		LxyConfig.isSyncing = false;
		LxyConfig.lastUpdatePlanTime = 0;
		LxyConfig.lastUpdateNoteTime = 0;
		LxyConfig.todayTodoStatus = LxyConfig.TODO_STATUS_ALL;
		LxyConfig.todayIsNow = false;
		// statistics were uploaded today, so screens start without an upload
		LxyUtil.setLocalKeyValue(app(), "last_stat_time", "" + System.currentTimeMillis() / 1000);
	}

	private static com.tordalor.server.PlanServer server;
	/**
	 * Counts the emails newEmail has made in this JVM.
	 */
	private static int users = 0;

	/** The app's server replacement, on the loopback port that plan.server names. */
	static com.tordalor.server.PlanServer server() throws Exception {
		if (server == null) {
			// The port comes from LxyConfig.serverUrl, so the app's requests reach this server.
			server = com.tordalor.server.PlanServer.start(java.net.URI.create(LxyConfig.serverUrl).getPort());
		}
		return server;
	}

	/** Delivers what the main looper gets until done holds. */
	static void await(java.util.function.BooleanSupplier done) throws Exception {
		// Gives up after ten seconds without failing; callers assert what they need afterwards.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			// The sleep lets request threads progress, and idle then delivers what they posted to
			// the main looper.
			Thread.sleep(10);
			idle();
		}
	}

	/** Presses a button that posts to the server and delivers the answer. */
	static void send(final Activity activity, int id) throws Exception {
		// Snapshots the toast count and the newest dialog first, so only a new toast, a different
		// dialog or finishing counts as the answer.
		final int toasts = ShadowToast.shownToastCount();
		final Object dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		activity.findViewById(id).performClick();
		await(() -> activity.isFinishing() || ShadowToast.shownToastCount() > toasts
				|| org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != dialog);
	}

	static String newEmail() {
		return "user" + (++users) + "t" + System.currentTimeMillis() % 100000000 + "@mail.com";
	}

	/** Registers through the register screen; returns the new uid. */
	static String register(String email, String name, String password) throws Exception {
		server();
		RegisterActivity register = start(RegisterActivity.class);
		type(register, R.id.fm_register_et_email, email);
		type(register, R.id.fm_register_et_name, name);
		type(register, R.id.fm_register_et_password, password);
		send(register, R.id.fm_register_bt_register);
		return LxyUtil.getLocalKeyValue(app(), "uid");
	}

	static LoginActivity login(String email, String password) throws Exception {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.fm_login_et_email, email);
		type(login, R.id.fm_login_et_password, password);
		send(login, R.id.fm_login_bt_login);
		return login;
	}

	static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static String str(int id) {
		return app().getString(id);
	}

	static String day(int offset) {
		return LxyUtil.getDate(offset, "yyyyMMdd");
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * extras alternate key and value, e.g. "planId", 5, "noteId", 0. Integer and Boolean values go
	 * in as such; anything else is cast to String, which throws for other types.
	 */
	static <T extends Activity> T start(Class<T> cls, Object... extras) {
		Intent intent = new Intent(app(), cls);
		for (int i = 0; i < extras.length; i += 2) {
			if (extras[i + 1] instanceof Integer) {
				intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
			} else if (extras[i + 1] instanceof Boolean) {
				intent.putExtra((String) extras[i], (Boolean) extras[i + 1]);
			} else {
				intent.putExtra((String) extras[i], (String) extras[i + 1]);
			}
		}
		return start(cls, intent);
	}

	/** Runs what the main looper has due within a second: results, layouts and animations. */
	static void idle() {
		// Moves the looper clock a second ahead, long enough for the 200 ms slide and fade
		// animations.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static boolean visible(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static long addPlan(String title, int dateType, String dateValue, String begin, String end, int alert) {
		// Writes plan_info directly under curUid, skipping the edit screen. It returns the row id,
		// or -1 if the insert fails.
		ContentValues cv = new ContentValues();
		cv.put("uid", LxyConfig.curUid);
		cv.put("title", title);
		cv.put("datetype", dateType);
		cv.put("datevalue", dateValue);
		cv.put("begintime", begin);
		cv.put("endtime", end);
		cv.put("alerttime", alert);
		cv.put("createtime", System.currentTimeMillis());
		cv.put("updatetime", System.currentTimeMillis());
		SQLiteDatabase db = new PlanSQLiteOpenHelper(app()).getWritableDatabase();
		long id = db.insert("plan_info", null, cv);
		db.close();
		return id;
	}

	static long addPlan(String title, int dateType, String dateValue) {
		// Defaults to an all-day plan, 00:00 to 23:59, with alert -1, which getAlertTime turns
		// into no alert.
		return addPlan(title, dateType, dateValue, "00:00", "23:59", -1);
	}

	static void markDone(long planId, String date) {
		SQLiteDatabase db = new PlanSQLiteOpenHelper(app()).getWritableDatabase();
		db.execSQL("insert into todo_info (planid, date, uid, status, updatetime) values (?, ?, ?, 1, ?)",
				new Object[] { planId, date, LxyConfig.curUid, System.currentTimeMillis() });
		db.close();
	}

	/** The first column of the first row, or null. */
	static String query(String sql, String... args) {
		SQLiteDatabase db = new PlanSQLiteOpenHelper(app()).getReadableDatabase();
		Cursor c = db.rawQuery(sql, args);
		// moveToFirst is false on an empty result, giving null.
		String value = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		db.close();
		return value;
	}

	/** The weekday mask with only the given day after today checked. */
	static String weekMask(int offset) {
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so index 0 is Sunday. On a Wednesday with offset
		// 1, (4 - 1 + 1) % 7 = 4 gives "0000100".
		int weekDay = (java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK) - 1 + offset) % 7;
		return "0000000".substring(0, weekDay) + "1" + "0000000".substring(weekDay + 1);
	}
}
