package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek speech SDK (a cloud recogniser and the device's microphone): the
 * parameter names the app sets.
 */
public class SpeechConstant {
	public static final String APPID = "appid";
	public static final String DOMAIN = "domain";
	public static final String LANGUAGE = "language";
	public static final String ACCENT = "accent";
}
