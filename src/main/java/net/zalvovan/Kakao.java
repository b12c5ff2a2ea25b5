/*
 * Static entry points for a Kakao account and social API, plus the JSON-backed data classes those
 * calls hand back through listeners. Each request method first reads the Activity held by
 * SessionImpl. If there is none, it reports failure to the caller's listener right away on the
 * calling thread. Otherwise it wraps the caller's listener in one that logs the callback and
 * reposts it to that Activity's UI thread, then passes the wrapper to the matching KakaoImpl
 * method. getExecuteUrl is the exception: it reads its value synchronously from KakaoImpl without
 * touching the session.
 */
package net.zalvovan;

import android.app.Activity;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.zalvovan.impl.KakaoImpl;
import net.zalvovan.impl.SessionImpl;

import org.json.JSONObject;

/**
 * Every member is static or a nested type, so callers use the class directly and never need an
 * instance.
 */
public abstract class Kakao {
	/**
	 * Shared log tag; the nested data classes also use it when they log the JSON they are built
	 * from.
	 */
	private static final String TAG = "Kakao";
	
	/**
	 * Marker interface with no methods. Six of the listener interfaces below extend it;
	 * RequestMyProfileListener and RequestFriendsListener do not.
	 */
	public static interface ResponseListener {
	}
	
	/**
	 * One user profile, filled either from a server JSON object or left blank by the no-arg
	 * constructor for failure callbacks.
	 */
	public static class KakaoProfile {
		/**
		 * No JSON key maps to playerID, so it stays null unless setPlayerID is called.
		 */
		private String playerID;
		private String kakaoID;
		private String nickname;
		private String profileImageURL;
		private String hashedUserKey;
		/**
		 * These two defaults equal the fallbacks used in the JSON constructor, so a blank profile
		 * and a JSON object missing both keys report the same flags.
		 */
		private boolean messageBlocked = false;
		private boolean supportedDevice = true;

		public KakaoProfile() {
		}
		
		/**
		 * The json argument must be non-null, because the log line calls json.toString() before
		 * any field is read.
		 */
		public KakaoProfile(JSONObject json) {
			Log.v(TAG, "json = "+ json.toString());
			// optLong returns 0 when the key is missing, so a profile without "user_id" gets the
			// ID "0", while {"user_id":12345} gives "12345".
			kakaoID = Long.toString(json.optLong("user_id"));
			// optString yields an empty string, not null, for a missing key; the same holds for
			// the other string fields below.
			nickname = json.optString("nickname");
			profileImageURL = json.optString("profile_image_url");
			hashedUserKey = json.optString("hashed_talk_user_id");
			messageBlocked = json.optBoolean("message_blocked", false);
			supportedDevice = json.optBoolean("supported_device", true);
		}
	
		public void setPlayerID(String playerID) {
			this.playerID = playerID;
		}

		public String getPlayerID() {
			return this.playerID;
		}
		
		public void setKakaoID(String kakaoID) {
			this.kakaoID = kakaoID;
		}

		public String getKakaoID() {
			return this.kakaoID;
		}

		public String getNickname() {
			return nickname;
		}

		public String getProfileImageURL() {
			return profileImageURL;
		}

		public String getHashedUserKey() {
			return hashedUserKey;
		}

		public boolean getMessageBlocked() {
			return this.messageBlocked;
		}

		public boolean getSupportedDevice() {
			return this.supportedDevice;
		}
	
		@Override
		public String toString() {
			// Each field is appended in declaration order, and the two booleans are written as the
			// literals true or false.
			StringBuffer sb = new StringBuffer();
			sb.append("KakaoProfile{");
			sb.append("playerID=");
			sb.append(playerID);
			sb.append(",kakaoUserID=");
			sb.append(kakaoID);
			sb.append(",nickname=");
			sb.append(nickname);
			sb.append(",profileImageUrl=");
			sb.append(profileImageURL);
			sb.append(",hashedUserKey=");
			sb.append(hashedUserKey);
			sb.append(",messageBlocked=");
			sb.append(messageBlocked ? "true" : "false");
			sb.append(",supportedDevice=");
			sb.append(supportedDevice ? "true" : "false");
			sb.append("}");
			
			return sb.toString();
		}
	}
	
	/**
	 * A user who accepted an invitation, with the reward states and creation time kept as the raw
	 * strings the server sent.
	 */
	public static class Invitee {
		private String kakaoID;
		private String nickname;
		private String profileImageURL;
		private String senderRewardState;
		private String receiverRewardState;
		private String senderReward;
		private String createAt;
		
		public Invitee() {
		}
		
		/**
		 * Missing keys follow the same rule as KakaoProfile: "0" for the ID and empty strings for
		 * the rest.
		 */
		public Invitee(JSONObject json) {
			Log.d(TAG, "json = "+ json.toString());
			kakaoID = Long.toString(json.optLong("user_id"));
			nickname = json.optString("nickname");
			profileImageURL = json.optString("profile_image_url");
			senderRewardState = json.optString("sender_reward_state");
			receiverRewardState = json.optString("receiver_reward_state");
			senderReward = json.optString("sender_reward");
			createAt = json.optString("created_at");
		}

		public void setKakaoID(String kakaoID) {
			this.kakaoID = kakaoID;
		}

		public String getKakaoID() {
			return this.kakaoID;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public String getNickname() {
			return this.nickname;
		}

		public void setProfileImageURL(String profileImageURL) {
			this.profileImageURL = profileImageURL;
		}

		public String getProfileImageURL() {
			return this.profileImageURL;
		}

		public void setSenderRewardState(String senderRewardState) {
			this.senderRewardState = senderRewardState;
		}

		public String getSenderRewardState() {
			return this.senderRewardState;
		}

		public void setReceiverRewardState(String receiverRewardState) {
			this.receiverRewardState = receiverRewardState;
		}

		public String getReceiverRewardState() {
			return this.receiverRewardState;
		}

		public void setSenderReward(String senderReward) {
			this.senderReward = senderReward;
		}

		public String getSenderReward() {
			return this.senderReward;
		}

		public void setCreateAt(String createAt) {
			this.createAt = createAt;
		}

		public String getCreateAt() {
			return this.createAt;
		}
		
		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("KakaoProfile{");
			sb.append("kakaoUserID=");
			sb.append(kakaoID);
			sb.append(",nickname=");
			sb.append(nickname);
			sb.append(",profileImageURL=");
			sb.append(profileImageURL);
			sb.append(",senderRewardState=");
			sb.append(senderRewardState);
			sb.append(",receiverRewardState=");
			sb.append(receiverRewardState);
			sb.append(",senderReward=");
			sb.append(senderReward);
			sb.append(",createAt=");
			sb.append(createAt);
			sb.append("}");
			
			return sb.toString();
		}
	}
	
	/**
	 * The user who sent the invitation, together with the invitation event and link data carried
	 * in the same JSON object.
	 */
	public static class Inviter {
		private String kakaoID;
		private String nickname;
		private String profileImageURL;
		private String eventID;
		private String receiverReward;
		private String invitationURL;
		private int totalReceiversCount;
		
		public Inviter() {
		}
		
		/**
		 * Fields come from two levels: the event ID and receiver reward come from the nested
		 * "invitation_event" object, and everything else comes from the top level.
		 */
		public Inviter(JSONObject json) {
			Log.d(TAG, "json = "+ json.toString());
			JSONObject invitationEvent = json.optJSONObject("invitation_event");
			// When "invitation_event" is absent, eventID and receiverReward stay null rather than
			// becoming empty strings as the other string fields do.
			if (invitationEvent != null) {
				eventID = invitationEvent.optString("id");
				receiverReward = invitationEvent.optString("receiver_reward");
			}

			invitationURL = json.optString("invitation_url");
			kakaoID = Long.toString(json.optLong("user_id"));
			nickname = json.optString("nickname");
			profileImageURL = json.optString("profile_image_url");
			// An explicit fallback of 0, so a missing count reads as zero receivers.
			totalReceiversCount = json.optInt("total_receivers_count", 0);
		}
		
		public void setKakaoID(String kakaoID) {
			this.kakaoID = kakaoID;
		}

		public String getKakaoID() {
			return this.kakaoID;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public String getNickname() {
			return this.nickname;
		}

		public void setProfileImageURL(String profileImageURL) {
			this.profileImageURL = profileImageURL;
		}

		public String getProfileImageURL() {
			return this.profileImageURL;
		}

		public void setEventID(String eventID) {
			this.eventID = eventID;
		}

		public String getEventID() {
			return this.eventID;
		}
		
		public void setReceiverReward(String receiverReward) {
			this.receiverReward = receiverReward;
		}

		public String getReceiverReward() {
			return this.receiverReward;
		}

		public void setInvitationURL(String invitationURL) {
			this.invitationURL = invitationURL;
		}

		public String getInvitationURL() {
			return this.invitationURL;
		}

		public void setTotalReceiversCount(int totalReceiversCount) {
			this.totalReceiversCount = totalReceiversCount;
		}

		public int getTotalReceiversCount() {
			return this.totalReceiversCount;
		}
		
		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("KakaoProfile{");
			sb.append("kakaoUserID=");
			sb.append(kakaoID);
			sb.append(",nickname=");
			sb.append(nickname);
			sb.append(",profileImageUrl=");
			sb.append(profileImageURL);
			sb.append(",eventID=");
			sb.append(eventID);
			sb.append(",receiverReward=");
			sb.append(receiverReward);
			sb.append(",invitationURL=");
			sb.append(invitationURL);
			sb.append(",totalReceiversCount=");
			sb.append(totalReceiversCount);
			sb.append("}");
			
			return sb.toString();
		}
	}
	
	/**
	 * One invitation event, covering its reward strings, its start and end strings, and the cap on
	 * sender rewards.
	 */
	public static class InvitationEvent {
		private String eventID;
		private int maxSenderRewardCount;
		private String startsAt;
		private String endsAt;
		private String senderReward;
		private String receiverReward;
		
		public InvitationEvent() {
		}
		
		public InvitationEvent(JSONObject json) {
			Log.v(TAG, "json = "+ json.toString());
			eventID = json.optString("id");
			// The JSON key is the plural "max_sender_rewards_count"; a missing key gives 0.
			maxSenderRewardCount = json.optInt("max_sender_rewards_count", 0);
			startsAt = json.optString("starts_at");
			endsAt = json.optString("ends_at");
			senderReward = json.optString("sender_reward");
			receiverReward = json.optString("receiver_reward");
		}
		
		public void setEventID(String eventID) {
			this.eventID = eventID;
		}

		public String getEventID() {
			return this.eventID;
		}
		
		public void setMaxSenderRewardCount(int maxSenderRewardCount) {
			this.maxSenderRewardCount = maxSenderRewardCount;
		}

		public int getMaxSenderRewardCount() {
			return this.maxSenderRewardCount;
		}
		
		public void setStartsAt(String startsAt) {
			this.startsAt = startsAt;
		}

		public String getStartsAt() {
			return this.startsAt;
		}
		
		public void setEndsAt(String endsAt) {
			this.endsAt = endsAt;
		}

		public String getEndsAt() {
			return this.endsAt;
		}
		
		public void setSenderReward(String senderReward) {
			this.senderReward = senderReward;
		}

		public String getSenderReward() {
			return this.senderReward;
		}

		public void setReceiverReward(String receiverReward) {
			this.receiverReward = receiverReward;
		}

		public String getReceiverReward() {
			return this.receiverReward;
		}

		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("KakaoProfile{");
			sb.append("eventID=");
			sb.append(eventID);
			sb.append(",maxSenderRewardCount=");
			sb.append(maxSenderRewardCount);
			sb.append(",startsAt=");
			sb.append(startsAt);
			sb.append(",endsAt=");
			sb.append(endsAt);
			sb.append(",senderReward=");
			sb.append(senderReward);
			sb.append(",receiverReward=");
			sb.append(receiverReward);
			sb.append("}");
			
			return sb.toString();
		}
	}
	
	/**
	 * The caller's own invitation link and how many users have received it.
	 */
	public static class InvitationSender {
		private String invitationURL;
		private int totalReceiversCount;
		
		public InvitationSender() {
		}
		
		/**
		 * Reads the same two top-level keys that Inviter reads, with the same fallbacks of an
		 * empty string and 0.
		 */
		public InvitationSender(JSONObject json) {
			Log.v(TAG, "json = "+ json.toString());
			invitationURL = json.optString("invitation_url");
			totalReceiversCount = json.optInt("total_receivers_count", 0);
		}
		
		public void setInvitationURL(String invitationURL) {
			this.invitationURL = invitationURL;
		}

		public String getInvitationURL() {
			return this.invitationURL;
		}
		public void setTotalReceiversCount(int totalReceiversCount) {
			this.totalReceiversCount = totalReceiversCount;
		}

		public int getTotalReceiversCount() {
			return this.totalReceiversCount;
		}
		
		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("KakaoProfile{");
			sb.append("invitationURL=");
			sb.append(invitationURL);
			sb.append(",totalReceiversCount=");
			sb.append(totalReceiversCount);
			sb.append("}");
			
			return sb.toString();
		}
	}
	
	/**
	 * Called once with the result and a profile; on the no-Activity path that profile is a blank
	 * KakaoProfile, never null.
	 */
	public static interface RequestMyProfileListener {
		public void onReceived(Result result, KakaoProfile myProfile);
	}
	
	/**
	 * Returns two separate profile lists. On the no-Activity path both are new empty ArrayLists.
	 */
	public static interface RequestFriendsListener {
		public void onReceived(Result result, List<KakaoProfile> appBuddyList, List<KakaoProfile> buddyList);
	}
	
	public static interface SendMessageListener extends ResponseListener {
		public void onSend(Result result);
	}
	
	public static interface PostStoryListener extends ResponseListener {
		public void onPost(Result result);
	}
	
	public static interface RequestInviterListener extends ResponseListener {
		public void onReceived(Result result, Inviter inviter);
	}
	
	public static interface RequestAcceptedInviteesListener extends ResponseListener {
		public void onReceived(Result result, List<Invitee> acceptedInviteeList);
	}
	
	/**
	 * One callback carries both the sender's own invitation data and the list of events.
	 */
	public static interface RequestInvitationEventListListener extends ResponseListener {
		public void onReceived(Result result, InvitationSender invitationSender, List<InvitationEvent> invitationEventList);
	}
	
	public static interface UnregisterListener extends ResponseListener {
		public void onUnregister(Result result);
	}

	/*
	 * 내 프로필을 요청한다.
	 * @param
	 * 	listener : 결과
	 * @return 
	 * 	KakaoProfile : myProfile
	 */
	public static void requestMyProfile(final RequestMyProfileListener listener) {
		// Every public request follows the same steps: log the call, check the session Activity,
		// wrap the listener, and delegate to KakaoImpl.
		Log.APICalled("void Kakao.requestMyProfile()");
		Log.d(TAG, "Parameters. listener : "+ listener);

		// The Activity comes from session state set elsewhere, so requests made before a session
		// exists take the failure branch below.
		SessionImpl sessionImpl = SessionImpl.getInstance();
		final Activity activity = sessionImpl.getActivity();
		// On this path the listener runs synchronously on the caller's thread, not on the UI
		// thread, and KakaoImpl is never called.
		if (activity == null) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");
			if (listener != null) {
				// All public methods in this class that check for an Activity report the same
				// result code and message for the missing case.
				Result result = new Result(196610, "Activity is null");
				listener.onReceived(result, new KakaoProfile());
			}
			return;
		}
		
		// The wrapper keeps the Activity captured at request time, so the reply is posted to that
		// Activity's UI thread even if the session changes meanwhile.
		RequestMyProfileListener rcvListener = new RequestMyProfileListener() {
			
			@Override
			public void onReceived(final Result result, final KakaoProfile profile) {
				Log.d(TAG, "requestMyProfile_callback "+ result+", profile : "+ profile);

				Log.APICallback("void Kakao.requestMyProfile()");
				// With a null listener the request is still made; the reply is only logged and
				// then dropped.
				if (listener != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listener.onReceived(result, profile);
						}
					});
				}
			}
		};
		
		KakaoImpl kakaoImpl = KakaoImpl.getInstance();
		// Passes the application Context rather than the Activity, so KakaoImpl gets a Context
		// that is not tied to a single screen.
		kakaoImpl.requestMyProfile(activity.getApplicationContext(), rcvListener);
	}
		
	/*
	 * 카카오톡 친구 목록을 요청한다.
	 * @return
	 * 	KakaoProfile(s) : appBuddyList
	 * 	KakaoProfile(s) : buddyList
	 */
	public static void requestFriends(final RequestFriendsListener listener) {
		Log.APICalled("void Kakao.requestFriends()");
		Log.d(TAG, "Parameters. listener : "+ listener);

		// Same session check as requestMyProfile; only the failure payload differs.
		SessionImpl sessionImpl = SessionImpl.getInstance();
		final Activity activity = sessionImpl.getActivity();
		if (activity == null) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");
			if (listener != null) {
				Result result = new Result(196610, "Activity is null");
				// Fresh mutable lists are passed so the caller can always iterate without a null
				// check.
				listener.onReceived(result, new ArrayList<KakaoProfile>(), new ArrayList<KakaoProfile>());
			}
			return;
		}

		RequestFriendsListener rcvListener = new RequestFriendsListener() {
			
			@Override
			public void onReceived(final Result result, final List<KakaoProfile> appBuddyList, final List<KakaoProfile> buddyList) {
				Log.d(TAG, "requestMyProfile_callback "+ result +", appBuddyList : "+ appBuddyList+", buddyList : "+ buddyList);

				Log.APICallback("void Kakao.requestFriends()");
				if (listener != null) {
					// The lists the implementation delivers are handed to the caller's listener as
					// they are, after hopping to the UI thread.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listener.onReceived(result, appBuddyList, buddyList);
						}
					});
				}
			}
		};
		
		KakaoImpl kakaoImpl = KakaoImpl.getInstance();
		kakaoImpl.requestFriends(activity.getApplicationContext(), rcvListener);
	}
	
	/*
	 * 사용자가 메시지를 전송한다.
	 * @param
	 * 	KakaoProfile : receiver
	 * 	String : templateID
	 * 	String : executeUrl
	 * 	Map<String, String> : tags
	 */
	public static void sendMessage(final KakaoProfile receiver, final String templateID, final String executeUrl, final Map<String, String> tags, final SendMessageListener listener) {
		// Text-only variant: apart from the logged parameters, it does the same work as the Bitmap
		// overload below.
		Log.APICalled("void Kakao.sendMessage()");
		Log.d(TAG, "Parameters. receiver : "+ receiver +", templateID : "+ templateID +", executeUrl : "+ executeUrl+", tags : "+ tags+", listener : "+ listener);

		SessionImpl sessionImpl = SessionImpl.getInstance();
		final Activity activity = sessionImpl.getActivity();
		if (activity == null) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");
			if (listener != null) {
				// The message is not attempted at all when there is no Activity; the caller's
				// onSend gets the failure result directly.
				Result result = new Result(196610, "Activity is null");
				listener.onSend(result);
			}
			return;
		}
		
		SendMessageListener rcvListener = new SendMessageListener() {
			
			@Override
			public void onSend(final Result result) {
				Log.d(TAG, "sendMessage_callback "+ result);

				Log.APICallback("void Kakao.sendMessage()");
				if (listener != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listener.onSend(result);
						}
					});
				}
			}
		};
		
		KakaoImpl kakaoImpl = KakaoImpl.getInstance();
		// Passes null in the image position of the shared KakaoImpl.sendMessage, which is all that
		// separates it from the image overload.
		kakaoImpl.sendMessage(activity.getApplicationContext(), receiver, templateID, null, executeUrl, tags, rcvListener);
	}
	
	/*
	 * 사용자가 이미지와 함께 메시지를 전송한다.
	 * @param
	 * 	KakaoProfile : receiver
	 * 	String : templateID
	 * 	Bitmap : image
	 * 	String : executeUrl
	 * 	Map<String, String> : tags
	 */
	public static void sendMessage(final KakaoProfile receiver, final String templateID, final Bitmap image, final String executeUrl, final Map<String, String> tags, final SendMessageListener listener) {
		// Same flow as the text-only overload, except the caller's Bitmap is forwarded.
		Log.APICalled("void Kakao.sendMessage()");
		Log.d(TAG, "Parameters. receiver : "+ receiver +", templateID : "+ templateID +", image : "+ image +", executeUrl : "+ executeUrl+", tags : "+ tags+", listener : "+ listener);

		SessionImpl sessionImpl = SessionImpl.getInstance();
		final Activity activity = sessionImpl.getActivity();
		if (activity == null) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");
			if (listener != null) {
				Result result = new Result(196610, "Activity is null");
				listener.onSend(result);
			}
			return;
		}
		
		SendMessageListener rcvListener = new SendMessageListener() {
			
			@Override
			public void onSend(final Result result) {
				Log.d(TAG, "sendMessage_callback "+ result);

				Log.APICallback("void Kakao.sendMessage()");
				if (listener != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listener.onSend(result);
						}
					});
				}
			}
		};
		
		KakaoImpl kakaoImpl = KakaoImpl.getInstance();
		// The receiver, template ID, URL and tags are forwarded unchanged; this method does not
		// validate them.
		kakaoImpl.sendMessage(activity.getApplicationContext(), receiver, templateID, image, executeUrl, tags, rcvListener);
	}

	/*
	 * 사용자가 스토리포스트를 업로드한다.
	 * @param
	 * 	Bitmap : image
	 * 	String : message
	 * 	String : executeUrl
	 */
	public static void postStory(final Bitmap image, final String message, final String executeUrl, final PostStoryListener listener) {
		// The image, message and URL are only logged here; any checking happens in KakaoImpl.
		Log.APICalled("void Kakao.postStory()");
		Log.d(TAG, "Parameters. image : "+ image+", message : "+ message +", executeUrl : "+ executeUrl+", listener : "+ listener);

		SessionImpl sessionImpl = SessionImpl.getInstance();
		final Activity activity = sessionImpl.getActivity();
		if (activity == null) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");
			if (listener != null) {
				// Fails fast with the shared result code, calling onPost on the caller's thread.
				Result result = new Result(196610, "Activity is null");
				listener.onPost(result);
			}
			return;
		}
		
		PostStoryListener rcvListener = new PostStoryListener() {
			
			@Override
			public void onPost(final Result result) {
				Log.d(TAG, "postStory_callback "+ result);

				Log.APICallback("void Kakao.postStory()");
				// The caller's onPost always runs on the UI thread on the success path, so UI
				// updates inside it need no extra posting.
				if (listener != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listener.onPost(result);
						}
					});
				}
			}
		};
		
		KakaoImpl kakaoImpl = KakaoImpl.getInstance();
		// Unlike the other requests, this one passes the Activity itself rather than its
		// application Context.
		kakaoImpl.postStory(activity, image, message, executeUrl, rcvListener);
	}

	/*
	 * 실행 URL을 반환한다.
	 * @return
	 * 	String : executeUrl
	 */
	public static String getExecuteUrl() {
		// The same signature string is used for both the call log and the return log, so the two
		// entries match.
		String name = "String Kakao.getExecuteUrl()";
		Log.APICalled(name);
		
		// Synchronous and session-free: there is no Activity check, so the value is whatever
		// KakaoImpl holds at this moment, with no listener involved.
		KakaoImpl kakaoImpl = KakaoImpl.getInstance();
		String executeUrl = kakaoImpl.getExecuteUrl();
		Log.d(TAG, "executeUrl : "+ executeUrl);

		Log.APIReturn(name);
		
		return executeUrl;
	}
	
	/*
	 * 카카오톡에 계정 탈퇴를 요청한다.
	 * @param
	 *  UnregisterListener : listener
	 */
	public static void unregister(final UnregisterListener listener) {
		// Same flow as the other requests, delegating to KakaoImpl.unregister.
		Log.APICalled("void Kakao.unregister()");
		Log.d(TAG, "Parameters. listener : "+ listener);

		SessionImpl sessionImpl = SessionImpl.getInstance();
		final Activity activity = sessionImpl.getActivity();
		if (activity == null) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");
			if (listener != null) {
				// Without an Activity, the unregister request is never sent and onUnregister
				// receives the failure result synchronously.
				Result result = new Result(196610, "Activity is null");
				listener.onUnregister(result);
			}
			return;
		}
		
		UnregisterListener rcvListener = new UnregisterListener() {
			
			@Override
			public void onUnregister(final Result result) {
				Log.d(TAG, "unregister_callback "+ result);

				Log.APICallback("void Kakao.unregister()");
				// The wrapper itself is always passed to KakaoImpl; only the final forwarding step
				// depends on the caller supplying a listener.
				if (listener != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listener.onUnregister(result);
						}
					});
				}
			}
		};
		
		KakaoImpl kakaoImpl = KakaoImpl.getInstance();
		// Uses the application Context, like every other request except postStory.
		kakaoImpl.unregister(activity.getApplicationContext(), rcvListener);
	}
}
