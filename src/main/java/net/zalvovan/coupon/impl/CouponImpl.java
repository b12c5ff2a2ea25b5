/*
 * Opens the coupon web page for the current player in a full-screen dialog. One shared instance
 * stores the caller's activity and listener. On the UI thread it fills the request map with
 * session, game and device values, builds or reuses a WebViewDialog, shows it, sets cookies from
 * the parameters and loads the coupon URL. Close and reward events from the dialog go to whichever
 * listener the latest show call stored.
 */
package net.zalvovan.coupon.impl;

import android.app.Activity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import net.zalvovan.Configuration;
import net.zalvovan.UiView;
import net.zalvovan.impl.ZalvovanLog;
import net.zalvovan.impl.SessionImpl;
import net.zalvovan.util.CookieHelper;

public class CouponImpl {
	private Activity activity;
	private WebViewDialog webViewDialog;

	private String couponUrl;
	private String title;
	
	private UiView.ShowViewListener showViewListener;
	
	private CouponImpl() {
	}

	private static class CouponImplHolder {
		static final CouponImpl instance = new CouponImpl();
	}

	/**
	 * The instance is created lazily on the first call, through the holder class, which the JVM
	 * initialises only once.
	 */
	public static CouponImpl getInstance() {
		return CouponImplHolder.instance;
	}

	/**
	 * Each call replaces the stored activity and listener, so callbacks from an open dialog reach
	 * the most recent caller. The map is filled in place and must accept put; a map that rejects
	 * put throws inside the try, and the call ends in onFailed.
	 */
	public void show(final Activity activity, final Map<String, String> requestParameters, final UiView.ShowViewListener showViewListener) {
		this.activity = activity;
		this.showViewListener = showViewListener;
		show(requestParameters);
	}

	private void show(final Map<String, String> parameters) {
		activity.runOnUiThread(new Runnable() {

			public void run() {
				SessionImpl sessionImpl = SessionImpl.getInstance();

				couponUrl = sessionImpl.getUrl("couponUrl");

				try {
					// Any market name not listed maps to the same code as google. A null market
					// throws here and is reported as onFailed.
					String marketType = convertMarketType(Configuration.getMarket());

					parameters.put("marketType", marketType);
					parameters.put("gameCode", Configuration.getGameCode());
					String gameToken = sessionImpl.getGameToken();
					parameters.put("gameToken", gameToken);
					parameters.put("channelingCode", "100");
					parameters.put("userId", sessionImpl.getPlayerID());

					title = parameters.get("titleBar");

					parameters.put("reference", couponUrl);

					String couponVersion = Configuration.getSDKVersion();
					parameters.put("couponVersion", couponVersion);

					// The "Z" pattern formats in the device's default zone, not the calendar's.
					// Worked: a default zone of UTC+9 gives "+0900", which becomes "GMT+09:00",
					// and "+0530" becomes "GMT+05:30".
					Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
					Date currTimeDate = calendar.getTime();
					SimpleDateFormat df = new SimpleDateFormat("Z", Locale.getDefault());

					String strZone = df.format(currTimeDate);
					String timeZone = "GMT" + strZone.substring(0, 3) + ":" + strZone.substring(3, 5);

					parameters.put("timeZone", timeZone);

					WebViewDialog webViewDialog = getWebViewDialog(activity);

					// The dialog must be shown before loading, because its web view is only
					// created in onCreate on the first show.
					webViewDialog.show();

					// Set before the first load, so whatever the helper stores is in place when
					// the page is first requested.
					CookieHelper.setCookies(activity, couponUrl, parameters);

					webViewDialog.loadWebFirst(couponUrl);

					if (showViewListener != null) {
						showViewListener.onOpened();
					}

					ZalvovanLog.showCoupon();
				} catch (Exception e) {
					e.printStackTrace();

					if (showViewListener != null) {
						showViewListener.onFailed();
					}
				}
			}
		});
	}

	private WebViewDialog getWebViewDialog(Activity activity) {
		// A dialog built for an earlier activity has that activity's window, so it is built again.
		if (webViewDialog == null || webViewDialog.getOwnerActivity() != activity) {
			webViewDialog = new WebViewDialog(activity, title, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, new WebViewDialog.WebViewDialogListener() {

				// Reads the field when the event fires, so a listener stored by a later show call
				// receives it.
				public void onCloseWebView() {
					if (showViewListener != null) {
						showViewListener.onClosed();
					}
				}

				public void onReceiveReward() {
					if (showViewListener != null) {
						showViewListener.onRewarded();
					}
				}
			});
			webViewDialog.setOwnerActivity(activity);
		}
		return webViewDialog;
	}

	private String convertMarketType(String market) {
		String marketType = "001"; // 마켓타입.
		if (market.equalsIgnoreCase("google")) {
			marketType = "001";
		} else if (market.equalsIgnoreCase("nstore")) {
			marketType = "005";
		} else if (market.equalsIgnoreCase("olleh")) {
			marketType = "004";
		} else if (market.equalsIgnoreCase("tstore")) {
			marketType = "003";
		} else if (market.equalsIgnoreCase("uplus")) {
			marketType = "006";
		}
		return marketType;
	}
}
