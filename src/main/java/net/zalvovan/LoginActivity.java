/*
 * Shows a login web page in a WebView and collects the session cookies it sets. onCreate builds
 * the login URL from SessionImpl and Configuration values and loads it. When a page load starts on
 * a URL that contains loginUrl plus "/catchLogin" (compared without the protocol), the cookies for
 * that URL are stored through SessionDataManager, and the activity finishes with RESULT_CANCELED.
 * If the user backs out with no WebView history left, the result is 131073. setUi must run before
 * the load, because it assigns webView, progress and title.
 */
package net.zalvovan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;

import net.zalvovan.impl.SessionDataManager;
import net.zalvovan.impl.SessionImpl;
import net.zalvovan.util.Utils;

public class LoginActivity extends Activity {
	private final String TAG = LoginActivity.class.getName();
	private WebView webView;
	private String loginUrl;
	/**
	 * Path appended to loginUrl; a page start on it marks login as done.
	 */
	private final String completeUrl = "/catchLogin";
	private View progress;
	private TextView title;

	/**
	 * 로그인 페이지의 쿠키에서 채널 정보를 읽어 저장
	 * 
	 * @param url
	 *            가져오고자 하는 쿠키의 url
	 */
	private void getChannelInfo(String url) {
		final CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// The cookie string holds "key=value" pairs joined by ";". A key may keep a leading space
		// after the split, which is why contains is used instead of equals.
		final String cookies = cookieManager.getCookie(url);
		Log.v(TAG, "cookies received : " + (cookies != null));
		if (cookies != null) {
			final String[] entries = cookies.split(";");
			String[] keyValue = null;
			for (String entry : entries) {
				// Entries without "=" are skipped by the length check. A value that itself
				// contains "=" keeps only the part before its next "=", so "a=b=c" stores "b".
				keyValue = entry.split("=");
				if (keyValue.length > 1) {
					final String key = keyValue[0];
					if (key.contains("UserNumber")) {
						String channelID = keyValue[1];
						Log.v(TAG, "channelID : " + channelID);
						SessionDataManager.setChannelID(getApplicationContext(),
								Channel.EveryZalvovan, channelID);
					} else if (key.contains("PublicToken")) {
						Log.v(TAG, "channelToken received");
						SessionDataManager.setChannelToken(getApplicationContext(),
								Channel.EveryZalvovan, keyValue[1]);
					} else if (key.contains("PersistentToken")) {
						final String persistentToken = keyValue[1];
						Log.v(TAG, "PersistentToken received");
						SessionDataManager.setPersistentToken(getApplicationContext(),
								persistentToken);
					}
				}
			}
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setUi() {
		// This must come before setContentView; Android throws if a window feature is requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Layout, view and string IDs are looked up by resource name through Utils, not through a
		// generated R class.
		int rId = Utils.getLayoutId(getApplicationContext(), "nm_login_activity");
		setContentView(rId);

		rId = Utils.getViewId(getApplicationContext(), "nm_sign_activity_webview");
		webView = (WebView) findViewById(rId);
		final WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true); // 자바스크립트가 실행되도록 한다.
		webSettings.setNeedInitialFocus(false); // 초기 포커스를 요청하지 않는다.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setSaveFormData(false); // 입력된 폼 데이터를 저장할지 여부를 설정
		webView.setVerticalScrollbarOverlay(true);// 수직스크롤바가 콘텐츠 위에 표시될 것인지 설정
		webView.setHorizontalScrollBarEnabled(false);// 수평스크롤바가 보여야 하는가 설정
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.v(TAG, "onPageStarted " + url);
				if (url.contains(getUrlWithoutProtocol(loginUrl + completeUrl))) {
					getChannelInfo(url);
					// finish() does not return early, so the progress view and the super call
					// below still run.
					setResult(RESULT_CANCELED);
					finish();
				}
				progress.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				final String titleText = view.getTitle();
				// Replaces the "nm_sign_login" title set in setUi with the loaded page's title.
				title.setText(titleText);
				progress.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.v(TAG, "shouldOverrideUrlLoading " + url);
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		webView.setWebChromeClient(new WebChromeClient());
		rId = Utils.getViewId(getApplicationContext(), "nm_sign_activity_progress_bar");
		progress = findViewById(rId);

		rId = Utils.getViewId(getApplicationContext(), "nm_base_header_title");
		title = (TextView) findViewById(rId);
		rId = Utils.getStringId(getApplicationContext(), "nm_sign_login");
		title.setText(rId);
		rId = Utils.getViewId(getApplicationContext(), "nm_base_header_backpress_button");
		final Button backButton = (Button) findViewById(rId);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					// Same result code as in onBackPressed; it is sent when the user leaves with
					// no WebView history left.
					setResult(131073);
					finish();
				}
			}
		});
		rId = Utils.getViewId(getApplicationContext(), "nm_base_header_refresh_button");
		final Button refreshButton = (Button) findViewById(rId);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.reload();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUi();
		final SessionImpl session = SessionImpl.getInstance();
		// loginUrl has to be set before loadUrl below, because onPageStarted reads it on the first
		// page start.
		loginUrl = session.getUrl("loginUrl");
		
		// Values are appended as they are; the locale comes from Locale.toString(), for example
		// "ko_KR".
		StringBuffer buffer = new StringBuffer();
		buffer.append(loginUrl);
		buffer.append("/login?locale=");
		buffer.append(Locale.getDefault().toString());
		buffer.append("&gameCode=");
		buffer.append(Configuration.getGameCode());
		buffer.append("&trackingId=");
		buffer.append(session.getTrackingID());
		buffer.append("&encryptedDeviceKey=");
		buffer.append(session.getDeviceKey());

		webView.loadUrl(buffer.toString());
	}

	@Override
	public void onBackPressed() {
		// Hardware back goes through the WebView history first, the same way the header back
		// button does.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			setResult(131073);
			super.onBackPressed();
		}
	}

	/**
	 * Returns the substring from the first ':' onward, colon included. A null input gives null,
	 * and a URL without ':' is returned unchanged.
	 */
	private String getUrlWithoutProtocol(String url) {
		String noProtocolUrl = null;
		if (url != null) {
			noProtocolUrl = url;
			final int firstIdx = url.indexOf(':');
			if (-1 != firstIdx) {
				noProtocolUrl = url.substring(firstIdx);
			}
		}

		return noProtocolUrl;
	}
}
