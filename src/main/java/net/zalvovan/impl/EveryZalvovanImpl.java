/*
 * Signs a user in to the EveryZalvovan channel and fetches that user's own profile and friend
 * list, through a singleton built lazily by a holder class. Sign-in first tries an application
 * sign-in with the stored persistent token. When there is no token, or that attempt fails, it
 * launches LoginActivity, keeps the caller's callback in signInCallback, and finishes in
 * onActivityResult. Every route that reaches the sign-in success path goes through accessToServer
 * before the callback fires. Profile and friend requests need a cipher option that is fetched from
 * the server once and cached in the option field; their responses are decrypted with it, parsed,
 * and delivered on the session activity's UI thread.
 */
package net.zalvovan.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.zalvovan.Channel;
import net.zalvovan.Configuration;
import net.zalvovan.EveryZalvovan.EveryZalvovanProfile;
import net.zalvovan.EveryZalvovan.RequestFriendsListener;
import net.zalvovan.EveryZalvovan.RequestMyProfileListener;
import net.zalvovan.Log;
import net.zalvovan.LoginActivity;
import net.zalvovan.Result;
import net.zalvovan.Session;
import net.zalvovan.core.HttpAsyncTask.HttpAsyncTaskListener;
import net.zalvovan.util.CookieHelper;
import net.zalvovan.util.crypto.CipherOption;
import net.zalvovan.util.crypto.SimpleCrypto;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 에브리넷마블 클래스
 * 
 */
public class EveryZalvovanImpl {
	/** TAG */
	private static final String TAG = EveryZalvovanImpl.class.getName();
	
	/** 에브리넷마블 인스턴스 */
	private static class EveryZalvovanImplHolder {
		/**
		 * The holder class is initialized only when getInstance first reads this field, so the
		 * instance is created lazily, and class initialization guarantees it is built once.
		 */
		static final EveryZalvovanImpl instance = new EveryZalvovanImpl();
	}

	/**
	 * Transformation string given to the CipherOption that getCipherOption builds from the
	 * server-supplied key and iv.
	 */
	private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS7Padding";
	
	/** EveryZalvovan login request code */
	private final int REQUEST_CODE_EVERYNETMARBLE_LOGIN = 20140724;
	
	/** 에브리넷마블 callback listener */
	private interface GetCipherOptionListener {
		/**
		 * The GMC2 listener calls this with true only after it has assigned the option field, and
		 * with false in every other case.
		 */
		public void onGetCipherOption(boolean isSuccess);
	}
	
	/** 에브리넷마블 암호화 처리를 위한 객체 */
	private CipherOption option;
	
	/** 인증 callback */
	private SignInCallback signInCallback;
	
	/** sign in callback interface */
	public interface SignInCallback {
		/**
		 * On the error paths in this class, userKey and accessToken are null; accessToServer
		 * passes on whatever user key and token it was given, whatever the access result is.
		 */
		public void onSignIn(Result result, String userKey, String accessToken);
	}
	
	/** constructor */
	public EveryZalvovanImpl() {
		
	}
	
	/**
	 * security values default를 세팅한다
	 * 
	 * @param context
	 * @param gameCode
	 * @param zone
	 * @param listener
	 */
	private void getCipherOption(Context context, String gameCode, String zone, final GetCipherOptionListener listener) {
		// Turns the constants map returned by the server into the shared cipher option.
		SessionNetwork.GetGMC2Listener getGMC2Listener = new SessionNetwork.GetGMC2Listener() {
			@Override
			public void onGetGMC2(Result result, Map<String, String> consts) {
				if (result.isSuccess()) {
					String sKey = consts.get("key");
					String iv = consts.get("iv");
					
					
					// Both values are required. A missing or empty one leaves option as it was
					// (null if it was never set), so the next profile or friend request asks the
					// server again.
					if (!TextUtils.isEmpty(sKey) && !TextUtils.isEmpty(iv)) {
						// Cached on the singleton; requestMyProfile and requestFriends skip this
						// whole fetch once option is non-null.
						option = new CipherOption(CIPHER_ALGORITHM, sKey, iv);
						listener.onGetCipherOption(true);
					} else {
						listener.onGetCipherOption(false);
					}
				} else {
					listener.onGetCipherOption(false);
				}
			}
		};
		
		String type = "security";
		String version = "1.0.0";
		// Asks for the security constants, version 1.0.0, for this game code and zone; the
		// response map is read for its key and iv entries.
		SessionNetwork.getGMC2(context, type, version, gameCode, zone, getGMC2Listener);
	}
	
	/**
	 * EveryZalvovan AutoSignIn을 시도한다
	 * 
	 * @param activity
	 * @param callback
	 */
	public void autoSignIn(final Activity activity, final SignInCallback callback) {
		Log.d(TAG, "Try everyZalvovan auto signIn");
				
		// Without a stored persistent token there is nothing to exchange, so the method returns
		// without invoking the callback; signIn checks for the token before it calls here.
		String persistentToken = SessionDataManager.getPersistentToken(activity.getApplicationContext());
		if (TextUtils.isEmpty(persistentToken)) {
			Log.d(TAG, "EveryZalvovan persistentToken is null");
			
			return;
		}
		
		// The sign-in endpoint comes from the session's URL table, and the locale is sent as the
		// device default in Locale.toString form, e.g. ko_KR.
		String url = SessionImpl.getInstance().getUrl("applicationSignUrl");
		String cpCode = Configuration.getGameCode();
		String locale = Locale.getDefault().toString();
		
		HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTaskListener() {
			@Override
			public void onReceive(Result result, String json) {
				
				// A transport failure goes straight to the callback; a transport success can still
				// carry a nonzero errorCode inside the response object.
				if (result.isSuccess()) {

					try {
						
						JSONObject jsonObject = new JSONObject(json);
						JSONObject responseJsonObject = jsonObject.getJSONObject("response");
	
						int errorCode = responseJsonObject.getInt("errorCode");
						String errorMessage = responseJsonObject.getString("errorMessage");
	
						// A nonzero errorCode clears the stored token, so the next signIn skips
						// auto sign-in and opens LoginActivity directly.
						if (errorCode != 0) {
							Log.d(TAG, "applicationSignIn errorCode : " + errorCode +", errorMessage : " + errorMessage + "\n"
									+ "applicationSignIn fail. delete persistentToken");
							
							SessionDataManager.setPersistentToken(activity.getApplicationContext(), null);
	
							if (callback != null) {
								Result resultApplicationSignError = new Result(
										65538,
										"errorCode:" + errorCode);
								callback.onSignIn(resultApplicationSignError, null, null);
							}
	
						} else {
							
							// On success, cookies must hold PublicToken and clients must hold cn,
							// DisplayCn, MobileVerification and a renewed PersistentSignToken; a
							// missing key throws JSONException, which the catch below reports.
							JSONObject cookieJsonObject = responseJsonObject.getJSONObject("cookies");
							
							String publicToken = cookieJsonObject.getString("PublicToken");
							JSONObject secureTokenJsonObject = cookieJsonObject.optJSONObject("SecureToken");
							// SecureToken is optional: a response without it gives "".
							String secureToken = secureTokenJsonObject == null ? "" : secureTokenJsonObject.optString("$");
							
							JSONObject clientsJsonObject = responseJsonObject.getJSONObject("clients");
							String cn = clientsJsonObject.getString("cn");
							String pinId = clientsJsonObject.getString("DisplayCn");
							boolean mobileVerification = clientsJsonObject.getBoolean("MobileVerification");
	
							String persistentToken = clientsJsonObject
									.getString("PersistentSignToken");
	
							// save tokens and cookies
							SessionDataManager.setPersistentToken(activity.getApplicationContext(), persistentToken);
							// The renewed persistent token replaces the one just used, and
							// PublicToken is stored as this channel's token.
							SessionDataManager.setChannelToken(activity.getApplicationContext(), Channel.EveryZalvovan, publicToken);
	
							// All six values become cookies; the MobileVerification flag is stored
							// as the text true or false.
							Map<String, String> values = new HashMap<String, String>();
	
							values.put("PublicToken", publicToken);
							values.put("PersistentSignToken", persistentToken);
	
							values.put("cn", cn);
							values.put("DisplayCn", pinId);
							values.put("mobileVerification", String.valueOf(mobileVerification));
							values.put("SecureToken", secureToken);
							
							// Written for both the bare host and the dot-prefixed domain, so the
							// cookies match the host and its subdomains.
							CookieHelper.setCookies(activity.getApplicationContext(), "sample-games.example", values);
							CookieHelper.setCookies(activity.getApplicationContext(), ".sample-games.example", values);
	
							Log.d(TAG, "EveryZalvovan auto signIn success");
	
							// Success is reported only after the access call returns, with cn as
							// the user key and PublicToken as the access token.
							accessToServer(callback, cn, publicToken);
						}
						
					} catch (JSONException e) {
						// Malformed JSON or a missing required field ends here, and the exception
						// message becomes the result text.
						e.printStackTrace();
						
						if (callback != null) {
							Result resultApplicationSignError = new Result(
									196613, e.getMessage());
							callback.onSignIn(resultApplicationSignError, null, null);
						}
					}
				} else {
					callback.onSignIn(result, null, null);
				}
			}
		};
		
		// Runs asynchronously; the listener above handles the response when it arrives.
		SessionNetwork.applicationSignIn(url, cpCode, locale, persistentToken, httpAsyncTaskListener);
	}
	
	/**
	 * EveryZalvovan SignIn
	 * 
	 * @param activity
	 * @param callback
	 */
	public void signIn(final Activity activity, final SignInCallback callback) {
		// Chooses the sign-in route: with no stored token the login screen opens at once,
		// otherwise auto sign-in is tried first.
		String persistentToken = SessionDataManager.getPersistentToken(activity
				.getApplicationContext());
		
		if (TextUtils.isEmpty(persistentToken)) {
			// Stored because the login outcome arrives later through onActivityResult, which reads
			// this field.
			signInCallback = callback;
			
			Intent intent = new Intent(activity.getApplicationContext(), LoginActivity.class);
			// This request code marks the login screen's result, and the flow resumes in
			// onActivityResult below.
			activity.startActivityForResult(intent, REQUEST_CODE_EVERYNETMARBLE_LOGIN);
		} else {
			// Wraps the caller's callback so that any auto sign-in failure, including a token that
			// autoSignIn has just cleared, falls back to the interactive login.
			EveryZalvovanImpl.SignInCallback autoSignInCallback = new EveryZalvovanImpl.SignInCallback() {
				@Override
				public void onSignIn(Result result, String userKey, String accessToken) {
					if (result.isSuccess()) {
						// autoSignIn's success path has already called accessToServer.
						if (callback != null) {
							callback.onSignIn(result, userKey, accessToken);
						}
					} else {
						signInCallback = callback;
						
						Intent intent = new Intent(activity.getApplicationContext(), LoginActivity.class);
						activity.startActivityForResult(intent, REQUEST_CODE_EVERYNETMARBLE_LOGIN);
					}
				}
			};
			
			autoSignIn(activity, autoSignInCallback);
		}
	}
	
	/**
	 * Delivers the profile result on the UI thread of the activity that SessionImpl holds, so
	 * listeners may touch views; SessionImpl must hold an activity when this runs.
	 */
	private void responseRequestMyProfile(
			final RequestMyProfileListener listener, final Result result,
			final EveryZalvovanProfile everyZalvovanProfile) {

		Activity activity = SessionImpl.getInstance().getActivity();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listener.onReceived(result, everyZalvovanProfile);
			}
		});
	}

	/**
	 * Delivers the friend results on the same UI thread. Error paths pass null for both lists,
	 * while success paths pass two non-null lists, which may be empty.
	 */
	private void responseRequestFriends(final RequestFriendsListener listener,
			final Result result,
			final List<EveryZalvovanProfile> everyZalvovanProfileList,
			final List<EveryZalvovanProfile> everyZalvovanBudyList) {

		Activity activity = SessionImpl.getInstance().getActivity();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listener.onReceived(result, everyZalvovanProfileList,
						everyZalvovanBudyList);
			}
		});
	}
	
	
	/**
	 * 에브리넷마블 프로필을 조회한다
	 * 
	 * 본 callback은 Activity의 UI Thread에서 동작하게 된다
	 * 
	 * @param context
	 * @param requestMyProfileListener
	 */
	public void requestMyProfile(final Context context, final RequestMyProfileListener requestMyProfileListener) {
		// The user counts as signed in when SessionImpl has a non-empty channel ID; otherwise the
		// listener gets an error and no network call is made.
		String everyZalvovanID = SessionImpl.getInstance().getChannelID(Channel.EveryZalvovan);
		
		if (everyZalvovanID == null || everyZalvovanID.length() == 0) {
			Log.i(TAG, "EveryZalvovan is not logined");
			
			Result result = new Result(196609, "EveryZalvovan is not logined");
			responseRequestMyProfile(requestMyProfileListener, result, null);
		} else {
			// The first request fetches the cipher option before the profile call; later requests
			// reuse the cached option.
			if (option == null) {
				String gameCode = Configuration.getGameCode();
				String zone = Configuration.getZone();
				
				GetCipherOptionListener getCipherOptionListener = new GetCipherOptionListener() {
					@Override
					public void onGetCipherOption(boolean isSuccess) {
						if (isSuccess) {
							requestGetProfile(requestMyProfileListener);
						} else {
							Result result = new Result(65538, "Fail to get security values.");
							responseRequestMyProfile(requestMyProfileListener, result, null);
						}
					}
				};
				
				getCipherOption(context, gameCode, zone, getCipherOptionListener);
			} else {
				requestGetProfile(requestMyProfileListener);
			}
		}
	}
	
	/**
	 * 에브리넷마블 친구 목록을 조회한다
	 * 
	 * callback은 activity의 UI Thread에서 동작하게 된다
	 * 
	 * @param context
	 * @param requestFriendsListener
	 */
	public void requestFriends(final Context context, final RequestFriendsListener requestFriendsListener) {
		String everyZalvovanID = SessionImpl.getInstance().getChannelID(Channel.EveryZalvovan);
		if (everyZalvovanID == null || everyZalvovanID.length() == 0) {
			Log.i(TAG, "EveryZalvovan is not logined");
			
			Result result = new Result(196609, "EveryZalvovan is not logined");
			responseRequestFriends(requestFriendsListener, result, null, null);
		} else {
			// Same lazy fetch of the cipher option as in requestMyProfile, followed by the buddy
			// list request.
			if (option == null) {
				String gameCode = Configuration.getGameCode();
				String zone = Configuration.getZone();
				
				GetCipherOptionListener getCipherOptionListener = new GetCipherOptionListener() {
					@Override
					public void onGetCipherOption(boolean isSuccess) {
						if (isSuccess) {
							requestGetBuddyList(requestFriendsListener);
						} else {
							Result result = new Result(65538, "Fail to get security values.");
							responseRequestFriends(requestFriendsListener, result, null, null);
						}
					}
				};
				
				getCipherOption(context, gameCode, zone, getCipherOptionListener);
			} else {
				requestGetBuddyList(requestFriendsListener);
			}
		}
	}
	
	
	/**
	 * EveryZalvovanNetwork의 EveryZalvovan.access를 수행한다
	 * 
	 * @param callback
	 * @param userKey
	 * @param accessToken
	 */
	private void accessToServer(final SignInCallback callback, final String userKey, final String accessToken) {
		// The callback receives this access call's result rather than the earlier sign-in result;
		// the response body is ignored.
		String url = SessionImpl.getInstance().getUrl("profileUrl");
		List<String> cookie = getRequestCookie();
		String id = Configuration.getGameCode();
		
		// The request is identified by the game code and carries the PublicToken cookie.
		EveryZalvovanNetwork.access(url, cookie, id, new HttpAsyncTaskListener() {
			@Override
			public void onReceive(Result result, String json) {
				if (callback != null) {
					callback.onSignIn(result, userKey, accessToken);
				}
			}
		});
	}
	
	
	/**
	 * EveryZalvovanNetwork의 EveryZalvovan.getProfiles를 수행한다
	 * 
	 * @param requestMyProfileListener
	 */
	private void requestGetProfile(final RequestMyProfileListener requestMyProfileListener) {
		String url = SessionImpl.getInstance().getUrl("profileUrl");
		List<String> cookie = getRequestCookie();
		String cn = SessionImpl.getInstance().getChannelID(Channel.EveryZalvovan);
		
		// The response is encrypted and is decrypted below with the same cached option that is
		// passed with the request.
		EveryZalvovanNetwork.getProfiles(url, option, cookie, cn, new HttpAsyncTaskListener() {
			
			@Override
			public void onReceive(Result result, String json) {
				if (result.isSuccess()) {
					String profileJsonString;
					try {
						profileJsonString = SimpleCrypto.decrypt(json, option);
					} catch (Exception e) {
						e.printStackTrace();
						
						Result nmResult = new Result(65538, "Fail to decrypt: " + json);
						responseRequestMyProfile(requestMyProfileListener, nmResult, null);
						
						return;
					}
					
					// The decrypted text must be a JSON object with a profiles array.
					List<EveryZalvovanProfile> profileList = loadJson(profileJsonString, "profiles");

					// A parse failure gives null and an empty array gives size zero; both are
					// errors, because there is no own profile to return.
					if (profileList == null || profileList.size() == 0) {
						Result nmResult = new Result(65538, "Fail to parse profile: " + profileJsonString);
						responseRequestMyProfile(requestMyProfileListener, nmResult, null);
						
						return;
					}

					// Only the first entry is used as the user's own profile.
					EveryZalvovanProfile profile = profileList.get(0);
					// The game player ID comes from Session and is attached to the returned
					// profile.
					profile.setPlayerID(Session.getInstance().getPlayerID());

					responseRequestMyProfile(requestMyProfileListener,
							result, profile);
					
				} else {
					responseRequestMyProfile(requestMyProfileListener, result, null);
				}
			}
		});
	}
	
	
	/**
	 * Builds a one-element cookie list from the session's channel token; for example, a token abc
	 * gives PublicToken=abc; with the trailing separator included.
	 */
	private List<String> getRequestCookie() {
		List<String> cookie = new ArrayList<String>();
		
		String emaToken = SessionImpl.getInstance().getChannelToken(Channel.EveryZalvovan);
		
		String publicToken = "PublicToken=" + emaToken + "; ";
		cookie.add(publicToken);
		
		return cookie;
	}
	
	/**
	 * Returns null when the text is not a JSON object or has no array under identifier. Otherwise
	 * it returns a list that skips entries that are not objects, so [obj, 5, obj] gives two
	 * profiles and an empty array gives an empty, non-null list.
	 */
	private List<EveryZalvovanProfile> loadJson(String json, String identifier) {
		JSONObject obj;
		try {
			obj = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
			
			return null;
		}
		
		List<EveryZalvovanProfile> everynetmarbleProfileList = new ArrayList<EveryZalvovanProfile>();

		JSONArray jsonArray = obj.optJSONArray(identifier);
		if (jsonArray == null)
			return null;

		for (int idx = 0; idx < jsonArray.length(); idx++) {
			JSONObject jsonObj = jsonArray.optJSONObject(idx);
			if (jsonObj != null) {
				EveryZalvovanProfile everyZalvovanProfile = new EveryZalvovanProfile(
						jsonObj);
				everynetmarbleProfileList.add(everyZalvovanProfile);
			}
		}

		return everynetmarbleProfileList;
	}
	
	
	/**
	 * EveryZalvovanNetwork의 EveryZalvovan.getBuddyList를 수행한다
	 * 
	 * @param requestFriendsListener
	 */
	private void requestGetBuddyList(final RequestFriendsListener requestFriendsListener) {
		// The buddy list comes from the community URL and is requested with the game code.
		String url = SessionImpl.getInstance().getUrl("communityUrl");
		List<String> cookie = getRequestCookie();
		String cpCode = Configuration.getGameCode();
		
		EveryZalvovanNetwork.getBuddyList(url, option, cookie, cpCode, new HttpAsyncTaskListener() {
			
			@Override
			public void onReceive(Result result, String json) {

				if (result.isSuccess()) {
					
					String buddylistJsonString;
					try {
						buddylistJsonString = SimpleCrypto.decrypt(json, option);
					} catch (Exception e) {
						e.printStackTrace();
						
						Result nmResult = new Result(65538, "Fail to decrypt: " + json);
						responseRequestFriends(requestFriendsListener, nmResult, null, null);
						
						return;
					}
					
					List<EveryZalvovanProfile> buddyProfileList = loadJson(buddylistJsonString, "buddies");
					
					// Null means the decrypted text could not be parsed, or had no buddies array.
					if (buddyProfileList == null) {
						Result nmResult = new Result(65538, "Fail to parse profile list: " + buddylistJsonString);
						responseRequestFriends(requestFriendsListener, nmResult, null, null);
						
						return;
					}

					// No buddies counts as success: both lists are empty and the player lookup is
					// skipped.
					if (buddyProfileList.size() == 0) {
						Result nmResult = new Result(0, "Success");
						
						List<EveryZalvovanProfile> everyZalvovanProfileList = new ArrayList<EveryZalvovanProfile>();
						List<EveryZalvovanProfile> everyZalvovanBudyList = new ArrayList<EveryZalvovanProfile>();
						responseRequestFriends(requestFriendsListener, nmResult, everyZalvovanProfileList, everyZalvovanBudyList);
					} else {
						// Buddies are keyed by EveryZalvovan ID. A duplicate ID keeps only the
						// last profile, so each friend appears once in the results.
						Map<String,EveryZalvovanProfile> idProfileMap = new HashMap<String, EveryZalvovanProfile>();

						for (EveryZalvovanProfile buddyProfile : buddyProfileList) {
							String channelUserKey = buddyProfile.getEveryZalvovanID();
							idProfileMap.put(channelUserKey, buddyProfile);
						}
						
						// The map's keys are sent to the auth server to learn which buddies also
						// play this game.
						requestProfiles(idProfileMap, requestFriendsListener);
					}
					
				} else {
					responseRequestFriends(requestFriendsListener, result, null, null);
				}
				
			}
		});
	}
	
	
	/**
	 * 친구 ID 목록으로 게임 플레이어 정보를 조회해 앱 친구와 일반 친구로 나눈다
	 * 
	 * @param idProfileMap
	 * @param requestFriendsListener
	 */
	private void requestProfiles(final Map<String,EveryZalvovanProfile> idProfileMap,
			final RequestFriendsListener requestFriendsListener) {
		// The lookup is authorized with the session's device key, player ID and game token; the
		// channel code tells the server which kind of ID the list holds.
		SessionImpl sessionImpl = SessionImpl.getInstance();
		Activity activity = sessionImpl.getActivity();
		String url = sessionImpl.getUrl("authUrl");
		String deviceKey = sessionImpl.getDeviceKey();
		String playerID = sessionImpl.getPlayerID();
		String emaChannel = Channel.EveryZalvovan.getChannelCode();
		String cpCode = Configuration.getGameCode();
		final String gameToken = sessionImpl.getGameToken();
		
		HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTaskListener() {
			@Override
			public void onReceive(Result result, String json) {
				if (result.isSuccess()) {
					try {
						
						JSONObject jsonObject = new JSONObject(json);
						// A missing resultCode defaults to -1 and lands in the error branch; only
						// 200 counts as success.
						int resultCode = jsonObject.optInt("resultCode", -1);
						String resultMessage = jsonObject.getString("resultMessage");

						if (200 == resultCode) {
							JSONObject resultData = jsonObject.getJSONObject("resultData");
							int count = resultData.optInt("count", -1);
							Log.i(TAG, "player count : " + count);
							JSONArray jsonArray = resultData.getJSONArray("players");
							
							List<EveryZalvovanProfile> everyZalvovanProfileList = new ArrayList<EveryZalvovanProfile>();
							List<EveryZalvovanProfile> everyZalvovanBudyList = new ArrayList<EveryZalvovanProfile>();
							// Maps each returned EveryZalvovan ID to its game player ID.
							Map<String, String> playerIDMap = new HashMap<String, String>();
							for (int idx = 0; idx < jsonArray.length(); idx++) {
								JSONObject playerInfoJsonObject = jsonArray.getJSONObject(idx);
								String playerID = playerInfoJsonObject
										.optString("playerId");
								String emaID = playerInfoJsonObject
										.optString(Channel.EveryZalvovan
												.getIdKey());

								// Entries missing either a player ID or an EveryZalvovan ID are
								// dropped, so those buddies end up in the non-player list.
								if (TextUtils.isEmpty(playerID) || TextUtils.isEmpty(emaID)) {
									continue;
								}

								playerIDMap.put(emaID, playerID);
							}

							// Each buddy goes into exactly one list. For example, buddies A, B and
							// C with players returned for A and C give a profile list of A and C,
							// each with its player ID set, and a buddy list of B. HashMap
							// iteration gives neither list a defined order.
							for (String key : idProfileMap.keySet()) {
								EveryZalvovanProfile everyZalvovanProfile = idProfileMap.get(key);

								if (playerIDMap.containsKey(key)) {
									String playerID = playerIDMap.get(key);
									everyZalvovanProfile.setPlayerID(playerID);

									everyZalvovanProfileList.add(everyZalvovanProfile);
								} else {
									everyZalvovanBudyList.add(everyZalvovanProfile);
								}
							}
							
							Log.i(TAG, "everyZalvovanProfileList : " + everyZalvovanProfileList + "\nbudyList: " + everyZalvovanBudyList);
							// Logs the number of buddies who are not players of this game, with
							// zero as the second argument.
							ZalvovanLog.getBuddyList(everyZalvovanBudyList.size(), 0, Channel.EveryZalvovan);

							// Uses the same code 0 and Success text as the branch for an empty
							// buddy list.
							Result nmResult = new Result(0,"Success");
							responseRequestFriends(requestFriendsListener, nmResult, everyZalvovanProfileList, everyZalvovanBudyList);
						} else {
							String msg = "auth server error. resultCode : " + resultCode + ", resultMessage : " + resultMessage;
							Result nmResult = new Result(65538, msg);
							responseRequestFriends(requestFriendsListener, nmResult, null, null);
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
						
						Result nmResult = new Result(196613, e.getMessage());
						responseRequestFriends(requestFriendsListener, nmResult, null, null);
					}
				} else {
					responseRequestFriends(requestFriendsListener, result, null, null);
				}
			}
		};
		
		// The IDs come from map keys, so the list sent to the server has no duplicates.
		List<String> list = new ArrayList<String>(idProfileMap.keySet());
		SessionNetwork.profiles(activity.getApplicationContext(), url, deviceKey,
				playerID, emaChannel, cpCode, list, gameToken,
				httpAsyncTaskListener);
	}
	
	/**
	 * Finishes the interactive login that signIn started. Only resultCode selects the branch;
	 * requestCode is just logged.
	 */
	public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "[onActivityResult] requestCode: " + requestCode + " resultCode: " + resultCode);
		
		if(resultCode == 131073) {		// User Canceled
			Result result = new Result(131073, "User canceled EveryZalvovan logIn");
			signInCallback.onSignIn(result, null, null);
			// Cleared once the outcome is reported, so a later result cannot reach a stale
			// callback.
			signInCallback = null;
		} else if (resultCode == 0) {
			// Reads the channel ID and token that SessionDataManager holds for this channel; they
			// become the user key and access token reported after the access call.
			String channelID = SessionDataManager.getChannelID(context, Channel.EveryZalvovan);
			String channelToken = SessionDataManager.getChannelToken(context, Channel.EveryZalvovan);
			accessToServer(signInCallback, channelID, channelToken);
		}else {																	// UnKnown error
			if (signInCallback != null) {
				// Any result code other than the cancel code and 0 is reported as this unknown
				// error.
				Result result = new Result(65537, "UnKnown");
				signInCallback.onSignIn(result, null, null);
				signInCallback = null;
			}
		}
	}
	
	
	/**
	 * 싱글턴 객체 반환
	 * @return
	 */
	public static EveryZalvovanImpl getInstance() {
		// Returns the same lazily created instance on every call, so all callers that use
		// getInstance share signInCallback and the cached option.
		return EveryZalvovanImplHolder.instance;
	}
}
