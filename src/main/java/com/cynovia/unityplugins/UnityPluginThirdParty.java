/*
 * Bridges the Unity game to the Adjust SDK through static methods. The static initializer
 * registers the class with Common.addActivityHandler. create, onResume and onPause pass the
 * current activity's launch URI and its pause and resume to Adjust. adjustTrackEvent and
 * adjustTrackRevenue post their Adjust calls to Common's handler, so the SDK is reached on that
 * handler's thread rather than on the caller's.
 */
package com.cynovia.unityplugins;

import android.content.Intent;
import android.net.Uri;

import com.adjust.sdk.Adjust;
import com.cynovia.common.Common;
import com.cynovia.common.Log;
import com.unity3d.player.UnityPlayer;

/////////////////////////////////////////////////////////////////////////////
// Class: UnityPluginThirdParty
// 3차 개발사의 SDK를 적용하기 위한 클래스
/////////////////////////////////////////////////////////////////////////////
public class UnityPluginThirdParty {

	static {
		Log.Print("Created ThirdParty plugin.");
		// Registration happens once, when the class is first loaded, before any of its static
		// methods can run.
		Common.addActivityHandler(UnityPluginThirdParty.class);
	}
	
	@SuppressWarnings("unused")
	public static void create() {
		try {
            // The intent's data is the URI the activity was launched with, which can be null for
            // an ordinary launch; it is passed to Adjust.appWillOpenUrl unchanged. Any exception,
            // such as UnityPlayer.currentActivity not being set yet, is printed and swallowed so
            // startup continues.
            Intent intent = UnityPlayer.currentActivity.getIntent();
            Uri data = intent.getData();
            Adjust.appWillOpenUrl(data);
        } catch(Exception e) {
            e.printStackTrace();
        }
	}

	@SuppressWarnings("unused")
    public static void onStart() {
    }

	@SuppressWarnings("unused")
    public static void onResume() {
    	// Resume passes the current Unity activity, while onPause below passes nothing.
    	Adjust.onResume(UnityPlayer.currentActivity);
	}

	@SuppressWarnings("unused")
	public static void onPause() {
    	Adjust.onPause();
    }

    /**
     * Maps a numeric event id from the game to its Adjust event token and tracks it on the handler
     * thread. The known ids are 1 to 17, 301 to 306, and 10101 to 60101 in steps of 10000. For
     * example, eventId 303 tracks "ADJUST_EVENT_TOKEN_303", while 18 or 0 falls to default and
     * returns without tracking.
     */
    public static void adjustTrackEvent(final int eventId) {
        Common.getHandler().post(new Runnable() {
			
			@Override
			public void run() {
				String eventToken = null;
				switch(eventId){
					case 1:
					eventToken = "ADJUST_EVENT_TOKEN_1";
					break;

					case 2:
					eventToken = "ADJUST_EVENT_TOKEN_2";
					break;

					case 3:
					eventToken = "ADJUST_EVENT_TOKEN_3";
					break;

					case 4:
					eventToken = "ADJUST_EVENT_TOKEN_4";
					break;

					case 5:
					eventToken ="ADJUST_EVENT_TOKEN_5";
					break;

					case 6:
					eventToken = "ADJUST_EVENT_TOKEN_6";
					break;

					case 7:
					eventToken = "ADJUST_EVENT_TOKEN_7";
					break;

					case 8:
					eventToken = "ADJUST_EVENT_TOKEN_8";
					break;

					case 9:
					eventToken = "ADJUST_EVENT_TOKEN_9";
					break;

					case 10:
					eventToken = "ADJUST_EVENT_TOKEN_10";
					break;

					case 11:
					eventToken = "ADJUST_EVENT_TOKEN_11";
					break;

					case 12:
					eventToken = "ADJUST_EVENT_TOKEN_12";
					break;

					case 13:
					eventToken = "ADJUST_EVENT_TOKEN_13";
					break;

					case 14:
					eventToken = "ADJUST_EVENT_TOKEN_14";
					break;

					case 15:
					eventToken = "ADJUST_EVENT_TOKEN_15";
					break;

					case 16:
					eventToken = "ADJUST_EVENT_TOKEN_16";
					break;

					case 17:
					eventToken = "ADJUST_EVENT_TOKEN_17";
					break;

					case 301:
					eventToken = "ADJUST_EVENT_TOKEN_301";
					break;

					case 302:
					eventToken = "ADJUST_EVENT_TOKEN_302";
					break;

					case 303:
					eventToken = "ADJUST_EVENT_TOKEN_303";
					break;

					case 304:
					eventToken = "ADJUST_EVENT_TOKEN_304";
					break;

					case 305:
					eventToken  = "ADJUST_EVENT_TOKEN_305";
					break;

					case 306:
					eventToken = "ADJUST_EVENT_TOKEN_306";
					break;

					case 10101:
					eventToken = "ADJUST_EVENT_TOKEN_10101";
					break;

					case 20101:
					eventToken = "ADJUST_EVENT_TOKEN_20101";
					break;

					case 30101:
					eventToken ="ADJUST_EVENT_TOKEN_30101";
					break;

					case 40101:
					eventToken = "ADJUST_EVENT_TOKEN_40101";
					break;

					case 50101:
					eventToken = "ADJUST_EVENT_TOKEN_50101";
					break;

					case 60101:
					eventToken = "ADJUST_EVENT_TOKEN_60101";
					break;

					default:
					return;
				}
				// Only reached after a case matched, so eventToken is never null here.
				Adjust.trackEvent(eventToken);
			}
		});
    }

    /**
     * The value is forwarded without any unit conversion, so 199.0 passed here reaches
     * Adjust.trackRevenue as 199.0.
     */
    public static void adjustTrackRevenue(final double amountInCents) {
        Common.getHandler().post(new Runnable() {
			
			@Override
			public void run() {
				Adjust.trackRevenue(amountInCents);
			}
		});
    }
}
