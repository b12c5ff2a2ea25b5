package net.zalvovan;

import android.content.Context;

import java.util.Locale;

import net.zalvovan.impl.ConfigurationImpl;

/**
 * ZalvovanS Android SDK를 동작시키기 위한 옵션 설정 클래스
 */
public class Configuration {
	/** 언어 설정에 따른 API 에러메시지 표시여부 protocol 상수 */
	public enum Language {
		/** unknown language : 서버에 에러메시지 처리 언어를 함께 보내지 않음 */
		NONE(""                        , null),
		/** ko-kr : 한국어 */
		KOREAN("ko-kr"                 , new Locale("ko","KR")),
		/** ja-jp : 일본어 */
		JAPANESE("ja-jp"               , new Locale("ja","JP")),
		/** en-us : 영어 */
		ENGLISH("en-us"                , new Locale("en","US")),
		/** th-th : 태국어 */
		THAI("th-th"                   , new Locale("th","TH")),
		/** zh-cn : 중국어 간체 */
		SIMPLIFIED_CHINESE("zh-cn"     , new Locale("zh","CN")),
		/** zh-tw : 중국어 번체 */
		TRADITIONAL_CHINESE("zh-tw"    , new Locale("zh","TW"));

		private String value;
		private Locale locale;

		/**
		 * equals(null) is false, so a null argument matches no constant.
		 */
		private boolean isSameValue( String language )
		{
			if( this.value.equals(language) )
				return true;
			else
				return false;
		}

		/**
		 * 스트링으로 매치되는 언어를 {@link Configuration.Language}로 변환해 줍니다
		 * 매치되는 값이 없을 경우에는 {@link Configuration.Language#NONE}를 반환합니다
		 *
		 * @param language 정규화된 언어 코드
		 */
		public static Language getLanguage( String language )
		{
			// NONE is never tested here. Null, "" and unknown codes all fall through to NONE.
			// Matching is exact and case-sensitive, so "ko-KR" also gives NONE.
			return	KOREAN.isSameValue(language)					?	KOREAN :
					JAPANESE.isSameValue(language)					?	JAPANESE :
					ENGLISH.isSameValue(language)					?	ENGLISH :
					THAI.isSameValue(language)						?	THAI :
					SIMPLIFIED_CHINESE.isSameValue(language)		?	SIMPLIFIED_CHINESE :
					TRADITIONAL_CHINESE.isSameValue(language)		?	TRADITIONAL_CHINESE : NONE;
		}

		Language( String value, Locale locale ) {
			this.value	= value;
			this.locale	= locale;
		}

		/**
		 *  정규화된 언어 코드를 반환합니다.
		 *
		 * @return 정규화된 언어 코드
		 */
		public String getValue() {
			return this.value;
		}

		/**
		 * <p>Return {@link Locale} instance corresponding to this language property.</p>
		 * <p>현재 언어 설정에 대응되는 {@link Locale} 인스턴스를 반환합니다</p>
		 */
		public Locale getLocale() {
			// Null for NONE, so callers must check before using the locale.
			return this.locale;
		}
	}

	// =====================================
	// Configuration Field/Methods
	// =====================================
	private final static String NETMARBLES_ANDROID_SDK_VERSION = "3.4";
	/**
	 * The patch part is appended only by getSDKVersion(). getMajorVersion() leaves it out.
	 */
	private final static String PATCH_VERSION = "1";

	/**
	 * Process-wide and null until setContext is called.
	 */
	private static Context context = null;

	/**
	 * SDK 버전을 구합니다.
	 *
	 * @return SDK 버전
	 */
	public static String getSDKVersion() {
		// Joins the two constants with a dot, e.g. "3.4" and "1" give "3.4.1".
		return NETMARBLES_ANDROID_SDK_VERSION + '.' + PATCH_VERSION;
	}

	/**
	 * SDK의 메이저 버전을 구합니다.
	 *
	 * @return 메이저 버전
	 */
	public static String getMajorVersion() {
		return NETMARBLES_ANDROID_SDK_VERSION;
	}

	/**
	 * {@link Context}를 구합니다.
	 *
	 * @return context 설정된 Context 객체
	 */
	public static Context getContext() {
		return context;
	}

	/**
	 * {@link Context} 를 설정합니다.
	 *
	 * @param ctx 설정할 Context 객체
	 */
	public static void setContext(Context ctx) {
		context = ctx;
	}

	/**
	 * 게임 식별 코드를 구합니다.
	 * 
	 * @return gameCode 게임코드
	 */
	public static String getGameCode() {
		// Every setting below lives in the ConfigurationImpl singleton, and this class only
		// forwards to it. A value set here is therefore seen by every caller in the process.
		ConfigurationImpl c = ConfigurationImpl.getInstance();
		return c.getGameCode();
	}

	/**
	 * 게임 식별 코드를 설정합니다.
	 * 
	 * @param gameCode
	 *            게임코드를 설정할 게임코드
	 */
	public static void setGameCode(String gameCode) {
		ConfigurationImpl c = ConfigurationImpl.getInstance();
		c.setGameCode(gameCode);
	}

	/**
	 * 서버 운영 환경을 구합니다.
	 * 
	 * @return zone 설정된 환경 값
	 */
	public static String getZone() {
		ConfigurationImpl c = ConfigurationImpl.getInstance();
		return c.getZone();
	}

	/**
	 * 서버 운영 환경을 설정합니다.
	 * 
	 * @param zone
	 *            설정할 운영 환경 값
	 */
	public static void setZone(String zone) {
		ConfigurationImpl c = ConfigurationImpl.getInstance();
		c.setZone(zone);
	}

	/**
	 * 마켓 설정을 구합니다.
	 *
	 * @return market 설정된 마켓 이름
	 */
	public static String getMarket() {
		ConfigurationImpl c = ConfigurationImpl.getInstance();
		return c.getMarket();
	}

	/**
	 * 마켓 이름을 설정합니다.
	 *
	 * @param market 마켓 이름
	 */
	public static void setMarket(String market) {
		ConfigurationImpl c = ConfigurationImpl.getInstance();
		c.setMarket(market);
	}

	/**
	 * 로그 사용 여부를 나타내는 설정 값을 구합니다.
	 *
	 * @return true: 사용, false: 미사용
	 */
	public static boolean getUseLog() {
		ConfigurationImpl c = ConfigurationImpl.getInstance();
		return c.getUseLog();
	}

	/**
	 * 로그 사용 여부를 설정합니다.
	 *
	 * @param useLog true: 사용, false: 미사용
	 */
	public static void setUseLog(boolean useLog) {
		ConfigurationImpl c = ConfigurationImpl.getInstance();
		c.setUseLog(useLog);
	}

	/**
	 * HTTP 요청의 타임아웃 시간을 나타내는 설정 값을 구합니다.
	 *
	 * @return 설정된 HTTP 요청의 타임아웃 시간, 단위는 초
	 */
	public static int getHttpTimeOutSec() {
		ConfigurationImpl c = ConfigurationImpl.getInstance();
		return c.getHttpTimeOutSec();
	}

	/**
	 * HTTP 요청의 타임아웃 시간을 설정합니다.
	 *
	 * @param sec 초 단위
	 */
	public static void setHttpTimeOutSec(int sec) {
		ConfigurationImpl c = ConfigurationImpl.getInstance();
		c.setHttpTimeOutSec(sec);
	}

	/**
	 * 로그를 쌓아두는 최대 갯수를 구합니다. 로그 데이터를 batch 방식으로 전송하기 위한 설정입니다.
	 * 
	 * @see #setMaxGameLogDataCount(int)
	 * @return 설정된 최대 로그 갯수
	 */
	public static int getMaxGameLogDataCount() {
		ConfigurationImpl c = ConfigurationImpl.getInstance();
		return c.getMaxGameLogDataCount();
	}

	/**
	 * 로그를 쌓아두는 최대 갯수를 설정합니다. 로그 데이터를 batch 방식으로 전송하기 위한 설정입니다.
	 * 
	 * @param count
	 *            설정할 최대 로그 갯수
	 */
	public static void setMaxGameLogDataCount(int count) {
		ConfigurationImpl c = ConfigurationImpl.getInstance();
		c.setMaxGameLogDataCount(count);
	}

	/**
	 * 로그 데이터를 전송하는 주기를 구합니다. 로그 데이터를 batch 방식으로 전송하기 위한 설정입니다.
	 * 
	 * @return minute 설정된 분
	 */
	public static int getSendGameLogDataIntervalMin() {
		ConfigurationImpl c = ConfigurationImpl.getInstance();
		return c.getSendGameLogDataIntervalMin();
	}

	/**
	 * 로그 데이터를 전송하는 주기를 설정합니다. 로그 데이터를 batch 방식으로 전송하기 위한 설정입니다.
	 * 
	 * @param minute
	 *            로그 데이터를 전송할 설정할 분
	 */
	public static void setSendGameLogDataIntervalMin(int minute) {
		ConfigurationImpl c = ConfigurationImpl.getInstance();
		c.setSendGameLogDataIntervalMin(minute);
	}

	/**
	 * 설정된 글로벌 지원 게임의 유무를 구합니다.
	 * 
	 * @return true : 글로벌 게임을 지원한다, false : 글로벌 게임을 지원하지 않는다.
	 */
	public static boolean isGlobalGame() {
		ConfigurationImpl c = ConfigurationImpl.getInstance();
		return c.isGlobalGame();
	}

	/**
	 *  글로벌 게임의 지원 유무를 설정합니다.
	 *
	 * @param isGlobalGame true -> Global Game, false -> Not Global Game
	 */
	public static void setGlobalGame(boolean isGlobalGame){
		ConfigurationImpl c = ConfigurationImpl.getInstance();
		c.setGlobalGame(isGlobalGame);
	}

	/**
	 * 게임 서버로 HeartBeat 요청을 보낼지 여부를 확인합니다.
	 * 
	 * @return true > send HeartBeat to game server, false > don't send
	 */
	public static boolean getUseHeartBeat() {
		ConfigurationImpl c = ConfigurationImpl.getInstance();
		return c.getUseHeartBeat();
	}

	/**
	 * 게임 서버로 HeartBeat 요청을 보낼 것인지 여부를 설정합니다.
	 *
	 * @param useHeartBeat true -> send HeartBeat of the user to a game server, false -> don't send
	 */
	public static void setUseHeartBeat(boolean useHeartBeat) {
		ConfigurationImpl c = ConfigurationImpl.getInstance();
		c.setUseHeartBeat(useHeartBeat);
	}

    /**
     * <p>Retrieves language setting value.</p>
     * <p>언어 설정을 구합니다.</p>
     *
     * @return language setting value.
     */
	public static Language getLanguage() {
		ConfigurationImpl c = ConfigurationImpl.getInstance();
		// The language is stored as its code string. A stored value the enum does not know reads
		// back as NONE.
		String language = c.getLanguage();
		return Language.getLanguage( language );
	}
    /**
     * <p>Sets service language to get locale specific messages.</p>
     * <p>로컬에 맞는 에러 메시지를 받기 위해 언어 설정을 합니다.</p>
     *
     * @param language 설정할 언어, null이면 {@link Language#NONE}
     */
	public static void setLanguage( Language language ) {
		ConfigurationImpl c = ConfigurationImpl.getInstance();
		// Null is stored as NONE's empty code, which getLanguage() maps back to NONE.
		if( language == null ){
			c.setLanguage( Language.NONE.getValue() );
		} else {
			c.setLanguage( language.getValue() );
		}
	}
}
