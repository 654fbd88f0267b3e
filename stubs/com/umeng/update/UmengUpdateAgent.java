package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for the Umeng app-store update check, which can't be reached here: there is never an
 * update, so nothing is shown.
 */
public class UmengUpdateAgent {

	public static void update(Context context) {
	}
}
