package net.zalvovan;

import android.app.Activity;

import net.zalvovan.impl.NaverImpl;
import net.zalvovan.impl.SessionImpl;
import net.zalvovan.util.XMLParser;

/**
 * Public entry point for fetching the signed-in user's Naver profile.
 */
public class Naver {
	private static final String TAG = "Naver";
	
	/**
	 * 네이버 프로필을 요청하는 인터페이스
	 *
	 */
	public interface RequestMyProfileListener {
		
		/**
		 * 네이버 프로필을 받으면 호출되는 콜백 메소드
		 * 
		 * @param result 결과정보 <a href="#Result">Result</a>
		 * @param naverProfile 네이버 사용자 프로파일 <a href="#NaverProfile">NaverProfile</a>
		 */
		void onReceived(Result result, net.zalvovan.Naver.NaverProfile naverProfile);
	}

	/**
	 * With no session Activity, the listener is called at once on the caller's thread with code
	 * 196610 and an empty profile. Otherwise it is called later, on the UI thread.
	 */
	public static void requestMyProfile(final RequestMyProfileListener listener) {
		Log.APICalled("void Naver.requestMyProfile()");
		Log.d(TAG, "Parameters. listener : " + listener);

		final SessionImpl sessionImpl = SessionImpl.getInstance();
		Activity activity = sessionImpl.getActivity();
		if (activity == null) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");
			if (listener != null) {
				final Result result = new Result(196610,
						"Activity is null");
				listener.onReceived(result, new NaverProfile());
			}

			return;
		}
		
		// Wraps the caller's listener so the callback is logged even when listener is null.
		// Delivery is then moved onto the Activity's UI thread.
		final RequestMyProfileListener apiListener = new RequestMyProfileListener() {
			@Override
			public void onReceived(Result result, NaverProfile naverProfile) {
				Log.d(TAG, "requestMyProfile_callback " + result + ", profile : " + naverProfile);
				Log.APICallback("void Naver.requestMyProfile()");
				
				if (listener != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listener.onReceived(result, naverProfile);
						}
					});
				}
			}
		};
		
		NaverImpl naverZalvovan = NaverImpl.getInstance();
		naverZalvovan.requestMyProfile(apiListener);
	}

	/**
	 * 네이버 유저에 대한 정보
	 * 
	 */
	public static class NaverProfile {
		private String resultCode;

		private String playerID;

		private String naverID;
		private String encryptID;
		private String email;
		private String nickname;
		/**
		 * Defaults to OTHER, so the gender is set even when the profile is empty or parsing fails.
		 */
		private Profile.Gender gender = Profile.Gender.OTHER;

		private String profileImageURL;

		public NaverProfile() {
		}

		/**
		 * If parsing throws, the stack trace is printed and every field except gender stays null.
		 * The caller is not told about the failure.
		 */
		public NaverProfile(String xmlString) {
			final XMLParser xmlParser = new XMLParser();
			XMLParser.Element element = null;
			try {
				element = xmlParser.parse(xmlString);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			// Each value is looked up by tag name anywhere in the parsed tree.
			resultCode = element.search("resultcode").getValue();
			encryptID = element.search("enc_id").getValue();
			naverID = element.search("id").getValue();
			email = element.search("email").getValue();
			nickname = element.search("nickname").getValue();
			profileImageURL = element.search("profile_image").getValue();
			String genderStr = element.search("gender").getValue();
			gender = Profile.Gender.getGender(genderStr);
		}

		/**
		 * 네이버 계정으로부터 Naver오픈API의 응답코드
		 * 
		 * @return 응답코드 문자열
		 */
		public String getResultCode() {
			return resultCode;
		}

		/**
		 * Player ID를 세팅한다.
		 * 
		 * @param playerID
		 */
		public void setPlayerID(String playerID) {
			this.playerID = playerID;
		}

		/**
		 * Player ID를 얻는다.
		 * 
		 * @return Player ID
		 * @see #setPlayerID(String)
		 */
		public String getPlayerID() {
			return playerID;
		}

		/**
		 * 네이버 유저 ID를 세팅한다.
		 * 
		 * @param naverID
		 * @see #getNaverID()
		 */
		public void setNaverID(String naverID) {
			this.naverID = naverID;
		}

		/**
		 * 네이버 계정 고유 식별자값
		 * 
		 * @return 네이버계정일 ID 값
		 * @see #setNaverID(String)
		 */
		public String getNaverID() {
			return naverID;
		}

		/**
		 * 암호화된 ID를 세팅한다.
		 * @param encryptID
		 * @see #getEncryptID()
		 */
		public void setEncrytID(String encryptID) {
			this.encryptID = encryptID;
		}

		/**
		 * 암호화된 ID를 반환한다.
		 * 
		 * @return 암호화된 ID
		 * @see #setEncrytID(String)
		 */
		public String getEncryptID() {
			return encryptID;
		}

		/**
		 * 네이버 유저 이메일을 세팅한다.
		 * 
		 * @param email
		 * @see #getEmail()
		 */
		public void setEmail(String email) {
			this.email = email;
		}

		/**
		 * 네이버 유저의 이메일
		 * 
		 * @return 이메일
		 * @see #setEmail(String)
		 */
		public String getEmail() {
			return email;
		}

		/**
		 * 네이버 사용자의 네이버 별명
		 * 
		 * @return 네이버 유저의 네이버 닉네임
		 */
		public String getNickname() {
			return nickname;
		}

		/**
		 * 네이버 사용자의 프로필 이미지 URL
		 * 
		 * @return 네이버 유저의 네이버 프로필 이미지
		 */
		public String getProfileImageURL() {
			return profileImageURL;
		}

		/**
		 * 네이버 사용자 성별을 반환한다.
		 * 
		 * @return 성별
		 * 
		 * @see Profile.Gender
		 */
		public Profile.Gender getGender() {
			return gender;
		}

		@Override
		public String toString() {
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append("NaverProfile{");
			stringBuffer.append("playerID=");
			stringBuffer.append(playerID);
			stringBuffer.append(",naverID=");
			stringBuffer.append(naverID);
			stringBuffer.append(",encryptID=");
			stringBuffer.append(encryptID);
			stringBuffer.append(",email=");
			stringBuffer.append(email);
			stringBuffer.append(",nickname=");
			stringBuffer.append(nickname);
			stringBuffer.append(",profileImageURL=");
			stringBuffer.append(profileImageURL);
			stringBuffer.append(",gender=");
			stringBuffer.append(gender.getName());
			stringBuffer.append("}");

			return stringBuffer.toString();
		}
	}
}
