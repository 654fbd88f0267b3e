package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics service, which can't be reached here: it records nothing.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
