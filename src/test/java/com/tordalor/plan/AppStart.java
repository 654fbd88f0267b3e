/*
 * Renders two screens into PNG files. The configuration fixes a Chinese locale and a 360 by 640 dp
 * screen, and native graphics mode makes draw produce real pixels. Files go to target/screens
 * under the working directory, and each path is printed.
 */
package com.tordalor.plan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric (README): MainTabsActivity, then the current tab's activity
 * from its tab intent, as TabHost would; both screens are saved as PNG files. Asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN-w360dp-h640dp")
public class AppStart {

	@Test
	public void start() throws Exception {
		MainTabsActivity main = Robolectric.buildActivity(MainTabsActivity.class).setup().get();
		save(main, "main_tabs.png");
		// Reads the intent the current tab would launch and rebuilds that activity from the class
		// named in its component.
		Intent tab = shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(tab.getComponent().getClassName());
		save(Robolectric.buildActivity(cls, tab).setup().get(), "current_tab.png");
	}

	private static void save(Activity activity, String name) throws Exception {
		View view = activity.getWindow().getDecorView();
		// The bitmap is sized from the decor view as setup laid it out; a zero size would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target/screens", name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so quality 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + file.getAbsolutePath());
	}
}
