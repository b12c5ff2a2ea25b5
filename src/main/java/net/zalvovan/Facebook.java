/*
 * Static entry points for Facebook requests: profile, friends, invites, inviters, photo and status
 * posts. Each call first reads the Activity held by the SessionImpl singleton, so a session with
 * an Activity must exist before any request. If there is no Activity, the caller's listener is
 * answered at once, on the calling thread, with an error Result and an empty payload. Otherwise
 * the listener is wrapped in one that logs the outcome and re-posts it to the UI thread, and the
 * request goes to the FacebookImpl singleton. FacebookProfile is the value type those callbacks
 * carry.
 */
package net.zalvovan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.impl.FacebookImpl;
import net.zalvovan.impl.SessionImpl;

public class Facebook {
	private static final String TAG = "Facebook";

	/**
	 * Callback contracts used twice per request: callers implement them, and each method below
	 * wraps the caller's instance in its own implementation that FacebookImpl calls back.
	 */
	public interface RequestMyProfileListener {
		void onReceived(Result result, FacebookProfile profile);
	}

	public interface RequestFriendsListener {
		void onReceived(Result result,List<FacebookProfile> facebookFriendList);
	}

	public interface InviteFriendsListener {
		void onInvite(Result result,List<String> facebookIDList);
	}

	public interface RequestInvitersListener {
		void onReceived(Result result,List<FacebookProfile> inviterFacebookProfileList);
	}

	public interface DeleteInvitersListener {
		void onDelete(Result result);
	}

	public interface PostPhotoListener {
		void onPost(Result result);
	}

	public interface PostStatusUpdateListener {
		void onPost(Result result);
	}

	/**
	 * Holds one user's identifiers and name. Its picture URLs are derived from facebookID rather
	 * than supplied.
	 */
	public static class FacebookProfile {
		private String playerID;
		private String facebookID;
		private String name;

		private String profileImageURL;
		private String profileThumbnailImageURL;

		/**
		 * Format template with two %s slots, filled first with facebookID and then with LARGE or
		 * SMALL as the picture size.
		 */
		private final String facebookPictureUrl= "http://graph.facebook.com/%s/picture?type=%s";
		private final String LARGE = "large";
		private final String SMALL = "small";

		/**
		 * Fields start as empty strings rather than null, so getters and toString on the
		 * error-path profile return empty values. The URL fields stay null until first read.
		 */
		public FacebookProfile() {
			playerID    = new String();
			facebookID  = new String();
			name        = new String();
		}

		public FacebookProfile(String playerID, String facebookID, String name) {
			this.playerID = playerID;
			this.facebookID = facebookID;
			this.name = name;
		}

		public void setPlayerID(String playerID) {
			this.playerID = playerID;
		}

		public String getPlayerID() {
			return playerID;
		}

		public void setFacebookID(String facebookID) {
			this.facebookID = facebookID;
		}

		public String getFacebookID() {
			return facebookID;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getName() {
			return this.name;
		}

		/**
		 * Builds the URL on first call and caches it. A later setFacebookID does not change an
		 * already cached value, so the URL keeps the ID that was current at first read. If the ID
		 * was null then, String.format writes "null" into the URL.
		 */
		public String getProfileImageURL() {
			if(profileImageURL == null) {
				profileImageURL = String.format(facebookPictureUrl, facebookID, LARGE);
			}
			return profileImageURL;
		}

		/**
		 * Same lazy caching as getProfileImageURL(), but with the SMALL size word and its own
		 * cache field.
		 */
		public String getProfileThumbnailImageURL() {
			if(profileThumbnailImageURL == null) {
				profileThumbnailImageURL= String.format(facebookPictureUrl, facebookID, SMALL);
			}
			return profileThumbnailImageURL;
		}

		/**
		 * Unlike the two cached getters, this formats a fresh URL on every call, so it always
		 * reflects the current facebookID. It returns null when the ID is null or empty.
		 */
		public String getProfileImageURL(boolean isThumbnail) {
			if(TextUtils.isEmpty(facebookID))
				return null;
			else {
				if(isThumbnail)
					return String.format(facebookPictureUrl, facebookID, SMALL);
				else
					return String.format(facebookPictureUrl, facebookID, LARGE);
			}
		}

		/**
		 * Calling the cached getters here fills both URL caches as a side effect. Printing a
		 * profile before its ID is set freezes URLs built from that early ID.
		 */
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("FacebookProfile{");
			sb.append("playerID=").append(playerID);
			sb.append(",facebookID=").append(facebookID);
			sb.append(",name=").append(name);
			sb.append(",profileImageURL=").append(getProfileImageURL());
			sb.append(",profileThumbnailImageURL=").append(getProfileThumbnailImageURL());
			sb.append("}");

			return sb.toString();
		}
	};

	/**
	 * Asynchronous: the profile arrives through the listener, never as a return value. A null
	 * listener is allowed; the request still runs and its result is only logged.
	 */
	public static void requestMyProfile(final RequestMyProfileListener listener) {
		Log.APICalled("void Facebook.requestMyProfile()");

		Log.d(TAG, "Parameters. listener : " + listener);

		// Session 획득
		final SessionImpl session = SessionImpl.getInstance();
		final Activity activity = session.getActivity();

		// A null Activity means no session has been created. The error is reported without calling
		// FacebookImpl at all.
		if ( activity == null ) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");
			// APICallback is logged on both the error path and inside the wrapper, so every
			// APICalled entry is paired with one APICallback.
			Log.APICallback("void Facebook.requestMyProfile()");
			if(listener != null) {
				// Error path: the listener runs directly on the caller's thread, not through
				// runOnUiThread. It gets an empty FacebookProfile instead of null, so callers can
				// read it without a null check.
				Result result = new Result(196610, "Activity is null");
				listener.onReceived(result, new FacebookProfile());
			}
		} else {
			// Whatever thread FacebookImpl calls this wrapper on, the caller's listener runs on
			// the UI thread of the captured Activity. Result and profile are final so the Runnable
			// can capture them.
			RequestMyProfileListener l = new RequestMyProfileListener() {
				@Override
				public void onReceived(final Result result, final FacebookProfile profile) {
					Log.d(TAG, "requestMyProfile_callback " + result + ", profile : " + profile);

					Log.APICallback("void Facebook.requestMyProfile()");

					if(listener != null) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								listener.onReceived(result, profile);
							}
						});
					}
				}
			};

			FacebookImpl facebook = FacebookImpl.getInstance();
			facebook.requestMyProfile(l);
		}
	}

	/**
	 * Same session check and UI-thread relay as requestMyProfile. The error path delivers an empty
	 * ArrayList rather than null.
	 */
	public static void requestFriends(final RequestFriendsListener listener) {

		Log.APICalled("void Facebook.requestFriends()");

		Log.d(TAG, "Parameters. listener : " + listener);

		// Session 획득
		final SessionImpl session = SessionImpl.getInstance();
		final Activity activity = session.getActivity();

		if ( activity == null ) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");
			Log.APICallback("void Facebook.requestFriends()");
			if(listener != null) {
				Result result = new Result(196610, "Activity is null");
				listener.onReceived(result, new ArrayList<FacebookProfile>());
			}
		} else {
			RequestFriendsListener l = new RequestFriendsListener() {
				@Override
				public void onReceived(final Result result, final List<FacebookProfile> facebookProfileList) {
					Log.d(TAG, "requestFriends_callback " + result + ", facebookProfileList : " + facebookProfileList);

					Log.APICallback("void Facebook.requestFriends()");

					if(listener != null) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								listener.onReceived(result, facebookProfileList);
							}
						});
					}
				}
			};
			FacebookImpl facebook = FacebookImpl.getInstance();
			// The wrapper is handed to FacebookImpl.requestFBFriends. The delivered list is
			// whatever FacebookImpl passes to the wrapper.
			facebook.requestFBFriends(l);
		}
	}

	/**
	 * Message and title are forwarded unchanged. The callback delivers a list of ID strings, and
	 * the error path delivers an empty list.
	 */
	public static void inviteFriends(String message, String title, final InviteFriendsListener listener) {
		Log.APICalled("void Facebook.inviteFriends()");

		Log.d(TAG, "Parameters. message : " + message + ", title : " + title + ", listener : " + listener);

		// Session 획득
		final SessionImpl session = SessionImpl.getInstance();
		final Activity activity = session.getActivity();

		if ( activity == null ) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");
			Log.APICallback("void Facebook.inviteFriends()");
			if(listener != null) {
				Result result = new Result(196610, "Activity is null");
				listener.onInvite(result, new ArrayList<String>());
			}
		} else {
			InviteFriendsListener l = new InviteFriendsListener() {
				@Override
				public void onInvite(final Result result, final List<String> facebookIDList) {
					Log.d(TAG, "inviteFriends_callback " + result + ", facebookIDList : " + facebookIDList);

					Log.APICallback("void Facebook.inviteFriends()");

					if(listener != null) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								listener.onInvite(result, facebookIDList);
							}
						});
					}
				}
			};

			FacebookImpl facebook = FacebookImpl.getInstance();
			facebook.inviteFriends(message, title, l);
		}
	}

	/**
	 * Same pattern as requestFriends. The error path delivers an empty profile list.
	 */
	public static void requestInviters(final RequestInvitersListener listener) {
		Log.APICalled("void Facebook.requestInviters()");

		Log.d(TAG, "Parameters. listener : " + listener);

		// Session 획득
		final SessionImpl session = SessionImpl.getInstance();
		final Activity activity = session.getActivity();

		if ( activity == null ) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");
			Log.APICallback("void Facebook.requestInviters()");
			if(listener != null) {
				Result result = new Result(196610, "Activity is null");
				listener.onReceived(result, new ArrayList<FacebookProfile>());
			}
		} else {
			RequestInvitersListener l = new RequestInvitersListener() {
				@Override
				public void onReceived(final Result result, final List<FacebookProfile> inviterFacebookProfileList) {
					Log.d(TAG, "requestInviters_callback " + result + ", inviterFacebookProfileList:" + inviterFacebookProfileList);

					Log.APICallback("void Facebook.requestInviters()");

					if(listener != null) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								listener.onReceived(result, inviterFacebookProfileList);
							}
						});
					}
				}
			};
			FacebookImpl facebook = FacebookImpl.getInstance();
			facebook.requestInviters(l);
		}
	}

	/**
	 * playerIDList is forwarded to FacebookImpl as given; this method does not check it for null
	 * or empty. The listener receives only a Result.
	 */
	public static void deleteInviters(List<String> playerIDList, final DeleteInvitersListener listener) {
		Log.APICalled("void Facebook.deleteInviters()");

		Log.d(TAG, "Parameters. playerIDList : " + playerIDList + ", listener : " + listener);

		// Session 획득
		final SessionImpl session = SessionImpl.getInstance();
		final Activity activity = session.getActivity();

		if ( activity == null ) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");
			Log.APICallback("void Facebook.deleteInviters()");
			if(listener != null) {
				Result result = new Result(196610, "Activity is null");
				listener.onDelete(result);
			}
		} else {
			DeleteInvitersListener l = new DeleteInvitersListener() {
				@Override
				public void onDelete(final Result result) {
					Log.d(TAG, "deleteInvitersListener_callback " + result);

					Log.APICallback("void Facebook.deleteInviters()");

					if(listener != null) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								listener.onDelete(result);
							}
						});
					}
				}
			};

			FacebookImpl facebook = FacebookImpl.getInstance();
			facebook.deleteInviters(playerIDList, l);
		}
	}

	/**
	 * The Bitmap is passed straight to FacebookImpl; no copy or scaling happens here. As in the
	 * other methods, a missing Activity short-circuits with an error Result.
	 */
	public static void postPhoto(String message, Bitmap image, final PostPhotoListener listener) {
		Log.APICalled("void Facebook.postPhoto()");

		Log.d(TAG, "Parameters. message : " + message + ", image : " + image + ", listener : " + listener);

		// Session 획득
		final SessionImpl session = SessionImpl.getInstance();
		final Activity activity = session.getActivity();

		if ( activity == null ) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");
			Log.APICallback("void Facebook.postPhoto()");
			if(listener != null) {
				Result result = new Result(196610, "Activity is null");
				listener.onPost(result);
			}
		} else {
			PostPhotoListener l = new PostPhotoListener() {
				@Override
				public void onPost(final Result result) {
					Log.d(TAG, "deleteInvitersListener_callback " + result);

					Log.APICallback("void Facebook.postPhoto()");

					if(listener != null) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								listener.onPost(result);
							}
						});
					}
				}
			};

			FacebookImpl facebook = FacebookImpl.getInstance();
			facebook.postPhoto(message, image, l);
		}
	}

	/**
	 * The six strings go to FacebookImpl.postStatusUpdate in the same order they arrive, with no
	 * null or empty checks here. The listener receives only a Result.
	 */
	public static void postStatusUpdate(String message,  String name, String picture, String link, String caption, String description, final PostStatusUpdateListener listener) {
		Log.APICalled("void Facebook.postPhoto()");

		Log.d(TAG, "Parameters. message : " + message + ", name : " + name + ", picture : " + picture + ", link : " + link+ ", caption : " + caption + ", description : " + description + ", listener : " + listener );

		// Session 획득
		final SessionImpl session = SessionImpl.getInstance();
		final Activity activity = session.getActivity();

		if ( activity == null ) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");
			Log.APICallback("void Facebook.postPhoto()");
			if(listener != null) {
				Result result = new Result(196610, "Activity is null");
				listener.onPost(result);
			}
		} else {
			PostStatusUpdateListener l = new PostStatusUpdateListener() {
				@Override
				public void onPost(final Result result) {
					Log.d(TAG, "postStatusUpdate_callback " + result);

					Log.APICallback("void Facebook.postPhoto()");

					if(listener != null) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								listener.onPost(result);
							}
						});
					}
				}
			};

			FacebookImpl facebook = FacebookImpl.getInstance();
			facebook.postStatusUpdate(message, name, picture, link, caption, description, l);
		}
	}
}
