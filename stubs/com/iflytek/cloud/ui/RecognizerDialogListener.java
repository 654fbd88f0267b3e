package com.iflytek.cloud.ui;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

/**
 * Stand-in for the iFlytek speech SDK: the dictation dialog's callbacks.
 */
public interface RecognizerDialogListener {
	void onResult(RecognizerResult results, boolean isLast);

	void onError(SpeechError error);
}
