/*
 * Drives the account screens against the test server through AppTest's helpers. Each test
 * registers a fresh email, acts on a screen, then checks toasts, activity results, locally stored
 * keys and what other screens show. Input checks are table-driven through checks. Tests needing a
 * logged-out state call loggedOut or press the logout button.
 */
package com.tordalor.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Register, log in, find a password, account info, change of name and password, log out. */
public class AccountTest extends AppTest {

	/**
	 * Each row types its values into the fields in order, and its last entry is the expected
	 * toast. A "server:" prefix marks a reply only the server gives, so the press goes through
	 * send to wait for it and the 7-character prefix is cut off. Local rejections need only click.
	 * After every row the screen must still be open.
	 */
	private static void checks(Activity screen, int button, String[][] cases, int... fields) throws Exception {
		for (String[] c : cases) {
			for (int i = 0; i < fields.length; i++) {
				type(screen, fields[i], c[i]);
			}
			if (c[fields.length].startsWith("server:")) {
				send(screen, button);
				assertEquals(c[fields.length].substring(7), toast());
			} else {
				click(screen, button);
				assertEquals(c[fields.length], toast());
			}
			assertFalse(screen.isFinishing());
		}
	}

	private static void loggedOut() {
		// Drops the stored uid and every cookie_ key and resets curUid, leaving stored users and
		// plans in place.
		LxyUtil.setLocalKeyValue(app(), "uid", "");
		LxyUtil.removeLocalValuesByPrefix(app(), "cookie_");
		LxyConfig.curUid = "0";
	}

	@Test
	public void registerStoresTheUserAndSession() throws Exception {
		String email = newEmail();
		String uid = register(email, "Lily", "secret1");
		assertTrue(Integer.parseInt(uid) > 0);
		assertEquals(uid, LxyConfig.curUid);
		JSONObject user = new JSONObject(LxyUtil.getLocalKeyValue(app(), "user_" + uid));
		assertEquals(email, user.getString("email"));
		assertEquals("Lily", user.getString("name"));
		// A non-empty cookie_sid shows that the session was kept.
		assertFalse(LxyUtil.getLocalKeyValue(app(), "cookie_sid").isEmpty());

		SettingsActivity settings = start(SettingsActivity.class);
		assertEquals("Lily " + email, text(settings, R.id.setting_tv_login));
	}

	@Test
	public void registerChecksItsInput() throws Exception {
		String taken = newEmail();
		register(taken, "Ann", "secret1");
		RegisterActivity register = start(RegisterActivity.class);
		// At 101 characters it is long enough to trip both the name and the password maximum.
		String longText = new String(new char[101]).replace('\0', 'x');
		// Each row breaks one field. "12345" at 5 characters is too short while "secret1" at 7
		// passes. The taken email passes every local check, so only the server rejects it.
		checks(register, R.id.fm_register_bt_register, new String[][] {
				{ "", "n", "secret1", str(R.string.g_tip_emptyemail) },
				{ "not-an-email", "n", "secret1", str(R.string.g_tip_illegalemail) },
				{ "a@mail.com", "", "secret1", str(R.string.g_tip_emptyname) },
				{ "a@mail.com", longText, "secret1", str(R.string.g_tip_namemax) },
				{ "a@mail.com", "n", "", str(R.string.g_tip_emptypw) },
				{ "a@mail.com", "n", "12345", str(R.string.g_tip_pwmin) },
				{ "a@mail.com", "n", longText, str(R.string.g_tip_pwmax) },
				{ taken, "n", "secret1", "server:该邮箱已注册" } },
				R.id.fm_register_et_email, R.id.fm_register_et_name, R.id.fm_register_et_password);
	}

	@Test
	public void loginPassesLocalDataToTheUser() throws Exception {
		String email = newEmail();
		String uid = register(email, "Bo", "secret1");
		loggedOut();
		// Added under uid "0" while logged out; after login the same row must carry the user's
		// uid.
		long plan = addPlan("made before login", 3, "");

		LoginActivity login = login(email, "secret1");
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(uid, LxyUtil.getLocalKeyValue(app(), "uid"));
		assertEquals(uid, query("select uid from plan_info where _id=?", "" + plan));
	}

	@Test
	public void loginChecksItsInput() throws Exception {
		String email = newEmail();
		register(email, "Cy", "secret1");
		LoginActivity login = start(LoginActivity.class);
		checks(login, R.id.fm_login_bt_login, new String[][] {
				{ "", "secret1", str(R.string.g_tip_emptyemail) },
				{ "a@b", "secret1", str(R.string.g_tip_illegalemail) },
				{ email, "", str(R.string.g_tip_emptypw) },
				{ email, "12345", str(R.string.g_tip_pwmin) },
				{ email, new String(new char[101]).replace('\0', 'p'), str(R.string.g_tip_pwmax) },
				{ email, "wrong-password", "server:邮箱或密码错误" } },
				R.id.fm_login_et_email, R.id.fm_login_et_password);

		click(login, R.id.fm_login_bt_register);
		Intent register = shadowOf(login).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
		// The register button opens RegisterActivity, and a RESULT_OK coming back must close login
		// as well.
		shadowOf(login).receiveResult(register, Activity.RESULT_OK, new Intent());
		assertTrue(login.isFinishing());
	}

	@Test
	public void findPasswordAnswersAKnownEmail() throws Exception {
		String email = newEmail();
		register(email, "Di", "secret1");
		FindpwdActivity find = start(FindpwdActivity.class);
		checks(find, R.id.fm_login_bt_submit, new String[][] {
				{ "", str(R.string.ac_findpw_hint_inputemail) },
				{ "mail.com", str(R.string.g_tip_illegalemail) },
				{ "nobody@mail.com", "server:该邮箱未注册" } },
				R.id.fm_login_et_email);

		type(find, R.id.fm_login_et_email, email);
		send(find, R.id.fm_login_bt_submit);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's message must name the email, and pressing its positive button ends the
		// screen.
		assertTrue(shadowOf(dialog).getMessage().toString().contains(email));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(find.isFinishing());
	}

	@Test
	public void accountInfoShowsTheUserAndChangesTheName() throws Exception {
		String email = newEmail();
		String uid = register(email, "Ed", "secret1");
		LoginInfoActivity info = start(LoginInfoActivity.class);
		assertEquals(email, text(info, R.id.logininfo_tv_email));
		assertEquals("Ed", text(info, R.id.logininfo_tv_name));

		click(info, R.id.logininfo_ll_c_name);
		Intent open = shadowOf(info).getNextStartedActivity();
		// Starts the name screen from the intent info actually sent, so its extras match what the
		// app passes.
		ChgnameActivity chgname = start(ChgnameActivity.class, open);
		// An empty name is refused with the dialog title string as its toast.
		checks(chgname, R.id.foot_bt_ok, new String[][] { { "", str(R.string.ac_profileedit_dialog_changename_title) } },
				R.id.ac_changename_et_name);
		type(chgname, R.id.ac_changename_et_name, "Edward");
		send(chgname, R.id.foot_bt_ok);
		assertTrue(chgname.isFinishing());
		assertEquals("Edward", new JSONObject(LxyUtil.getLocalKeyValue(app(), "user_" + uid)).getString("name"));
		// Feeding chgname's result intent back to info must refresh the shown name.
		shadowOf(info).receiveResult(open, Activity.RESULT_OK, shadowOf(chgname).getResultIntent());
		assertEquals("Edward", text(info, R.id.logininfo_tv_name));
	}

	@Test
	public void changePasswordChecksAndTakesTheNewOne() throws Exception {
		String email = newEmail();
		register(email, "Fay", "secret1");
		ChgpwdActivity chgpwd = start(ChgpwdActivity.class);
		checks(chgpwd, R.id.foot_bt_ok, new String[][] {
				{ "", "n", "n", str(R.string.ac_changepw_label_oldpw) },
				{ "secret1", "", "n", str(R.string.ac_changepw_label_newpw) },
				{ "secret1", "newpass", "", str(R.string.ac_changepw_label_newpw_agin) },
				{ "secret1", "newpass", "newpasz", str(R.string.ac_changepw_tip_newpw_notaccord) },
				{ "wrong1", "newpass", "newpass", "server:原密码错误" } },
				R.id.ac_changepw_et_pw_old, R.id.ac_changepw_et_pw_new, R.id.ac_changepw_et_pw_new_agin);
		// The last row left both new-password fields at "newpass", so only the old password is
		// retyped.
		type(chgpwd, R.id.ac_changepw_et_pw_old, "secret1");
		send(chgpwd, R.id.foot_bt_ok);
		assertTrue(chgpwd.isFinishing());
		assertEquals(str(R.string.ac_changepw_tip_changepw_sucess), toast());

		loggedOut();
		// Logging in with the new password proves that the server took the change.
		assertTrue(login(email, "newpass").isFinishing());
	}

	private static int requestThreads() {
		// Counts live threads that have a frame from TordalorHttpPost. startsWith also matches its
		// nested classes, and break counts each thread once.
		int n = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith(TordalorHttpPost.class.getName())) {
					n++;
					break;
				}
			}
		}
		return n;
	}

	@Test
	public void requestThreadsEndAfterAnswerOrFailure() throws Exception {
		register(newEmail(), "Hal", "secret1");
		LoginActivity login = start(LoginActivity.class);
		// Posts straight to port 1 on the loopback address, where the request fails, so the
		// network-error path runs.
		new TordalorHttpPost(login, login.POST_ACTION_LOGIN, "http://127.0.0.1:1/", new java.util.HashMap<String, String>()).start();
		await(() -> str(R.string.g_tip_neterror).equals(toast()) && requestThreads() == 0);
		// await returns quietly on timeout, so both conditions are asserted again.
		assertEquals(str(R.string.g_tip_neterror), toast());
		assertEquals(0, requestThreads());
	}

	@Test
	public void logoutClearsCookiesAndUid() throws Exception {
		register(newEmail(), "Gus", "secret1");
		addPlan("mine", 3, "");
		// Built before logout so the test can check that this already-open list reloads on resume.
		org.robolectric.android.controller.ActivityController<TodoListActivity> today =
				org.robolectric.Robolectric.buildActivity(TodoListActivity.class).setup();
		assertFalse(visible(today.get(), R.id.ll_nodata));
		LoginInfoActivity info = start(LoginInfoActivity.class);
		send(info, R.id.logininfo_bt_logout);
		// After pause and resume, the list, now for uid "0", must show its no-data view.
		today.pause().resume();
		assertTrue(visible(today.get(), R.id.ll_nodata));
		assertTrue(info.isFinishing());
		assertEquals("0", LxyConfig.curUid);
		assertEquals("", LxyUtil.getLocalKeyValue(app(), "uid"));
		assertEquals("", LxyUtil.getLocalKeyValue(app(), "cookie_sid"));

		SettingsActivity settings = start(SettingsActivity.class);
		assertEquals(str(R.string.g_label_logreg), text(settings, R.id.setting_tv_login));
		ChgnameActivity chgname = start(ChgnameActivity.class);
		// With no one logged in, saving a name must be refused with a toast instead of finishing.
		type(chgname, R.id.ac_changename_et_name, "nobody");
		send(chgname, R.id.foot_bt_ok);
		assertEquals("请先登录", toast());
	}
}
