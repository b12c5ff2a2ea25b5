/*
 * Hosts a web page full-screen and routes every navigation itself. Links on the matched host load
 * in place. Coupon-input links get the clipboard text injected by JavaScript. Reward links set a
 * flag and load whatever follows "action=", and all other URLs go to an external app. loadWebFirst
 * records the start page and clears the flag, and dismiss reports the reward (if flagged) and then
 * the close to the listener. The visibility of the web view, error view and back button follows
 * hasError_ and whether the current URL is the start page.
 */
package net.zalvovan.coupon.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONObject;

import net.zalvovan.Log;
import net.zalvovan.util.Utils;

public class WebViewDialog extends Dialog implements WebViewLayout.WebViewLayoutListener {
	private final Activity activity_;
	private WebViewDialogListener listener_;
	private WebViewLayout webViewLayout_;

	/**
	 * Set by onReceivedError and cleared at each new load. onPageFinished uses it to choose
	 * between the web view and the error view.
	 */
	private boolean hasError_;
	private String firstUrl_; // 첫 페이지 url
	private View errorView;
	private String titleText;

	/**
	 * True once a reward URL has been seen since the last loadWebFirst; read in dismiss.
	 */
	private boolean webViewRewardFlag = false;

	public WebViewDialog(Activity activity, String titleText, int theme, WebViewDialogListener listener) {
		super(activity, theme);
		this.activity_ = activity;
		this.listener_ = listener;
		this.titleText = titleText;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		final Context context = getContext();

		// The layout and its child views only exist from here on, so loadWeb and the layout
		// accessors need the dialog to have been shown first.
		webViewLayout_ = new WebViewLayout(activity_, titleText, this);

		FrameLayout.LayoutParams webViewLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		webViewLayoutParams.setMargins(0, 0, 0, 0);

		webViewLayout_.setPadding(0, 0, 0, 0);
		setContentView(webViewLayout_, webViewLayoutParams);
		
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();

		params.copyFrom(getWindow().getAttributes());

		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;

		getWindow().setAttributes(params);
		getWindow().setBackgroundDrawable(null);

		final TextView webViewTextView = webViewLayout_.getWebViewTextView();

		errorView = webViewLayout_.getErrorView();

		final WebView webView = webViewLayout_.getWebView();

		webView.setWebViewClient(new WebViewClient() {
			// Always returns true, so the web view never follows a link on its own; each branch
			// decides what happens instead.
			@SuppressLint("NewApi")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("shouldOverrideUrl = {}", url);
				Button backButton = webViewLayout_.getBackButton();
				if (url.equals(firstUrl_)) {
					backButton.setVisibility(View.INVISIBLE);
				} else {
					backButton.setVisibility(View.VISIBLE);
				}

				hasError_ = false;

				String host = String.valueOf(Uri.parse(url).getHost());
				if (host.equals("gamesite.example") || host.endsWith(".gamesite.example")) {
					loadWeb(url);
				} else if (url.contains("couponInput") || url.contains("couponinput")) {
					// The link itself is not followed. The clipboard text, if there is any, is
					// passed to the page's inputApply function.
					String clipData = Utils.getClipData(activity_);

					if (clipData != null && clipData.length() != 0) {
						Log.d("clipData", clipData);
						// clipboard text is passed as an escaped JavaScript string literal
						view.loadUrl("javascript:inputApply(" + JSONObject.quote(clipData) + ")");
					}
				} else if (url.startsWith("http://receiveRewardOk") || url.startsWith("http://receiverewardok")) {
					webViewRewardFlag = true;

					// Worked: for a URL ending in "?action=javascript:done()", idx points at
					// "action=" and the 7 characters after it are skipped, so "javascript:done()"
					// is loaded. If "action=" is absent, only the flag is set.
					int idx = url.indexOf("action=");

					if (idx > -1) {
						String substring = url.substring(idx + "action=".length());

						Log.d("shouldOverrideUrlLoading - substring", substring);

						view.loadUrl(substring);
					}
				} else {
					// Any other URL is handed to the system. If no app can open it, the error is
					// logged and the dialog stays as it is.
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));

					try {
						context.startActivity(i);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}

				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(webView, url, favicon);
				Log.v("WebView", "onPageStarted: " + url);
				Log.d("Build.VERSION.SDK_INT", "onPageStarted: " + Build.VERSION.SDK_INT);
				// Below API level 11, the same coupon-input and reward handling also runs as each
				// page starts; the reward page itself is stopped before its content loads.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					if (url.contains("couponInput") || url.contains("couponinput")) {
						String clipData = Utils.getClipData(activity_);

						if (clipData != null && clipData.length() != 0) {
							Log.d("clipData", clipData);
							view.loadUrl("javascript:inputApply(" + JSONObject.quote(clipData) + ")");
						}
					} else if (url.startsWith("http://receiveRewardOk") || url.startsWith("http://receiverewardok")) {
						view.stopLoading();

						webViewRewardFlag = true;

						int idx = url.indexOf("action=");

						if (idx > -1) {
							String substring = url.substring(idx + "action=".length());

							Log.d("substring-onPageStarted", substring);

							view.loadUrl(substring);
						}
					}
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(webView, url);

				// The header shows the loaded page's title, which replaces the title passed in at
				// construction.
				String titleText = view.getTitle();
				webViewLayout_.getTitle().setText(titleText);

				Button backButton = webViewLayout_.getBackButton();
				if (url.equals(firstUrl_)) {
					backButton.setVisibility(View.INVISIBLE);
				} else {
					backButton.setVisibility(View.VISIBLE);
				}

				Log.v("WebView", "onPageFinished: " + url);

				// The text view is hidden in both branches; only the web view and the error view
				// swap.
				if (!hasError_) {
					webView.setVisibility(View.VISIBLE);
					errorView.setVisibility(View.INVISIBLE);
					webViewTextView.setVisibility(View.INVISIBLE);
				} else {
					webView.setVisibility(View.INVISIBLE);
					errorView.setVisibility(View.VISIBLE);
					webViewTextView.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Log.v("WebView", "onReceivedError: " + failingUrl);
				hasError_ = true;

				// The error view is shown at once, and the onPageFinished for the same load keeps
				// it, because hasError_ stays true.
				errorView.setVisibility(View.VISIBLE);
				webViewTextView.setVisibility(View.INVISIBLE);
				webView.setVisibility(View.INVISIBLE);
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				ProgressBar progressBar = webViewLayout_.getProgressBar();

				// At 100 the bar is removed from layout; loadWeb makes it visible again for the
				// next load.
				if (progress == 100) {
					progressBar.setVisibility(View.GONE);

					webView.getSettings().setNeedInitialFocus(false);
				} else {
					progressBar.setProgress(progress);
				}
			}
		});
	}

	/**
	 * Starts a new opening of this dialog: pages equal to this URL hide the back button, and a
	 * reward flag left from a previous opening is cleared.
	 */
	public void loadWebFirst(String url) {
		firstUrl_ = url;
		webViewRewardFlag = false;
		loadWeb(url);
	}

	public void loadWeb(String url) {
		hasError_ = false;

		ProgressBar progressBar = webViewLayout_.getProgressBar();
		progressBar.setVisibility(View.VISIBLE);

		WebView webView = webViewLayout_.getWebView();
		webView.loadUrl(url);
	}

	@Override
	public void show() {
		super.show();

		// The web view stays hidden until onPageFinished reveals it after a load without error, so
		// a reused dialog does not show the previous page first.
		webViewLayout_.getWebView().setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClickBackButton() {
		WebView webView = webViewLayout_.getWebView();
		Button backButton = webViewLayout_.getBackButton();

		// With no history, the button is simply hidden; after going back, it is hidden again if
		// the start page is reached.
		if (webView.canGoBack()) {
			webView.goBack();
			String url = webView.getUrl();

			if (url.equals(firstUrl_)) {
				backButton.setVisibility(View.INVISIBLE);
			}
		} else {
			backButton.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClickCloseButton() {
		dismiss();
	}

	@Override
	public void onBackPressed() {
		WebView webView = webViewLayout_.getWebView();
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			// With no history left, the default handling cancels the dialog, which runs through
			// dismiss and so notifies the listener.
			super.onBackPressed();
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();

		if (listener_ != null) {
			// The reward is reported before the close, once per dismiss. The flag itself is
			// cleared only by loadWebFirst.
			if (webViewRewardFlag) {
				listener_.onReceiveReward();
			}
			listener_.onCloseWebView();
		}
	}

	public interface WebViewDialogListener {
		public void onCloseWebView();

		public void onReceiveReward();
	}
}
