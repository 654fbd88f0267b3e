package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek speech SDK: the recogniser's callbacks.
 */
public interface RecognizerListener {
	void onVolumeChanged(int volume);

	void onResult(RecognizerResult results, boolean isLast);

	void onEvent(int eventType, int arg1, int arg2, String msg);

	void onError(SpeechError error);

	void onEndOfSpeech();

	void onBeginOfSpeech();
}
