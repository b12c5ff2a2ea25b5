/*
 * Builds HTTP requests carrying a fixed set of device and session headers, sends them on a pool
 * thread, a new thread or the caller's thread, and hands the outcome to a listener as a Result
 * plus the response text. Construction fills the shared headers map. Each execute call then
 * creates a Task whose doInBackground turns the params into an entity by runtime type. newRequest
 * picks the request class by method and copies the headers, the Apache client sends it, the body
 * is read and the status code is mapped to a Result. A latency entry is then logged, and
 * onPostExecute calls the listener. Headers added after construction apply to every later request
 * of the instance, while executeBitmap fetches an image through a separate AsyncTask with a plain
 * client and no headers.
 */
package net.zalvovan.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import net.zalvovan.Configuration;
import net.zalvovan.Log;
import net.zalvovan.Result;
import net.zalvovan.impl.ZalvovanLog;
import net.zalvovan.impl.SessionDataManager;
import net.zalvovan.impl.SessionImpl;
import net.zalvovan.util.Utils;
import net.zalvovan.util.crypto.CryptoUtil;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpTrace;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/********************************
 * Http Task Asynchronously 
 ********************************/

public class HttpAsyncTask {

	// interface
	public interface HttpAsyncTaskListener {
		/**
		 * data is the response body text; it stays null when the call ends before a body is read,
		 * such as on unsupported params or any exception.
		 */
		public void onReceive(Result result, String data);
	}
	public interface HttpAsyncTaskBitmapListener {
		/**
		 * bitmap is null whenever result carries the failure code, which covers non-200 status, IO
		 * failure and undecodable content alike.
		 */
		public void onReceive(Result result, Bitmap bitmap);
	}

	// POST, GET, DELETE, PUT, HEAD, OPTIONS, TRACE
	public static final String METHOD_DEFAULT = "POST";

	/**
	 * Used for form entities, query strings, string entities and for decoding a response body that
	 * has no Content-Encoding header.
	 */
	public static final String ENCODING_DEFAULT = "UTF-8";

	private static final String TAG = HttpAsyncTask.class.getName();

	/**
	 * Maps a header name to all its values; newRequest sends each value as its own header line, so
	 * a name added twice is sent twice.
	 */
	protected Map<String, List<String>> headers;

	protected String url;
	protected String method;
	protected String encoding;
	/**
	 * When null, Task.execute starts a fresh Thread for each request instead of using a pool.
	 */
	protected ThreadPoolExecutor threadPool = null;

	// constructor
	public HttpAsyncTask(String url) {
		initialize(url, METHOD_DEFAULT, ENCODING_DEFAULT, SessionImpl
				.getInstance().getThreadPool());
	}

	public HttpAsyncTask(String url, String method) {
		initialize(url, method, ENCODING_DEFAULT, SessionImpl.getInstance()
				.getThreadPool());
	}

	/**
	 * 
	 * @param url
	 *            Url to request
	 * @param method
	 *            request method (POST, GET, PUT, DELETE, HEAD, OPTIONS, TRACE)
	 * @param encoding
	 *            encoding type (ex. UTF-8, euc-kr)
	 */
	public HttpAsyncTask(String url, String method, String encoding) {
		initialize(url, method, encoding, SessionImpl.getInstance()
				.getThreadPool());

	}
	public HttpAsyncTask(String url, String method, String encoding, ThreadPoolExecutor threadPool) {
		initialize(url, method, encoding, threadPool);
	}

	/**
	 * The headers map must be created before any addHeader call below, because addHeader reads it.
	 */
	private void initialize(String url, String method, String encoding, ThreadPoolExecutor threadPool) {
		this.url = url;
		this.method = method;
		this.encoding = encoding;
		this.threadPool = threadPool;
		
		headers = new HashMap<String, List<String>>();
	
		SessionImpl session = SessionImpl.getInstance();
		Context context = session.getApplicationContext();
		
		String countryCode = session.getCountryCode();
		// Without a country code the countryCode header is left out entirely, while GeoLocation is
		// still sent, with an empty value.
		if (null != countryCode) {
			this.addHeader("countryCode", countryCode);
			this.addHeader("GeoLocation", countryCode);
			
		} else {
			this.addHeader("GeoLocation", new String());
		}
		
		// DeviceModel
		this.addHeader("DeviceModel", Utils.getDeviceModelName());
		this.addHeader("TimeZone", Utils.getTimeZoneOnLog());
		
		// Without an application context no network or screen lookup is possible, so placeholder
		// values keep both headers present.
		if (null == context) {
			Log.w(TAG, "context is null. header \"NetworkStatus\",\"ScreenSize\" can't be set.");
			this.addHeader("NetworkStatus", "NONE");
			this.addHeader("ScreenSize", new String());
		} else {
			this.addHeader("NetworkStatus", getNetwork(context));
			this.addHeader("ScreenSize", Utils.getScreenSize(context));
		}

		// The same locale string feeds the locale header and the cookie; for US English
		// Locale.toString gives "en_US", so the cookie becomes "NS_Lang=en_US; ".
		String locale = Locale.getDefault().toString();
		this.addHeader("locale", locale);
		this.addHeader("platform", "android");
		this.addHeader("version", Configuration.getSDKVersion());
		this.addHeader("module", "sdk");

		// set cookie
		String cookieStr = "NS_Lang=".concat(locale);

		List<String> cookieList = new ArrayList<String>();
		cookieList.add(cookieStr);

		addCookie(cookieList);
	}

	/**
	 * add Header
	 * @param name
	 * @param value
	 */
	public void addHeader(String name, String value) {
		// Appends rather than replaces: addHeader("X","a") then addHeader("X","b") leaves
		// ["a","b"] under X, and both lines go out.
		List<String> valueList = headers.get(name);
		
		if (valueList == null) {
			valueList = new ArrayList<String>();
		}

		valueList.add(value);

		headers.put(name, valueList);
	}

	/**
	 * Joins the entries into one Cookie header, each followed by "; "; a null list adds nothing,
	 * and an empty list adds a Cookie header with an empty value.
	 */
	private void addCookie(List<String> cookie) {
		if (cookie != null) {
			StringBuilder sb = new StringBuilder();
			for (String cookieStr : cookie) {
				sb.append(cookieStr.concat("; "));
			}
			addHeader("Cookie", sb.toString());
		}
	}
	
	/**
	 * 현재 HttpAsyncTask에서 사용할 ThreadPool을 지정
	 * @param threadPool
	 */
	public void setThreadPool(ThreadPoolExecutor threadPool) {
		// A null argument falls back to the session's pool instead of clearing the field.
		if(threadPool == null){
			this.threadPool = SessionImpl.getInstance().getThreadPool();
		} else {
			this.threadPool = threadPool;
		}
	}

	private UrlEncodedFormEntity getUrlEncodedFormEntity(
			Map<String, Object> mapParams)
			throws UnsupportedEncodingException {
		// Non-string values are turned into text by mapToPairList before encoding; an unsupported
		// encoding name throws UnsupportedEncodingException.
		List<BasicNameValuePair> nvps = mapToPairList(mapParams);

		UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(
				nvps, encoding);

		return urlEncodedFormEntity;
	}

	/**
	 * Pair order follows the map's key iteration order; String.valueOf turns a null value into
	 * "null" and an Integer 5 into "5".
	 */
	private List<BasicNameValuePair> mapToPairList(
			Map<String, Object> mapParams) {
		List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();

		if (null != mapParams) {
			Set<String> keys = mapParams.keySet();
			for (String key : keys) {
				Object objVal = mapParams.get(key);
				String value;
				if (!(objVal instanceof String)) {
					value = String.valueOf(objVal);
				} else {
					value = (String) objVal;
				}
				nvps.add(new BasicNameValuePair(key, value));
			}
		} else {
			return nvps;
		}
		return nvps;
	}

	private String appendQueryToUrl(Map<String, Object> mapParams)
			throws MalformedURLException {
		String resultUrl = url;

		if (null != mapParams) {
			URL urlObj = new URL(url);

			String query = urlObj.getQuery();
			List<BasicNameValuePair> nvps = mapToPairList(mapParams);
			
			if (query != null) {
				resultUrl = url.concat("&").concat(
						URLEncodedUtils.format(nvps, encoding));
			} else {
				resultUrl = url.concat("?").concat(
						URLEncodedUtils.format(nvps, encoding));
			}
		}

		return resultUrl;
	}

	/**
	 * Returns a new request for each call, as tasks of one instance may run at once.
	 * Only POST, PUT and DELETE carry the entity. Any other method ignores it, and an
	 * unrecognised method falls back to GET.
	 */
	private HttpUriRequest newRequest(String url, HttpEntity entity) {
		HttpUriRequest request;
		// Methods are compared case-sensitively, so "post" does not match and falls through to the
		// GET default.
		if (method.equals(METHOD_DEFAULT)) {
			request = new HttpPost(url);
			((HttpPost) request).setEntity(entity);

		} else if (method.equals("GET")) {
			request = new HttpGet(url);

		} else if (method.equals("PUT")) {
			request = new HttpPut(url);
			((HttpPut) request).setEntity(entity);

		} else if (method.equals("DELETE")) {
			request = new HttpDeleteWithBody(url);
			((HttpDeleteWithBody)request).setEntity(entity);
		} else if (method.equals("HEAD")) {
			request = new HttpHead(url);

		} else if (method.equals("OPTIONS")) {
			request = new HttpOptions(url);

		} else if (method.equals("TRACE")) {
			request = new HttpTrace(url);

		} else {
			request = new HttpGet(url);

		}

		// Headers are copied from the instance map into each new request, so headers added later
		// reach only requests built after that.
		Set<String> headerKeys = headers.keySet();
		for (String key : headerKeys) {
			List<String> valueList = headers.get(key);
			
			for (String value : valueList) {
				request.addHeader(key, value);
			}
		}

		return request;
	}
	
	/**
	 * Apache's plain DELETE request cannot hold an entity, so this subclass of the
	 * entity-enclosing base reports DELETE as its method and lets newRequest attach a body.
	 */
	protected class HttpDeleteWithBody extends HttpEntityEnclosingRequestBase {

		public final static String METHOD_NAME = "DELETE";
		
		public String getMethod() {
			return METHOD_NAME;
		}
		
		public HttpDeleteWithBody(final String uri) {
			super();
			// URI.create throws the unchecked IllegalArgumentException for a string that is not a
			// valid URI.
			setURI(URI.create(uri));
		}

		public HttpDeleteWithBody(final URI uri) {
			super();
			setURI(uri);
		}

		public HttpDeleteWithBody() {
			super();
		}

	}
	
	/**
	 * 현재 쓰레드에서 Http Request와 Response 과정을 수행한다.
	 * 
	 * @param params
	 *            Map object - for parameters / String object - for JSON / JSONObject -
	 *            for JSON / ByteArrayEntity object - for binary
	 * @param httpAsyncTaskListener
	 *            http Result callback listener
	 * @return no return
	 */
	public void executeCurrentThread(Object params,
			HttpAsyncTaskListener httpAsyncTaskListener) {
		// Blocks the caller until the response is read, and the listener runs on this same thread.
		Task task = new Task(params, httpAsyncTaskListener);		
		task.executeCurrentThread();
	}
	
	/**
	 * 원하는 쓰레드에서 Http Request와 Response 과정을 수행한다.
	 * 
	 * @param params
	 *            Map object - for parameters / String object - for JSON / JSONObject -
	 *            for JSON / ByteArrayEntity object - for binary
	 * @param httpAsyncTaskListener
	 *            http Result callback listener
	 * @return no return
	 */
	public void execute(Object params,
			HttpAsyncTaskListener httpAsyncTaskListener) {
		// Returns at once; the listener is later called on the worker thread, not on the UI
		// thread.
		Task task = new Task(params, httpAsyncTaskListener);
		task.execute();
	}

	/**
	 * Http Request and Response and return bitmap data image.
	 * 
	 * @param url
	 *            Url to download bitmap image
	 * @param httpAsyncTaskBitmapListener
	 *            http Result callback listener
	 * @return no return
	 */
	public void executeBitmap(String url,
			HttpAsyncTaskBitmapListener httpAsyncTaskBitmapListener) {
		// Uses the url argument rather than the instance url, and none of the instance headers;
		// Android's AsyncTask.execute is meant to be called from the main thread, where
		// onPostExecute then runs.
		ImageDownloadAyncTask downloadAsyncTask = new ImageDownloadAyncTask(url,
				httpAsyncTaskBitmapListener);
		downloadAsyncTask.execute();
	}

	/**
	 * Holds one call's params and listener; doInBackground and onPostExecute always run back to
	 * back on one thread, which lets responseData pass between them through a field.
	 */
	private class Task {
		private Object params;
		private HttpAsyncTaskListener httpAsyncTaskListener;
		
		private String responseData = null;

		public Task(Object params, HttpAsyncTaskListener httpAsyncTaskListener) {
			this.params = params;
			this.httpAsyncTaskListener = httpAsyncTaskListener;
		}
		
		public void executeCurrentThread() {
			Result result = this.doInBackground();
			this.onPostExecute(result);
		}
		
		public void execute() {
			Runnable runnable = new Runnable() {
				public void run() {
					Result result = doInBackground();
					onPostExecute(result);
				}
			};
			
			// Each call with no pool starts a new thread, and that thread ends after the listener
			// returns.
			if (null == threadPool) {
				Thread th = new Thread(runnable);
				th.start();
			} else {
				threadPool.execute(runnable);
			}
		}
		
		protected void onPostExecute(Result result) {
			// Calls whose domain appears in the session's logUrl are not logged here, nor are they
			// at start in doInBackground.
			if (false == isGameLogUrl()) {
				if (result.isSuccess()) {
					Log.HttpEndSuccess(this.hashCode(), method, url, responseData);
				} else {
					Log.HttpEndFail(this.hashCode(), method, url,
							result.getMessage());
				}
			}
			httpAsyncTaskListener.onReceive(result, responseData);
		}

		protected Result doInBackground() {
			DefaultHttpClient client = null;
			
			try {
				if (false == isGameLogUrl()) {
					Log.HttpStart(this.hashCode(), method, url, headers, params);
				}

				HttpResponse response = null;
				HttpUriRequest request;

				String targetUrl = url;
				// For GET the map goes into the query string; a form entity is still built, but
				// newRequest attaches it only for POST, PUT and DELETE.
				if (params instanceof Map) {
					if (method.equals("GET")) {
						targetUrl = appendQueryToUrl((Map<String, Object>) params);
					}

					Map<String, Object> objectParams = (Map<String, Object>) params;
					UrlEncodedFormEntity urlEncodedFormEntity = getUrlEncodedFormEntity(objectParams);

					request = newRequest(targetUrl, urlEncodedFormEntity);
				} else if (params instanceof String) {
					StringEntity stringEntity = getStringEntity((String) params);

					request = newRequest(url, stringEntity);
				} else if (params instanceof JSONObject) {
					StringEntity stringEntity = getStringEntity((JSONObject) params);

					request = newRequest(url, stringEntity);
				} else if (params instanceof ByteArrayEntity) {
					// A ByteArrayEntity is sent unchanged; any other params type ends at the
					// Unsupported params branch without sending, without a client and without a
					// latency entry.
					request = newRequest(url, (HttpEntity) params);
				} else if (params == null) {
					request = newRequest(url, null);
				} else {
					return new Result(65539, "Unsupported params");
				}
				
				// startTime is reset just before execute, so the measured time covers only sending
				// and reading the body, not client setup.
				long startTime = System.nanoTime();
				long endTime = startTime;
				client = new NMHttpClient();
				HttpParams httpParameters = client.getParams();
				// Configured in seconds and converted to milliseconds, e.g. 10 becomes 10000; the
				// same value bounds both connecting and each socket read.
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						Configuration.getHttpTimeOutSec() * 1000);
				// Set the default socket timeout (SO_TIMEOUT)
				HttpConnectionParams.setSoTimeout(httpParameters,
						Configuration.getHttpTimeOutSec() * 1000);
				startTime = System.nanoTime();
				response = client.execute(request);

				// This local array shadows the headers field, so inside this block headers means
				// the response's Content-Encoding headers.
				Header[] headers = response.getHeaders("Content-Encoding");
				if (headers.length > 0) {
					for (int i = 0; i < headers.length; i++) {
						String value = headers[i].getValue();

						// A deflate body is read fully in 1024-byte chunks and the raw bytes are
						// handed to CryptoUtil.decompress, which produces the text.
						if (value.contains("deflate")) {
							BufferedInputStream bis = new BufferedInputStream(
									response.getEntity().getContent());

							ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

							int bytesRead = 0;
							byte data[] = new byte[1024];
							while ((bytesRead = bis.read(data)) != -1)
								outputStream.write(data, 0, bytesRead);
							outputStream.flush();

							responseData = CryptoUtil.decompress(outputStream
									.toByteArray());

							break;
						}
					}
				} else {
					HttpEntity resEntity = response.getEntity();

					// Without any Content-Encoding header the body is decoded as text in the
					// instance encoding.
					responseData = EntityUtils.toString(resEntity, encoding);
				}
				endTime = System.nanoTime();

				Result result;
				int httpStatusCode = response.getStatusLine().getStatusCode();

				// 2xx maps to code 0; 405 and every other status carry the body in the message,
				// e.g. 404 gives "httpStatusCode : 404, response : " plus the body.
				if (httpStatusCode >= 200 && httpStatusCode < 300) {
					result = new Result(0, "Success");
				} else if (405 == httpStatusCode) {
					result = new Result(196609,
							"httpStatusCode : " + httpStatusCode
									+ ", response : " + responseData);
				} else {
					result = new Result(65539,
							"httpStatusCode : " + httpStatusCode
									+ ", response : " + responseData);
				}

				// Nanoseconds to milliseconds, e.g. 250,000,000 ns gives 250; the entry is sent
				// for non-2xx statuses as well.
				long requestTime = (endTime - startTime) / 1000000;
				sendLatencyLog(requestTime, false);	

				return result;

			} catch (MalformedURLException e) {
				e.printStackTrace();
				return new Result(65539,
						"MalformedUrl exception");
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();

				return new Result(65539,
						"Unsupported encoding exception");
				
			} catch (UnknownHostException e) {
				e.printStackTrace();
				return new Result(65539,
						"Unknown host exception");
				
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
				Result result = new Result(65540,
						"Time out");
				// Timeouts log latency 0, which makes sendLatencyLog leave out the Latency field
				// and mark the entry as a timeout.
				sendLatencyLog(0, true);
				return result;
				
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				Result result = new Result(65540,
						"Time out");
				sendLatencyLog(0, true);
				return result;
				
			} catch (IOException e) {

				e.printStackTrace();
				return new Result(65539, "IO exception");
			} finally {
				// A new client is made per task, so shutting down its connection manager here
				// frees that task's connections whether the call succeeded or threw.
				if (null != client) {
					client.getConnectionManager().shutdown();
				}
			}
		}
	}

	private class ImageDownloadAyncTask extends
			AsyncTask<Void, Void, Bitmap> {
		private HttpAsyncTaskBitmapListener httpAsyncTaskBitmapListener;
		private String url;

		public ImageDownloadAyncTask(String url,
				HttpAsyncTaskBitmapListener httpAsyncTaskBitmapListener) {
			this.url = url;
			this.httpAsyncTaskBitmapListener = httpAsyncTaskBitmapListener;
		}

		@Override
		protected Bitmap doInBackground(Void... arg0) {
			return downloadBitmap();
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// BitmapFactory.decodeStream also returns null for content it cannot decode, so that
			// case reports the same network error.
			if (null == bitmap) {
				Result result = new Result(65539,
						"Network error");
				httpAsyncTaskBitmapListener.onReceive(result, bitmap);
			} else {
				Result result = new Result(0, "Success");
				httpAsyncTaskBitmapListener.onReceive(result, bitmap);
			}
		}

		private Bitmap downloadBitmap() {
			// A plain client with no timeouts configured and none of the instance headers.
			DefaultHttpClient client = new DefaultHttpClient();

			final HttpGet getRequest = new HttpGet(url);

			try {
				HttpResponse response = client.execute(getRequest);

				final int statusCode = response.getStatusLine().getStatusCode();

				// Only exactly 200 is accepted; other 2xx statuses count as failure.
				if (200 != statusCode) {
					return null;
				}

				final HttpEntity entity = response.getEntity();

				if (null != entity) {
					InputStream inputStream = null;

					try {
						inputStream = entity.getContent();

						Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

						return bitmap;
					} finally {
						if (null != inputStream) {
							inputStream.close();
						}
						entity.consumeContent();
					}
				}

			} catch (IOException e) {
				// Aborting releases the connection; the method then falls through to return null.
				getRequest.abort();
			} finally {
				client.getConnectionManager().shutdown();
			}

			return null;
		}
	}

	private StringEntity getStringEntity(JSONObject jsonObject)
			throws UnsupportedEncodingException {

		StringEntity stringEntity;

		// A null object yields an empty body rather than the text "null".
		if (jsonObject == null) {
			stringEntity = new StringEntity("", encoding);

		} else {
			stringEntity = new StringEntity(jsonObject.toString(), encoding);

		}

		return stringEntity;
	}

	private StringEntity getStringEntity(String string)
			throws UnsupportedEncodingException {

		StringEntity stringEntity;

		if (string == null) {
			stringEntity = new StringEntity("", encoding);

		} else {
			stringEntity = new StringEntity(string, encoding);

		}

		return stringEntity;
	}

	/**
	 * Reports WIFI only when Wi-Fi is connected or connecting; every other case, including no
	 * Wi-Fi info, reports WWAN whether or not mobile data is up.
	 */
	private String getNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo( ConnectivityManager.TYPE_WIFI );
		String strStatus = "WWAN";

		if(info == null) {
			return strStatus;
		}
	
		if(info.getState()== NetworkInfo.State.CONNECTED || info.getState() == NetworkInfo.State.CONNECTING){
			strStatus ="WIFI";
		}
		return strStatus;
	}
	
	
	private String getDomain() {
		String domain = null;
		
		if (!TextUtils.isEmpty(this.url)) {
			int index;
			index = this.url.indexOf("://");
			
			if (-1 != index) {
				domain = this.url.substring(index + 3);
				
				index = domain.indexOf("/");
				if (-1 == index) {
					index = domain.indexOf("?");
					if (-1 != index) {
						domain = domain.substring(0, index);
					}
				} else {
					domain = domain.substring(0, index);
				}
			}
		}
		
		return domain;
	}
	
	/**
	 * A substring test: the domain only has to appear somewhere in logUrl, and a null or empty
	 * domain never matches.
	 */
	private boolean isGameLogUrl() {
		boolean result = false;
		
		String domain = getDomain();
		if (false == TextUtils.isEmpty(domain)) {		
			String logUrl = SessionImpl.getInstance().getUrl("logUrl");
			if (null != logUrl && logUrl.contains(domain)) {
				result = true;
			}
		}

		return result;
	}
	
	private String getUri() {
		String result = null;
		
		if (!TextUtils.isEmpty(this.url)) {
			int index;
			index = this.url.indexOf("://");
			
			if (-1 != index) {
				result = this.url.substring(index + 3);
				
				index = result.indexOf("/");
				
				if (-1 == index) {
					result = "";
				}
				else if (index >= result.length()) {
					result = "";
				} else {
					int qureyIdx = result.indexOf("?");
					
					if (-1 == qureyIdx) {
						result = result.substring(index);
					} else {
						result = result.substring(index, qureyIdx);
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * The scheme before "://", e.g. "https"; null when the url has none.
	 */
	private String getProtocol() {
		int index = this.url.indexOf("://");
		
		return -1 == index ? null : this.url.substring(0, index);
	}
	
	/**
	 * Entries for calls whose domain appears in logUrl, or made while no activity is set, are
	 * dropped. Type is 1 for a completed call and 2 for a timeout.
	 */
	@SuppressLint("SimpleDateFormat")
	private void sendLatencyLog(long time, boolean isTimeout) {
		String domain = getDomain();
		
		SessionImpl session = SessionImpl.getInstance();
		String logUrl = session.getUrl("logUrl");
		if (null == logUrl || !logUrl.contains(domain)) {		
			Activity activity = session.getActivity();
			
			if (activity != null) {
				String savedLog = null;
				// This country code comes from SessionDataManager, not from the session value used
				// for the request headers, so the two may differ.
				String countryCode = SessionDataManager.getCountryCode(activity.getApplicationContext());

				Map<String, Object> logDes = new HashMap<String, Object>();
				logDes.put("GameCode", Configuration.getGameCode());
				if (0 != time) {
					logDes.put("Latency", time);
				}
				logDes.put("Network", getNetwork(activity.getApplicationContext()));
				logDes.put("Protocol", getProtocol());
				logDes.put("Domain", getDomain());
				logDes.put("Uri", getUri());
				logDes.put("Method", method);
				
				// With no stored country code the entry is saved locally and nothing is sent; once
				// a code exists, the saved entry goes out ahead of the current one.
				if (TextUtils.isEmpty(countryCode)) {
					int logType = 1;
					
					Log.d(TAG, "countryCode is null save log...");

					if (isTimeout) {
						logType = 2;
					}

					logDes.put("Type", logType);
					JSONObject jsonObjectLogDes = (JSONObject) Utils
							.toJSON(logDes);
					
					SessionDataManager.saveLatencyLog(activity.getApplicationContext(), jsonObjectLogDes.toString());
					return;
				} else {
					savedLog = SessionDataManager.getLatencyLog(activity.getApplicationContext());
					if (false == TextUtils.isEmpty(savedLog)) {
						Log.d(TAG, "savedLog exist. send Log");
						
						try {
							JSONObject jsonObjectLogDes = new JSONObject(savedLog);
							Map<String, Object> savedLogMap = Utils.toMap(jsonObjectLogDes);
							
							// The saved Type is cast to Integer; if that or the send throws, the
							// broad catch skips the clear below, so the saved entry stays for a
							// later call.
							int logType = (Integer) savedLogMap.get("Type");
							
							ZalvovanLog.sendLatency(logType, savedLogMap);
							SessionDataManager.saveLatencyLog(activity.getApplicationContext(), null);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// With a country code known, the current entry is sent as well.
				int logType = 1;	
				if (isTimeout) {
					logType = 2;
				}
				
				ZalvovanLog.sendLatency(logType, logDes);
			} else {
				Log.v(TAG, "Activity is null. don't send");
			}
		} else {
			Log.v(TAG, "Url is logUrl. don't send");
		}
	}

}
