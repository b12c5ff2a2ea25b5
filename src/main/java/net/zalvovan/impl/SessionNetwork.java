/*
 * Builds HTTP requests for the session server and hands each to an HttpAsyncTask, whose listener
 * receives the outcome. Most calls append a fixed path to a caller-supplied base URL and send the
 * given values as parameters. getGMC2 handles game constants: it first reports any constants
 * SessionDataManager has saved, then asks a server chosen from the stored country code. With that
 * request it sends a checksum of the saved JSON so the server can answer that nothing changed.
 * getGMC2ToServer retries a bad-gateway reply once, and parseResult stores the country code and
 * any new constants before the result reaches the listener.
 */
package net.zalvovan.impl;

import android.content.Context;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalvovan.Channel;
import net.zalvovan.Configuration;
import net.zalvovan.Log;
import net.zalvovan.Result;
import net.zalvovan.core.HttpAsyncTask;
import net.zalvovan.core.HttpAsyncTask.HttpAsyncTaskListener;
import net.zalvovan.util.CookieHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SessionNetwork 
{
	private static final String TAG = SessionNetwork.class.getName();
	
	private static final String GMC2 = "https://mmobileapi.zalvovan.net/v2/commonCs/getKey";		// 국내
	private static final String GMC2_GLOBAL = "https://smobileapi.zalvovan.net/v2/commonCs/getKey";	// Global
	
	private static final String PROFILES = "/profiles";
	private static final String CHANNEL_GET = "/channel/get";
	private static final String CHANNEL_SET = "/channel/set";
	private static final String REFRESH = "/refresh";
	private static final String SIGN_IN = "/signin";
	
	public static final String CHANNEL_FACEBOOK    = "1";
	public static final String CHANNEL_GOOGLE_PLUS = "5";
	
	public static final String CHANNEL_EMA         = "0";
	
	/**
	 * Fixed locale sent with every constants request, whatever the device language.
	 */
	private static final String LOCALE = "ko_kr";
	/**
	 * Service code used by the shorter getGMC2 overload; it also forms part of the preference key
	 * under which constants are saved.
	 */
	private static final String SERVICE_CODE = "netmarbles";
	public static final String SECURITY="security";
	
	public static void requestPlayerInfoByChannelID(Context context, String url, String gameToken, String networkGameCode, String networkPlayerId, String channelCode, String channelUserKey, String deviceKey, HttpAsyncTaskListener listener)
	{
		Log.d(TAG, "Request PlayerInfoByChannelID");
		String reqUrl = url + CHANNEL_GET;
		
		// Every value is placed in the parameter map as given, null ones included; encoding them
		// for a GET is left to HttpAsyncTask.
		HttpAsyncTask task = new HttpAsyncTask(reqUrl, "GET");
		task.addHeader("Accept", "application/json");
		
		Map<String, String> params = new HashMap<String, String>();
 
		params.put("gameToken", gameToken);
		params.put("gameCode", networkGameCode);
		params.put("playerId", networkPlayerId);
		params.put("channelCode", channelCode);
		params.put("channelUserKey", channelUserKey);
		params.put("deviceKey", deviceKey);
		
		// Request
		task.execute(params, listener);
	}
	
	public static void setChannel(Context context, String url, Channel channel, String channelUserKey, String gameToken, String networkGameCode, String networkPlayerId, String deviceKey, String channelPlayerId, HttpAsyncTaskListener listener)
	{
		Log.d(TAG, "Request setChannel");
		String reqUrl = url + CHANNEL_SET;
		
		HttpAsyncTask task = new HttpAsyncTask(reqUrl, "POST");
		task.addHeader("Accept", "application/json");
		
		Map<String, String> params = new HashMap<String, String>();
		
		// channel must be non-null, since its code is read here before any request is built.
		params.put("channelCode", channel.getChannelCode());
		params.put("channelAccessToken", channelUserKey);
		params.put("gameToken", gameToken);
		params.put("gameCode", networkGameCode);
		params.put("playerId", networkPlayerId);
		params.put("deviceKey", deviceKey);
		params.put("targetPlayerId", channelPlayerId);

		// A Kakao link also sends the Kakao session's access token, the stored Kakao user id, the
		// client id and the SDK version, all read from shared singletons at call time.
		if (Channel.Kakao == channel)	{
			String kakaoUserId = SessionImpl.getInstance().getChannelID(Channel.Kakao);
	        KakaoImpl kakaoimpl = KakaoImpl.getInstance();
	        params.put("kakao_access_token", kakaoimpl.getAccessToken());
	        params.put("kakao_user_id", kakaoUserId);
	        params.put("kakao_client_id", kakaoimpl.getClientId());
	        params.put("kakao_sdkver", kakaoimpl.getVersion());
		}
		// Request
		task.execute(params, listener);
	}
	
	public static void signIn(Context context, String url, String deviceKey, String networkPlayerId, String networkGameCode, HttpAsyncTaskListener listener)
	{
		Log.d(TAG, "Request signIn");
		String reqUrl = url + SIGN_IN;
		
		HttpAsyncTask task = new HttpAsyncTask(reqUrl, "POST");
		task.addHeader("Accept", "application/json");
		
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("deviceKey", deviceKey);
		params.put("gameCode", networkGameCode);
		params.put("playerId", networkPlayerId);
		
		// Request
		task.execute(params, listener);
	}
	
	public static void refresh(Context context, String url, String deviceKey, String networkPlayerId, String networkGameCode, String gameToken, HttpAsyncTaskListener listener)
	{
		Log.d(TAG, "Request refresh");
		String reqUrl = url + REFRESH;
		
		HttpAsyncTask task = new HttpAsyncTask(reqUrl, "GET");
		task.addHeader("Accept", "application/json");
		
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("gameToken", gameToken);
		params.put("gameCode", networkGameCode);
		params.put("playerId", networkPlayerId);
		params.put("deviceKey", deviceKey);
		
		// Request
		task.execute(params, listener);
	}
	
	public static void profiles(Context context, String url, String deviceKey, String networkPlayerId, String channelCode, String networkGameCode, List<String> playerIdList,String gameToken, HttpAsyncTaskListener listener)
	{
		Log.d(TAG, "Request profiles");
		String reqUrl = url + PROFILES;
		
		HttpAsyncTask task = new HttpAsyncTask(reqUrl, "POST");
		task.addHeader("Accept", "application/json");
		
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("gameCode", networkGameCode);
		params.put("playerId", networkPlayerId);
		// channelCode is optional; when null the parameter is left out rather than sent empty.
		if(channelCode!=null)
		{
			params.put("channelCode", channelCode);
		}
		
		// Joins the ids with commas and no spaces, e.g. ["a","b","c"] gives "a,b,c"; an empty list
		// sends an empty string, and playerIdList must be non-null.
		StringBuffer playerIds = new StringBuffer();
		for(String playerId : playerIdList)
		{
			if (playerIds.length() > 0)
				playerIds.append(",");
			playerIds.append(playerId);
		}
		params.put("channelKeys", playerIds.toString());
		params.put("gameToken", gameToken);
		
		// Request
		task.execute(params, listener);
	}
	
	/**
	 * Returns null whenever there is nothing new to use: empty or malformed text, a resCode of 1
	 * or 2, or a missing or empty result array. Otherwise it returns the new key-value map and
	 * saves the array's raw text for later loads.
	 */
	private static Map<String, String> parseResult(Context context, String serviceCode, String zone, String jsonString)
	{
		if (TextUtils.isEmpty(jsonString))
			return null;
		
		JSONObject jobject = null;
		try {
			jobject = new JSONObject(jsonString);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
		
		
		// The country code is saved and written as a cookie for both the dotted and bare domain
		// before resCode is checked, so it is updated even when constants are unchanged or the
		// server reports an error.
		String countryCode = jobject.optString("geoLocation",null);
		
		if(countryCode != null) 
		{
			SessionDataManager.setCountryCode(context, countryCode);
			CookieHelper.setCookie(context, ".zalvovan.net", "countryCode", countryCode);
			CookieHelper.setCookie(context, "zalvovan.net", "countryCode", countryCode);
		}
		
		// resCode
		int resCode = jobject.optInt("resCode", 1);
		// A missing resCode defaults to 1, so a reply without it is handled like a server error
		// and yields null.
		if (2 == resCode)
		{
			Log.d(TAG, "ZalvovanS constants is equals. return saved data.");
			return null;
		}
		else if (1 == resCode)
		{
			Log.d(TAG, "NetmarblS constants server error. return saved data.");
			return null;
		}	
		
		Map<String, String> newConstants = new HashMap<String, String>();
		
		JSONArray array = jobject.optJSONArray("result");
		
		//save server data(key:"result""value:[{"key"....}])
		int startPoint= jsonString.indexOf("\"result\":")+"\"result\":".length();
		// The saved text is cut from the raw reply, from just after the first "result": to before
		// the reply's last character, which drops the outer object's closing brace. For
		// {"resCode":0,"result":[...]} it keeps exactly [...], which loadConstants later parses as
		// an array.
		int length= jsonString.length();
		
			String newJsonString = jsonString.substring(startPoint, length-1);
			
			if (array == null)
				return null;
			
			if (array.length() == 0)
			{
				// 갱신할 데이터가 없는 경우.
				return null;
			}
			
			// Non-object elements and empty keys are skipped and a missing value becomes an empty
			// string, matching loadConstants so fresh and reloaded maps agree.
			for (int i=0; i<array.length(); i++)
			{
				JSONObject obj = array.optJSONObject(i);
				if (obj == null)
					continue;
				
				String key = obj.optString("key", "");
				if (key.length() == 0)
					continue;
				
				String value = obj.optString("value", "");
				newConstants.put(key, value);
			}
			
			// Saving happens only after a non-empty array was seen, so an empty result never
			// overwrites the stored constants.
			SessionDataManager.saveConstants(context, serviceCode, zone, newJsonString);		                
		return newConstants;
	}

	private static void getGMC2ToServer(final Context context, final String serviceCode, final String zone, 
			final String url, final Map<String, String> params, final GetGMC2Listener getGMC2Listener, final boolean isRetry)
	{
		Log.d(TAG, "Request zalvovanS constants");
		HttpAsyncTask task = new HttpAsyncTask(url, "GET");
		HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTaskListener() 
		{
			@Override
			public void onReceive(Result result, String response) 
			{
				// Stays null on every failure path, so the listener then gets a null map together
				// with a failing Result.
				Map<String, String> newConstants = null;
				if (result.isSuccess()) 
				{	 
					// 파라미터가 동일하다면 resCode가 2가 오며, 기존 데이터를 사용한다.
					newConstants = parseResult(context, serviceCode, zone, response);
					// Null here covers both unchanged constants and unusable replies; both are
					// reported with the same error code, so a caller without saved data learns
					// only that no constants came back.
					if (newConstants == null)
					{
						result = new Result(196610, "No constants, Error is occured.");
					}
				}
				else
				{
					// On a bad gateway (502) the request is retried once.
					if (HttpURLConnection.HTTP_BAD_GATEWAY == result.getCode()) 
					{
						Log.e(TAG, "GMC2 error HTTP_STATUS_BAD_GATEWAY : Retry = " + (isRetry ? "true" : "false"));
						if (isRetry)
						{
							// The retry passes false, so a second bad gateway falls through and is
							// reported to the listener.
							getGMC2ToServer(context, serviceCode, zone, url, params, getGMC2Listener, false);
							return;
						}
					}
				}
				
				// Null when getGMC2 already delivered saved constants; the request then only
				// refreshes what is stored.
				if (getGMC2Listener != null)
					getGMC2Listener.onGetGMC2(result, newConstants);
			}
		};
		
		// Request
		task.execute(params, httpAsyncTaskListener);
	}
	
	
	
	public interface GetGMC2Listener 
	{
		public void onGetGMC2(Result result, Map<String, String> createdConstants);
	}
	
	public static void getGMC2(Context context, String ZalvovanGameCode, String zone, 
			final GetGMC2Listener getGMC2Listener)
	{
		// Fills in the default service code and the configuration's major version as the version
		// parameter.
		getGMC2(context, SERVICE_CODE, Configuration.getMajorVersion(), ZalvovanGameCode, zone, getGMC2Listener);
	}
	// Request Game Constants
	public static void getGMC2(final Context context, final String serviceCode, final String version, String ZalvovanGameCode, 
			final String zone, GetGMC2Listener getGMC2Listener)
	{
		Log.d(TAG, "Get zalvovanS constants");
		String url;
		
		// 있는 데이터 콜백 줌.
		Map<String, String> savedlConstants = SessionDataManager.loadConstants(context, serviceCode, zone);
		
		// Saved constants are delivered at once with result code 0, and the listener is cleared so
		// the server reply that follows is not reported a second time. The request still goes out
		// and can refresh the stored constants.
		if (savedlConstants.size() > 0)
		{
			Log.d(TAG, "Already ZalvovanS constants saved. return success");
			Result result = new Result(0, "Success");
			getGMC2Listener.onGetGMC2(result, savedlConstants);
			
			getGMC2Listener = null;
		}
		String countryCode = SessionDataManager.getCountryCode(context);
		
		// With no stored country, the global-game setting picks the address; a stored "KR", in any
		// letter case, picks the domestic one, and any other code picks the global one.
		if(TextUtils.isEmpty(countryCode))
		{
			url=( Configuration.isGlobalGame())?GMC2_GLOBAL:GMC2;
		}
		else if(countryCode.equalsIgnoreCase("KR"))
		{
			url=GMC2;
		}
		else
		{
			url=GMC2_GLOBAL;
		}
		// A run outside the real network points both addresses at its own server.
		url = System.getProperty("zalvovan.constantsUrl", url);
		
		// Hash of the currently saved constants text, or of the empty string when none is saved; a
		// match lets the server reply with resCode 2.
		String checksum = SessionDataManager.loadChecksum(context, serviceCode, zone);
		
		Map<String,String> params = new HashMap<String,String>();
		params.put("serviceCode", serviceCode);
		params.put("localeCode", LOCALE);
		params.put("version", version);
		params.put("zone", zone);
		params.put("gameCode", ZalvovanGameCode);
		params.put("checksum", checksum);
		
		// Passing true allows the first attempt to be retried once on a bad gateway.
		getGMC2ToServer(context, serviceCode, zone, url, params, getGMC2Listener, true);
	}
	
	/**
	 * Posts straight to the given URL with no path appended, and marks the sign-in as persisted
	 * along with the persistent token.
	 */
	public static void applicationSignIn(String url, String networkGameCode, String resourceCode, String persistentToken,
			HttpAsyncTaskListener httpAsyncTaskListener) {
		Log.d(TAG, "Request applicationSignIn");
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("persistentSignToken", persistentToken);
		params.put("gameCode", networkGameCode);
		params.put("locale", resourceCode);
		params.put("isPersisted", "true");

		HttpAsyncTask task = new HttpAsyncTask(url, "POST");
		task.addHeader("Accept", "application/json");
		task.execute(params, httpAsyncTaskListener);
	}
}
