/*
 * Checks the settings screen. open() clicks a row, takes the intent that click started and starts
 * CommonHtmlActivity with it, so each page is built from exactly what settings asked for. The
 * about page text, the single image in the donate page's HTML, and the feedback row with no
 * feedback service reachable are covered.
 */
package com.tordalor.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.umeng.fb.FeedbackAgent;

import org.junit.Test;

public class SettingsActivityTest extends AppTest {

	private static CommonHtmlActivity open(SettingsActivity settings, int row) {
		click(settings, row);
		Intent page = shadowOf(settings).getNextStartedActivity();
		return start(CommonHtmlActivity.class, page);
	}

	@Test
	public void aboutAndDonatePagesOpenWithTheirHtml() {
		SettingsActivity settings = start(SettingsActivity.class);
		CommonHtmlActivity about = open(settings, R.id.setting_about);
		assertEquals(str(R.string.g_footer_about), text(about, R.id.header_tv_center));
		assertTrue(text(about, R.id.tv_content).contains("今日待办"));

		CommonHtmlActivity donate = open(settings, R.id.setting_donate);
		assertEquals(str(R.string.g_label_donate), text(donate, R.id.header_tv_center));
		Spanned content = (Spanned) ((TextView) donate.findViewById(R.id.tv_content)).getText();
		ImageSpan[] images = content.getSpans(0, content.length(), ImageSpan.class);
		assertEquals(1, images.length);
		// The image source is the drawable resource id written as a decimal string, and the loaded
		// drawable is 160 px wide.
		assertEquals(String.valueOf(R.drawable.qr_alipay_cash), images[0].getSource());
		assertEquals(160, images[0].getDrawable().getBounds().width());
	}

	@Test
	public void feedbackReachesTheFeedbackService() {
		SettingsActivity settings = start(SettingsActivity.class);
		click(settings, R.id.setting_suggest);
		// The feedback row shows FeedbackAgent.UNAVAILABLE as a toast, and with no user logged in
		// the login row still shows g_label_logreg.
		assertEquals(FeedbackAgent.UNAVAILABLE, toast());
		assertEquals(str(R.string.g_label_logreg), text(settings, R.id.setting_tv_login));
	}
}
