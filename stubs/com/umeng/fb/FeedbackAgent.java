package com.umeng.fb;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the Umeng feedback service, which can't be reached here: opening the feedback
 * screen only tells the user so, and there are never replies to sync.
 */
public class FeedbackAgent {
	public static final String UNAVAILABLE = "反馈服务暂不可用";

	private final Context mContext;

	public FeedbackAgent(Context context) {
		mContext = context;
	}

	public void startFeedbackActivity() {
		Toast.makeText(mContext, UNAVAILABLE, Toast.LENGTH_SHORT).show();
	}

	public void sync() {
	}
}
