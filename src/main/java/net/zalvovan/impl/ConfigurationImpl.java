/*
 * Holds the SDK's settings in one shared instance, created on the first getInstance call. The
 * constructor fills in defaults, then initWithXml picks a Context and reads
 * res/xml/nmconfiguration.xml through loadXml, then checkDynamicConfiguration applies a stored
 * "key=value&key=value" string that can override zone, useLog and trace logging. Callers then use
 * checkConfiguration to validate the required values and manifest permissions. Getters and setters
 * expose the values. Language is stored through SessionDataManager, and SessionImpl is told to
 * reapply it.
 */
package net.zalvovan.impl;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.util.Log;

import net.zalvovan.util.Utils;

import org.xmlpull.v1.XmlPullParser;

public class ConfigurationImpl
{
	/**
	 * The canonical class name serves as the log tag for every message this class writes through
	 * either log API.
	 */
	public static final String TAG = ConfigurationImpl.class.getCanonicalName();
	private String gameCode;
	private String zone;
	private String market;
	private boolean useLog;
	private boolean isGlobalGame;
	private boolean useHeartBeat;
	private int httpTimeOutSec;
	private int maxGameLogDataCount;
	private int sendGameLogDataIntervalMin;
	/**
	 * Only initWithXml assigns this field. If it stays null, checkPermission returns false,
	 * dynamic configuration is skipped, and the language calls pass null on to SessionDataManager.
	 */
	private Context context;

	private static class ConfiguraionImplHolder
	{
		/**
		 * The holder class is initialized only when getInstance first reads this field, so the
		 * constructor, and its resource and storage reads, run once and lazily.
		 */
		static final ConfigurationImpl instance = new ConfigurationImpl();
	}

	/**
	 * The order is required. Defaults come first so the XML can overwrite them, and the XML is
	 * read before the stored dynamic values so those override it. checkDynamicConfiguration also
	 * depends on the context that initWithXml has just chosen.
	 */
	private ConfigurationImpl()
	{
		useLog = false;
		isGlobalGame = true;
		useHeartBeat = true;
		market = "google";
		httpTimeOutSec = 15;
		maxGameLogDataCount = 50;
		sendGameLogDataIntervalMin = 1;
		initWithXml();
		checkDynamicConfiguration();
	}

	public String toString()
	{
		StringBuffer buff = new StringBuffer();
		buff.append("ConfigurationImpl{");
		buff.append("GameCode=").append(gameCode);
		buff.append(", Zone=").append(zone);
		buff.append(", Market=").append(market);
		buff.append(", UseLog=").append(useLog ? "true" : "false");
		buff.append(", HttpTimeOutSec=").append(httpTimeOutSec);
		buff.append(", MaxGameLogDataCount=").append(maxGameLogDataCount);
		buff.append(", SendGameLogDataIntervalMin=").append(sendGameLogDataIntervalMin);
		buff.append(", IsGlobalGame=").append(isGlobalGame ? "true" : "false");
		buff.append(", UseHeartBeat").append(useHeartBeat ? "true" : "false");
		buff.append("}");

		return buff.toString();
	}

	/**
	 * Logs the SDK version and the Facebook, Google Play, Kakao and Naver details gathered by
	 * Utils, then all settings as one multi-line block under a fixed tag.
	 */
	public void print()
	{
		String tag = "ZalvovanS";
		android.util.Log.i(tag, "ZalvovanS SDK version " + net.zalvovan.Configuration.getSDKVersion());

		Utils.printFacebookSDK(tag);
		Utils.printGooglePlaySDK(context, tag);
		Utils.printKakaoSDK(tag);
		Utils.printNaverSDK(tag);

		StringBuffer strBuff = new StringBuffer();
		strBuff.append("<<< Configuration Start >>>\n");
		strBuff.append("    GameCode : ").append(gameCode).append("\n");
		strBuff.append("    Zone : ").append(zone).append("\n");
		strBuff.append("    Market : ").append(market).append("\n");
		strBuff.append("    UseLog : ").append(useLog).append("\n");
		strBuff.append("    HttpTimeOutSec : ").append(httpTimeOutSec).append("\n");
		strBuff.append("    MaxGameLogDataCount : ").append(maxGameLogDataCount).append("\n");
		strBuff.append("    SendGameLogDataIntervalMin : ").append(sendGameLogDataIntervalMin).append("\n");
		strBuff.append("    IsGlobalGame : ").append(isGlobalGame).append("\n");
		strBuff.append("<<< Configuration End >>>\n");

		android.util.Log.i(tag, strBuff.toString());
	}

	/**
	 * Collects each missing required permission as a line in a manifest-shaped snippet and logs
	 * the snippet once at the end, only when a required one failed. SYSTEM_ALERT_WINDOW is added
	 * to the snippet but never fails the check, and the two push permissions only log their own
	 * errors. Example: if only VIBRATE is missing, the result is false and the snippet lists
	 * VIBRATE; if only SYSTEM_ALERT_WINDOW is missing, the result is true and nothing is logged.
	 */
	private boolean checkPermission()
	{
		if (context == null)
		{
			return false;
		}

		boolean checkPass = true;
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("Check AndroidManifest.xml\n");
		strBuff.append("<manifest>\n");
		strBuff.append("   <application>\n");

		boolean permission = Utils.checkPermission(context, "android.permission.ACCESS_NETWORK_STATE");
		if (permission == false)
		{
			strBuff.append("       <uses-permission android:name=\"android.permission.ACCESS_NETWORK_STATE\" />\n");
			checkPass = false;
		}

		permission = Utils.checkPermission(context, "android.permission.INTERNET");
		if (permission == false)
		{
			strBuff.append("       <uses-permission android:name=\"android.permission.INTERNET\" />\n");
			checkPass = false;
		}

		permission = Utils.checkPermission(context, "android.permission.SYSTEM_ALERT_WINDOW");
		if (permission == false)
		{
			strBuff.append("       <uses-permission android:name=\"android.permission.SYSTEM_ALERT_WINDOW\" />\n");
		}

		permission = Utils.checkPermission(context, "android.permission.VIBRATE");
		if (permission == false)
		{
			strBuff.append("       <uses-permission android:name=\"android.permission.VIBRATE\" />\n");
			checkPass = false;
		}

		permission = Utils.checkPermission(context, "android.permission.WAKE_LOCK");
		if (permission == false)
		{
			strBuff.append("       <uses-permission android:name=\"android.permission.WAKE_LOCK\" />\n");
			checkPass = false;
		}

		permission = Utils.checkPermission(context, "com.google.android.c2dm.permission.RECEIVE");
		if (permission == false)
		{
			net.zalvovan.Log.e(TAG, "This application has not google service permission so it can't received google push message.");
			net.zalvovan.Log.e(TAG, "You have to add this permission on yout manifest file: <uses-permission android:name=\"com.google.android.c2dm.permission.RECEIVE\" />");
		}

		// The name is built from the app's package, so an app whose package is com.example.game is
		// checked for com.example.game.permission.C2D_MESSAGE.
		permission = Utils.checkPermission(context, context.getPackageName() + ".permission.C2D_MESSAGE");
		if (permission == false)
		{
			net.zalvovan.Log.e(TAG, "This application has not google service permission so it can't received google push message.");
			net.zalvovan.Log.e(TAG, "You have to add this permission on yout manifest file: <uses-permission android:name=\"" + context.getPackageName() + ".permission.C2D_MESSAGE\" />");
		}

		permission = Utils.checkPermission(context, "android.permission.GET_TASKS");
		if (permission == false)
		{
			strBuff.append("       <uses-permission android:name=\"android.permission.GET_TASKS\" />\n");
			checkPass = false;
		}

		if (checkPass == false) // Error
		{
			strBuff.append("   </application>\n");
			strBuff.append("</manifest>");
			net.zalvovan.Log.e(TAG, strBuff.toString());
		}

		return checkPass;
	}

	/**
	 * Checks in a fixed order and stops at the first failure: gameCode present, zone present, zone
	 * one of dev, beta, alpha or real in any letter case, then permissions. An empty market is not
	 * a failure; it only logs a warning and is set to "google" before the permission check.
	 */
	public boolean checkConfiguration()
	{
		if (TextUtils.isEmpty(gameCode))
		{
			StringBuffer buff = new StringBuffer();
			buff.append("gameCode is not setting.\n");
			buff.append("<!-- set your issued gameCode -->\n");
			buff.append("<gameCode>banana</gameCode>");
			net.zalvovan.Log.e(TAG, buff.toString());
			return false;
		}
		else if (TextUtils.isEmpty(zone))
		{
			StringBuffer buff = new StringBuffer();
			buff.append("zone is not setting.\n");
			buff.append("<!-- dev, real -->\n");
			buff.append("<zone>real</zone>");
			net.zalvovan.Log.e(TAG, buff.toString());
			return false;
		}
		else
		{
			net.zalvovan.Log.v(TAG, "check zone");
			if (!zone.equalsIgnoreCase("dev") && !zone.equalsIgnoreCase("beta") && !zone.equalsIgnoreCase("alpha")
					&& !zone.equalsIgnoreCase("real"))
			{
				net.zalvovan.Log.e(TAG, "zone is wrong : " + zone);
				return false;
			}

			if (TextUtils.isEmpty(market))
			{
				StringBuffer buff = new StringBuffer();
				buff.append("nmconfiguration.xml is wrong.\n");
				buff.append("market is not setting.\n");
				buff.append("<!-- google, tStore, olleh, nStore, uPlus -->\n");
				buff.append("<market>google</market>");
				net.zalvovan.Log.w(TAG, buff.toString());
				market = "google";
			}

			return checkPermission();
		}
	}

	/**
	 * Accepts just the three keys below, matched in any letter case. An empty key or value is
	 * skipped with a warning. Boolean.parseBoolean gives true only for "true" in any case, so a
	 * value such as "1" turns the flag off.
	 */
	private void setDynamicConfiguration(String key, String value)
	{
		if (TextUtils.isEmpty(key))
		{
			Log.w(TAG, "key is null or empty");
			return;
		}

		if (TextUtils.isEmpty(value))
		{
			Log.w(TAG, "value is null or empty");
			return;
		}

		if (key.equalsIgnoreCase("zone"))
		{
			zone = value;
			Log.d(TAG, "Set custom configuration. " + key + " : " + value);
		}
		else if (key.equalsIgnoreCase("useLog"))
		{
			useLog = Boolean.parseBoolean(value);
			Log.d(TAG, "Set custom configuration. " + key + " : " + value);
		}
		else if (key.equalsIgnoreCase("useTraceLog"))
		{
			boolean useTrace = Boolean.parseBoolean(value);
			Log.d(TAG, "set " + key + " : " + value);
			// Trace logging is a static flag on net.zalvovan.Log, so this changes it for the whole
			// process, not just this instance.
			net.zalvovan.Log.useTraceLog = useTrace;
		}
		else
		{
			Log.w(TAG, "Wrong key name key : " + key + ", value : " + value);
		}
	}

	/**
	 * Example: "zone=dev&useLog=true" gives two calls, setting zone to "dev" and useLog to true. A
	 * token "zone=a=b" sets only "a", since anything after the second "=" is dropped. An empty
	 * token from "&&" splits to an empty key and is skipped.
	 */
	private void initDynamicConfigurationValue(String customConfig)
	{
		Log.v(TAG, "initDynamicConfigurationValue : " + customConfig);
		if (!TextUtils.isEmpty(customConfig))
		{
			String[] tokens = customConfig.split("&");
			String[] pairs = null;
			String key;
			String value;
			for (String token : tokens)
			{
				pairs = token.split("=");
				key = pairs[0];
				// a token without a value leaves only the key after split
				value = pairs.length > 1 ? pairs[1] : null;
				setDynamicConfiguration(key, value);
			}
		}
	}

	private void checkDynamicConfiguration()
	{
		if (context == null)
		{
			Log.w(TAG, "context is null");
			return;
		}

		// The stored string is kept per context by SessionDataManager; a null or empty result
		// leaves the XML values in place.
		String customConfiguration = SessionDataManager.getCustomConfiguration(context);
		initDynamicConfigurationValue(customConfiguration);
	}

	/**
	 * When both sources are non-null, the static context from net.zalvovan.Configuration wins over
	 * the session's activity because it is assigned second.
	 */
	private void initWithXml()
	{
		SessionImpl sessionImpl = SessionImpl.getInstance();
		Activity activity = sessionImpl.getActivity();
		if (activity != null)
		{
			context = activity;
		}

		Context staticContext = net.zalvovan.Configuration.getContext();
		if (staticContext != null)
		{
			context = staticContext;
		}

		if (context == null) {
			net.zalvovan.Log.e(TAG, "context is null");
			return;
		}

		Resources resource = context.getResources();

		// getIdentifier returns 0 when no resource of that name and type exists in the app's
		// package, so a missing file only logs an error and the defaults stay.
		int resourceId = resource.getIdentifier("nmconfiguration", "xml", context.getPackageName());
		if (resourceId == 0)
		{
			net.zalvovan.Log.e(TAG, "res/xml/nmconfiguration.xml file is not found.");
		}
		else
		{
			XmlResourceParser parser = resource.getXml(resourceId);
			this.loadXml(parser);
			// loadXml catches its own exceptions, so this close is reached even when parsing
			// fails.
			parser.close();
		}
	}

	/**
	 * Remembers the name of the last start tag and writes each TEXT event into the field with that
	 * name, ignoring letter case; unknown names are ignored. A failure such as Integer.parseInt on
	 * non-numeric text jumps to the catch and ends parsing there. Example: with httpTimeOutSec
	 * "abc", values read before it are kept, and fields read after it keep their defaults.
	 */
	private void loadXml(org.xmlpull.v1.XmlPullParser parser)
	{
		try
		{
			int eventType = parser.getEventType();
			String name = null;
			String value;
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				if (eventType == XmlPullParser.START_TAG)
				{
					name = parser.getName();
				}
				else
				{
					if (eventType == XmlPullParser.TEXT)
					{
						if (name.equalsIgnoreCase("gameCode"))
						{
							gameCode = parser.getText();
						}
						else if (name.equalsIgnoreCase("zone"))
						{
							zone = parser.getText();
						}
						else if (name.equalsIgnoreCase("market"))
						{
							market = parser.getText();
						}
						else if (name.equalsIgnoreCase("useLog"))
						{
							value = parser.getText();
							useLog = Boolean.parseBoolean(value);
						}
						else if (name.equalsIgnoreCase("httpTimeOutSec"))
						{
							value = parser.getText();
							httpTimeOutSec = Integer.parseInt(value);
						}
						else if (name.equalsIgnoreCase("maxGameLogDataCount"))
						{
							value = parser.getText();
							maxGameLogDataCount = Integer.parseInt(value);
						}
						else if (name.equalsIgnoreCase("sendGameLogDataIntervalMin"))
						{
							value = parser.getText();
							sendGameLogDataIntervalMin = Integer.parseInt(value);
						}
						else if (name.equalsIgnoreCase("globalGame"))
						{
							value = parser.getText();
							isGlobalGame = Boolean.parseBoolean(value);
						}
						else if (name.equalsIgnoreCase("useHeartBeat"))
						{
							value = parser.getText();
							useHeartBeat = Boolean.parseBoolean(value);
						}
					}
				}
				eventType = parser.next();
			}
		}
		catch (Exception e)
		{
			Log.w(TAG, "nmconfiguration.xml file parsing fail.");
			e.printStackTrace();
		}
	}

	/**
	 * Each call returns the same instance, so a setter called anywhere changes what every caller
	 * sees.
	 */
	public static ConfigurationImpl getInstance()
	{
		return ConfigurationImpl.ConfiguraionImplHolder.instance;
	}

	public String getGameCode()
	{
		return gameCode;
	}

	public void setGameCode(String gameCode)
	{
		this.gameCode = gameCode;
	}

	public String getZone()
	{
		return zone;
	}

	public void setZone(String zone)
	{
		this.zone = zone;
	}

	public String getMarket()
	{
		return market;
	}

	/**
	 * Known market names in any letter case are stored in their canonical spelling, for example
	 * "TSTORE" becomes "tStore". Null or empty falls back to "google", and any other value is kept
	 * as given with a warning.
	 */
	public void setMarket(String market)
	{
		if (TextUtils.isEmpty(market))
		{
			this.market = "google";
			return;
		}

		if (market.equalsIgnoreCase("nStore"))
		{
			this.market = "nStore";
		}
		else if (market.equalsIgnoreCase("olleh"))
		{
			this.market = "olleh";
		}
		else if (market.equalsIgnoreCase("tStore"))
		{
			this.market = "tStore";
		}
		else if (market.equalsIgnoreCase("google"))
		{
			this.market = "google";
		}
		else
		{
			net.zalvovan.Log.w(TAG, "Undefined value. " + market);
			this.market = market;
		}
	}

	public boolean getUseLog()
	{
		return useLog;
	}

	public void setUseLog(boolean useLog)
	{
		this.useLog = useLog;
	}

	public int getHttpTimeOutSec()
	{
		return httpTimeOutSec;
	}

	public void setHttpTimeOutSec(int httpTimeOutSec)
	{
		this.httpTimeOutSec = httpTimeOutSec;
	}

	public int getMaxGameLogDataCount()
	{
		return maxGameLogDataCount;
	}

	public void setMaxGameLogDataCount(int maxGameLogDataCount)
	{
		this.maxGameLogDataCount = maxGameLogDataCount;
	}

	public int getSendGameLogDataIntervalMin()
	{
		return sendGameLogDataIntervalMin;
	}

	public void setSendGameLogDataIntervalMin(int sendGameLogDataIntervalMin)
	{
		this.sendGameLogDataIntervalMin = sendGameLogDataIntervalMin;
	}

	public boolean isGlobalGame()
	{
		return isGlobalGame;
	}

	public void setGlobalGame(boolean globalGame)
	{
		isGlobalGame = globalGame;
	}

	public boolean getUseHeartBeat()
	{
		return useHeartBeat;
	}

	public void setUseHeartBeat(boolean useHeartBeat)
	{
		this.useHeartBeat = useHeartBeat;
	}

	/**
	 * Returns a fixed 0; the matching setter stores nothing, so no interval can be configured
	 * here.
	 */
	public int getUpdateGMC2DataIntervalHour()
	{
		return 0;
	}

	public void setUpdateGMC2DataIntervalHour(int hour)
	{
		// unused
	}

	/**
	 * Reads the language that SessionDataManager stored for the chosen context.
	 */
	public String getLanguage()
	{
		return SessionDataManager.getLanguage(context);
	}

	/**
	 * Compares case-insensitively against a fixed list that has both underscore and hyphen forms.
	 * For example, "EN-us" matches "en-US", but bare "en" is rejected because only the region
	 * forms of English are listed.
	 */
	private boolean checkLanguage(String language)
	{
		String[] arrLanguages = {
				"ko_KR", "ko-KR", "ko",
				"en_US", "en-US",
				"ja_JP", "ja-JP", "ja",
				"th_TH", "th-TH", "th",
				"zh_CN", "zh-CN", "zh_Hans", "zh-Hans",
				"zh_TW", "zh-TW", "zh_Hant", "zh-Hant"
		};

		for (String lang : arrLanguages) {
			if (lang.equalsIgnoreCase(language)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Null and the empty string bypass validation and are saved as they are. A non-empty value
	 * that checkLanguage rejects logs an error and returns before anything is saved. After saving,
	 * SessionImpl is told to apply the stored language.
	 */
	public void setLanguage(String language)
	{
		if (language != null)
		{
			boolean valid;
			if (language.length() == 0)
			{
				valid = true;
			}
			else
			{
				valid = this.checkLanguage(language);
			}
			if (valid == false)
			{
				net.zalvovan.Log.e(TAG, "Invalid language : " + language);
				return;
			}
		}
		SessionDataManager.setLanguage(context, language);
		net.zalvovan.Log.d(TAG, "Save language : " + language);
		SessionImpl sessionImpl = SessionImpl.getInstance();
		sessionImpl.setLanguage();
	}
}
