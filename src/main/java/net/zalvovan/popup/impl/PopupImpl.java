/*
 * Keeps one shared instance that fetches popup configuration from a server, caches the web-view
 * pages and images it names in the app's files directory, and shows notice, exit and promotion
 * dialogs on the UI thread. initialize sets cookies and calls requestMarblePopInfo. That method's
 * callback stores exitView and webViews, runs preLoading to fill showUrls and showUrlMap, sets
 * popupStatus, and then runs every request parked in queue. showNotice and showWebView park
 * themselves on SessionImpl's queue until the session is initialized, and showWebView also waits
 * on this class's queue until the popup info arrives. currentLocation, set when a promotion dialog
 * opens, picks which list the promotion lookups and click and close logs search.
 */
package net.zalvovan.popup.impl;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.zalvovan.Configuration;
import net.zalvovan.Log;
import net.zalvovan.Result;
import net.zalvovan.UiView;
import net.zalvovan.core.HttpAsyncTask;
import net.zalvovan.impl.ZalvovanLog;
import net.zalvovan.impl.SessionImpl;
import net.zalvovan.util.CookieHelper;
import net.zalvovan.util.DialogUtility;
import net.zalvovan.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopupImpl {
	private static final String TAG = PopupImpl.class.getName();
	/**
	 * Each dialog reference is replaced on every show and kept only so onDestroy can dismiss the
	 * last one created.
	 */
	private ExitDialog exitDialog;
	private NoticeDialog noticeDialog;
	private WebViewDialog webViewDialog;
	
	/**
	 * Popup info state: 0 means not requested or the last request failed, 1 means a request is in
	 * flight, and 2 means the info was parsed and preloading ran.
	 */
	private volatile int popupStatus = 0;
	/**
	 * Set while a notice request is being handled, so a second direct showNotice call fails
	 * instead of opening another dialog; queued replays pass true for isRequestAtQueue and skip
	 * this check.
	 */
	private volatile boolean isCalledNotice = false;
	/**
	 * Same guard for promotion web views; it is cleared when the dialog is dismissed, when open
	 * reports no data, or through setIsCalledPromotion.
	 */
	private volatile boolean isCalledPromotion = false;
	 
	/**
	 * Holds showWebView replays that arrived while popupStatus was 0 or 1; the
	 * requestMarblePopInfo callback drains it after setting the final status, so each replay sees
	 * 0 or 2.
	 */
	private volatile Queue<Runnable> queue = new LinkedList<Runnable>();
	
	/**
	 * Starts empty, so showExit called before the popup info arrives passes "{}" to ExitDialog.
	 */
	private JSONObject exitView = new JSONObject();
	private JSONArray webViews = new JSONArray();
	/**
	 * Filled only by preLoading with the entries not already marked for today; showUrls goes to
	 * WebViewDialog, and showUrlMap groups the same entries by their "location" value for
	 * getWebViewData.
	 */
	private ArrayList<JSONObject> showUrls = new ArrayList<JSONObject>();
	private Map<Integer, List<JSONObject>> showUrlMap = new HashMap<Integer, List<JSONObject>>();
	
	/**
	 * Location of the promotion dialog opened last; getWebViewData and both log senders read it,
	 * so they only find promotions from that dialog's list.
	 */
	private int currentLocation = 0;
	
	/**
	 * Holder idiom: the JVM creates the instance when getInstance first touches this class, which
	 * gives lazy, thread-safe creation without locking.
	 */
	private static class PopupImplHolder {
		static final PopupImpl instance = new PopupImpl();
	}
	
	private PopupImpl() {}
	
	public static PopupImpl getInstance() {
		return PopupImplHolder.instance;
	}
	
	/**
	 * Streams the URL into tempFile in 2048-byte chunks, then renames it to file, so a cut-off
	 * download never sits under the final name. Returns true once the copy finishes without an
	 * IOException, whether or not the rename succeeds.
	 */
	private boolean saveBitmapToFile(final String imageUrl, final File file, final File tempFile) {
        boolean isSave = false;
        try {
            final URL url = new URL(imageUrl);
            final InputStream in = url.openStream();
            final OutputStream out = new FileOutputStream(tempFile);
            byte[] b = new byte[2048];
            int length;
            while ((length = in.read(b)) != -1) {
                out.write(b, 0, length);
            }
            in.close();
            out.close();


            /**
             * 파일 이름 수정하는 부분
             */

            if (tempFile != null && tempFile.canRead()) {
                if (tempFile.renameTo(file)) {
                    tempFile.delete();
                }
            }
            isSave = true;
        } catch (IOException e) {
        }

        return isSave;
    }

	/**
	 * Caches one image under the last path segment of its URL in the files directory; for example
	 * ".../img/banner.png" is saved as "banner.png" through the temp file "banner.pngtemp".
	 * Returns true when the file already exists or the download worked, and false only when
	 * saveBitmapToFile fails.
	 */
	private boolean saveBitmapFromUrl(String imageUrl) {
		boolean isSave = true;		

		SessionImpl session = SessionImpl.getInstance();
		Context context = session.getApplicationContext();
		
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append("preLoading UiView imageUrl\n");
		strBuffer.append(imageUrl);
		strBuffer.append("\n");
		
		String[] imageFileNameArray =  (imageUrl).split("/");	        
        String imageFileName = imageFileNameArray[imageFileNameArray.length-1];
        String imageFileTempName = imageFileName + "temp";
        
        File file = new File(context.getFilesDir(), imageFileName);
        File tempFile = new File(context.getFilesDir(), imageFileTempName);
        
        // An existing file is taken as cached and never downloaded again, even if the remote image
        // has changed.
        if(file == null || !file.exists()){
            boolean isSavedBitmap = saveBitmapToFile(imageUrl, file, tempFile);
	        if(isSavedBitmap){
	        	strBuffer.append("preLoading webViewPopUp image cache completed\n");
	        	Log.v(TAG, strBuffer.toString());           		        		            	
	        }else{
	            // Removes anything left under the final name after a failed download so the next
	            // call retries instead of treating it as cached.
	            if(file != null && file.exists()) file.delete(); 
	            isSave = false;
	            Log.v(TAG, strBuffer.toString());
	        }
        }else{
	       	strBuffer.append("preLoading UiView image is already cached\n");
	       	strBuffer.append("preLoading UiView End");
	       	Log.v(TAG, strBuffer.toString());   
        }
    
        return isSave;
	}

	/**
	 * Downloads one HTML page, caches every image its img tags point to, rewrites those tags to
	 * local file URLs, and stores the result with DataManager under the page's last path segment.
	 * The HTTP answer is handled on the session thread pool, or on a new thread when there is
	 * none, because the image downloads block.
	 */
	private void getHTMLData(String url) {
		
		if(!TextUtils.isEmpty(url)) {
			SessionImpl session = SessionImpl.getInstance();
			final Context context = session.getApplicationContext();
			final String[] webViewFileNameArray =  (url).split("/");	        
			final String webViewFileName = webViewFileNameArray[webViewFileNameArray.length-1];
			
	    	HttpAsyncTask requester = new HttpAsyncTask(url, "GET");
			Map<String, String> params = new HashMap<String, String>();
			
		    requester.execute(params, new HttpAsyncTask.HttpAsyncTaskListener() {
	
				@Override
				public void onReceive(final Result result, final String response) {
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							if (result.isSuccess()) {
				            	boolean isSave = true;
								
					        	ArrayList<String> matcherResult = new ArrayList<String>();
					    		// The lookbehind matches only the text between `<img src="` and
					    		// the next quote, so the tag text itself stays out of the match;
					    		// only this exact attribute form with double quotes is found.
					    		Pattern imgTagParseRegex = Pattern.compile("(?<=<img src=\")[^\"]*");
					    		Matcher matcher = imgTagParseRegex.matcher(response);
					    		while(matcher.find()) { //파싱한 가공 전 HTML데이터 문자열을 가공하여 이미지의 다운로드 URL만 가져오는 부분
					    			matcherResult.add(matcher.group());
					    		}
					    		
					    		String[] imageFileName = new String[matcherResult.size()];
					    		// Splitting on the same pattern removes each URL and keeps the
					    		// surrounding HTML. For `a<img src="x/p.png">b` the matcher yields
					    		// "x/p.png" and the split yields `a<img src="` and `">b`, so the
					    		// pieces and the URLs alternate.
					    		String[] splitRegexResult = response.split("(?<=<img src=\")[^\"]*");
					    		StringBuffer htmlStringBuffer = new StringBuffer();
					    		StringBuffer imageNameStringBuffer = new StringBuffer();
					    		
					    		// Downloads run one after another on this worker thread; a failure
					    		// is logged and remembered, but the loop goes on so every image
					    		// gets a try.
					    		for (int i = 0; i < matcherResult.size(); i++) {	    				    				
					    			String matcherResultElement = matcherResult.get(i);
					    			boolean isSavedBitmap = saveBitmapFromUrl(matcherResultElement);
					    			if (!isSavedBitmap) {
					    				isSave = false;
					    				Log.v(TAG, "WebViewFileName : " + webViewFileName + " / " + (i + 1) + "'s Image Download FAIL.");
					    			}else{
					    				Log.v(TAG, "WebViewFileName : " + webViewFileName + " / " + (i + 1) + "'s Image Download SUCCESS.");
					    			}
					    			String[] imageFileNameArray =  matcherResultElement.split("/");	 
					    			imageFileName[i] = imageFileNameArray[imageFileNameArray.length-1];
					    		}
					    		
					    		/**
					    		 * 다운로드한 이미지의 파일명을 다시 패턴화 시켜서 webview에 셋팅될 수 있게 HTML 데이터를 기록하는 부분
					    		 */
						    	for(int i = 0; i < splitRegexResult.length; i++){
						    		htmlStringBuffer.append(splitRegexResult[i]);
						    		if(i+1 <= imageFileName.length){
						    			htmlStringBuffer.append("file://"+context.getFilesDir()+"/");
						    			htmlStringBuffer.append(imageFileName[i]);
						    			imageNameStringBuffer.append(imageFileName[i]+"/");
						    		}
						    	}
						    	
					    		// The page is stored only when every image was saved, so a cached
					    		// page never points at a missing local file; otherwise nothing is
					    		// stored and preLoading fetches it again next time.
					    		if(isSave){ //파일이 모두 저장되었을때 db에 해당 이미지매핑 데이터를 기록
					    			Log.v(TAG, "WebViewFileName : " + webViewFileName + " / Image Download COMPLETE.");	 
					    			DataManager.insertHtmlToDB(context, webViewFileName, htmlStringBuffer.toString());
					    		}
				    		}
						}
					};
					
					SessionImpl session = SessionImpl.getInstance();
					ThreadPoolExecutor pool = session.getThreadPool();
					if (pool == null) {
						Thread thread = new Thread(runnable);
						thread.start();	
					} else {
						pool.execute(runnable);
					}
					

				}
		    	
		    });
	    	
		}
		
	}
	
	/**
	 * Turns webViews into the lists the dialogs use. An entry whose stored date from
	 * DataManager.loadTransactions equals today's date in yyyyMMdd form is left out. Every other
	 * entry goes into showUrls and into showUrlMap under its "location" value.
	 */
	private void preLoading() {
		SessionImpl session = SessionImpl.getInstance();
		Context context = session.getApplicationContext();
		
		ArrayList<JSONObject> webViewList = new ArrayList<JSONObject>();
		try {
			for (int i = 0; i < webViews.length(); i++) {
				JSONObject webViewJSONObject = webViews.getJSONObject(i);
				webViewList.add(webViewJSONObject);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		for (int i = 0; i < webViewList.size(); i++) {
			JSONObject jsonObject = webViewList.get(i);
			String fileUrl = jsonObject.optString("fileUrl");
			String date = DataManager.loadTransactions(context, fileUrl);
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
			Date systemDate = new Date();
			String systemTime = dateFormat.format(systemDate);
			if(!date.equals(systemTime)){
				String fileType = jsonObject.optString("webViewTypeCd");
				StringBuffer strBuffer = new StringBuffer();
				strBuffer.append("preLoading UiView fileUrl\n");
				strBuffer.append(fileUrl);
				strBuffer.append("\n");
				// Only type "0" entries are pages cached locally; other types are still added to
				// the show lists without preloading.
				if(fileType.equals("0")){
					String[] webViewFileNameArray =  (fileUrl).split("/");	        
			        String webViewFileName = webViewFileNameArray[webViewFileNameArray.length-1];
					String webviewFileData = DataManager.getFileData(context, webViewFileName);
					// A null result means no stored HTML for this file name yet, so getHTMLData
					// fetches it in the background and the entry is listed before its cache is
					// ready.
					if(webviewFileData == null){
						Log.v(TAG, strBuffer.toString());
						getHTMLData(fileUrl);
					}else{
						strBuffer.append("preLoading UiView fileUrl is already cached");
						Log.v(TAG, strBuffer.toString());
					}
				}
				showUrls.add(jsonObject);
				// Creates the list for a location on first use so entries keep their response
				// order within each location.
				if (!showUrlMap.containsKey(jsonObject.optInt("location"))) showUrlMap.put(jsonObject.optInt("location"), new ArrayList<JSONObject>());
				showUrlMap.get(jsonObject.optInt("location")).add(jsonObject);
			}			
		}
	}
	
	/**
	 * Requests popup info at most once while one is in flight or after success. The callback
	 * parses webView.webViews and exitView, caches the exit image, and preloads pages.
	 */
	private void requestMarblePopInfo() {
		HttpAsyncTask.HttpAsyncTaskListener httpCallback = new HttpAsyncTask.HttpAsyncTaskListener() {
			
			@Override
			public void onReceive(final Result result, final String response) {
				JSONObject responseDataJSONObject;
				JSONObject webView;
				if (result.isSuccess()) {					
					try {
						
						responseDataJSONObject = new JSONObject(response);
						webView = responseDataJSONObject.getJSONObject("webView");
						// Fields are assigned one by one, so a parse error after this line leaves
						// webViews replaced while popupStatus goes back to 0.
						webViews = webView.getJSONArray("webViews");
						exitView = responseDataJSONObject.getJSONObject("exitView");
						
						// The exit image is cached before preLoading, and its result is ignored; a
						// failed download does not stop the popup info from being marked loaded.
						String imgUrl = exitView.getJSONObject("game").optString("imgUrl");
						
						saveBitmapFromUrl(imgUrl);
						preLoading();
						// Status 2 is set only after preLoading has filled the show lists, so
						// replays drained below see complete data.
						popupStatus = 2;
					} catch (JSONException e) {
						e.printStackTrace();
						popupStatus = 0;
					}
					
				}else{
					
					popupStatus = 0;
				}
				
				// Drains on the callback's thread after any outcome, success or not; each replay
				// is a showWebView call with isRequestAtQueue true, which fails at status 0 and
				// shows the dialog at status 2.
				while(queue.peek() != null) {
					Log.d(TAG, "queue poll...");
					Runnable runnable = queue.poll();
					runnable.run();
				}
			}
		};
		
		// A request is sent only when the status is 0, which means none is in flight and none has
		// succeeded. Status 1 is set before sending, so it never overwrites the answer's status.
		if ((1 != popupStatus) && (2 != popupStatus)) {
			SessionImpl session = SessionImpl.getInstance();
			Context context = session.getApplicationContext();
			
			String urlMarblePopup = session.getUrl("marblePopUrl");
			String playerID = session.getPlayerID();
			
			popupStatus = 1;
			PopupNetwork.requestMarblePopInfo(context, urlMarblePopup, playerID, httpCallback);
		}
	}
	
	/**
	 * Sends the same cookie values to both the bare host and the dot-prefixed domain, so pages on
	 * the host and its subdomains get them. The map is kept in DataManager so the dialogs can set
	 * it again before loading. It then starts the popup info request, which does nothing while one
	 * is in flight or after one succeeded.
	 */
	public void initialize() {
		Log.d(TAG, "popup initialize");
		SessionImpl session = SessionImpl.getInstance();
		Context context = session.getApplicationContext();
		
		String strGameCode = Configuration.getGameCode();
		String marketType = Configuration.getMarket();
		String timeZone = Utils.getTimeZone();
		
		Map<String, String> cookieMap = new HashMap<String, String>();
		cookieMap.put("gameCode", strGameCode);
		cookieMap.put("channelingCode", "100");
		cookieMap.put("timeZone", timeZone);
		cookieMap.put("marketType", marketType);
		
		Log.v(TAG,"setcookie : " + cookieMap);
		CookieHelper.setCookies(context, "gamesdk.example", cookieMap);
		CookieHelper.setCookies(context, ".gamesdk.example", cookieMap);

		DataManager.setCookieMap(cookieMap);
		requestMarblePopInfo();
	}
	
	/**
	 * Builds the list URL as noticeUrl + "/" + game code + "/list" and creates the dialog on the
	 * UI thread. A theme value of 0 from Utils.getTheme falls back to the platform's translucent
	 * fullscreen theme.
	 */
	private void showNotice(final String title, final UiView.ShowViewListener showViewListener) {
		SessionImpl session = SessionImpl.getInstance();
		final Activity activity = session.getActivity();
		String urlNotice = session.getUrl("noticeUrl");
		String strGameCode = Configuration.getGameCode();
		final String url = urlNotice + "/" + strGameCode + "/list";
		
		activity.runOnUiThread(new Runnable() {
			public void run() {
				int theme = Utils.getTheme(activity.getApplicationContext());
				if (0 == theme) {
					theme = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
				}
				SessionImpl session = SessionImpl.getInstance();
				String gameInfoUrl = session.getUrl("gameInfoUrl");
				noticeDialog = new NoticeDialog(activity, theme, url, gameInfoUrl, title, showViewListener);
				// Cookies are applied again right before show so the dialog's page requests carry
				// the values stored at initialize.
				CookieHelper.setCookies(activity,"gamesdk.example", DataManager.getCookieMap());
				CookieHelper.setCookies(activity, ".gamesdk.example", DataManager.getCookieMap());	
				noticeDialog.show();
			} 
		});		
	}

	/**
	 * Shows the notice dialog once the session is initialized. Calls made before that are queued
	 * on SessionImpl and replayed with isRequestAtQueue true. For the intro location it first asks
	 * the server for a notice count and skips the dialog when there are none.
	 */
	public void showNotice(final int noticeLocation, final String title, final UiView.ShowViewListener showViewListener, final boolean isRequestAtQueue) {
		SessionImpl session = SessionImpl.getInstance();
		SessionImpl.SessionStatus status = session.getStatus();
		final Activity activity = session.getActivity();
		
		// A replay that runs while the session is still below INITIALIZED means session setup
		// failed, so the caller gets onFailed on the UI thread.
		if (isRequestAtQueue && (status.compare(SessionImpl.SessionStatus.INITIALIZED) < 0)) {
			Log.e(TAG, "Fail to get zalvovanS constants");
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					showViewListener.onFailed();
				}
			});
			isCalledNotice = false;
		}else if (!isRequestAtQueue && (isCalledNotice)) {
			Log.e(TAG, "Already API called : showNotice");
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					showViewListener.onFailed();
				}
			});
			isCalledNotice = false;
		}else {
			// After this point the flag is cleared only on the failure and empty-count paths
			// below; once the dialog is shown it stays true unless setIsCalledNotice changes it.
			isCalledNotice = true;
			if (SessionImpl.SessionStatus.NONE == status) {
				Log.d(TAG, "session not initialized. waiting...");
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						showNotice(noticeLocation, title, showViewListener, true);
					}
				};
				
				session.getQueue().add(runnable);
				// The request is queued before initialize runs, so it is in the queue when the
				// session drains it after startup.
				session.initialize();
			} else if (SessionImpl.SessionStatus.INITIALIZING == status) {
				Log.d(TAG, "session initialing.. waiting...");
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						showNotice(noticeLocation, title, showViewListener, true);
					}
				};
				
				session.getQueue().add(runnable);
			} else  {
				if (UiView.LOC_NOTICE_INTRO == noticeLocation) {					
					HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
						@Override
						public void onReceive(Result result, String response) {
							// These listener calls run on the network callback's thread, not
							// through runOnUiThread as in the failure branches above.
							if (result.isSuccess()) {
								try {
									JSONObject responseDataJSONObject = new JSONObject(response);
									
									int totalCount = responseDataJSONObject.optInt("totalCount");
									// A missing rtnCode reads as -99 and counts as failure; 0 and
									// -1 are both accepted as success.
									int rtnCode = responseDataJSONObject.optInt("rtnCode", -99);
									if (0 == rtnCode || -1 == rtnCode) {
										// No notices: the caller is told the view closed without
										// anything being shown.
										if (0 == totalCount) {
											showViewListener.onClosed();
											isCalledNotice = false;
										} else {
											showNotice(title, showViewListener);
										}
									} else {
										showViewListener.onFailed();
										isCalledNotice = false;
									}									
								} catch (JSONException e) {
									e.printStackTrace();
									showViewListener.onFailed();
									isCalledNotice = false;
								}
							} else {
								Log.w(TAG, "Fail to get notice count : " + result.getMessage());
								showViewListener.onFailed();
								isCalledNotice = false;
							}
						}
					};
					
					String urlWebview = session.getUrl("webviewUrl");
					String gameCode = Configuration.getGameCode();
					String marketType = Configuration.getMarket();
					
					PopupNetwork.getNoticeCount(urlWebview, gameCode, marketType, httpAsyncTaskListener);
					
				} else {
					showNotice(title, showViewListener);
				}
			}
		} 
	}

	public void onDestroy() {
		if (exitDialog != null) 
			exitDialog.dismiss();
		if (noticeDialog != null) 
			noticeDialog.dismiss();
		if (webViewDialog != null)
			webViewDialog.dismiss();
	}

	/**
	 * The exit dialog gets exitView as a JSON string, so it shows whatever the last successful
	 * popup info held, or an empty object if none arrived.
	 */
	public void showExit(final String gameLinkUrl, final OnExitListener closeGameListener) {
		SessionImpl session = SessionImpl.getInstance();
		final Activity activity = session.getActivity();
		final String gameInfoUrl = session.getUrl("gameInfoUrl");
		
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				int theme = Utils.getTheme(activity.getApplicationContext());
				if (0 == theme) {
					theme = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
				}
				exitDialog = new ExitDialog(activity, closeGameListener, theme, exitView.toString(), gameInfoUrl, gameLinkUrl);
				exitDialog.show();
			}
		});
	}

	/**
	 * Shows the promotion web view for one location. It waits first for the session through
	 * SessionImpl's queue and then for the popup info through this class's queue. Each wait
	 * re-enters this method with isRequestAtQueue true.
	 */
	public void showWebView(final int webViewLocation, final boolean isFullScreen, final UiView.ShowViewListener showViewListener, final boolean isRequestAtQueue) {

		SessionImpl session = SessionImpl.getInstance();
		SessionImpl.SessionStatus status = session.getStatus();
	     
		// The order of checks matters. For a replay, the session state is checked first and the
		// popup info second: a replay fails once the popup info failed (0), and at 1 it waits for
		// it below. Only a direct call is checked against isCalledPromotion.
		if(isRequestAtQueue && (status.compare(SessionImpl.SessionStatus.INITIALIZED) < 0)) {
			Log.e(TAG, "Fail to get zalvovanS constants");
			// Unlike showNotice, failures here call onFailed directly on the calling thread, which
			// for a replay is the thread that drains the queue.
			showViewListener.onFailed();
			isCalledPromotion = false;
		} else if (isRequestAtQueue && (0 == popupStatus)) {
			Log.e(TAG, "Fail to get popup Info");
			showViewListener.onFailed();
			isCalledPromotion = false;
		}
		else if(!isRequestAtQueue && (isCalledPromotion)){
			Log.e(TAG, "Already API called : showPromotionView");
			// The flag is left set here, so every direct call fails until the open dialog is
			// dismissed or setIsCalledPromotion(false) is called.
			showViewListener.onFailed();
		}else{
			isCalledPromotion = true;
			if (SessionImpl.SessionStatus.NONE == status) {
				Log.d(TAG, "session not initialized. waiting...");
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						showWebView(webViewLocation, isFullScreen, showViewListener, true);
					}
				};
				session.getQueue().add(runnable);
				session.initialize();
			} else if (SessionImpl.SessionStatus.INITIALIZING == status) {
				Log.d(TAG, "session initialing.. waiting...");
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						showWebView(webViewLocation, isFullScreen, showViewListener, true);
					}
				};
				session.getQueue().add(runnable);
			} else  {
				if (0 == popupStatus) {
					Log.d(TAG, "popup not initialized. waiting...");
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							showWebView(webViewLocation, isFullScreen, showViewListener, true);
						}
					};
					queue.add(runnable);
					// The replay is queued before initialize, so the callback of the request it
					// starts will find and drain it.
					initialize();
				} else if (1 == popupStatus) {
					Log.d(TAG, "popup initialing.. waiting...");
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							showWebView(webViewLocation, isFullScreen, showViewListener, true);
						}
					};
					queue.add(runnable);
				} else	{	
					final Activity activity = session.getActivity();
					final String playerId = session.getPlayerID();
					final String gameInfoUrl = session.getUrl("gameInfoUrl");
										
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							int theme = Utils.getTheme(activity.getApplicationContext());
							if (0 == theme) {
								theme = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
							}
							// Set before the dialog opens so the link, click and close handlers
							// that run while it is shown search this location's entries.
							currentLocation = webViewLocation;
							webViewDialog = new WebViewDialog(activity, webViewLocation, isFullScreen, theme, showUrls, gameInfoUrl, playerId, showViewListener);
							// Dismissing the dialog is what normally allows the next direct
							// showWebView call.
							webViewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dialog) {
										Log.v(TAG, "webViewDialog onDismiss");
										isCalledPromotion = false;
									}
							});
							
							CookieHelper.setCookies(activity,"gamesdk.example", DataManager.getCookieMap());
							CookieHelper.setCookies(activity, ".gamesdk.example", DataManager.getCookieMap());			
							
							String result = webViewDialog.open();
							// WebViewDialog reports that it had nothing to show through this exact
							// message; no dismiss happens then, so the flag is cleared here
							// instead.
							if (result.equals("There is no data to show WebView")) {
								isCalledPromotion = false;
							} 
						}
					});
				}
			} 
		}
	}

	public void setIsCalledPromotion(boolean isCalledPromotion) {
		this.isCalledPromotion = isCalledPromotion;
	}
	
	public void setIsCalledNotice(boolean isCalledNotice) {
		this.isCalledNotice = isCalledNotice; 
	}

	/**
	 * Handles a link from the promotion with the given seq at the current location, and returns
	 * true when the link was handled here. A reward link only returns true. A "[run]" marker
	 * offers to run or install the game named after the marker, and a "[blankLink]" marker opens
	 * the rest in another app; both send a click log. A store link is opened without a log. Any
	 * other link logs a click and returns false. An unknown promotion returns false and does
	 * nothing.
	 */
	public boolean loadPromotionUrl(int promotionID, String url) {
		boolean isLoaded = false;
		
		JSONObject webViewData = getWebViewData(promotionID);
		
		if (null != webViewData) {
			if (url.startsWith("http://receiveRewardOk") || url.startsWith("http://receiverewardok")) {
				isLoaded = true;
			} else if (url.contains("http://[run]")) {
				Log.i(TAG, "RUN WINDOW");
				sendClickLog(webViewData);
				String gameCode = url.substring("http://[run]".length());
				
				Activity activity = SessionImpl.getInstance().getActivity();
				String gameInfoUrl = SessionImpl.getInstance().getUrl("gameInfoUrl");
				DialogUtility.showRunorInstallGame(activity, gameInfoUrl, gameCode, getAdKey(webViewData), new Runnable() {
					
					@Override
					public void run() {
					}
				});
				isLoaded = true;
			} else if (url.contains("http://[blankLink]")) {
				Log.i(TAG, "NEW WINDOW");
				sendClickLog(webViewData);
				url = url.substring("http://[blankLink]".length());
				startActivityFromUrl(url);
				isLoaded = true;
			} else if (url.contains("market://details?id=")) {
				startActivityFromUrl(url);
				isLoaded = true;
			} else {
				sendClickLog(webViewData);
			}
		}
		
		return isLoaded;
	}
	
	public String getActionScript(String url) {
		String actionScript = null;
		
		if (url.startsWith("http://receiveRewardOk") || url.startsWith("http://receiverewardok")) {
			int subStart = url.indexOf("action=");
			if (subStart > -1) {
				actionScript = url.substring(subStart + "action=".length());
				Log.v(TAG, "reload url : " + actionScript);
			}
		}
		
		return actionScript;
	}
	
	public String getUserIDUrl(String url) {
		String userIdUrl = null;
		
		Log.i(TAG, "USERID WINDOW");
		
		if (url.contains("http://[userIdLink]")) {
			String playerId = SessionImpl.getInstance().getPlayerID();
			userIdUrl = url.substring("http://[userIdLink]".length());

			if (userIdUrl.contains("?")) {
				userIdUrl += "&userId=" + playerId;
			} else {
				userIdUrl += "?userId=" + playerId;
			}
		} 
		return userIdUrl;
	}
	
	/**
	 * Returns the text after the "[selfLink]" marker, or null when the marker is absent.
	 */
	public String getCurrentWindowUrl(String url) {
		String currentUrl = null;
		
		if (url.contains("http://[selfLink]")) {
			currentUrl = url.substring("http://[selfLink]".length());
		}
		return currentUrl;
	}
	
	public void sendOpenPromotionViewLog() {
		ZalvovanLog.showPopupView();
	}
	
	/**
	 * Logs the close with the promotion's seq and its segment IDs, using -1 for each ID when
	 * "segmentInfo" is absent. Nothing is sent when the seq is not in the current location's list.
	 */
	public void sendClosePromotionViewLog(int promotionID) {
		JSONObject webViewData = getWebViewData(promotionID);
		if (null != webViewData) {
			int sequence = webViewData.optInt("seq", 0);
			int campaignId = -1;
			long historyId = -1;
			long segmentId = -1;
			
			JSONObject segmentObj = webViewData.optJSONObject("segmentInfo");
			if (null != segmentObj) {
				campaignId = segmentObj.optInt("csId", -1);
				historyId = segmentObj.optLong("hId", -1);
				segmentId = segmentObj.optLong("sId", -1);
			}
			ZalvovanLog.closePopupView(currentLocation, sequence, campaignId, historyId, segmentId);
		}
	}

	/**
	 * Builds a new map on each call with the values initialize uses plus NS_Lang from the default
	 * locale; it does not read the map kept in DataManager.
	 */
	public Map<String, String> getCookieMap() {
		String strGameCode = Configuration.getGameCode();
		String marketType = Configuration.getMarket();
		String timeZone = Utils.getTimeZone();
		
		Map<String, String> cookieMap = new HashMap<String, String>();
		cookieMap.put("gameCode", strGameCode);
		cookieMap.put("channelingCode", "100");
		cookieMap.put("timeZone", timeZone);
		cookieMap.put("marketType", marketType);
		cookieMap.put("NS_Lang", Locale.getDefault().toString());
		return cookieMap;
	}

	/**
	 * Searches only the list for currentLocation, comparing each entry's "seq". It returns the
	 * first match. It returns null when the location has no list, when nothing matches, or when an
	 * entry without "seq" comes before a match, since getInt throws and ends the search.
	 */
	private JSONObject getWebViewData(int promotionID) {
		JSONObject webViewData = null;
		
		if (!showUrlMap.containsKey(currentLocation)) {
			return null;
		} else {
			try {
				List<JSONObject> webViewList = showUrlMap.get(currentLocation);
				Iterator<JSONObject> iterator = webViewList.iterator();
				while (iterator.hasNext()) {
					JSONObject data = iterator.next();
					if (promotionID == data.getInt("seq")) {
						webViewData = data;
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return webViewData;
	}
	
	/**
	 * Opens the URL with ACTION_VIEW in whatever app handles it; any failure, such as no app
	 * handling the URI, is printed and ignored.
	 */
	private void startActivityFromUrl(String url) {
		try {
			Activity activity = SessionImpl.getInstance().getActivity();
			Intent it = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
			activity.startActivity(it);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the entry's "adKey", or 0 when the entry is null or has no such key.
	 */
	private int getAdKey(JSONObject webViewData) {
		int result = 0;
		
		Log.v(TAG, "getAdKey.");
		
		if (null != webViewData) {
			result = webViewData.optInt("adKey", 0);
			Log.v(TAG, "adKey : "+result);
		} else {
			Log.v(TAG, "getAdKey. currentUrl is null.");
		}
		
		return result;
	}

	/**
	 * Same payload as the close log, sent as a click for the current location.
	 */
	private void sendClickLog(JSONObject webViewData) {
		if (null != webViewData) {
			int sequence = webViewData.optInt("seq", 0);
			int campaignId = -1;
			long historyId = -1;
			long segmentId = -1;
			
			JSONObject segmentObj = webViewData.optJSONObject("segmentInfo");
			if (null != segmentObj) {
				campaignId = segmentObj.optInt("csId", -1);
				historyId = segmentObj.optLong("hId", -1);
				segmentId = segmentObj.optLong("sId", -1);
			}
			ZalvovanLog.clickPopupView(currentLocation, sequence, campaignId, historyId, segmentId);
		}
	}

	public interface OnExitListener {
		void onOk();
		void onCancel();
	}
}
