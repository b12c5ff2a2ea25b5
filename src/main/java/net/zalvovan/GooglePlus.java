/*
 * Static entry points for Google+ profile and friend requests, plus synchronous access to the
 * connection hint and client held by the GooglePlusImpl singleton. The two request methods follow
 * the same path as the Facebook facade. Each reads the session's Activity, answers at once with an
 * error Result if it is missing, and otherwise wraps the listener to relay the result onto the UI
 * thread. They also pass GooglePlusImpl the application Context rather than the Activity.
 * GooglePlusProfile converts a Person into the app's profile form.
 */
package net.zalvovan;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.impl.GooglePlusImpl;
import net.zalvovan.impl.SessionImpl;

/**
 * Declared abstract and holding only static members, so it is used without instances.
 */
public abstract class GooglePlus {
	private static final String TAG = "GooglePlus";

	public interface RequestMyProfileListener {
		void onReceived(Result result, GooglePlusProfile profile);
	}

	/**
	 * Delivers two separate profile lists in one callback. The error path sends two empty lists,
	 * so neither argument is null there.
	 */
	public interface RequestFriendsListener {
		void onReceived(Result result,List<GooglePlusProfile> appBuddyList,List<GooglePlusProfile> buddyList);
	}

	public static class GooglePlusProfile {
		private String playerID;
		private String googlePlusID;
		private String nickname;
		private String profileImageURL;
		private Profile.Gender gender;

		/**
		 * Only gender gets a value here. OTHER keeps toString's gender.getName() from failing on
		 * an empty profile, while the string fields stay null.
		 */
		public GooglePlusProfile() {
			gender = Profile.Gender.OTHER;
		}

		/**
		 * Copies id, display name and image URL from the Person; person.getImage() must be
		 * non-null. playerID is left null until setPlayerID is called.
		 */
		public GooglePlusProfile(Person person) {
			googlePlusID =  person.getId();
			nickname = person.getDisplayName();
			profileImageURL  =  person.getImage().getUrl();

			int genderType = person.getGender();

			// Compares the Person's int gender with each Profile.Gender value. Any other number
			// maps to OTHER, so gender is never null after construction.
			if (Profile.Gender.MALE.getValue() == genderType)
				gender = Profile.Gender.MALE;
			else if (Profile.Gender.FEMALE.getValue() == genderType)
				gender = Profile.Gender.FEMALE;
			else
				gender = Profile.Gender.OTHER;
		}

		public void setPlayerID(String playerID) {
			this.playerID = playerID;
		}

		public String getPlayerID() {
			return playerID;
		}

		public void setGooglePlusID(String googlePlusID) {
			this.googlePlusID = googlePlusID;
		}

		public String getGooglePlusID() {
			return googlePlusID;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public String getNickname() {
			return nickname;
		}

		public void setProfileImageURL(String imageURL) {
			this.profileImageURL  =  imageURL;
		}

		public String getProfileImageURL() {
			return profileImageURL;
		}


		public Profile.Gender getGender() {
			return gender;
		}

		/**
		 * Reads gender.getName() directly, which depends on both constructors setting gender.
		 */
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("GooglePlusProfile{");
			sb.append("playerID=").append(playerID);
			sb.append(",googlePlusID=").append(googlePlusID);
			sb.append(",nickname=").append(nickname);
			sb.append(",profileImageURL=").append(profileImageURL);
			sb.append(",gender=").append(gender.getName());
			sb.append("}");

			return sb.toString();
		}
	};

	public static void requestMyProfile(final RequestMyProfileListener listener) {
		Log.APICalled("void GooglePlus.requestMyProfile()");

		Log.d(TAG, "Parameters. listener : " + listener);

		// Session 획득
		final SessionImpl session = SessionImpl.getInstance();
		final Activity activity = session.getActivity();

		if ( activity == null ) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");
			// Error path: the listener runs synchronously on the caller's thread with an empty
			// profile whose gender is OTHER.
			if(listener != null) {
				Result result = new Result(196610, "Activity is null");
				listener.onReceived(result, new GooglePlusProfile());
			}
		} else {
			RequestMyProfileListener l = new RequestMyProfileListener() {
				@Override
				public void onReceived(final Result result, final GooglePlusProfile profile) {

					Log.d(TAG, "requestMyProfile_callback " + result + ", profile : " + profile);

					Log.APICallback("void GooglePlus.requestMyProfile()");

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

			GooglePlusImpl googlePlus = GooglePlusImpl.getInstance();
			// The application Context is passed instead of the Activity itself. The Activity is
			// only used by the wrapper to reach the UI thread.
			googlePlus.requestMyProfile(activity.getApplicationContext(), l);
		}
	}

	public static void requestFriends(final RequestFriendsListener listener) {
		Log.APICalled("void GooglePlus.requestFriends()");

		Log.d(TAG, "Parameters. listener : " + listener);

		// Session 획득
		final SessionImpl session = SessionImpl.getInstance();
		final Activity activity = session.getActivity();

		if ( activity == null ) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");
			if(listener != null) {
				Result result = new Result(196610, "Activity is null");
				listener.onReceived(result, new ArrayList<GooglePlusProfile>(),new ArrayList<GooglePlusProfile>());
			}
		} else {
			RequestFriendsListener l = new RequestFriendsListener() {
				@Override
				public void onReceived(final Result result,final List<GooglePlusProfile> appBuddyList,final List<GooglePlusProfile> buddyList) {

					Log.d(TAG, "requestFriends_callback " + result + ", appBuddyList : " + appBuddyList + ", buddyList : " + buddyList);

					Log.APICallback("void GooglePlus.requestFriends()");

					if(listener != null) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Both lists are handed to the caller's listener on the UI thread
								// exactly as GooglePlusImpl delivered them.
								listener.onReceived(result, appBuddyList,buddyList);
							}
						});
					}
				}
			};

			GooglePlusImpl googlePlus = GooglePlusImpl.getInstance();
			googlePlus.requestFriends(activity.getApplicationContext(), l);
		}
	}

	/**
	 * Synchronous and without the session check: it returns whatever GooglePlusImpl currently
	 * holds.
	 */
	public static Bundle getConnectionHint() {
		String methodName = "String GooglePlus.getConnectionHint()";

		Log.APICalled(methodName);

		GooglePlusImpl googlePlus = GooglePlusImpl.getInstance();
		Bundle connectionHint = googlePlus.getConnectionHint();

		Log.d(TAG, "connectionHint : " + connectionHint);

		Log.APIReturn(methodName);

		return connectionHint;
	}

	public static GoogleApiClient  getGoogleAPIClient() {
		String methodName = "String GooglePlus.getConnectionHint()";

		Log.APICalled(methodName);

		GooglePlusImpl googlePlus = GooglePlusImpl.getInstance();
		GoogleApiClient  googleApiClient = googlePlus.getGooglePlusClient();

		Log.d(TAG, "googleApiClient : " + googleApiClient);

		// Calling isConnected() here requires getGooglePlusClient to return a non-null client. A
		// null client throws NullPointerException before the method returns.
		Log.v(TAG, "googleApiClient.isConnected() : " + googleApiClient.isConnected());

		Log.APIReturn(methodName);

		return googleApiClient;
	}
}
