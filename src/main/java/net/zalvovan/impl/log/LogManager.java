/*
 * Buffers analytics-style log entries and posts them to a logging endpoint as gzip-compressed
 * JSON, keeping failed entries in SharedPreferences for retry. A fresh entry goes through
 * addGameLogData, gets the common device and session fields merged in, and is posted at once; if
 * that post fails, the entry is appended to the stored JSON array. A repeating Timer task reloads
 * the stored array on each tick and resends it, either in one request or in fixed-size batches on
 * a worker thread, removing entries the server accepted. Reads and writes of the stored array run
 * under the instance monitor, and the volatile isSendingFailLog flag keeps timer ticks from
 * starting a second batch run while one is in progress.
 */
package net.zalvovan.impl.log;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.zip.GZIPOutputStream;

import net.zalvovan.Channel;
import net.zalvovan.Configuration;
import net.zalvovan.Log;
import net.zalvovan.Result;
import net.zalvovan.core.HttpAsyncTask;
import net.zalvovan.impl.SessionImpl;
import net.zalvovan.util.Utils;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogManager
{
	private static final String TAG = "LogManager";
	
	/**
	 * Lazily created by getInstance; the constructor is protected, so other callers normally reach
	 * the shared instance through that method.
	 */
	private static LogManager instance = null;
	
	static final Object lock = new Object();
	static final Object timer_lock = new Object();
	
	/**
	 * The task currently scheduled on the timer; makeLogTimer cancels it and replaces it under
	 * timer_lock.
	 */
	private TimerTask task;
    
	/**
	 * A single daemon Timer serves every task this class schedules, so its thread does not keep
	 * the process alive on its own.
	 */
	private Timer timer;
	
	/**
	 * Set by sendSavedFailLog before it hands work to a thread and cleared when that work ends; it
	 * is read by the timer thread, so it is volatile.
	 */
	private volatile boolean isSendingFailLog = false;
    
    protected LogManager() {
    	timer = new Timer("ZalvovanSLog", true);
	}
    
    /**
     * Prefers the current activity's application context and falls back to the configured context,
     * so the result can be null when neither is available; every caller checks for null.
     */
    private Context getContext() {
    	SessionImpl session = SessionImpl.getInstance();
    	Activity activity = session.getActivity();
		Context context;
		if (activity == null) {
			context = Configuration.getContext();
		} else {
			context = activity.getApplicationContext();
		}
		return context;
    }
     
    public static LogManager getInstance() {
        if (instance == null)
        {
        	instance = new LogManager();
        }
        return instance;
    }
    
    public void makeLogTimer() {
    	synchronized (timer_lock) {
    		// Cancelling the previous task stops its future runs, so calling this method again
    		// replaces the schedule rather than adding a second one.
    		if (task != null) {
    			task.cancel();
    		}
    		
    		task = new TimerTask() {
				@Override
				public void run() {
					
					final Context context = getContext();
					if (context == null) {
						Log.e(TAG, "It is the time to saved log. but context is null");
						
						return;
					}
					
					// Loading never returns null; a missing or unparsable stored value yields an
					// empty list, which lands in the else branch below.
					List<Object> priorGameLogDataList = loadGameLogDataList(context);
					if (priorGameLogDataList != null && priorGameLogDataList.size() != 0) {
						Log.v(TAG, "saved Log : " + priorGameLogDataList);
						
						// A batch run from an earlier tick is still working through the stored
						// list, so this tick does nothing and waits for the next period.
						if (isSendingFailLog) {
							Log.v(TAG, "It is the time to saved log. but doing send saved fail log");
							
							return;
						}
						
						int savedpriorGameLogSize = priorGameLogDataList.size();
						Log.v(TAG, "saved Log size : " + savedpriorGameLogSize);
						
						int maxGameLogDataCount = Configuration.getMaxGameLogDataCount();
						Log.v(TAG, "maxGameLogDataCount : " + maxGameLogDataCount);
						
						// For example, with 25 stored entries and a maximum of 10, the batched
						// path is taken; with 8 entries everything goes in one request.
						if (savedpriorGameLogSize > maxGameLogDataCount) {
							Log.v(TAG, "Send step by step");
							
							sendSavedFailLog(context, priorGameLogDataList);
						}
						else {
							Log.v(TAG, "Send at once");
							
							// Passing true means a successful post removes the sent entries from
							// storage and a failed one leaves storage untouched.
							sendGameLogListToServer(context, priorGameLogDataList, true);
						}
					}
					else {
						Log.v(TAG, "It is the time to saved log. but saved fail log is null or empty");
					}
				}
			};
		}
    	
    	int interval = Configuration.getSendGameLogDataIntervalMin();
		Log.v(TAG, "getSendGameLogDataIntervalMin : " + interval);
		// Values below one minute, including zero or negatives from configuration, are raised to 1
		// so the period passed to schedule stays positive.
		if (1 > interval) {
			Log.w(TAG, "SendGameLogDataIntervalMin is less than 1. set 1");
			interval = 1;
		}
		
		Log.v(TAG, "Make a new timer. interval(minutes) : " + interval);
		try {
			// Both the first delay and the period are the interval in milliseconds, e.g. an
			// interval of 5 gives 300000 ms. Timer.schedule throws IllegalStateException if the
			// timer or task was already cancelled or the task is already scheduled.
			timer.schedule(task, 1000 * 60 * interval, 1000 * 60 * interval);
		}
		catch (IllegalStateException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Sends one entry straight away instead of storing it first; only a failed send puts it into
     * storage.
     */
    public void addGameLogData(final Map<String, Object> gameLogData) {
    	Context context = getContext();
    	
    	if (context == null) {
    		Log.e(TAG, "addGameLogData. context is null");
    		
    		return;
    	}
    	
		if (gameLogData == null) {
			Log.e(TAG, "addGameLogData. gameLogData is null");
			
			return;
		}
		else {
			Log.v(TAG, "addGameLogData . gameLogData : " + gameLogData);
		}
		
		// The common fields are written into the caller's map, overwriting any keys with the same
		// names.
		gameLogData.putAll(getCommonLog());	// add common log
		
		List<Object> gameLogDataList = new ArrayList<Object>();
		gameLogDataList.add(gameLogData);
		
		// False marks this as a fresh send, so a failure appends the entry to the stored list.
		sendGameLogListToServer(context, gameLogDataList, false);
    }
	
	/**
	 * The stored log list lives as one JSON array string under PREFS_KEY in a private preferences
	 * file named PREFS_NAME.
	 */
	public static final String PREFS_NAME = "GAME_LOG_DATA";
	public static final String PREFS_KEY = PREFS_NAME + "_KEY";
	public static final String PREFS_FAIL_COUNT = "GAME_LOG_FAIL_COUNT";
	
    /**
     * Synchronized on the instance so it does not interleave with the read-modify-write methods
     * that call it. Each call builds a new list, so callers may change it freely.
     */
    private synchronized List<Object> loadGameLogDataList(Context context) {
		List<Object> gameLogDataList = new ArrayList<Object>();
    	if (context == null) {
    		Log.e(TAG, "context is null");
    	}
    	else {
    		SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    		
    		String jsonStr = pref.getString(PREFS_KEY, null);
    		if (jsonStr != null) {
				try
				{
					// A JSONException is swallowed, leaving the list empty, so a corrupt stored
					// value behaves as if nothing were stored.
					JSONArray jsonArray = new JSONArray(jsonStr);
					gameLogDataList.addAll(Utils.toList(jsonArray));
				}
				catch (JSONException e)
				{
				}
    		}
    	}
    	
    	return gameLogDataList;
	}
    
    /**
     * Not synchronized itself; its callers addGameLogDataList and saveGameLogData hold the
     * instance monitor around the load and save.
     */
    private void saveGameLogDataList(Context context, List<Object> gameLogDataList) {
    	if (context == null) {
    		Log.e(TAG, "saveGameLogDataList. context is null");
    		
    		return;
    	}
    	
    	SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = pref.edit();
		
		// An empty list removes the key instead of writing an empty array, so the next load
		// returns an empty list.
		if (gameLogDataList == null || gameLogDataList.size() == 0) {
			Log.v(TAG, "saveGameLogDataList. delete saved game log data");
			
			editor.remove(PREFS_KEY);
		}
		else {
			Log.v(TAG, "saveGameLogDataList. save gameLogDataList(" + gameLogDataList.size() + ")");
			
			JSONArray jsonArray = (JSONArray) Utils.toJSON(gameLogDataList);
			editor.putString(PREFS_KEY, jsonArray.toString());
		}
		// commit writes synchronously, so the data is on disk before the caller continues.
		editor.commit();
	}

    /**
     * Reloads the stored list rather than using the caller's list, so entries added since the send
     * started are kept.
     */
    private synchronized void removeGameLogDataList(Context context, List<Object> gameLogDataList) {
    	if (context == null) {
    		Log.e(TAG, "removeGameLogDataList. context is null");
    		
    		return;
    	}
    	
    	if (gameLogDataList == null || gameLogDataList.size() == 0) {
    		Log.e(TAG, "removeGameLogDataList. gameLogDataList is null or empty");
    		
    		return;
    	}
    	
    	List<Object> priorGameLogDataList = loadGameLogDataList(context);
    	if (priorGameLogDataList == null || priorGameLogDataList.size() == 0) {
    		Log.w(TAG, "removeGameLogDataList. priorGameLogDataList is null or empty");
    		
    		return;
    	}
    	
    	List<Object> removedObjectList = new ArrayList<Object>();
    	// Entries are matched by hashCode, and the inner break means each sent entry removes at
    	// most one stored entry even if several have the same hash.
    	for (Object gameLogObject : gameLogDataList) {
    		int sentHashCode = gameLogObject.hashCode();
    		
    		for (Object priorLogObject : priorGameLogDataList) {
    			if (priorLogObject.hashCode() == sentHashCode) {
    				Log.v(TAG, "removeGameLogDataList. found!! add removedObjectList");
    				
    				removedObjectList.add(priorLogObject);
    				
    				break;
    			}
    		}
    	}
    	
    	// Removal happens in a second pass so the stored list is not changed while the loop above
    	// is iterating over it.
    	for (Object object : removedObjectList) {
    		boolean isRemoved = priorGameLogDataList.remove(object);
    		Log.v(TAG, "removeGameLogDataList. remove removedObjectList : " + isRemoved);
		}
    	
    	SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = pref.edit();
		// Unlike saveGameLogDataList, this writes the remaining list back even when it is now
		// empty instead of removing the key.
		JSONArray jsonArray = (JSONArray) Utils.toJSON(priorGameLogDataList);
		Log.v(TAG, "removeGameLogDataList. saved data : " + jsonArray);
		editor.putString(PREFS_KEY, jsonArray.toString());
		
		editor.commit();
	}
    
    /**
     * Appends failed fresh entries after the already stored ones, keeping them in send order, and
     * holds the instance monitor across load and save.
     */
    private synchronized void addGameLogDataList(Context context, List<Object> gameLogDatas) {
    	Log.v(TAG, "addGameLogDataList.");
    	
    	if (context == null) {
    		Log.e(TAG, "addGameLogDataList. context is null");
    		
    		return;
    	}
    	
    	if (gameLogDatas == null || gameLogDatas.size() == 0) {
    		Log.v(TAG, "addGameLogDataList. gameLogDatas is null or empty");
    		
    		return;
    	}
    	
    	List<Object> priorGameLogDataList = loadGameLogDataList(context);
    	Log.v(TAG, "addGameLogDataList. priorGameLogDataList size : " + priorGameLogDataList.size());
    	
    	priorGameLogDataList.addAll(gameLogDatas);
    	saveGameLogDataList(context, priorGameLogDataList);
	}

	/**
	 * Stores an entry with the common fields added but sends nothing; the timer task picks it up
	 * on its next tick.
	 */
	public synchronized void saveGameLogData(Context context, Map<String, Object> gameLogData) {
		if (gameLogData == null || gameLogData.size() == 0) {
			Log.e(TAG, "saveGameLogData. gameLogData is null or empty");
			return;
		}
		
		gameLogData.putAll(getCommonLog());	// add common log
		
        List<Object> priorGameLogDataList = loadGameLogDataList(context);
        Log.v(TAG, "priorGameLogDataList. priorGameLogDataList size : " + priorGameLogDataList.size());
        
        priorGameLogDataList.add(gameLogData);
        
        saveGameLogDataList(context, priorGameLogDataList);
    }
	
    public String getChannelTypeData() {
    	StringBuffer sb = new StringBuffer();
    	SessionImpl session = SessionImpl.getInstance();
    	
    	// Join the codes of channels signed in before with commas.
    	// If there is none, the result is 100.
    	boolean isGuest = true;
    	// Channels are checked in Channel.values() order, so if two channels have IDs the result
    	// is their two codes joined as "codeA,codeB".
    	for (Channel channel : Channel.values()) {
    		if (!TextUtils.isEmpty(session.getChannelID(channel))) {
    			isGuest = false;
    			if (sb.length() > 0) {
    				sb.append(",");
    			}
    			sb.append(channel.getChannelCode());
			}
		}
    	
    	if (isGuest) {
			sb.append("100");
		}
    	
    	return sb.toString();
    }

    /**
     * Built fresh on each call, so player, country, tracking and channel values reflect the
     * session at the moment the entry is added or saved.
     */
    private Map<String, Object> getCommonLog() {
		Map<String, Object> logDesMap = new HashMap<String, Object>();
    	logDesMap.put("I_PID", SessionImpl.getInstance().getPlayerID());
    	logDesMap.put("I_CountryCD", SessionImpl.getInstance().getCountryCode());
    	logDesMap.put("I_LanguageCD", Locale.getDefault().toString());
    	logDesMap.put("I_OS", "1");
    	logDesMap.put("I_DeviceOSVersion", Build.VERSION.RELEASE);
    	logDesMap.put("I_DeviceModel", Utils.getDeviceModelName());
    	logDesMap.put("I_TimeZone", Utils.getTimeZoneOnLog());
    	logDesMap.put("I_SDKVersion", Configuration.getSDKVersion());
    	logDesMap.put("I_ChannelType", getChannelTypeData());
    	logDesMap.put("I_ConnectIP", "0");
    	logDesMap.put("I_TID", SessionImpl.getInstance().getTrackingID());
    	logDesMap.put("I_GameVersion", Utils.getAppVersion(SessionImpl.getInstance().getActivity()));
    	
    	// The pattern puts a colon, not a dot, before the milliseconds; a new formatter is created
    	// per call, so no formatter is shared between threads.
    	final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.US);
    	String curTime = dateFormat.format(Calendar.getInstance().getTime());
    	logDesMap.put("I_Now", curTime);
    	
    	return logDesMap;
    }

    /**
     * Wraps the entries in one request envelope under I_LogDes and decides from the outcome
     * whether storage changes.
     */
    private void sendGameLogListToServer(final Context context, final List<Object> gameLogDataList, final boolean isSendSavedLog) {
    	Map<String, Object> gameLogListMap = new HashMap<String, Object>();
        // The envelope's id, sequence, game code and IP fields are constant here and match the
        // ones sendSavedFailLog builds for each batch.
        gameLogListMap.put("I_LogId", 0);
        gameLogListMap.put("I_LogDetailId", 0);
        gameLogListMap.put("I_PCSeq", 0);
        gameLogListMap.put("I_PID", SessionImpl.getInstance().getPlayerID());
        gameLogListMap.put("I_GameCode", "netmarbles");
        gameLogListMap.put("I_ConnectIP", "0");
        
        final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.US);
    	String requestTime = dateFormat.format(Calendar.getInstance().getTime());
        gameLogListMap.put("I_RequestTime", requestTime);
        gameLogListMap.put("I_LogDes", gameLogDataList);
		
		sendGameLog(gameLogListMap, new SendGameLogDataListener() {
			@Override
			public void onSend(boolean result) {
				// Of the four outcomes, only two touch storage: a saved resend that succeeds
				// removes its entries, and a fresh send that fails adds them.
				if (result) {
					if (isSendSavedLog) {
						Log.d(TAG, "Send saved game log success");
						removeGameLogDataList(context, gameLogDataList);
					}
					else {
						Log.d(TAG, "Send game log success");
					}
				}
				else {
					if (isSendSavedLog) {
						Log.d(TAG, "Send saved game log failed");
					}
					else {
						Log.d(TAG, "Send game log failed. add fail log");
						
						addGameLogDataList(context, gameLogDataList);
					}
				}
			}
		});
	}
    
    /**
     * Runs when the stored list is larger than the configured maximum and sends it in slices of
     * that size.
     */
    private void sendSavedFailLog(final Context context, final List<Object> gameLogDataList) {
    	Log.v(TAG, "sendSavedFailLog. start");
    	
    	SessionImpl session = SessionImpl.getInstance();
    	String logUrl = session.getUrl("logUrl");
    	if (logUrl == null) {
    		Log.w(TAG, "sendSavedFailLog. logUrl is null");
    		
    		isSendingFailLog = false;
    		
    		return;
    	}
    	
    	if (gameLogDataList == null || gameLogDataList.size() == 0) {
    		Log.w(TAG, "sendSavedFailLog. gameLogDataList is null or empty");
    		
    		isSendingFailLog = false;
    		
    		return;
    	}
		
		final HttpAsyncTask httpConnector = new HttpAsyncTask(logUrl, "POST");
		httpConnector.addHeader("Content-Encoding", "gzip");
		httpConnector.addHeader("Charset", "UTF-8");
		httpConnector.addHeader("Content-type", "application/octet-stream");
    	
    	final int gameLogDataListSize = gameLogDataList.size();
    	final int maxGameLogDataCount = Configuration.getMaxGameLogDataCount();
    	// Integer division counts only full batches: 25 entries with a maximum of 10 gives 2,
    	// covering entries 0 to 19. The last 5 stay stored and, being under the maximum, go in one
    	// request on a later tick.
    	int iteraterCount = gameLogDataListSize / maxGameLogDataCount;
    	if (iteraterCount == 0) {
    		Log.v(TAG, "iteraterCount is zero. set 1.");
    		iteraterCount = 1;
    	}
    	final int finalIteraterCount = iteraterCount;
    	
    	Log.v(TAG, "sendSavedFailLog. iteraterCount : " + finalIteraterCount);
    	
    	Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				
				// Batches are sent one after another on this worker thread with
				// executeCurrentThread, each with its own envelope and request time.
				for (int i = 0; i < finalIteraterCount; i++) {
					final int order = i;
					
					Log.d(TAG, order + "'s sendSavedFailLog");
			    	
			    	int start = i * maxGameLogDataCount;
			    	int end = start + maxGameLogDataCount;
			    	if (end > gameLogDataListSize) {
			    		Log.v(TAG, "end is bigger than gameLogDataListSize. set end = gameLogDataListSize;");
			    		
			    		end = gameLogDataListSize;
			    	}
			    	
			    	Log.v(TAG, "subList. start : " + start + ", end : " + end);
			    	
			    	// An empty slice stops the loop instead of posting a request with no entries.
			    	if (start == end) {
			    		Log.v(TAG, "subList. start and end is equals.");
			    		
			    		break;
			    	}
			    	
			    	// The slice is a view of the loaded list, which is never changed here;
			    	// removeGameLogDataList works on its own freshly loaded copy, so the view
			    	// stays valid.
			    	final List<Object> subList = gameLogDataList.subList(start, end);
			    	Log.v(TAG, "subList. size : " + subList.size());
			    	
			    	Map<String, Object> gameLogListMap = new HashMap<String, Object>();
			        gameLogListMap.put("I_LogId", 0);
			        gameLogListMap.put("I_LogDetailId", 0);
			        gameLogListMap.put("I_PCSeq", 0);
			        gameLogListMap.put("I_PID", SessionImpl.getInstance().getPlayerID());
			        gameLogListMap.put("I_GameCode", "netmarbles");
			        gameLogListMap.put("I_ConnectIP", "0");
			        
			        final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.US);
			    	String requestTime = dateFormat.format(Calendar.getInstance().getTime());
			        gameLogListMap.put("I_RequestTime", requestTime);
			        gameLogListMap.put("I_LogDes", subList);
			        
			        JSONObject jsonObject = (JSONObject) Utils.toJSON(gameLogListMap);
			        String strSource = "body=" + jsonObject.toString();
			        
			        ByteArrayEntity entity = new ByteArrayEntity(encodeToGZip(strSource));
			        
			        httpConnector.executeCurrentThread(entity, new HttpAsyncTask.HttpAsyncTaskListener() {
						
						@Override
						public void onReceive(Result result, String content) {
							Log.d(TAG, order + "'s sendSavedFailLog callback : " + result);
							
							// A batch is removed from storage only when the request succeeded and
							// the body is exactly the JSON string "OK" with its quotes; otherwise
							// it stays for a later tick.
							if (result.isSuccess() && !TextUtils.isEmpty(content) && content.equals("\"OK\"")) {
								removeGameLogDataList(context, subList);	// remove sent data
							}
						}
					});
				}
				
				Log.v(TAG, "sendSavedFailLog. end. set isSendingFailLog false");
	    		
	    		// Clearing the flag after the loop lets the next timer tick resend whatever is
	    		// still stored.
	    		isSendingFailLog = false;
			}
		};
    	
    	// The flag is set before the worker is handed off, so the worker clears it last. The early
    	// returns above clear it instead, so a missing URL or an empty list never leaves the timer
    	// blocked.
    	isSendingFailLog = true;
    	
    	// run thread
		ThreadPoolExecutor threadPoolExecutor = session.getThreadPool();
		if (threadPoolExecutor != null) {
			threadPoolExecutor.execute(runnable);
		}
		else {
			Log.w(TAG, "sendSavedFailLog. threadPoolExecutor is null. make new thead");
			
			Thread thread = new Thread(runnable);
			thread.start();
		}
	}
    
    /**
     * Reports true only when the server wrote the log; every failure path passes false.
     */
    private interface SendGameLogDataListener {
		void onSend(boolean result);
    }
    
    /**
     * Posts one envelope and turns the transport result and response body into a single success
     * flag for the listener.
     */
    private void sendGameLog(Map<String, Object> gameLogData, final SendGameLogDataListener listener) {
    	String gameLogUrl = SessionImpl.getInstance().getUrl("logUrl");
		if (gameLogUrl == null) {
			if (listener != null) {
			
				Activity activity = SessionImpl.getInstance().getActivity();
				if (activity == null) {
					Log.v(TAG, "sendGameLog. Activity is null");
					
					listener.onSend(false);
				}
				else {
					// With no URL, the failure is reported on the UI thread when an activity
					// exists, otherwise directly on the calling thread.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listener.onSend(false);
						}
					});
				}
			} else {
				Log.v(TAG, "sendGameLog. listener is null");
			}
		}
		else {
			final HttpAsyncTask httpConnector = new HttpAsyncTask(gameLogUrl, "POST");
			httpConnector.addHeader("Content-Encoding", "gzip");
			httpConnector.addHeader("Charset", "UTF-8");
			httpConnector.addHeader("Content-type", "application/octet-stream");
			
			JSONObject jsonObject = (JSONObject) Utils.toJSON(gameLogData);
			// The payload is the form-style prefix "body=" followed by the JSON text, and it is
			// gzip-compressed before being sent.
			String strSource = "body=" + jsonObject.toString();
			
			StringBuffer log = new StringBuffer();
			log.append("Request sendGameLog");
			log.append("\nbody : ");
			log.append(strSource);
			Log.v(TAG, log.toString());
			
			ByteArrayEntity entity = new ByteArrayEntity(encodeToGZip(strSource));
			
			httpConnector.execute(entity, new HttpAsyncTask.HttpAsyncTaskListener() {
				
				@Override
				public void onReceive(Result result, String content) {
					
					// A transport failure and a reply other than the quoted "OK" are both reported
					// as false, so either way a fresh entry ends up in storage.
					if (result.isSuccess() == false) {
						// fail http connect
						if (listener != null) {
							listener.onSend(false);
						}
					}
					else {
						// request reached the server
						if (content.equals("\"OK\"")) {
							// write success
							if (listener != null) {
								listener.onSend(true);
							}
						}
						else {
							Log.w(TAG, "Error message : " + content);
							
							// write fail
							if (listener != null) {
								listener.onSend(false);
							}
						}
					}
				}
			});
		}
    }
    
    /**
     * Returns the gzip bytes of the UTF-8 text; if writing throws, the exception is printed and
     * whatever bytes were produced are returned.
     */
    private byte[] encodeToGZip(String str) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		GZIPOutputStream gzos = null;
		try {
			gzos = new GZIPOutputStream(baos);
			gzos.write(str.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (gzos != null) {
				try {
					// Closing finishes the gzip stream, writing the remaining compressed data and
					// the trailer, so it must happen before the buffer is read.
					gzos.close();
				} catch (IOException e) {
				}
			}
		}
		return baos.toByteArray();
	}
    
}
