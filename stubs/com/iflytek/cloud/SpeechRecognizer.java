package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the iFlytek speech SDK's recogniser: there is no microphone or cloud here, so it
 * only keeps its parameters and never hears anything.
 */
public class SpeechRecognizer {
	private final Map<String, String> mParams = new HashMap<String, String>();

	public static SpeechRecognizer createRecognizer(Context context, RecognizerListener listener) {
		return new SpeechRecognizer();
	}

	public boolean setParameter(String key, String value) {
		mParams.put(key, value);
		return true;
	}

	public void cancel() {
	}
}
