/*
 * Holds app-wide string settings; DOMAIN comes from the quanelio.domain system property when set,
 * and HOST joins it with APP_VERSION once, at class load.
 */
package com.quanelio.utils;

/**
 * Constant
 */
public class Constant {

	public static String SENDER_ID = "YOUR_SENDER_ID";

	public final static class URL {
		public static String DOMAIN = System.getProperty("quanelio.domain", "https://www.resumeapp.example");
		public static String APP_VERSION = "app_v2";
		public static String HOST = DOMAIN + "/" + APP_VERSION;
		public static String FILENAME = "success_file_store";
		public static String CV = "ResumeApp";
	}
}
