/*
 * Exercises the note screen, the notes list and the notes section of the plan edit screen, plus
 * dictation and its JSON parsing. save writes notes through CommentActivity. They are read back
 * from list rows with contents and row, or straight from note_info with query. Row buttons are
 * clicked directly without a swipe, and idle lets the fade finish before the list is read again.
 */
package com.tordalor.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Writing notes, the two notes lists and voice input. */
public class CommentTest extends AppTest {

	private static List<String> contents(Activity activity, int listId) {
		// Idles first so the list has laid out its rows; only rows on screen are read.
		idle();
		ListView list = activity.findViewById(listId);
		List<String> contents = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			contents.add(((TextView) list.getChildAt(i).findViewById(R.id.content)).getText().toString());
		}
		return contents;
	}

	private static View row(Activity activity, int listId, int position) {
		idle();
		return ((ListView) activity.findViewById(listId)).getChildAt(position);
	}

	private static void save(long planId, int noteId, String content) {
		// noteId 0 opens an empty note, and the save must close the screen.
		CommentActivity note = start(CommentActivity.class, "planId", (int) planId, "noteId", noteId);
		type(note, R.id.comment_et_content, content);
		click(note, R.id.foot_bt_ok);
		assertTrue(note.isFinishing());
	}

	@Test
	public void noteIsRefusedWhenEmptyCutWhenLongAndUpdated() {
		CommentActivity empty = start(CommentActivity.class, "planId", 0, "noteId", 0);
		click(empty, R.id.foot_bt_ok);
		assertFalse(empty.isFinishing());
		assertEquals(str(R.string.comment_title_empty), toast());

		// 10300 characters are stored cut to 10240, under uid 0 because no one is logged in.
		save(0, 0, new String(new char[10300]).replace('\0', 'n'));
		String id = query("select _id from note_info where length(content)=10240 and uid=0");
		CommentActivity edit = start(CommentActivity.class, "noteId", Integer.parseInt(id));
		assertEquals(10240, text(edit, R.id.comment_et_content).length());
		type(edit, R.id.comment_et_content, "short");
		click(edit, R.id.foot_bt_ok);
		assertEquals("short", query("select content from note_info where _id=?", id));

		// Cancel must return RESULT_CANCELED and add no row; the one row counted is the note
		// above.
		CommentActivity cancelled = start(CommentActivity.class, "noteId", 0);
		type(cancelled, R.id.comment_et_content, "dropped");
		click(cancelled, R.id.foot_bt_cancel);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
		assertEquals("1", query("select count(*) from note_info"));
	}

	@Test
	public void planNotesShowInBothListsPinnedFirstAndSwipeDeletes() {
		long plan = addPlan("trip", 3, "");
		PlanEditActivity edit = start(PlanEditActivity.class, "planId", (int) plan);
		// A plan with no notes hides its notes list.
		assertFalse(visible(edit, R.id.comment_list));
		click(edit, R.id.foot_ibt_addcomment);
		assertEquals(plan, shadowOf(edit).getNextStartedActivity().getIntExtra("planId", 0));
		save(plan, 0, "tickets");
		save(plan, 0, "hotel");

		CommentListActivity notes = start(CommentListActivity.class);
		// The notes list shows plan title and content on two lines, newest first.
		assertEquals(java.util.Arrays.asList("trip\nhotel", "trip\ntickets"), contents(notes, R.id.comment_list));
		// Pinning the second row moves it to the top and turns its button into the cancel-top
		// label.
		row(notes, R.id.comment_list, 1).findViewById(R.id.btn_top).performClick();
		assertEquals(java.util.Arrays.asList("trip\ntickets", "trip\nhotel"), contents(notes, R.id.comment_list));
		assertEquals(str(R.string.g_label_cancel_top),
				((TextView) row(notes, R.id.comment_list, 0).findViewById(R.id.btn_top)).getText().toString());

		edit = start(PlanEditActivity.class, "planId", (int) plan);
		assertTrue(visible(edit, R.id.comment_list));
		// The plan's own list shows content only, and tickets comes first here as well.
		assertEquals(java.util.Arrays.asList("tickets", "hotel"), contents(edit, R.id.comment_list));
		// Deletes through the back-layer button; idle runs the fade before the list is read.
		row(edit, R.id.comment_list, 0).findViewById(R.id.btn_del).performClick();
		idle();
		assertEquals(java.util.Arrays.asList("hotel"), contents(edit, R.id.comment_list));
		// Tapping the front layer opens the saved note by its id.
		row(edit, R.id.comment_list, 0).findViewById(R.id.one).performClick();
		assertTrue(shadowOf(edit).getNextStartedActivity().getIntExtra("noteId", 0) > 0);

		notes = start(CommentListActivity.class);
		row(notes, R.id.comment_list, 0).findViewById(R.id.btn_del).performClick();
		idle();
		assertTrue(visible(notes, R.id.ll_nodata));
		assertEquals(str(R.string.g_label_notelist_nodata), text(notes, R.id.tv_nodata));
		// No note row keeps data_status 1 after both deletes.
		assertEquals("0", query("select count(*) from note_info where data_status=1"));
	}

	@Test
	public void dictatedWordsAreAppendedToTheTitleAndTheNote() {
		PlanEditActivity edit = start(PlanEditActivity.class, "planId", 0);
		type(edit, R.id.plan_edit_et_title, "buy ");
		click(edit, R.id.plan_edit_ivbt_speech);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		((EditText) shadowOf(dialog).getView()).setText("牛奶");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The words are added after the typed "buy ", not in place of it.
		assertEquals("buy 牛奶", text(edit, R.id.plan_edit_et_title));

		CommentActivity note = start(CommentActivity.class, "noteId", 0);
		click(note, R.id.comment_ibt_speech);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("明天去");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("明天去", text(note, R.id.comment_et_content));
	}

	@Test
	public void dictationResultTakesTheFirstCandidateOfEachWord() {
		// Only the first cw word of each entry counts, and other keys are ignored. An empty ws
		// array and text that is not JSON both give an empty string.
		assertEquals("今天下雨", JsonParser.parseIatResult(
				"{\"sn\":1,\"ls\":true,\"ws\":[{\"bg\":0,\"cw\":[{\"w\":\"今天\",\"sc\":0},{\"w\":\"金天\"}]},{\"cw\":[{\"w\":\"下雨\"}]}]}"));
		assertEquals("", JsonParser.parseIatResult("{\"ws\":[]}"));
		assertEquals("", JsonParser.parseIatResult("not json"));
	}
}
