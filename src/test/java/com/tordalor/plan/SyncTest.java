package com.tordalor.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SyncTest extends AppTest {

	/**
	 * Clears the database and the "plan" preferences, resets the static curUid that clearing
	 * preferences leaves alone, and stamps last_stat_time with now so no stats upload is due.
	 */
	private static void clearApp() {
		app().deleteDatabase("lxyplan.db");
		app().getSharedPreferences("plan", Context.MODE_PRIVATE).edit().clear().commit();
		LxyConfig.curUid = "0";
		LxyUtil.setLocalKeyValue(app(), "last_stat_time", "" + System.currentTimeMillis() / 1000);
	}

	private static void sync(TodoListActivity list) throws Exception {
		list.findViewById(R.id.header_iv_parent_left).performClick();
		await(() -> !LxyConfig.isSyncing);
		assertEquals(str(R.string.g_tip_sync_sucess), toast());
	}

	@Test
	public void syncLoggedOutAsksToLogInAndSyncsAfterTheLogin() throws Exception {
		String email = newEmail();
		register(email, "Hal", "secret1");
		clearApp();
		TodoListActivity list = start(TodoListActivity.class);
		click(list, R.id.header_iv_parent_left);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.g_remind_login), shadowOf(dialog).getMessage().toString());
		// The negative button of the login prompt opens LoginActivity.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), open.getComponent().getClassName());

		login(email, "secret1");
		// Returning RESULT_OK from the login screen starts a sync without another tap.
		shadowOf(list).receiveResult(open, Activity.RESULT_OK, new Intent());
		await(() -> !LxyConfig.isSyncing);
		assertEquals(str(R.string.g_tip_sync_sucess), toast());
		// The last sync time is stored under a key that ends with the current uid.
		assertTrue(LxyUtil.getLocalKeyValue(app(), "last_synctime" + LxyConfig.curUid).length() > 0);
	}

	@Test
	public void syncKeepsTheUsersDataOnTheServerAndBringsItBack() throws Exception {
		String email = newEmail();
		register(email, "Ivy", "secret1");
		long plan = addPlan("learn piano", 3, "", "19:00", "20:00", 15);
		markDone(plan, day(0));
		// noteId 0 writes a new note for the plan.
		CommentActivity note = start(CommentActivity.class, "planId", (int) plan, "noteId", 0);
		type(note, R.id.comment_et_content, "scales first");
		click(note, R.id.foot_bt_ok);

		sync(start(TodoListActivity.class));
		// After the upload the plan and note hold nonzero gids from the server.
		String gid = query("select gid from plan_info where _id=?", "" + plan);
		assertNotEquals("0", gid);
		assertNotEquals("0", query("select gid from note_info"));

		clearApp();
		login(email, "secret1");
		TodoListActivity list = start(TodoListActivity.class);
		// After the wipe and login the list is empty until the first sync.
		assertTrue(visible(list, R.id.ll_nodata));
		sync(list);
		// The plan comes back with the same gid and the new uid; the done mark and note attach to
		// its new local _id.
		assertEquals("learn piano|19:00|20:00|15|" + gid + "|" + LxyConfig.curUid,
				query("select title||'|'||begintime||'|'||endtime||'|'||alerttime||'|'||gid||'|'||uid from plan_info"));
		String local = query("select _id from plan_info");
		assertEquals("1|1", query("select status||'|'||data_status from todo_info where planid=? and date=?", local, day(0)));
		assertEquals("scales first", query("select content from note_info where planid=?", local));
		// Today's only plan is done, so the header shows g_remind_good instead of a count.
		assertEquals(str(R.string.g_remind_good), text(list, R.id.title_tv_num));

		// A plan added after the download gets its own gid on the next sync.
		long second = addPlan("new on this install", 1, day(0));
		sync(list);
		assertNotEquals("0", query("select gid from plan_info where _id=?", "" + second));
	}
}
