package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek speech SDK: one dictation result, as the recogniser's JSON text.
 */
public class RecognizerResult {
	private final String mResult;

	public RecognizerResult(String result) {
		mResult = result;
	}

	public String getResultString() {
		return mResult;
	}
}
