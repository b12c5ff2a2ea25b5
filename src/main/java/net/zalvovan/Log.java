/*
 * Routes the library's logging to android.util.Log and, optionally, to LogImpl's trace log. e
 * always writes, while w, i, d and v write only when Configuration.getUseLog() is true, and each
 * appends LogImpl's calling-class info to the message. The APICalled, APIReturn and APICallback
 * markers always log at info level under one fixed tag. The Http methods format request and
 * response blocks, but only when getUseLog() is true. sendGameLog logs the call and its
 * parameters, then hands the data to LogImpl.
 */
package net.zalvovan;

import java.util.Map;

import net.zalvovan.impl.LogImpl;

public class Log {
	private static final String TAG = Log.class.getName();

	/**
	 * Public, mutable and off by default; it gates addTraceLog, so it affects only API and Http
	 * messages and never the e, w, i, d or v output.
	 */
	public static boolean useTraceLog = false;

	public static void sendGameLog(int logID, int detailID, String pcSeq, Map<String, Object> logDataMap) {
		final String apiName = "Log.sendGameLog()";
		APICalled(apiName);
		// This goes through d, so the parameters appear only when getUseLog() is true, while the
		// APICalled marker above always appears.
		d(TAG, "Parameters. logID : " + logID + ", detailID : " + detailID + ", pcSeq : " + pcSeq + ", logDataMap : " + logDataMap);

		LogImpl.getInstance().sendGameLog(logID, detailID, pcSeq, logDataMap);
	}
	
	/**
	 * Unlike the other level methods, e ignores getUseLog(). The TAG parameter shadows the class's
	 * own TAG field.
	 */
	public static void e(String TAG, String msg) {
		android.util.Log.e(TAG, msg + LogImpl.getInstance().getCallingClassInfo());
	}
	
	public static void w(String TAG, String msg) {
		if (Configuration.getUseLog())
			android.util.Log.w(TAG, msg + LogImpl.getInstance().getCallingClassInfo());
	}
	
	public static void i(String TAG, String msg) {
		if (Configuration.getUseLog())
			android.util.Log.i(TAG, msg + LogImpl.getInstance().getCallingClassInfo());
	}
	
	public static void d(String TAG, String msg) {
		if (Configuration.getUseLog())
			android.util.Log.d(TAG, msg + LogImpl.getInstance().getCallingClassInfo());
	}
	
	public static void v(String TAG, String msg) {
		if (Configuration.getUseLog())
			android.util.Log.v(TAG, msg + LogImpl.getInstance().getCallingClassInfo());
	}

	private static String getHttpStartString(int taskNumber, String method, String url, Object pairs, Object params) {
		final String format = "\n[%d] <Request-%s> %s\n======= Http Headers =======\n%s\n======= Http Params =======\n%s";
		return String.format(format, taskNumber, method, url, pairs, params);
	}
	
	private static String getHttpEndSuccessString(int taskNumber, String method, String url, String response) {
		final String format = "\n[%d] <Response-%s> %s\nResponseData : %s";
		return String.format(format, taskNumber, method, url, response);
	}
	
	private static String getHttpEndFailString(int taskNumber, String method, String url, String errMessage) {
		final String format = "\n[%d] <Response-%s> %s\nerror : %s";
		return String.format(format, taskNumber, method, url, errMessage);
	}

	private static String getAPIString(String apiName, String state) {
		// %-25s left-justifies the API name in 25 characters and %10s right-justifies the state in
		// 10, so "called" (6 characters) gets 4 leading spaces and the markers line up.
		final String format = "\n[API] ===  %-25s %10s  ===";
		return String.format(format, apiName, state);
	}
	
	private static void addTraceLog(String message) {
		if (useTraceLog) {
			final LogImpl logImpl = LogImpl.getInstance();
			logImpl.addTraceLog(message);
		}
	}
	
	private static final String API = "ZalvovanS API";
	
	public static void APICalled(String apiName) {
		String message = getAPIString(apiName, "called");
		android.util.Log.i(API, message);
		addTraceLog(message);
	}
	
	public static void APIReturn(String apiName) {
		String message = getAPIString(apiName, "return");
		android.util.Log.i(API, message);
		addTraceLog(message);
	}
	
	public static void APICallback(String apiName) {
		String message = getAPIString(apiName, "callback");
		android.util.Log.i(API, message);
		addTraceLog(message);
	}
	
	public static void HttpStart(int taskNumber, String method, String url, Object pairs, Object params) {
		if (Configuration.getUseLog()) {
			String message = getHttpStartString(taskNumber, method, url, pairs, params);
			// Adding the task number to the tag (task 3 gives "ZalvovanS-Http-3") gives a request
			// and its response the same tag, so they can be filtered together.
			android.util.Log.d("ZalvovanS-Http-" + taskNumber, message);
			addTraceLog(message);
		}
	}
	
	public static void HttpEndSuccess(int taskNumber, String method, String url, String response) {
		if (Configuration.getUseLog()) {
			String message = getHttpEndSuccessString(taskNumber, method, url, response);
			android.util.Log.d("ZalvovanS-Http-" + taskNumber, message);
			addTraceLog(message);
		}
	}
	public static void HttpEndFail(int taskNumber, String method, String url, String errMessage) {
		if (Configuration.getUseLog()) {
			String message = getHttpEndFailString(taskNumber, method, url, errMessage);
			// Failures log at warning level, while request starts and successes log at debug
			// level.
			android.util.Log.w("ZalvovanS-Http-" + taskNumber, message);
			addTraceLog(message);
		}
	}
}
