/*
 * Persists session values for the SDK in one private SharedPreferences file, held in a static
 * field that createPreference fills from the first Context it sees. Most values have a setter and
 * a getter, and the getter returns null when the key is absent. Per-channel id and token keys
 * append the channel's value to a fixed prefix. Server constants are kept as raw JSON text under
 * the service code joined with the zone. loadConstants parses that text back into a key-value map,
 * and loadChecksum hashes it so a request can tell the server which constants are already held.
 * Every write is committed synchronously with commit().
 */
package net.zalvovan.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import net.zalvovan.Channel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionDataManager
{
	public static final String SETTING_FILENAME = "ZalvovanS.Auth";
	public static final String KEY_PLAYER_ID = "ZalvovanS.PlayerID";
	public static final String KEY_CHANNEL_ID = "ZalvovanS.ChannelID";
	public static final String KEY_CHANNEL_TOKEN = "ZalvovanS.ChannelToken";
	public static final String KEY_DEVICEKEY = "ZalvovanS.DeviceKey";
	public static final String KEY_COUNTRYCODE = "ZalvovanS.CountryCode";
	public static final String KEY_LATENCY_LOG = "ZalvovanS.LatencyLog";
	public static final String KEY_GMC2_TIME = "ZalvovanS.GMC2Time";
	public static final String KEY_LANGUAGE = "ZalvovanS.Language";
	public static final String KEY_EMA_PERSISTENT_TOKEN = "ZalvovanS.EveryZalvovan.persistentToken";
	public static final String KEY_DEFAULT_LANGUAGE = "ZalvovanS.DefaultLanguage";
	public static final String KEY_LATENCY_LOG_PERCENT = "ZalvovanS.LatencyLogPercent";
	public static final String KEY_TRACKING_ID  = "ZalvovanS.TrackingID";
	public static final String KEY_ATTROBUTION_AD_KEY  = "ZalvovanS.Attribution.Adkey";
	public static final String KEY_CUSTOM_CONFIGURATION = "ZalvovanS.Custom.Configuration";
	
	/**
	 * Shared by every method and never reset, so the Context passed on the first call decides
	 * which preferences are opened for the life of the process.
	 */
	private static SharedPreferences preference = null;
	public static void createPreference(Context context) 
	{
		
		// Every accessor calls this first, so each needs a non-null context whenever nothing has
		// been opened yet.
		if (preference == null)
		{
			preference = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
		}
	}
	
	// PlayerID
	public static void setPlayerID(Context context, String id) 
	{
		if (context == null)
			return;
		
		createPreference(context);
		
		Editor editor = preference.edit();
		
		// A null or empty id clears the stored player id rather than storing an empty string, so
		// getPlayerID then returns null.
		if (TextUtils.isEmpty(id))
			editor.remove(KEY_PLAYER_ID);
		else
			editor.putString(KEY_PLAYER_ID, id);
		
		editor.commit();
	}
	
	public static String getPlayerID(Context context)
	{
		if (context == null)
			return null;
		
		createPreference(context);
		String id = null;
		
		if (preference.contains(KEY_PLAYER_ID))
			id = preference.getString(KEY_PLAYER_ID, null);
		
		return id;
	}
	
	// Channel-ID
	public static void setChannelID(Context context, Channel channel, String id) 
	{
		if (context == null || channel == null)
			return;
		
		createPreference(context);
		Editor editor = preference.edit();
		
		// Each channel gets its own key, e.g. a channel whose getValue() is 3 is stored under the
		// prefix followed by 3, so ids for different channels never overwrite one another.
		String key = KEY_CHANNEL_ID + channel.getValue();
		if (TextUtils.isEmpty(id))
			editor.remove(key);
		else
			editor.putString(key, id);
		
		editor.commit();
	}
	
	public static String getChannelID(Context context, Channel channel)
	{
		if (context == null || channel == null)
			return null;
		
		createPreference(context);
		String id = null;
		
		String key = KEY_CHANNEL_ID + channel.getValue();
		if (preference.contains(key))
			id = preference.getString(key, null);
		
		return id;
	}
	
	// Channel-Token
	public static void setChannelToken(Context context, Channel channel, String token) 
	{
		if (context == null || channel == null)
			return;
		
		createPreference(context);
		
		Editor editor = preference.edit();
		
		// Same per-channel key scheme as the channel id but with the token prefix, so one
		// channel's id and token are stored separately.
		String key = KEY_CHANNEL_TOKEN + channel.getValue();
		if (TextUtils.isEmpty(token))
			editor.remove(key);
		else
			editor.putString(key, token);
		
		editor.commit();
	}
	
	public static String getChannelToken(Context context, Channel channel)
	{
		if (context == null || channel == null)
			return null;
		
		createPreference(context);
		String token = null;
		
		String key = KEY_CHANNEL_TOKEN + channel.getValue();
		if (preference.contains(key))
			token = preference.getString(key, null);
		
		return token;
	}
	
	//DeviceKey
	public static void setDeviceKey(Context context, String deviceKey) 
	{
		// Unlike the player id, an empty device key is ignored and the previously stored key is
		// kept; this setter never clears it.
		if (context == null || TextUtils.isEmpty(deviceKey) )
			return;
		
		createPreference(context);
		
		Editor editor = preference.edit();
		editor.putString(KEY_DEVICEKEY, deviceKey);
		editor.commit();
	}
	
	public static String getDeviceKey(Context context)
	{
		if (context == null)
			return null;
		
		createPreference(context);
		
		return preference.getString(KEY_DEVICEKEY, null);
	}
	
	//TrackingID
	public static void setTrackingID(Context context, String trackingID) 
	{
		// Same keep-on-empty rule as setDeviceKey: a null or empty tracking id leaves the stored
		// one in place.
		if (context == null || TextUtils.isEmpty(trackingID) )
			return;
		
		createPreference(context);
		
		Editor editor = preference.edit();
		editor.putString(KEY_TRACKING_ID, trackingID);
		editor.commit();
	}
	
	public static String getTrackingID(Context context)
	{
		if (context == null)
			return null;
		
		createPreference(context);
		
		return preference.getString(KEY_TRACKING_ID, null);
	}
	
	// Constants for CS
	private static String loadConstantsJSONString(Context context, String serviceCode, String zone)
	{
		// Returns an empty string, never null, when nothing is saved, so makeChecksum always gets
		// a defined input.
		createPreference(context);
		String loadString = preference.getString(serviceCode + zone, "");
		return loadString;
	}
	
	/**
	 * Builds a fresh map on every call from the stored JSON array of key/value objects. Entries
	 * with a missing or empty key are skipped, a missing value becomes an empty string, and a
	 * later duplicate key overwrites an earlier one. If parsing fails midway, the entries read
	 * before the failure are still returned; with nothing saved the map is empty, never null.
	 */
	public static Map<String, String> loadConstants(Context context, String serviceCode, String zone)
	{
		createPreference(context);
		Map<String, String> constants = new HashMap<String, String>();
		
		String loadData = loadConstantsJSONString(context, serviceCode, zone);
		if (!TextUtils.isEmpty(loadData))
		{
			try {
				JSONArray array = new JSONArray(loadData);
				
				for (int i=0; i<array.length(); i++)
				{
					JSONObject obj = array.getJSONObject(i);
					String key = obj.optString("key", "");
					
					if (key.length() != 0)
					{
						String value = obj.optString("value", "");
						constants.put(key, value);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return constants;
	}
	
	public static void saveConstants(Context context, String serviceCode, String zone, String jsonData) 
	{
		createPreference(context);
		
		Editor editor = preference.edit();
		// Stored under the plain concatenation of serviceCode and zone with no prefix, e.g.
		// service code "abc" and zone "1" give key "abc1"; jsonData should be the JSON array text
		// that loadConstants parses.
		editor.putString(serviceCode + zone, jsonData);
		editor.commit();
	}
	
	/**
	 * Appends a fixed suffix to the input and returns the lowercase hex SHA-256 digest of its
	 * UTF-8 bytes, 64 characters long, or null if the digest or encoding is unavailable.
	 */
	private static  String makeChecksum(String jsonStr)
	{
		String str = jsonStr;
		String checker = "CheckSumGenerate";
		str = str + checker;

		String result = null;

		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			byte[] hash;
			
			hash = md.digest(str.getBytes("UTF-8"));
			
			StringBuffer hexString = new StringBuffer();
			for (int i=0; i < hash.length; i++)
			{
				// Adding 0x100 forces three hex digits so substring(1) keeps exactly two, leading
				// zero included: byte 0x0a gives 10+256=266, "10a", then "0a"; a negative byte
				// such as -1 is masked to 255 first, giving "1ff" then "ff".
				hexString.append(Integer.toString((hash[i] & 0xff) + 0x100, 16).substring(1));
			}
			result = hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static String loadChecksum(Context context, String serviceCode, String zone)
	{
		// With nothing saved this hashes the empty string plus the suffix, so a checksum is always
		// produced for the constants request.
		String loadJsonStr = loadConstantsJSONString(context, serviceCode, zone);
		String checksum = makeChecksum(loadJsonStr);

		return checksum;
	}
	
	// CountryCode
	public static void setCountryCode(Context context, String countryCode) 
	{
		// A null or empty country code leaves the previously stored one unchanged.
		if (context == null || TextUtils.isEmpty(countryCode) )
			return;
		
		createPreference(context);
		
		Editor editor = preference.edit();
		editor.putString(KEY_COUNTRYCODE, countryCode);
		editor.commit();
	}
	
	public static String getCountryCode(Context context)
	{
		if (context == null)
			return null;
		
		createPreference(context);
		
		return preference.getString(KEY_COUNTRYCODE, null);
	}
	
	// LatencyLog
	public static void saveLatencyLog(Context context, String json)
	{
		if (context == null)
			return;
		
		createPreference(context);
		
		Editor editor = preference.edit();
		// Null or empty JSON removes the saved latency log instead of storing an empty value.
		if (TextUtils.isEmpty(json))
			editor.remove(KEY_LATENCY_LOG);
		else
			editor.putString(KEY_LATENCY_LOG, json);
		
		editor.commit();
	}
	
	public static String getLatencyLog(Context context)
	{
		if (context == null)
			return null;
		
		createPreference(context);
		
		return preference.getString(KEY_LATENCY_LOG, null);
	}
	
	public static void setLanguage(Context context, String language)
	{
		if (context == null)
			return;
		
		createPreference(context);
		
		Editor editor = preference.edit();
		if (TextUtils.isEmpty(language))
			editor.remove(KEY_LANGUAGE);
		else
			editor.putString(KEY_LANGUAGE, language);
		
		editor.commit();
	}
	
	public static String getLanguage(Context context)
	{
		if (context == null)
			return null;
		
		createPreference(context);
		
		return preference.getString(KEY_LANGUAGE, null);
	}
	
	public static void setDefaultLanguage(Context context, String language)
	{
		if (context == null)
			return;
		
		createPreference(context);
		
		Editor editor = preference.edit();
		if (TextUtils.isEmpty(language))
			editor.remove(KEY_DEFAULT_LANGUAGE);
		else
			editor.putString(KEY_DEFAULT_LANGUAGE, language);
		
		editor.commit();
	}
	
	public static String getDefaultLanguage(Context context)
	{
		if (context == null)
			return null;
		
		createPreference(context);
		
		return preference.getString(KEY_DEFAULT_LANGUAGE, null);
	}
	
	public static void setPersistentToken(Context context, String token)
	{
		if (context == null)
			return;
		
		createPreference(context);
		
		Editor editor = preference.edit();
		if (TextUtils.isEmpty(token))
			editor.remove(KEY_EMA_PERSISTENT_TOKEN);
		else
			editor.putString(KEY_EMA_PERSISTENT_TOKEN, token);
		
		editor.commit();
	}
	
	public static String getPersistentToken(Context context)
	{
		if (context == null)
			return null;
		
		createPreference(context);
		
		return preference.getString(KEY_EMA_PERSISTENT_TOKEN, null);
	}
	
	public static void setLatencyLogPercent(Context context, int percent)
	{
		if (context == null)
			return;
		
		createPreference(context);
		
		Editor editor = preference.edit();
		// Stored as an int under its own key, written exactly as given with no clamping to a
		// percentage range.
		editor.putInt(KEY_LATENCY_LOG_PERCENT, percent);
		editor.commit();
	}
	
	
	public static void setAdKey(Context context, String adkey)
	{
		if (context == null)
			return;
		
		createPreference(context);
		
		Editor editor = preference.edit();
		// A null or empty ad key clears the stored one.
		if (TextUtils.isEmpty(adkey))
			editor.remove(KEY_ATTROBUTION_AD_KEY);
		else
			editor.putString(KEY_ATTROBUTION_AD_KEY, adkey);
		
		editor.commit();
	}
	
	public static String getAdKey(Context context)
	{
		if (context == null)
			return null;
		
		createPreference(context);
		
		return preference.getString(KEY_ATTROBUTION_AD_KEY, null);
	}
	
	public static void setCustomConfiguration(Context context, String customConfig)
	{
		if (context == null)
			return;
		
		createPreference(context);
		
		Editor editor = preference.edit();
		
		// Same clear-on-empty rule as the language and token setters, so getCustomConfiguration
		// then returns null.
		if (TextUtils.isEmpty(customConfig))
		{
			editor.remove(KEY_CUSTOM_CONFIGURATION);
		}
		else
		{
			editor.putString(KEY_CUSTOM_CONFIGURATION, customConfig);
		}
		
		editor.commit();
	}
	
	public static String getCustomConfiguration(Context context)
	{
		if (context == null)
			return null;
		
		createPreference(context);
		
		return preference.getString(KEY_CUSTOM_CONFIGURATION, null);
	}
}
