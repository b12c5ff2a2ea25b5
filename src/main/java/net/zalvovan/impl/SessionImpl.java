/*
 * Runs one process-wide game session for an Android game SDK, from fetching the server URL table
 * through sign-in, channel linking and logout. initialize loads or creates the player ID and
 * requests the URL map. signIn calls made before that finishes wait in a queue that the initialize
 * callback drains. A successful sign-in stores the game token and key lists, compares each
 * channel's server-side ID with the stored one, and starts automatic channel sign-ins.
 * connectToChannel, selectChannelConnectOption and disconnectFromChannel then link, relink or
 * unlink Facebook, GooglePlus, EveryZalvovan, Kakao and Naver. Results go back to the UI thread
 * when an activity is set.
 */
package net.zalvovan.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookServiceException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Request.Callback;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.nhn.android.naverlogin.OAuthLoginDefine;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.zalvovan.Channel;
import net.zalvovan.Cipher;
import net.zalvovan.CipherType;
import net.zalvovan.Configuration;
import net.zalvovan.Log;
import net.zalvovan.Result;
import net.zalvovan.Session.ChannelConnectOption;
import net.zalvovan.Session.ChannelConnectOptionType;
import net.zalvovan.Session.ChannelSignInListener;
import net.zalvovan.Session.ConnectToChannelListener;
import net.zalvovan.Session.DisconnectFromChannelListener;
import net.zalvovan.Session.SelectChannelConnectOptionListener;
import net.zalvovan.Session.SignInListener;
import net.zalvovan.attribution.AttributionNetwork;
import net.zalvovan.attribution.AttributionNetwork.AttributionData;
import net.zalvovan.core.HttpAsyncTask.HttpAsyncTaskListener;
import net.zalvovan.customersupport.impl.CustomerSupportImpl;
import net.zalvovan.impl.SessionNetwork.GetGMC2Listener;
import net.zalvovan.impl.log.LogManager;
import net.zalvovan.popup.impl.PopupImpl;
import net.zalvovan.push.impl.PushDataManager;
import net.zalvovan.push.impl.PushImpl;
import net.zalvovan.push.impl.PushImpl.InitializeListener;
import net.zalvovan.push.impl.PushImpl.UpdatePushListener;
import net.zalvovan.uiview.UiViewImpl;
import net.zalvovan.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance holds all session state: player ID, game token, URL map, status and
 * in-flight flags. Each public entry point reads and writes the same fields, so a change made
 * through one call is seen by every later call.
 */
@SuppressLint("DefaultLocale")
public class SessionImpl {
    
    private static final String TAG = SessionImpl.class.getName();
    
    /**
     * Holder-class idiom: the JVM runs this class's static initializer once, on the first
     * getInstance call, so creating the instance needs no lock and happens lazily.
     */
    private static class SessionImplHolder {
        static final SessionImpl instance = new SessionImpl();
    }

    /**
     * Builds the shared worker pool with 8 core threads, up to 32 threads and a 20 second idle
     * timeout for threads above the core. Extra threads start only after 128 tasks are waiting.
     * For example, with 8 busy threads the 9th task waits in the queue, and a 9th thread starts
     * only once the queue is full; past 32 threads with a full queue, execute throws
     * RejectedExecutionException.
     */
    private SessionImpl() {
        blockingQueue = new ArrayBlockingQueue<Runnable>(128);
        threadPool = new ThreadPoolExecutor(8, 32, 20, TimeUnit.SECONDS, blockingQueue);
    }
    
    public static SessionImpl getInstance() {
        return SessionImplHolder.instance;
    }
    
    /**
     * Returns the live deferred sign-in queue, not a copy, so anything added here is run when the
     * initialize callback drains the queue.
     */
    public  Queue<Runnable> getQueue() {
        return queue;
    }
    
    /**
     * Replaces the pool only once it has fully terminated, and reuses the same bounded queue
     * object. A pool that is merely shutting down is still returned as is.
     */
    public  ThreadPoolExecutor getThreadPool() {
        if (threadPool.isTerminated()) {
            threadPool = null;
            threadPool = new ThreadPoolExecutor(8, 32, 20, TimeUnit.SECONDS, blockingQueue);
        }
        
        return threadPool;
    }
      
    /**
     * Volatile because callbacks from network and SDK threads read it. Every response method posts
     * to this activity's UI thread when it is set and calls the listener on the current thread
     * when it is null. Channel logins also pass it to the channel SDKs.
     */
    private volatile Activity activity;
    /**
     * Receives the outcome of the automatic channel sign-ins that a successful signIn starts. It
     * is one shared listener, not tied to any single call, and results are dropped while it is
     * null.
     */
    private volatile ChannelSignInListener channelSignInListener;
    
    /**
     * onActivityResult compares incoming request codes against these constants to choose which
     * channel implementation receives an activity result.
     */
    private final int REQUEST_CODE_RESOLVE_ERR = 20140709;
    private final int REQUEST_CODE_EVERYNETMARBLE_LOGIN = 20140724;
    private final int REQUEST_CODE_KAKAO_DEFAULT_ACTIVITY_CODE = 17797; 
    private final int REQUEST_CODE_NAVER_LOGIN = 20141210;
    
    /**
     * Created in the constructor and shared by each pool getThreadPool builds, so tasks queued on
     * a terminated pool's queue stay in this object.
     */
    private ArrayBlockingQueue<Runnable> blockingQueue = null; 
    private ThreadPoolExecutor threadPool = null;
    
    /**
     * Falls back to the context held by Configuration when no activity has been set, so storage
     * and network helpers work even before setActivity is called.
     */
    public Context getApplicationContext() {
        if (activity != null) {
            return activity.getApplicationContext(); 
        } else {
            return Configuration.getContext(); 
        }
    }
    
    /**
     * Empty until a sign-in response arrives. It is then set with an empty-string default, so a
     * response without gameToken leaves it empty but not null. connectToChannel and getChannelID
     * test it for null, onPause refreshes it only when non-empty, and resetSession sets it back to
     * null.
     */
    private String gameToken;
    /**
     * Holds sign-in calls made while initialization is missing or running. The GMC2 callback in
     * initialize runs and removes them in arrival order, on whatever thread delivers that
     * callback.
     */
    private volatile Queue<Runnable> queue = new LinkedList<Runnable>();
    /**
     * initialize sets INITIALIZING before its request and the callback sets INITIALIZED or NONE.
     * checkSessionStatus uses this order through compare to decide whether to queue, reject or
     * proceed.
     */
    private volatile SessionStatus sessionStatus = SessionStatus.NONE;
    
    /**
     * Set by onStop when another package's activity is on top and cleared by onResume, so each
     * trip to the background logs one background event and one foreground event.
     */
    private volatile boolean isBackGround = false;
    /**
     * Set by checkSessionStatus when a direct signIn is accepted. Each completion path of the
     * sign-in callback clears it, and while it is set, a second direct signIn is answered with the
     * "Already API called" result.
     */
    private volatile boolean isCalledSignIn = false; 
    /**
     * Set by connectToChannel after its argument checks and cleared inside responseOnConnect,
     * which every connect outcome passes through.
     */
    private volatile boolean isCalledConnectToChannel = false;
    
    public SessionStatus getStatus() {
        return sessionStatus;
    }
    
    //zalvovan url
    private Map<String, String> constants;
    
    /**
     * Returns null both for an unknown key and before the URL map has arrived.
     */
    public String getUrl(String key) {
        String value = null;
        if (constants != null && constants.containsKey(key)) {
            value = constants.get(key);
        }
        return value;
    }
    
    public void setActivity(Activity activity) {
        this.activity = activity;
    }
    public Activity getActivity() {
        return activity;
    }
    
    /**
     * Loaded from storage or generated by checkPlayerID during initialize. The forced-selection
     * flows and resetSession replace it, and it is sent with every auth server request.
     */
    private String playerID;

    /**
     * Both lists come from the resultData of a sign-in response. cipherKeyList is searched by
     * getCipherDataAtCipherKeyList, and resetSession sets both back to null.
     */
    private JSONObject cipherKeyList;
    private JSONObject hmacInfoList;

    /**
     * Sends the push registration for the given player and token. A stored allow flag of 1 means
     * push is off, and any other value means it is on. The Android ID is used as the device key,
     * falling back to the generated key stored by getDeviceKey when the Android ID is empty.
     */
    private void updatePush(String playerID, String gameToken) {
        PushDataManager pdm = new PushDataManager(getApplicationContext());
        int flag = pdm.loadPushAllowFlag();
        boolean pushAllowFlag = true;
                
        // Example: loadPushAllowFlag returning 1 gives pushAllowFlag false, while 0 or any other
        // number leaves it true.
        if (1 == flag) {
            pushAllowFlag = false;
        } else {
            pushAllowFlag = true;
        }
        
        String deviceKey = Utils.getAndroidID(getApplicationContext());
        if (TextUtils.isEmpty(deviceKey)){
            Log.w(TAG, "updatePush. AndroidID is null"); 
            deviceKey = getDeviceKey();
        }

        PushImpl pushImpl = PushImpl.getInstance();
        // The update result is received but nothing is done with it, so a failed push update
        // leaves session state untouched.
        pushImpl.updatePushInfo(getApplicationContext(), null, playerID, pushAllowFlag, deviceKey, gameToken, new UpdatePushListener(){
            @Override
            public void onUpdated(Result result) {
            }
        });
    }
    
    /**
     * Checks that each of the 20 listed keys is present in the URL map. Only presence is tested,
     * so a key with an empty value passes.
     */
    private boolean checkConstants() {
        String [] keyList = new String[]{"achievementViewUrl", "attributionUrl", "achievementUrl", "applicationSignUrl",
                "authUrl", "consultHomeUrl", "consultUrl", "couponUrl", "gameInfoUrl", 
                "imageUploadServerUrl", "loginUrl", "logUrl", "marblePopUrl", 
                "noticeUrl", "pushUrl", "reviewInfoUrl", "reviewUrl", 
                "taskStatementUrl", "webviewUrl", "freeChargeUrl"};
        boolean isPass = true;
        StringBuffer buffer = new StringBuffer();
        buffer.append("Required url not contains");
        // The loop does not stop at the first gap, so the error log lists every missing key.
        // Example: if couponUrl and pushUrl are absent, the log reads "Required url not contains"
        // followed by "\n :couponUrl" and "\n :pushUrl", and the method returns false.
        for (String key : keyList) {
            if (!constants.containsKey(key)) {
                buffer.append("\n :" + key);
                isPass = false;
            } else {
                String value = constants.get(key);
                Log.v(TAG, key + " : " + value);
            }
        }
        if (isPass == false) {
            Log.e(TAG, buffer.toString());
        }
        return isPass;
    }
    
    /**
     * Push initialization is asynchronous. updatePush runs only when it succeeds and uses the
     * playerID and gameToken fields as they are at that moment, which may be before any sign-in
     * has set a token.
     */
    private void  initializeComponent() {
        PushImpl pushImpl = PushImpl.getInstance();
        pushImpl.initialize(getApplicationContext(), new InitializeListener(){
            @Override
            public void onInitialized(Result result) {
                if (result.isSuccess()) {
                    updatePush(playerID, gameToken);
                }
            }
        });

        PopupImpl popupImpl = PopupImpl.getInstance();
        popupImpl.initialize();
    }
    
    /**
     * Stores the device locale as the default language in lower-case, hyphen form, then applies
     * the language and starts push and popups, either inline or on a pool thread depending on the
     * OS level.
     */
    private void initializeSessionImpl() {
        Locale locale = Locale.getDefault();
        
        // Example: a default Locale whose toString is "ko_KR" becomes "ko_kr" here and is stored
        // as "ko-kr" after the underscore is replaced.
        String lang = locale.toString().toLowerCase(locale);
        //기본 언어로 세팅 (언어-지역)
        //예) en-us
        SessionDataManager.setDefaultLanguage(getApplicationContext(),lang.replace("_", "-"));
        
        // At API level 10 (GINGERBREAD_MR1) or below, the work moves to a pool thread after a one
        // second pause. On newer levels it runs on whatever thread delivered the initialize
        // callback.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {//gingerbread version
            getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // An interrupt during the pause is only printed, and setLanguage and
                        // initializeComponent still run.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Log.v(TAG, "Android sdk version : " + Build.VERSION.SDK_INT);
                    setLanguage();
                    initializeComponent();
                }
            });
         
        } else {
            setLanguage();
            initializeComponent();
        }
    }
    
    /**
     * Synchronized so that concurrent calls read the stored adKey and log install and launch one
     * at a time. The attribution request itself runs later on the pool.
     */
    public synchronized void  sendAppLaunch() {
        Log.v(TAG, "sendAppLaunch. start");
        
        String adKeyString = SessionDataManager.getAdKey(getApplicationContext());
        // Without a stored adKey the method returns before logging install or launch. Once a
        // launch report succeeds and clears the key, later calls stop at this check.
        if (TextUtils.isEmpty(adKeyString)) {
            Log.v(TAG, "try to sendAppLaunch. but adKey is null. return");
            return;
        }
        
        // Only digit strings get through, so "12a" returns here while "1234" becomes the int 1234.
        // A digit string too large for an int still reaches Integer.valueOf, which throws
        // NumberFormatException.
        if(!TextUtils.isDigitsOnly(adKeyString)){
            Log.w(TAG, "try to sendAppLaunch. but adKey is not digit. return");
            return;
        }
        
        final int adKey = Integer.valueOf(adKeyString);  
        final String gameCode = Configuration.getGameCode();
        //log install
        ZalvovanLog.install(getApplicationContext(), adKey, gameCode);
        
        //log launch
        ZalvovanLog.launch(getApplicationContext(), adKey, gameCode);
        
        //attribution
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread and reads playerID when the task starts, not when
                // sendAppLaunch was called.
                AttributionData attr = new AttributionData();
                attr.adKey = adKey;
                attr.deviceKey = Utils.getAndroidID(getApplicationContext());
                attr.gameCode = gameCode;
                attr.platformAdId = Utils.getAdvertisingId(getApplicationContext());
                attr.channelUserId = playerID;
                HttpAsyncTaskListener listener = new HttpAsyncTaskListener() {
                    @Override
                    public void onReceive(Result result, String json) {
                        Log.d(TAG, "launch onReceived result : " + result + ", response : " +  json);
                        // Removing the stored adKey after a successful report is what keeps later
                        // sendAppLaunch calls from sending the same attribution again.
                        if (result.isSuccess()) {
                            //삭제
                            SessionDataManager.setAdKey(getApplicationContext(), null);
                        }
                    }
                };
                // When sendAppLaunch runs from the initialize callback, checkConstants has already
                // confirmed that this key is present.
                String urlString = getUrl("attributionUrl");
                AttributionNetwork.launch(getApplicationContext(), urlString, attr, listener);
            }
        });
    }
    
    /**
     * Kakao is initialized inline on the calling thread, Naver on the UI thread. Both calls are
     * skipped when Utils.checkSDK reports that the SDK is absent. The Naver branch needs a
     * non-null activity.
     */
    private void initializeChannelImpl() {
        boolean isExistKakaoSDK = Utils.checkSDK(Channel.Kakao);
        Log.v(TAG, "isExistKakaoSDK : " + isExistKakaoSDK);
        if (isExistKakaoSDK) {
            KakaoImpl kakaoImpl = KakaoImpl.getInstance();
            kakaoImpl.initialize(activity);
        }
        
        boolean isNaverSDK = Utils.checkSDK(Channel.Naver);
        Log.v(TAG, "isExistNaverSDK : " + isNaverSDK);
        if(isNaverSDK) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NaverImpl naverImpl = NaverImpl.getInstance();
                    naverImpl.initialize(activity);
                } 
            });
        }
    }
    
    /**
     * Must run before signIn can proceed; checkSessionStatus also calls it when the status is
     * NONE. It loads the player ID, starts the channel SDKs and sets the Naver timeout to the
     * configured seconds times 1000 (10 seconds gives 10000 ms). The status is set to INITIALIZING
     * before the GMC2 request so that sign-ins arriving during the request are queued, not started
     * twice.
     */
    public void initialize() {
        playerID = checkPlayerID();
        //채널 초기화.
        initializeChannelImpl();
        //게임코드 설정.
        String gameCode = Configuration.getGameCode();
        //존 설정.
        String zone = Configuration.getZone();
        //네이버 타임 아웃 설정.
        OAuthLoginDefine.TIMEOUT = Configuration.getHttpTimeOutSec() * 1000;
        
        // The URL map is kept only after the request succeeds. Every outcome ends by draining the
        // queue, so queued callers always receive an answer: a sign-in result on success, or a
        // failure from checkSessionStatus because the status is below INITIALIZED.
        GetGMC2Listener listener = new GetGMC2Listener() {
            @Override
            public void onGetGMC2(Result result, Map<String, String> constants) {
                if (result.isSuccess()) {
                    SessionImpl.this.constants = constants;
                     //url체크 
                    boolean isPass = checkConstants();
                    if (isPass) {
                        initializeSessionImpl();
                        ZalvovanLog.gameStart();
                        sendAppLaunch();
                        Log.v(TAG, "initialize succeed");
                        // The status becomes INITIALIZED only after language, components and
                        // launch logging have run, and before the queue below is drained. Replayed
                        // sign-ins therefore pass checkSessionStatus. Example: signIn before
                        // initialize queues, the map arrives, the status becomes INITIALIZED, and
                        // the replayed signIn goes on to the auth server.
                        sessionStatus = SessionStatus.INITIALIZED;
                    } else {
                        // Missing URLs count as an initialization failure. Status falls back to
                        // NONE so that a later signIn starts initialize again, and the queue is
                        // drained here because this branch returns before the shared drain below.
                        sessionStatus = SessionStatus.NONE;
                        while (queue.peek() != null) {
                            Log.d(TAG, "queue poll...");
                            Runnable run = queue.poll();
                            run.run();
                        }
                        return;
                    }
                } else {
                    // Network failure of the GMC2 request: the status returns to NONE, and the
                    // drain below makes each queued sign-in report failure.
                    sessionStatus = SessionStatus.NONE;
                    // zalvovanS constants are not valid or getting failed.
                    Log.e(TAG, "Fail to get zalvovanS constants");
                }
                // Each runnable is removed before it runs, so a runnable that queues new work adds
                // to the tail and that work is drained in the same loop.
                while (queue.peek() != null) {
                    Log.d(TAG, "queue poll...");
                    Runnable run = queue.poll();
                    run.run();
                }
            }
        };
        //소유하고 있는 Url을 획득. Zalvovan 서버에서 게임에 할당된 Url을 받아옴.
        sessionStatus = SessionStatus.INITIALIZING;
        // The listener above fires once this request completes. The log timer is created right
        // after the request is sent, without waiting for its result.
        SessionNetwork.getGMC2(getApplicationContext(), gameCode, zone, listener);
        //로그 매니저 초기화(시간관련)
        LogManager.getInstance().makeLogTimer();
    }
    
    /**
     * Returns true only when the session is initialized and no other direct sign-in is running. It
     * queues the call when initialization is missing or running, and answers the listener itself
     * when it rejects the call. Replayed calls pass isRequestAtQueue true and skip the duplicate
     * check, because the flag set by the original call is still on.
     */
    private boolean checkSessionStatus(final SignInListener listener, boolean isRequestAtQueue) {
        boolean canSignIn = false;
        // compare returns a negative number for NONE and INITIALIZING. A replayed call reaching
        // this point means initialization ended without success, so it fails and clears the flag
        // so that a new signIn can start.
        if (isRequestAtQueue == true && sessionStatus.compare(SessionStatus.INITIALIZED) < 0) {
            Result result = new Result(65538, "Fail to get Zalvovan constants");
            responseOnSignIn(listener, result, null);
            isCalledSignIn = false;
            return canSignIn;
        } else if (isRequestAtQueue == false && isCalledSignIn == true) {
            // Rejects a second direct call while one is running. The flag is left as it is,
            // because it belongs to the call still in flight.
            Result result = new Result(196614, "Already API called : signIn");
            responseOnSignIn(listener, result, null);
            return canSignIn;
        } else {
            // Setting the flag here also covers the queued case, so any direct call arriving while
            // the first call waits in the queue is rejected.
            isCalledSignIn = true;
        }
        
        // From NONE, the call is queued and initialize is started. It is queued first so that the
        // drain in the initialize callback finds it.
        if (SessionStatus.NONE == sessionStatus) {
            //시그인이 들어왔지만, 아직 세션 초기화를 한 상태가 아닌경우, 다시 초기화 하면서, 시그인을 큐에 넣음. 
            Log.d(TAG, "not initialized. waiting...");
            // The replay is always signIn(listener, true, false), whichever public entry point
            // queued it.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    signIn(listener, true, false);
                }
            };
            queue.add(runnable);
            initialize();
        } else if (SessionStatus.INITIALIZING == sessionStatus) {
            Log.d(TAG, "session initialing.. waiting...");
            // Initialization is already running, so only the replay is queued and the running
            // initialize callback will drain it.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    signIn(listener, true, false);
                }
            };
            queue.add(runnable);
        } else {
            canSignIn = true;
        }
        return canSignIn;
    }

    /**
     * The channel ID the server already holds for the current player. Only the non-Kakao connect
     * outcomes set it, and channelLoginByForce compares a selected option's channel ID with it.
     * Each forced flow sets it back to null when done.
     */
    private String savedChannelIDAtForce;
    
    /**
     * Set listener of channel signIn for SDK event.
     * @param channelSignInListener listener of channel signIn for SDK event
     */
    public void setChannelSignInListener(ChannelSignInListener channelSignInListener) {
        // A null argument removes the stored listener, so automatic channel sign-in results are
        // dropped until a new one is set.
        Log.v(TAG, "setChannelSignInListener. channelSignInListener : " + channelSignInListener);
        
        if (channelSignInListener == null) {
            Log.v(TAG, "channelSignInListener is null. try to delete previous channelSingInListenr");
            if (this.channelSignInListener == null) {
                Log.v(TAG, "saved channelSignInListener is null");
            } else {
                this.channelSignInListener = null;
                Log.v(TAG, "saved channelSignInListener is removed");
            }
        } else {
            Log.v(TAG, "previous channelSignInListener : " +channelSignInListener);
            this.channelSignInListener = channelSignInListener;
            Log.v(TAG, "after channelSignInListener : " +channelSignInListener);
            Log.v(TAG, "setChannelSignInListener was set");
        }
    }
    
    /**
     * Start Zalvovan signIn process.
     * @param listener listener for 'signIn' result
     * @param isRequestAtQueue 큐는 큐에 들어간 요청을 호출하는 함수.
     * @param isDeleteChannelInfo 채널아이딕가 삭제될 필요가 있을때 상태.
     */
    public void signIn(final SignInListener listener, boolean isRequestAtQueue, boolean isDeleteChannelInfo) {
        // Accepts the call or queues or rejects it through checkSessionStatus, then runs the
        // sign-in request as an existing player (isNewPlayerId false), so channel mismatches are
        // reported to the caller as options.
        Log.v(TAG, "API called : signIn 1");
        
        if (checkSessionStatus(listener, isRequestAtQueue) == false) {
            return;
        }
        signIn(listener, isRequestAtQueue, isDeleteChannelInfo, false);
    }
    
    /**
     * 새로 플레이어 아이디를 받는 함수.
     * @param listener signInListener를 넣음.
     * @param isRequestAtQueue 큐는 큐에 들어간 요청을 호출하는 함수.
     * @param isDeleteChannelInfo 채널아이딕가 삭제될 필요가 있을때 상태.
     */
    public void signInWithNewPlayerId(final SignInListener listener, boolean isRequestAtQueue, boolean isDeleteChannelInfo) {
        // Same checks as signIn, but the request runs with isNewPlayerId true, so the listener
        // gets the plain result even when channel mismatches produced options. setPlayerIDByForce
        // uses it to sign in again after switching players.
        Log.v(TAG, "API called : signInWithNewPlayerId");
        
        if (checkSessionStatus(listener, isRequestAtQueue) == false) {
            return;
        }
        signIn(listener, isRequestAtQueue, isDeleteChannelInfo, true);
    }

    /**
     * A null listener drops the result. The sign-in flag is cleared by the callers, not here, so
     * they clear it whether or not a listener exists.
     */
    private void responseOnSignIn(final SignInListener listener, final Result result, final List<ChannelConnectOption> list) {
        if (listener == null) {
            Log.v(TAG, "responseOnSignIn. listener is null");
            return;
        } else if (activity == null) {
            Log.w(TAG, "responseOnSignIn. activity is null");
            listener.onSignIn(result, list);
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onSignIn(result, list);
                }
            });
        }
    }
    
    /**
     * Clears the connect in-flight flag before anything else, even when the listener is null.
     * Every connect outcome passes through here, so no path leaves the flag set. A successful
     * connect is also logged.
     */
    private void responseOnConnect(final Channel channel, final ConnectToChannelListener listener, final Result result, final List<ChannelConnectOption> list) {
        isCalledConnectToChannel = false;
        if (result.isSuccess()) {
            ZalvovanLog.connecToChannel(channel);
        }
        
        if (listener == null) {
            Log.v(TAG, "responseOnConnect. listener is null");
        } else if (activity == null) {
            Log.w(TAG, "responseOnConnect. activity is null");
            listener.onConnect(result, list);
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onConnect(result, list);
                }
            });
        }
    }
    
    /**
     * Logs a successful selection as a channel connect, then delivers the result like the other
     * response helpers.
     */
    private void responseOnSelect(final Channel channel, final SelectChannelConnectOptionListener listener, final Result result) {
        if (result.isSuccess()) {
            ZalvovanLog.connecToChannel(channel);
        }

        if (listener == null) {
            Log.v(TAG, "responseOnSelect. listener is null");
        } else if (activity == null) {
            Log.w(TAG, "responseOnSelect. activity is null");
            listener.onSelect(result);
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onSelect(result);
                }
            });
        }
    }
    
    /**
     * Delivers disconnect results the same way. Callers that pass a null listener, such as the
     * sign-out checks during sign-in, get no callback.
     */
    private void responseOnDisconenct(final Channel channel, final DisconnectFromChannelListener listener, final Result result) {
        if (listener == null) {
            Log.v(TAG, "responseOnDisconenct. listener is null");
        } else if (activity == null) {
            Log.w(TAG, "responseOnDisconenct. activity is null");
            listener.onDisconnect(result);
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onDisconnect(result);
                }
            });
        }
    }

    /**
     * Posts the device key, player ID and game code to authUrl. The callback stores the token and
     * key lists, builds channel options, answers the listener, then starts automatic channel
     * sign-ins, sign-in logging and the push update in that order.
     */
    private void signIn(final SignInListener listener, boolean isRequestAtQueue, final boolean isDeleteChannelInfo, final boolean isNewPlayerId) {
        Log.v(TAG, "API called : signIn 2");
        
        HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String json) {
                // Each failure path below answers the listener and clears the sign-in flag, so a
                // new signIn can start afterwards.
                if (result.isSuccess()) {
                    JSONObject response = null;
                    try {
                        response = new JSONObject(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Result result1 = new Result(196613, e.getMessage());
                        responseOnSignIn(listener, result1, null);
                        isCalledSignIn = false;
                        return;
                    }

                    // A missing resultCode defaults to -1 and so fails the 200 check, like any
                    // other non-200 code.
                    final int resultCode = response.optInt("resultCode", -1);
                    final String resultMessage = response.optString("resultMessage");
                    if (200 != resultCode) {
                        Result result1 = new Result(65538, "Zalvovan auth server is fail errorCode : " + resultCode + " ,errorMessage : " + resultMessage); 
                        responseOnSignIn(listener, result1, null);
                        isCalledSignIn = false;
                        return;
                    } else {
                        // A 200 response without resultData is still a failure, reported with the
                        // whole response text.
                        JSONObject resultDataJsonObject = response.optJSONObject("resultData");
                        if (resultDataJsonObject == null) {
                            Result result1 = new Result(65538, "resultData is null : " + response.toString());
                            responseOnSignIn(listener, result1, null);
                            isCalledSignIn = false;
                        } else {
                            // Stored before the channel checks, so signOut calls made during those
                            // checks, and later connectToChannel calls, see the new token.
                            gameToken = resultDataJsonObject.optString("gameToken", "");
                            Log.d(TAG, "gameToken received : " + !TextUtils.isEmpty(gameToken));
                            cipherKeyList = resultDataJsonObject.optJSONObject("cipherKeyList");
                            Log.d(TAG, "cipherKeyList received : " + (cipherKeyList != null));
                            hmacInfoList = resultDataJsonObject.optJSONObject("hmacInfoList");
                            Log.d(TAG, "hmacInfoList received : " + (hmacInfoList != null));
                            // The player object is read from the top level of the response, not
                            // from resultData. A missing player makes each channel check below
                            // return null, so no options are produced and no automatic sign-in
                            // starts.
                            JSONObject player = response.optJSONObject("player");
                            Log.d(TAG, "player : " + player);
                            List<ChannelConnectOption> channelConnectOptionList = new ArrayList<ChannelConnectOption>();
                            // The channel checks run in a fixed order: Facebook, GooglePlus,
                            // EveryZalvovan, Naver, Kakao. Each one may sign out of its channel,
                            // and the options are listed in the same order.
                            List<ChannelConnectOption> channelConnectOptionArray = checkChannelInformation(player, Channel.Facebook, isDeleteChannelInfo);
                            if (channelConnectOptionArray != null) {
                                channelConnectOptionList.addAll(channelConnectOptionArray);
                            }
                            channelConnectOptionArray = checkChannelInformation(player, Channel.GooglePlus, isDeleteChannelInfo);
                            if (channelConnectOptionArray != null) {
                                channelConnectOptionList.addAll(channelConnectOptionArray);
                            }
                            channelConnectOptionArray = checkChannelInformation(player, Channel.EveryZalvovan, isDeleteChannelInfo);
                            if (channelConnectOptionArray != null) {
                                channelConnectOptionList.addAll(channelConnectOptionArray);
                            }
                            channelConnectOptionArray = checkChannelInformation(player, Channel.Naver, isDeleteChannelInfo);
                            if (channelConnectOptionArray != null) {
                                channelConnectOptionList.addAll(channelConnectOptionArray);
                            }
                            channelConnectOptionArray = checkChannelInformation(player, Channel.Kakao, isDeleteChannelInfo);
                            if (channelConnectOptionArray != null) {
                                channelConnectOptionList.addAll(channelConnectOptionArray);
                            }
                            // A new-player sign-in reports the plain success result. The channel
                            // checks still ran, including any sign-outs they made.
                            if (isNewPlayerId) {
                                responseOnSignIn(listener, result, null);
                                isCalledSignIn = false;
                            } else {
                                // Example: the server holds Facebook ID "A" while the stored ID is
                                // "B". checkChannelInformation returns two options, so the
                                // listener gets code 327681 with the list. If every channel
                                // matched, the plain result goes out instead.
                                if (channelConnectOptionList.size() == 0) {//무변
                                    responseOnSignIn(listener, result, null);
                                    isCalledSignIn = false;
                                } else {
                                    Result result1 = new Result(327681, channelConnectOptionList.toString());
                                    responseOnSignIn(listener, result1, channelConnectOptionList);
                                    isCalledSignIn = false;
                                }
                            }

                            // Runs after the listener has been answered. Only channels whose
                            // server ID equals the stored ID try to sign in automatically, and
                            // their outcomes go to channelSignInListener.
                            checkChannelAutoSignIn(player, Channel.Facebook);
                            checkChannelAutoSignIn(player, Channel.GooglePlus);
                            checkChannelAutoSignIn(player, Channel.EveryZalvovan);
                            checkChannelAutoSignIn(player, Channel.Naver);
                            checkChannelAutoSignIn(player, Channel.Kakao);

                            // The sign-in is logged on a pool thread, and push registration uses
                            // the new token right away.
                            ThreadPoolExecutor tp = getThreadPool();
                            tp.execute(new Runnable() {
                                @Override
                                public void run() {
                                    ZalvovanLog.signIn(getApplicationContext());
                                }
                            });
                            //로그인이 성공하면 바로 푸시 정보 업데이트 처리.
                            updatePush(playerID, gameToken);
                        }
                    }
                } else {
                    // Transport-level failure: the network result is passed through unchanged.
                    responseOnSignIn(listener, result, null);
                    isCalledSignIn = false;
                    return;
                }
            }
        };
        
        // getDeviceKey creates and stores a key when none exists, so a first-run sign-in still
        // sends one.
        String deviceKey = getDeviceKey();
        String gameCode = Configuration.getGameCode();
        //zalvovanS-auth server authentication

        String url = constants.get("authUrl");
        SessionNetwork.signIn(getApplicationContext(), url, deviceKey, playerID, gameCode, httpAsyncTaskListener);
    }
   
    /**
     * Without a registered channelSignInListener the result is only logged.
     */
    private void responseChannelSignIn(final Result result, final Channel channel) {
        Log.d(TAG, "responseChannelSignInConnnected" + result + ", channel : " + channel);
        if (channelSignInListener != null) {
            if (activity == null) {
                channelSignInListener.onChannelSignIn(result, channel);
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                       channelSignInListener.onChannelSignIn(result, channel);
                    }
                });
            }
        }
    }
    
    /**
     * Dispatches by channel. A channel with no branch here, such as AppleGameCenter, does nothing.
     */
    private void autoSignIn(Channel channel) {
        Log.v(TAG, "autoSignIn : " + channel);
        if (Channel.EveryZalvovan == channel) {
            everyZalvovanAutoSignIn();
        } else if (Channel.Facebook == channel) {
            facebookAutoSignIn();
        } else if (Channel.GooglePlus == channel) {
            googlePlusAutoSignIn();
        } else if (Channel.Naver == channel) {
            naverAutoSignIn();
        } else if (Channel.Kakao == channel) {
            kakaoAutoSignIn();
        }
    }

    /**
     * Dispatches logout by channel. AppleGameCenter answers "Not supported API", and any other
     * unlisted channel gets no reply.
     */
    private void signOut(Channel channel, DisconnectFromChannelListener listener) {
        switch (channel) {
        case Facebook:
            facebookChannelLogout(listener);
            break;
        case EveryZalvovan:
            everyZalvovanChannelLogout(listener);
            break;
        case AppleGameCenter:
            Result result = new Result(196611, "Not supported API");
            responseOnDisconenct(channel, listener, result);
            break;
        case GooglePlus:
            googlePlusChannelLogout(listener);
            break;
        case Kakao:
            kakaoChannelLogout(listener);
            break;
        case Naver:
            naverChannelLogout(listener);
            break;
        default:
            break;
        }
    }

    // 서버의 채널 아이디가 저장된 채널 아이디와 같으면 자동 사인인을 시도함
    private void checkChannelAutoSignIn(JSONObject player, Channel channel) {
        if (player == null) {
            return;
        }
        //'player'에서 채널ID선언을 한 다음에, 체널 아이디가 저장되있는 채널 아이디와 같으면, 자동 사인을 한다을 합니다.
        String idKey = player.optString(channel.getIdKey(), new String());
        // An empty server ID skips the attempt. A stored ID of null never equals a non-empty
        // server ID, so a channel is signed in automatically only when both sides agree.
        if (TextUtils.isEmpty(idKey) == false) {
            String idChannel = SessionDataManager.getChannelID(getApplicationContext(), channel);
            //현재 가지고 있는 체널 아이디랑, 맞음을 확인,.
            if (idKey.equals(idChannel)) {
                //AutoSignIn. 맞음으로..
                Log.v(TAG, "try to channelSignIn " + channel);
                autoSignIn(channel);
            }
        }
    }

    //checking previous sign in state 
    private List<ChannelConnectOption> checkChannelInformation(JSONObject player, Channel channel, boolean isDeleteChannelInfo) {
        //channel information
        List<ChannelConnectOption> channelConnectOptionList = null;
        // Returns null when the player or the stored ID is missing, or when the IDs match. Returns
        // two options when the server ID and the stored ID differ. An empty server ID means the
        // server has no link for the channel, so the local link is signed out.
        if (player != null) {
            String idKey = player.optString(channel.getIdKey(), "");

            // 빈문자열 일시는 이거음. 서버에 체널 연결정보가 없는 상태임. 그렇기에. 없는 토큰을 삭제 시킴.
            if (idKey.length() == 0) {
                // signOut with a null listener clears local channel data silently. No result
                // reaches any caller.
                signOut(channel, null);
            } else {
                String idChannel = SessionDataManager.getChannelID(getApplicationContext(), channel);
                Log.d(TAG, "idKey : " + idKey);
                Log.d(TAG, "savedID : " + idChannel);
                if (idKey.equals(idChannel) == false) {
                    Log.d(TAG, channel.getValue() + "idKey is different");
                    // A stored ID of null with a non-empty server ID produces no options. The
                    // server's link is left as it is and no automatic sign-in follows.
                    if (idChannel != null) {
                        // With isDeleteChannelInfo true, the local channel data is dropped but the
                        // options are still returned. For example, setPlayerIDByForce's re-sign-in
                        // passes true.
                        if (isDeleteChannelInfo) {
                            signOut(channel, null);
                        }
                        // Cancel carries the server's ID and UpdateChannelConnection carries the
                        // stored ID, both for the current player.
                        channelConnectOptionList = new ArrayList<ChannelConnectOption>();
                        channelConnectOptionList.add(new ChannelConnectOption(ChannelConnectOptionType.Cancel, playerID, channel, idKey));
                        channelConnectOptionList.add(new ChannelConnectOption(ChannelConnectOptionType.UpdateChannelConnection, playerID, channel, idChannel));
                    }
                }
            }
        }
        return channelConnectOptionList;
    }

    /**
     * Asks the auth server to bind the stored channel token to the given player, using the given
     * game token. Every outcome ends in responseOnConnect, which clears the connect flag. getInt
     * and getString throw when resultCode, resultMessage or errorCode is absent, and that is
     * reported as 196613.
     */
    private void setChannelId(final Channel channel, final String channelID, final String playerID, final String gameToken, final ConnectToChannelListener connectToChannelListener) {
        String gameCode = Configuration.getGameCode();
        String channelToken = SessionDataManager.getChannelToken(getApplicationContext(), channel);
        
        final String url = constants.get("authUrl");
        HttpAsyncTaskListener setChannelListener = new HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String json) {
                if (result.isSuccess()) {
                    try {
                        JSONObject jobj = new JSONObject(json);
                        int resultCode = jobj.getInt("resultCode");
                        String resultMessage = jobj.getString("resultMessage");
                        int errorCode = jobj.getInt("errorCode");
                        if (200 == resultCode) {
                            Result result1 = new Result(0, "Success");
                            responseOnConnect(channel, connectToChannelListener, result1, null);
                        } else {
                            Result result1 = new Result(65538, "Zalvovan Auth Server errorCode : " + errorCode + ", resultCode : " + resultCode + ", resultMessage : " + resultMessage);
                            responseOnConnect(channel, connectToChannelListener, result1, null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Result result1 = new Result(196613, "Fail to JSONException");
                        responseOnConnect(channel, connectToChannelListener, result1, null);
                    }
                } else {
                    responseOnConnect(channel, connectToChannelListener, result, null);
                }
            }
        };
        // playerID is passed in two argument positions here. setPlayerIDByForce passes the
        // selected player ID as the second one.
        SessionNetwork.setChannel(getApplicationContext(), url, channel, channelToken, gameToken, gameCode, playerID,
                getDeviceKey(), playerID, setChannelListener);
    }

    /**
     * The channel ID is bound to another player and the current player has none. Kakao at once
     * selects LoadChannelConnection and reports that selection's result as the connect result.
     * Other channels return three options with 327682 for the caller to choose from.
     */
    private void channelIDMappedAnotherPlayerID(final Channel channel, String playerID, String channelID, String playerIDAtChannel, final ConnectToChannelListener connectToChannelListener) {
        Log.d(TAG, "ZalvovanS.Auth server info : current channelID saved another playerID");
        if (channel == Channel.Kakao) {
            SelectChannelConnectOptionListener listener = new SelectChannelConnectOptionListener() {
                @Override
                public void onSelect(Result result) {
                    responseOnConnect(channel, connectToChannelListener, result, null);
                }
            };
            selectChannelConnectOption(channel,  
                    new ChannelConnectOption(
                            ChannelConnectOptionType.LoadChannelConnection, 
                            playerIDAtChannel, channel, channelID), listener );
        } else {
            List<ChannelConnectOption> channelConnectOptionList = new ArrayList<ChannelConnectOption>(); 
            channelConnectOptionList.add(new ChannelConnectOption(ChannelConnectOptionType.Cancel, playerID, channel, null));
            channelConnectOptionList.add(new ChannelConnectOption(ChannelConnectOptionType.UpdateChannelConnection, playerID, channel, channelID));
            channelConnectOptionList.add(new ChannelConnectOption(ChannelConnectOptionType.LoadChannelConnection, playerIDAtChannel, channel, channelID)); 
            Result result1 = new Result(327682, channelConnectOptionList.toString());
            responseOnConnect(channel, connectToChannelListener, result1, channelConnectOptionList); 
        }
    }

    /**
     * The current player is bound to a different channel ID, and the new ID belongs to no one.
     * Kakao creates the binding right away. Other channels remember the old ID in
     * savedChannelIDAtForce so that choosing Cancel or UpdateChannelConnection later can be told
     * apart.
     */
    private void channelIDMappedNoPlayerID(final Channel channel, String playerID, String channelID, String channelIDAtPlayerID, final ConnectToChannelListener connectToChannelListener) {
        Log.d(TAG, "ZalvovanS.Auth server info : current playerID saved another channelID");
        if (channel == Channel.Kakao) {
            SelectChannelConnectOptionListener listener = new SelectChannelConnectOptionListener() {
                @Override
                public void onSelect(Result result) {
                    responseOnConnect(channel, connectToChannelListener, result, null);
                }
            };
            selectChannelConnectOption(channel, new ChannelConnectOption(ChannelConnectOptionType.CreateChannelConnection, null,channel,channelID), listener);
        } else{
            // Saved before the options go out, so a later selectChannelConnectOption compares
            // against this player's current channel ID.
            savedChannelIDAtForce = channelIDAtPlayerID;
            List<ChannelConnectOption> channelConnectOptionList = new ArrayList<ChannelConnectOption>(); 
            channelConnectOptionList.add(new ChannelConnectOption(ChannelConnectOptionType.Cancel, playerID, channel, channelIDAtPlayerID));
            channelConnectOptionList.add(new ChannelConnectOption(ChannelConnectOptionType.UpdateChannelConnection, playerID, channel, channelID));
            channelConnectOptionList.add(new ChannelConnectOption(ChannelConnectOptionType.CreateChannelConnection, null, channel, channelID)); 
            Result result1 = new Result(327683, channelConnectOptionList.toString());
            responseOnConnect(channel, connectToChannelListener, result1, channelConnectOptionList);
        }
    }
    
    /**
     * Both sides are bound elsewhere. Kakao loads the player that owns the channel ID. Other
     * channels save the current player's channel ID and offer Cancel, Update or Load with 327682,
     * the same code as the unbound-player case.
     */
    private void bothChannelIDsMappedPlayerIDs(final Channel channel, String playerID, String channelID, String playerIDAtChannel, String channelIDAtPlayerID, final ConnectToChannelListener connectToChannelListener) {
        Log.d(TAG, "ZalvovanS.Auth server info : current facebookId saved another playerID");
        if (channel == Channel.Kakao) {
            SelectChannelConnectOptionListener listener = new SelectChannelConnectOptionListener() {
                @Override
                public void onSelect(Result result) {
                    responseOnConnect(channel, connectToChannelListener, result, null);
                }
            };
            selectChannelConnectOption(channel, new ChannelConnectOption(ChannelConnectOptionType.LoadChannelConnection, playerIDAtChannel, channel, channelID), listener);
        }
        else {
            savedChannelIDAtForce = channelIDAtPlayerID;
            List<ChannelConnectOption> channelConnectOptionList = new ArrayList<ChannelConnectOption>(); 
            channelConnectOptionList.add(new ChannelConnectOption(ChannelConnectOptionType.Cancel, playerID, channel, channelIDAtPlayerID));
            channelConnectOptionList.add(new ChannelConnectOption(ChannelConnectOptionType.UpdateChannelConnection, playerID, channel, channelID));
            channelConnectOptionList.add(new ChannelConnectOption(ChannelConnectOptionType.LoadChannelConnection, playerIDAtChannel, channel, channelID)); 
            Result result1 = new Result(327682, channelConnectOptionList.toString());
            responseOnConnect(channel, connectToChannelListener, result1, channelConnectOptionList);
        }
    }
    
    /**
     * Asks the auth server who owns the channel ID and what the current player is bound to, then
     * sorts the answer into one of six outcomes. Only outcomes that end with a result call
     * responseOnConnect here. The others go on through setChannelId or the option builders, which
     * respond themselves.
     */
    private void requestPlayerInfoByChannelID(final Channel channel, final String channelID, final ConnectToChannelListener connectToChannelListener) {
        String gameCode = Configuration.getGameCode();
        String channelCode = channel.getChannelCode();
        final String channelKey = channel.getIdKey();
        String url = constants.get("authUrl");
        SessionNetwork.requestPlayerInfoByChannelID(getApplicationContext(), url, gameToken, gameCode, playerID, channelCode, channelID, getDeviceKey(), new HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String json) {
                if (result.isSuccess()) {
                    try {
                        JSONObject jobj = new JSONObject(json);
                        int resultCode = jobj.getInt("resultCode");
                        String resultMessage = jobj.getString("resultMessage");
                        int errorCode = jobj.getInt("errorCode");
                        if (200 == resultCode) {
                            JSONArray resultData = jobj.getJSONArray("resultData");
                            boolean hasChannelID = false;
                            boolean isSameChannelID = false;
                            boolean isChannelIDMappedPID = false;
                            String channelIDAtPlayerID = new String();
                            String playerIDAtChannel = new String();

                            // Entries of type "playerId" describe the current player's binding for
                            // this channel. An entry of any other type means the channel ID is
                            // bound to some player, whose ID is read when present.
                            for (int i = 0; i < resultData.length(); i++) {
                                JSONObject jsonObject = resultData.getJSONObject(i);
                                String type = jsonObject.getString("type");
                                if (type.equalsIgnoreCase("playerId")) {
                                    JSONObject player = jsonObject.getJSONObject("player");
                                    Log.d(TAG, "player: " + player.toString());
                                    if (player.has(channelKey)) {
                                        hasChannelID = true;
                                        String revChannelID = player.optString(channelKey);
                                        // isSameChannelID is only ever set inside this branch, so
                                        // it stays false whenever hasChannelID is false.
                                        if (revChannelID.equals(channelID)) {
                                            isSameChannelID = true;
                                        } else {
                                            isSameChannelID = false;
                                            channelIDAtPlayerID = revChannelID;
                                        }
                                    }
                                } else {
                                    JSONObject player = jsonObject.getJSONObject("player");
                                    if (player.has("playerId")){
                                        playerIDAtChannel = player.optString("playerId"); 
                                    }
                                    // Set for any non-playerId entry, even one whose player object
                                    // has no playerId field. In that case playerIDAtChannel stays
                                    // empty.
                                    isChannelIDMappedPID = true;
                                }
                            }

                            //check  channelID saved in current PID and  another ID is mappted in channelID
                            if (!hasChannelID && !isChannelIDMappedPID) {
                                // Neither side is bound, so the channel is bound to the current
                                // player. The six branches cover every reachable mix of the three
                                // flags, since isSameChannelID needs hasChannelID.
                                Log.d(TAG, "ZalvovanS.Auth server info : channelID not exist");
                                setChannelId(channel , channelID, playerID, gameToken, connectToChannelListener);
                            } else if(!hasChannelID && isChannelIDMappedPID) {
                                channelIDMappedAnotherPlayerID(channel, playerID, channelID, playerIDAtChannel, connectToChannelListener);
                            } else if(hasChannelID && isSameChannelID && !isChannelIDMappedPID){
                                // The player claims the channel ID, but the channel ID maps to no
                                // player. This is reported as 65537 with no options.
                                Log.e(TAG, "Exception ouccure.");
                                Result result1 = new Result(65537, "Current playerID has mapped the authenticated channelID, but this channelID has no mapped playerID. Check authenticate server.");
                                responseOnConnect(channel, connectToChannelListener, result1, null);
                            } else if (hasChannelID && isSameChannelID && isChannelIDMappedPID) {
                                // Both sides already agree. The successful transport result is
                                // passed on as the connect result.
                                Log.d(TAG, "ZalvovanS.Auth server info : already channelID saved");
                                responseOnConnect(channel, connectToChannelListener, result, null);
                            } else if (hasChannelID && !isSameChannelID && !isChannelIDMappedPID) {
                                channelIDMappedNoPlayerID(channel, playerID, channelID, channelIDAtPlayerID, connectToChannelListener);
                            } else if (hasChannelID && !isSameChannelID && isChannelIDMappedPID) {
                                bothChannelIDsMappedPlayerIDs(channel, playerID, channelID, playerIDAtChannel, channelIDAtPlayerID, connectToChannelListener);
                            }
                        } else {//실패한 리절트코드
                            // Non-200 from the auth server: the codes and message are reported as
                            // 65538.
                            Result result1 = new Result(65538, "Zalvovan Auth Server errorCode : " + errorCode + ", resultCode : " + resultCode + ", resultMessage : " + resultMessage);
                            responseOnConnect(channel, connectToChannelListener, result1, null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Result result1 = new Result(196613, e.getMessage());
                        responseOnConnect(channel, connectToChannelListener, result1, null);
                    }
                } else {//네트워크 에러 
                    // Transport failure: passed through unchanged, so the connect flag is cleared
                    // in responseOnConnect.
                    responseOnConnect(channel, connectToChannelListener, result, null);
                    return;
                }
            }
        });
    }
 
    /**
     * Reads the app-scoped IDs for the signed-in Facebook user, keeps the one whose app id equals
     * this session's application id, and stores it with the access token before the auth server
     * check. If no entry matches, it logs a setup error and falls back to the /me ID.
     */
    private void requestIDsForBusiness(final Session session, final ConnectToChannelListener channelLoginListener) {
        //for connect & get idx with facebook for business
        final Callback facebookCallback = (new Callback() {
            @Override
            public void onCompleted(Response response) {
                Log.d(TAG, "/me/ids_for_business callback " + response);
                if (response != null && response.getGraphObject() != null) {
                    JSONObject json = response.getGraphObject().getInnerJSONObject();
                    if (json == null) {
                        Result result1 = new Result(65538, "Facebook response is null");
                        responseOnConnect(Channel.Facebook, channelLoginListener, result1, null);
                    } else {
                        String applicationId = session.getApplicationId();

                        try {
                            if (json.has("data")) {
                                JSONArray data = json.getJSONArray("data");
                                boolean isGetMyId = false;

                                // Stops at the first entry for this application, so only one auth
                                // server request starts.
                                for (int i=0; i<data.length(); i++) {
                                    JSONObject object = data.getJSONObject(i);
                                    JSONObject app = object.getJSONObject("app");
                                    String appId = app.getString("id");
                                    if (applicationId.equals(appId) ) {
                                        isGetMyId = true;
                                        String id = object.getString("id");
                                        String channelToken = session.getAccessToken();
                                        StringBuffer sb = new StringBuffer();
                                        sb.append("Facebook\n");
                                        sb.append("channelID : ");
                                        sb.append(id);
                                        Log.d(TAG, sb.toString());
                                        SessionDataManager.setChannelID(getApplicationContext(), Channel.Facebook, id);
                                        SessionDataManager.setChannelToken(getApplicationContext(), Channel.Facebook, channelToken);
                                        //OK, go to auth
                                        requestPlayerInfoByChannelID(Channel.Facebook, id, channelLoginListener);
                                        break;
                                    }
                                }
                                if (!isGetMyId) {
                                    String errorMessage = "//////////////////////////////////////////////////////////////////////////////";
                                    Log.e(TAG, errorMessage);
                                    errorMessage = "//                                  ERROR                                   //";
                                    Log.e(TAG, errorMessage);
                                    errorMessage = "// Your application is not set 'Business API'.                            //";
                                    Log.e(TAG, errorMessage);
                                    errorMessage = "// Go to the Facebook developer center, check 'App-Scoped User ID Sharing'. //";
                                    Log.e(TAG, errorMessage);
                                    errorMessage = "//////////////////////////////////////////////////////////////////////////////";
                                    Log.e(TAG, errorMessage);
                                    
                                    // The fallback repeats the store-and-check steps using the /me
                                    // ID.
                                    requestFacebookMe(session, channelLoginListener);
                                }
                            } else {
                                Result result1 = new Result(65538, "Facebook error \"data\" is empty");
                                responseOnConnect(Channel.Facebook, channelLoginListener, result1, null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Result result1 = new Result(196613, "Fail to JSONException");
                            responseOnConnect(Channel.Facebook, channelLoginListener, result1, null);
                        }
                    }
                } else {
                    Result result1 = new Result(65538, "Facebook response is null");
                    responseOnConnect(Channel.Facebook, channelLoginListener, result1, null);
                }
            }
        });

        // The request batch is built and started on the UI thread, which needs a non-null
        // activity. The timeout is the configured seconds times 1000, so 10 seconds gives 10000
        // ms.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RequestBatch batch = new RequestBatch();
                
                int timeoutInSec = Configuration.getHttpTimeOutSec();
                batch.setTimeout(timeoutInSec * 1000);
                
                batch.add(new Request(session, "/me/ids_for_business", null, HttpMethod.GET, facebookCallback));
                batch.executeAsync();
            }
        });
    }

    /**
     * Takes the user id from /me, stores it with the access token, then runs the same auth server
     * ownership check as the business-ID path.
     */
    private void requestFacebookMe(final Session session, final ConnectToChannelListener channelLoginListener) {
        final Callback facebookCallback = (new Callback() {
            @Override
            public void onCompleted(Response response) {
                Log.d(TAG, "/me callback :" + response);
                JSONObject json = response.getGraphObject().getInnerJSONObject();
                try {
                    if (json.has("id")) {
                        String id = json.getString("id");
                        String channelToken = session.getAccessToken();
                        SessionDataManager.setChannelID(getApplicationContext(), Channel.Facebook, id);
                        SessionDataManager.setChannelToken(getApplicationContext(), Channel.Facebook, channelToken);
                        requestPlayerInfoByChannelID(Channel.Facebook, id, channelLoginListener);
                    } else {
                        Result result1 = new Result(65538, "Facebook error \"id\" is empty");
                        responseOnConnect(Channel.Facebook, channelLoginListener, result1, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Result result1 = new Result(196613, "Fail to JSONException");
                    responseOnConnect(Channel.Facebook, channelLoginListener, result1, null);
                }
            }
        });

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RequestBatch batch = new RequestBatch();
                
                int timeoutInSec = Configuration.getHttpTimeOutSec();
                batch.setTimeout(timeoutInSec * 1000);
                
                batch.add(new Request(session, "/me", null, HttpMethod.GET, facebookCallback));
                batch.executeAsync();
            }
        });
    }

    /**
     * Confirms that a cached Facebook session still works by repeating the business-ID query.
     * Unlike channel login, success only stores the ID and token and reports to
     * channelSignInListener, with no auth server request.
     */
    private void facebookAutoSignInCheckAccessToken(final Session session) {
        final Callback facebookCallback = (new Callback() {
            @Override
            public void onCompleted(Response response) {
                Log.d(TAG, "/me/ids_for_business callback " + response);
                if (response == null) {
                    Log.d(TAG, "facebook autoSignIn fail");
                    Result result = new Result(65538, "Facebook(/me/ids_for_business) response is null");
                    responseChannelSignIn(result, Channel.Facebook);
                    return;
                }
                
                // With neither a graph object nor an error, there is nothing to read, so the
                // attempt fails.
                GraphObject go = response.getGraphObject();
                FacebookRequestError error = response.getError();
                if (go == null && error == null) {
                    Log.d(TAG, "facebook autoSignIn fail");
                    Result result = new Result(65538, "Facebook(/me/ids_for_business) GraphObject &  FacebookRequestError is null");
                    responseChannelSignIn(result, Channel.Facebook);
                    return;
                } else if (error != null){//error
                    //access token 에러일시 딜리트.
                    int errorCode = error.getErrorCode();
                    // Error 190 is the invalid-token case named in the log line below. The local
                    // Facebook link is signed out before the failure is reported, so the next
                    // sign-in finds no stored ID.
                    if (190 == errorCode) {
                        Log.v(TAG, "facebook errorCode is EC_INVALID_TOKEN(190). facebook logout");
                        facebookChannelLogout(null);
                        //fail
                        Log.d(TAG, "facebook autoSignIn fail");
                        Result result = new Result(65538, response.getError().toString());
                        responseChannelSignIn(result, Channel.Facebook);
                    } else {
                        //fail
                        Log.d(TAG, "facebook autoSignIn fail");
                        Result result = new Result(65538, response.getError().toString());
                        responseChannelSignIn(result, Channel.Facebook);
                    }
                } else {
                    JSONObject json = go.getInnerJSONObject();
                    if (json == null) {
                        Log.d(TAG, "facebook autoSignIn fail");
                        Result result1 = new Result(65538, "Facebook(/me/ids_for_business) innerJSONObject is null");
                        responseChannelSignIn(result1, Channel.Facebook);
                    } else {
                        String applicationId = session.getApplicationId();

                        try {
                            if (json.has("data")) {
                                JSONArray data = json.getJSONArray("data");
                                boolean isGetMyId = false;
                                for (int i=0; i<data.length(); i++) {
                                    JSONObject object = data.getJSONObject(i);
                                    JSONObject app = object.getJSONObject("app");
                                    String appId = app.getString("id");
                                    if (applicationId.equals(appId)) {
                                        isGetMyId = true;
                                        String id = object.getString("id");
                                        String channelToken = session.getAccessToken();

                                        StringBuffer sb = new StringBuffer();
                                        sb.append("Facebook\n");
                                        sb.append("channelID : ");
                                        sb.append(id);
                                        Log.d(TAG, sb.toString());
                                        SessionDataManager.setChannelID(getApplicationContext(), Channel.Facebook, id);
                                        SessionDataManager.setChannelToken(getApplicationContext(), Channel.Facebook, channelToken);
                                       
                                        Log.d(TAG, "facebook autoSignIn success");
                                        Result result1 = new Result(0, "Success");
                                        responseChannelSignIn(result1, Channel.Facebook);
                                        break;
                                    }
                                }
                                // No entry belongs to this application, so the automatic sign-in
                                // fails without the /me fallback that channel login uses.
                                if (!isGetMyId) {
                                    String errorMessage = "Your application is not set 'Business API'\ncheck 'App-Scoped User ID Sharing'";
                                    Log.e(TAG, errorMessage);
                                    Result result1 = new Result(65538, errorMessage);
                                    responseChannelSignIn(result1, Channel.Facebook);
                                }
                            } else {
                                String errorMessage = "Facebook error \"data\" is empty";
                                Log.e(TAG, errorMessage);
                                Result result1 = new Result(65538, errorMessage);
                                responseChannelSignIn(result1, Channel.Facebook);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Result result1 = new Result(196613, e.getMessage());
                            responseChannelSignIn(result1, Channel.Facebook);
                        }
                    }
                }
            }
        });

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RequestBatch batch = new RequestBatch(); 
                
                int timeoutInSec = Configuration.getHttpTimeOutSec();
                batch.setTimeout(timeoutInSec * 1000);
                
                batch.add(new Request(session, "/me/ids_for_business", null, HttpMethod.GET, facebookCallback));
                batch.executeAsync();
            }
        });
    }
    /**
     * Uses the active session when it is open. Otherwise it asks the Facebook SDK to open the
     * active session with the login-UI flag false, so only a cached token can open it and no
     * dialog appears.
     */
    private void facebookAutoSignIn() {
        Session session = Session.getActiveSession();
        Log.v(TAG, "try to facebook autoSignIn : " + session);
        if (session != null && session.isOpened()) {
            facebookAutoSignInCheckAccessToken(session);
        } else {
            final StatusCallback statusCallback = new StatusCallback() {
                @Override
                public void call(Session session, SessionState state, Exception exception) {
                    Log.v(TAG, "facebook autoSignIn call. state : " + state + ", exception : " + exception);
                    if (exception != null) {
                        Result result;
                        // Cancellation, or service error 4201, is reported as user cancel with
                        // 131073. Other service errors carry their code in the FACEBOOK_DOMAIN
                        // result, and any other exception is reported as a network error, 65539.
                        if (exception instanceof FacebookOperationCanceledException) {
                            result = new Result(131073, "Try facebook login. but user canceled");
                        } else if (exception instanceof FacebookServiceException) {
                            FacebookServiceException e = (FacebookServiceException)exception;
                            int code = e.getRequestError().getErrorCode();
                            if (4201 == code) {
                                result = new Result(131073, "Try facebook login. but user canceled");
                            } else {
                                result = new Result("FACEBOOK_DOMAIN", code, "Facebook service error:" + code);
                            }
                        } else {
                            result = new Result(65539, "Facebook network Error");
                        }
                        responseChannelSignIn(result, Channel.Facebook);
                        // The callback removes itself once it reaches a final outcome, so later
                        // session state changes do not report a second time.
                        session.removeCallback(this);
                    } else {
                        if (session != null && session.isOpened() == true) {
                            facebookAutoSignInCheckAccessToken(session);
                            session.removeCallback(this);
                        } else {
                            // Intermediate states, such as opening, are only logged. The callback
                            // stays registered until the session opens or fails.
                            Log.v(TAG, "facebookAutoSignIn facebook state : " + state);
                        }
                    }
                }
            };
            Session.openActiveSession(activity, false, statusCallback);
        }
    }
    
    /**
     * Checks for the Facebook SDK, then uses an open session at once or opens one with the login
     * UI. Each outcome ends in responseOnConnect, either directly or through the business-ID and
     * auth server chain.
     */
    private void facebookChannelLogin(final ConnectToChannelListener channelLoginListener) {
        boolean isExistFacebookSDK = Utils.checkSDK(Channel.Facebook);
        if (isExistFacebookSDK == false) {
            String errorMessage = "Facebook SDK not found";
            Log.e(TAG, errorMessage);
            Result result = new Result(196611, errorMessage);
            responseOnConnect(Channel.Facebook, channelLoginListener, result, null);
            return;
        }
        
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened() == true) {
            //if connected, call business api 
            requestIDsForBusiness(session, channelLoginListener);
        } else {
            final StatusCallback statusCallback = new StatusCallback() {
                @Override
                public void call(Session session, SessionState state, Exception exception) {
                    Log.v(TAG, "session : " + session);
                    Log.v(TAG, "state : " + state);
                    Log.v(TAG, "exception : " + exception);
                    if (exception != null) {
                        if (exception instanceof FacebookOperationCanceledException) {
                            Result result = new Result(131073, "Try facebook login. but user canceled");
                            responseOnConnect(Channel.Facebook, channelLoginListener, result, null);
                        } else if (exception instanceof FacebookServiceException) {
                            FacebookServiceException e = (FacebookServiceException)exception;
                            int code = e.getRequestError().getErrorCode();
                            if (4201 == code) {
                                Result result = new Result(131073, "Try facebook login. but user canceled");
                                responseOnConnect(Channel.Facebook, channelLoginListener, result, null);
                            } else {
                                Result result = new Result("FACEBOOK_DOMAIN", code, "Facebook service error:" + code);
                                responseOnConnect(Channel.Facebook, channelLoginListener, result, null);
                            }
                        } else {
                            Result result = new Result(65539, "Facebook network Error");
                            responseOnConnect(Channel.Facebook, channelLoginListener, result, null);
                        }
                        // Removed after an error so that a failed login answers the listener only
                        // once.
                        session.removeCallback(this);
                    } else {
                        if (session != null && session.isOpened() == true) {
                            requestIDsForBusiness(session, channelLoginListener);
                            session.removeCallback(this);
                        } else {
                            Log.v(TAG, "facebookChannelLogin facebook state : " + state);
                        }
                    }
                }
            };
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    List<String> listPersmission = new ArrayList<String>();
                    listPersmission.add("user_friends");
                    // The interactive open runs on the UI thread and asks for the user_friends
                    // permission. Its result comes back through onActivityResult, which passes
                    // every request code to the active Facebook session.
                    Session.openActiveSession(activity, true, listPersmission, statusCallback);
                }
            });
        }
    }
    
    /**
     * Stores the ID and token only on success, but reports every result to channelSignInListener.
     */
    private void everyZalvovanAutoSignIn() {
        EveryZalvovanImpl.SignInCallback autoSignInCallback = new EveryZalvovanImpl.SignInCallback() {
            @Override
            public void onSignIn(Result result, String identityValue, String token) {
                if (result.isSuccess()) {
                    Log.d(TAG, "EveryZalvovan, autoSignIn is succeed.");
                    SessionDataManager.setChannelID(getApplicationContext(), Channel.EveryZalvovan, identityValue);
                    SessionDataManager.setChannelToken(getApplicationContext(), Channel.EveryZalvovan, token);
                } else {
                    Log.d(TAG, "EveryZalvovan, auto signIn is failed.");
                } 
                responseChannelSignIn(result, Channel.EveryZalvovan);
            }
        };
        
        EveryZalvovanImpl everyZalvovanImpl = EveryZalvovanImpl.getInstance(); 
        everyZalvovanImpl.autoSignIn(activity, autoSignInCallback);
    } 

    /**
     * On success the identity and token are stored before the auth server ownership check. On
     * failure the channel result goes straight to the connect listener.
     */
    private void everyZalvovanChannelLogin(final ConnectToChannelListener channelLoginListener) {
        EveryZalvovanImpl.SignInCallback channelLoginCallback = new EveryZalvovanImpl.SignInCallback() {
            @Override
            public void onSignIn(Result result, String identityValue, String token) {
                if (result.isSuccess()) {
                    SessionDataManager.setChannelID(getApplicationContext(), Channel.EveryZalvovan, identityValue);
                    SessionDataManager.setChannelToken(getApplicationContext(), Channel.EveryZalvovan, token);
                    requestPlayerInfoByChannelID(Channel.EveryZalvovan, identityValue, channelLoginListener);
                } else {
                    responseOnConnect(Channel.EveryZalvovan, channelLoginListener, result, null);
                }
            }
        };

        EveryZalvovanImpl everyZalvovanImpl = EveryZalvovanImpl.getInstance();
        everyZalvovanImpl.signIn(activity, channelLoginCallback);
    }

    /**
     * Makes the same GooglePlusImpl.signIn call as channel login. Only the callback differs: it
     * stores the ID and token and reports to channelSignInListener, with no auth server request.
     */
    private void googlePlusAutoSignIn() {

        Log.v(TAG, "googlePlusAutoSignIn");
        GooglePlusImpl.SignInCallback autoSignInCallback = new GooglePlusImpl.SignInCallback() {
            @Override
            public void onSignIn(Result result, String identityValue, String token) {
                if (result.isSuccess()) {
                    Log.d(TAG, "GooglePlus, autoSignIn is succeed.");
                    SessionDataManager.setChannelID(getApplicationContext(), Channel.GooglePlus, identityValue);
                    SessionDataManager.setChannelToken(getApplicationContext(), Channel.GooglePlus, token);
                } else {
                    Log.d(TAG, "GooglePlus, auto signIn is failed.");
                } 
                responseChannelSignIn(result, Channel.GooglePlus);
            }
        };
        GooglePlusImpl googlePlusImpl = GooglePlusImpl.getInstance(); 
        googlePlusImpl.signIn(activity, autoSignInCallback);
    }  
    
    /**
     * Same pattern as the other channel logins: store the ID and token, then check ownership with
     * the auth server.
     */
    private void googlePlusChannelLogin(final ConnectToChannelListener channelLoginListener) {
        GooglePlusImpl.SignInCallback channelLoginCallback = new GooglePlusImpl.SignInCallback() {
            @Override
            public void onSignIn(Result result, String identityValue, String token) {
                if (result.isSuccess()) {
                    SessionDataManager.setChannelID(getApplicationContext(), Channel.GooglePlus, identityValue);
                    SessionDataManager.setChannelToken(getApplicationContext(), Channel.GooglePlus, token);
                    requestPlayerInfoByChannelID(Channel.GooglePlus, identityValue, channelLoginListener);
                } else {
                    responseOnConnect(Channel.GooglePlus, channelLoginListener, result, null);
                }
            }
        };
        GooglePlusImpl googlePlusImpl = GooglePlusImpl.getInstance(); 
        googlePlusImpl.signIn(activity, channelLoginCallback);
    }
    
    /**
     * Reports the persisted Kakao sign-in result without storing the returned channel ID or token.
     */
    private void kakaoAutoSignIn() {
        Log.v(TAG, "kakao auto SignIn start");
        KakaoImpl kakaoImpl = KakaoImpl.getInstance();
        kakaoImpl.persistedSignIn(getApplicationContext(), new KakaoImpl.SignInCallback() {
            @Override
            public void onSignIn(Result result, String channelId) {
                responseChannelSignIn(result, Channel.Kakao);
            }
        });
    }
    
    private void kakaoChannelLogin(final ConnectToChannelListener channelLoginListener) {
        KakaoImpl.SignInCallback channelLoginCallback = new KakaoImpl.SignInCallback() {
            @Override
            public void onSignIn(Result result, String identityValue) {
                // The Kakao callback supplies only the identity. The token is read from KakaoImpl
                // after success and stored before the ownership check.
                if (result.isSuccess()) {
                    SessionDataManager.setChannelID(getApplicationContext(), Channel.Kakao, identityValue);
                    
                    KakaoImpl kakaoImpl = KakaoImpl.getInstance();
                    String channelToken = kakaoImpl.getAccessToken();
                    SessionDataManager.setChannelToken(getApplicationContext(), Channel.Kakao, channelToken);
                    requestPlayerInfoByChannelID(Channel.Kakao, identityValue, channelLoginListener);
                    
                } else {
                    responseOnConnect(Channel.Kakao, channelLoginListener, result, null);
                }
            }
        };
        KakaoImpl kakaoImpl = KakaoImpl.getInstance(); 
        kakaoImpl.signIn(activity, channelLoginCallback);
    }
    
    /**
     * Naver follows the shared pattern of storing the ID and token, then running the ownership
     * check. Failures go straight to responseOnConnect.
     */
    private void naverChannelLogin(final ConnectToChannelListener channelLoginListener) {
        NaverImpl.SignInCallback channelLoginCallback = new NaverImpl.SignInCallback() {
            @Override
            public void onSignIn(Result result, String identityValue, String token) {
                if (result.isSuccess()) {
                    SessionDataManager.setChannelID(getApplicationContext(), Channel.Naver, identityValue);
                    SessionDataManager.setChannelToken(getApplicationContext(), Channel.Naver, token);
                    requestPlayerInfoByChannelID(Channel.Naver, identityValue, channelLoginListener);
                } else {
                    responseOnConnect(Channel.Naver, channelLoginListener, result, null);
                }
            }
        };
        NaverImpl naverImpl = NaverImpl.getInstance(); 
        naverImpl.signIn(activity, channelLoginCallback);
    }
    
    /**
     * Reports the Naver automatic sign-in result through the shared channel sign-in listener
     * without storing anything here.
     */
    private void naverAutoSignIn() {
        Log.v(TAG, "naverAutoSignIn. activity : " + activity);
        NaverImpl naverImpl = NaverImpl.getInstance();
        naverImpl.autoSignIn(activity, new NaverImpl.AutoSignInCallback(){
            @Override
            public void onSignIn(Result result) {
                Log.v(TAG, "naverAutoSignIn : " + result);
                responseChannelSignIn(result, Channel.Naver);
            }
        });
    }

    /**
     * Start channel connect process.
     * @param channel channel for connect process
     * @param channelLoginListener listener for channel loggin result
     */
    public void connectToChannel(Channel channel, final ConnectToChannelListener channelLoginListener) {
        // Validates the arguments, rejects duplicates, requires a prior sign-in, then starts the
        // channel's login. Its outcome reaches the listener through responseOnConnect.
        Log.v(TAG, "API called : connectToChannel");
        
        String errorMessage;
        // A null listener means there is no one to answer, so the call only logs and returns. The
        // in-flight flag stays untouched.
        if (channelLoginListener == null) {
            errorMessage = "ChannelLoginListener is null";
            Log.e(TAG, errorMessage);
            return;
        } else if (channel == null) {
            errorMessage = "Channel is null";
            Log.e(TAG, errorMessage);
            // Rejected with 196610 through responseOnConnect, which also clears the in-flight
            // flag.
            Result result = new Result(196610, errorMessage);
            responseOnConnect(channel, channelLoginListener, result, null);
            return;
        }
        
        // The in-flight flag is set only after the null checks, so rejected calls never leave it
        // stuck. responseOnConnect clears it on every completion path, so a refused duplicate is
        // answered here instead, leaving the flag to the call in flight.
        if (isCalledConnectToChannel) {
            final Result result = new Result(196614, "Already API called : connectToChannel");
            Runnable answer = new Runnable() {
                @Override
                public void run() {
                    channelLoginListener.onConnect(result, null);
                }
            };
            if (activity == null) {
                answer.run();
            } else {
                activity.runOnUiThread(answer);
            }
            return;
        }
        isCalledConnectToChannel = true;
        
        // The flag is already set, so this rejection goes through responseOnConnect to clear it
        // again. A missing token means signIn has not succeeded yet.
        if (gameToken == null) {
            errorMessage = "Not authenticated";
            Log.e(TAG, errorMessage);
            Result result = new Result(196609, errorMessage);
            responseOnConnect(channel, channelLoginListener, result, null);
            return;
        }
        
        // Each channel login ends in responseOnConnect. AppleGameCenter is answered as
        // unsupported, and an unlisted channel gets no reply.
        switch (channel) {
        case Facebook:
            facebookChannelLogin(channelLoginListener);
            break;
        case EveryZalvovan:
            everyZalvovanChannelLogin(channelLoginListener);
            break;
        case AppleGameCenter:
            Result result = new Result(196611, "Not supported API");
            responseOnConnect(channel, channelLoginListener, result, null);
            break;
        case GooglePlus:
            googlePlusChannelLogin(channelLoginListener);
            break;
        case Kakao:
            kakaoChannelLogin(channelLoginListener);
            break;
        case Naver:
            naverChannelLogin(channelLoginListener);
            break;
        default:
            break;
        }
    }

    /**
     * Binds the channel to the current player even when the server holds another link. On success
     * the selected option's player ID, which equals the current one in the only calling branch, is
     * stored. savedChannelIDAtForce is cleared after any outcome.
     */
    private void setChannelIdByForce(final Channel channel, final ChannelConnectOption channelConnectOption, final SelectChannelConnectOptionListener selectChannelConnectOptionListener) {
        String gameCode = Configuration.getGameCode();
        String channelToken = SessionDataManager.getChannelToken(getApplicationContext(), channel);
        
        final String fPlayerID = channelConnectOption.getPlayerID(); 
        final String url = constants.get("authUrl");
        HttpAsyncTaskListener setChannelListener = new HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String json) {
                if (result.isSuccess()) {
                    try {
                        JSONObject jobj = new JSONObject(json);
                        int resultCode = jobj.getInt("resultCode");
                        String resultMessage = jobj.getString("resultMessage");
                        int errorCode = jobj.getInt("errorCode");
                        if (200 == resultCode) {
                            SessionDataManager.setPlayerID(getApplicationContext(), fPlayerID);
                            playerID = fPlayerID;
                            Result result1 = new Result(0, "Success");
                            responseOnSelect(channel, selectChannelConnectOptionListener, result1);
                        } else {
                            Result result1 = new Result(65538, "Zalvovan Auth Server errorCode : " + errorCode + ", resultCode : " + resultCode + ", resultMessage : " + resultMessage);
                            responseOnSelect(channel, selectChannelConnectOptionListener, result1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Result result1 = new Result(196613, e.getMessage());
                        responseOnSelect(channel, selectChannelConnectOptionListener, result1);
                    }
                } else {
                    responseOnSelect(channel, selectChannelConnectOptionListener, result);
                }
                savedChannelIDAtForce = null;
            }
        };
        // Uses the current game token and player ID, so this only works after a successful signIn.
        SessionNetwork.setChannel(getApplicationContext(), url, channel, channelToken, gameToken, gameCode, playerID,
                getDeviceKey(), playerID, setChannelListener);
    }
    
    /**
     * Signs out every channel other than the given one, clearing their stored IDs and tokens.
     * After a player switch, only the channel just linked remains.
     */
    private void channelLogoutWithoutCurrentChannel(Channel currentChannel) {
        if (currentChannel.equals(Channel.EveryZalvovan) == false) {
            everyZalvovanChannelLogout(null);
        }
        if (currentChannel.equals(Channel.Facebook) == false) {
            facebookChannelLogout(null);
        }
        
        if (currentChannel.equals(Channel.GooglePlus) == false) {
            googlePlusChannelLogout(null);
        }
        
        if (currentChannel.equals(Channel.Kakao) == false) {
            kakaoChannelLogout(null);
        }
        
        if (currentChannel.equals(Channel.Naver) == false) {
            naverChannelLogout(null);
        }
    }
    
    /**
     * Creates a fresh player and device key, signs in with them and binds the channel to the new
     * player. The new IDs, token and key lists are saved locally only if the binding succeeds, so
     * a failure leaves the current player unchanged.
     */
    private void newIssuedPlayerIDAndSetChannel(final Channel channel, final ChannelConnectOption channelConnectOption, final SelectChannelConnectOptionListener selectChannelConnectOptionListener) {
        // A random UUID with its dashes removed and upper-cased, giving 32 hex characters. For
        // example, "123e4567-e89b-12d3-a456-426614174000" becomes
        // "123E4567E89B12D3A456426614174000".
        final String newPlayerID = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
        final String newDeviceKey = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH); 
        StringBuffer sb = new StringBuffer();
        sb.append("newPlayerID : ");
        sb.append(newPlayerID);
        sb.append("\nnewDeviceKey : ");
        sb.append(newDeviceKey);
        Log.d(TAG, sb.toString());
        
        // sign in with the new player ID and device key
        HttpAsyncTaskListener signInListner = new HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String json) {
                if (result.isSuccess()) {
                    JSONObject response = null;
                    try {
                        response = new JSONObject(json);
                        // Unlike the main sign-in, the fields below are read with getString and
                        // getJSONObject, so any missing field throws and is reported as 196613.
                        final int resultCode = response.optInt("resultCode", -1);
                        String resultMessage = response.getString("resultMessage");
                        if (200 != resultCode) {
                            Result result1 = new Result(65538, "Zalvovan auth server is fail errorCode : " + resultCode + " ,errorMessage : " + resultMessage); 
                            responseOnSelect(channel, selectChannelConnectOptionListener, result1);
                            return;
                        } else {
                            JSONObject resultData = response.getJSONObject("resultData");
                            String gameToken = resultData.getString("gameToken");
                            Log.d(TAG, "gameToken received : " + !TextUtils.isEmpty(gameToken));
                            JSONObject cipherKeyList = resultData.getJSONObject("cipherKeyList");
                            Log.d(TAG, "cipherKeyList received");
                            JSONObject hmacInfoList = resultData.getJSONObject("hmacInfoList");
                            Log.d(TAG, "hmacInfoList received");
                            JSONObject player = response.getJSONObject("player");
                            Log.d(TAG, "player : " + player);

                            final String finalGameToken = gameToken;
                            final JSONObject finalCipherKeyList = cipherKeyList;
                            final JSONObject finalHmacInfoList = hmacInfoList;
                            
                            // Commits the new identity and signs out the other channels only when
                            // the binding succeeds. The selection listener gets the binding result
                            // either way.
                            ConnectToChannelListener connectToChannelListener = new ConnectToChannelListener() {
                                @Override
                                public void onConnect(Result result,  List<ChannelConnectOption> channelConnectOptionList) {
                                    if (result.isSuccess()) {
                                        SessionDataManager.setPlayerID(getApplicationContext(), newPlayerID);
                                        SessionDataManager.setDeviceKey(getApplicationContext(), newDeviceKey);
                                        playerID = newPlayerID;
                                        SessionImpl.this.gameToken = finalGameToken;
                                        SessionImpl.this.cipherKeyList = finalCipherKeyList;
                                        SessionImpl.this.hmacInfoList = finalHmacInfoList;
                                        channelLogoutWithoutCurrentChannel(channel);
                                    }
                                    responseOnSelect(channel, selectChannelConnectOptionListener, result);
                                }
                            };
                            // setChannelId reports through responseOnConnect, which also clears
                            // the connect in-flight flag.
                            setChannelId(channel, channelConnectOption.getChannelID(), newPlayerID, finalGameToken, connectToChannelListener);

                            ThreadPoolExecutor tp = getThreadPool();
                            tp.execute(new Runnable() {
                                @Override
                                public void run() {
                                    ZalvovanLog.signIn(getApplicationContext());
                                }
                            });
                            // Push registration for the new player starts at once, before the
                            // binding result is known.
                            updatePush(newPlayerID, finalGameToken);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Result result1 = new Result(196613, e.getMessage());
                        responseOnSelect(channel, selectChannelConnectOptionListener, result1);
                        isCalledSignIn = false;
                        return;
                    }
                } else {
                    responseOnSelect(channel, selectChannelConnectOptionListener, result);
                }
            }
        };
        String gameCode = Configuration.getGameCode();
        String url = constants.get("authUrl");
        SessionNetwork.signIn(getApplicationContext(), url, newDeviceKey, newPlayerID, gameCode, signInListner);
    }
    
    /**
     * Asks the auth server to move the channel to the selected existing player. On success it
     * switches the local player ID, signs out the other channels, and signs in again as that
     * player. The result of that new sign-in becomes the selection result.
     */
    private void setPlayerIDByForce(final Channel channel, final ChannelConnectOption channelConnectOption, final SelectChannelConnectOptionListener selectChannelConnectOptionListener) {
        
        String gameCode = Configuration.getGameCode();
        String channelToken = SessionDataManager.getChannelToken(getApplicationContext(), channel);
  
        final String channelConnectOptionPlayerID = channelConnectOption.getPlayerID(); 
        final String url = constants.get("authUrl");
        HttpAsyncTaskListener setChannelListener = new HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String json) {
                if (result.isSuccess()) {
                    try {
                        JSONObject jobj = new JSONObject(json);
                        int resultCode = jobj.getInt("resultCode");
                        String resultMessage = jobj.getString("resultMessage");
                        int errorCode = jobj.getInt("errorCode");
                        if (200 == resultCode) {
                            //execute sign in : option.playerID, option.ChannelID
                            Log.d(TAG, "channelConnectOptionPlayerID : " + channelConnectOptionPlayerID);
                            // The player is switched before the new sign-in, so that the sign-in
                            // sends the selected player's ID.
                            SessionDataManager.setPlayerID(getApplicationContext(), channelConnectOptionPlayerID);
                            playerID = channelConnectOptionPlayerID;
                            channelLogoutWithoutCurrentChannel(channel);
                            SignInListener signInListener = new SignInListener() {
                                @Override
                                public void onSignIn(Result result, List<ChannelConnectOption> channelConnectOptionList) {
                                    responseOnSelect(channel, selectChannelConnectOptionListener, result);
                                }
                            };  
                            // Passes isRequestAtQueue false and isDeleteChannelInfo true. A direct
                            // signIn still running makes this call answer "Already API called",
                            // and stored channel IDs that differ from the new player's are signed
                            // out.
                            signInWithNewPlayerId(signInListener, false, true);
                        } else {
                            Result result1 = new Result(65538, "Zalvovan Auth Server errorCode : " + errorCode + ", resultCode : " + resultCode + ", resultMessage : " + resultMessage);
                            responseOnSelect(channel, selectChannelConnectOptionListener, result1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Result result1 = new Result(196613, e.getMessage());
                        responseOnSelect(channel, selectChannelConnectOptionListener, result1);
                    }
                } else {
                    responseOnSelect(channel, selectChannelConnectOptionListener, result);
                }
                savedChannelIDAtForce = null;
            }
        };
        // The selected player ID is sent in the last player-ID position, while the current
        // player's ID and game token go in the earlier positions.
        SessionNetwork.setChannel(getApplicationContext(), url, channel, channelToken, gameToken, gameCode, playerID,
                getDeviceKey(), channelConnectOptionPlayerID, setChannelListener);

    }
    
    /**
     * Picks the forced action from the selected option. Cancel signs out, and otherwise the option
     * is compared against the current player and savedChannelIDAtForce. The match decides between
     * sign-out, binding to the current player, a brand-new player or a switch to the selected
     * player.
     */
    private void channelLoginByForce(final Channel channel, final ChannelConnectOption channelConnectOption, final SelectChannelConnectOptionListener selectChannelConnectOptionListener) {
        String errorMessage;
        //check channel sdk
        boolean isExistSDK = Utils.checkSDK(channel);
        
        if (isExistSDK == false) {
            errorMessage = channel.getValue() + " SDK not found";
            Log.e(TAG, errorMessage);
            Result result = new Result(196611, errorMessage);
            responseOnSelect(channel, selectChannelConnectOptionListener, result);
            return;
        }
        //connect auth by force
        if (channelConnectOption.getType() == ChannelConnectOptionType.Cancel) {
            //logout
            signOut(channel, null);
            // Cancel only signs the channel out locally and reports success. The server's bindings
            // are not changed.
            Result result = new Result(0, "Success");
            responseOnSelect(channel, selectChannelConnectOptionListener, result);
            savedChannelIDAtForce = null;
            return;
        }

        String channeclConnectOptionPlayerID = channelConnectOption.getPlayerID(); 
        String channelConnectOptionChannelID = channelConnectOption.getChannelID(); 
       
        boolean isEqualPlayerID = false;
        // A null option player ID, as in CreateChannelConnection, never equals the current ID,
        // because equals(null) is false.
        if (playerID.equals(channeclConnectOptionPlayerID)) {
            isEqualPlayerID = true;
        }
        boolean isEqualChannelID = false;
        // Two nulls count as equal. For a Kakao Create or Load option with no saved ID, the
        // option's channel ID is not null, so the IDs compare as different.
        if (savedChannelIDAtForce == null && channelConnectOptionChannelID == null) {
            isEqualChannelID = true; 
        } else {
            if (savedChannelIDAtForce != null && channelConnectOptionChannelID != null && savedChannelIDAtForce.equals(channelConnectOptionChannelID)) {
                isEqualChannelID = true;
            }
        }
        
        Log.d(TAG, "isEqualPlayerID : " + isEqualPlayerID + ", isEqualChannelID : " + isEqualChannelID);
        // Example: after channelIDMappedNoPlayerID, UpdateChannelConnection has the current player
        // and the new channel ID, which differs from the saved old ID, so it binds by force.
        // CreateChannelConnection has a null player, so a new player is issued.
        // LoadChannelConnection names another player, so that player is taken over.
        if (isEqualPlayerID && isEqualChannelID) {
            //select 'logout'
            Log.d(TAG, "Select " + channel +" logout");
            signOut(channel, null);
            Result result = new Result(0, "Success");
            responseOnSelect(channel, selectChannelConnectOptionListener, result);
            savedChannelIDAtForce = null;
        } else if(isEqualPlayerID && !isEqualChannelID ){
            //set channelID by fource
            Log.d(TAG, "Select set channel at plyerID");
            setChannelIdByForce(channel, channelConnectOption, selectChannelConnectOptionListener);
        } else if (!isEqualPlayerID && !isEqualChannelID ) {
            // option.playerID is null, set new player ID, device key & set facebookId at new playerID
            if (TextUtils.isEmpty(channelConnectOption.getPlayerID())) {
                Log.d(TAG, "Select set channel at new playerID");
                newIssuedPlayerIDAndSetChannel(channel, channelConnectOption, selectChannelConnectOptionListener);
            } else {
                Log.d(TAG, "Select existing player ID");
                setPlayerIDByForce(channel, channelConnectOption, selectChannelConnectOptionListener);
            }
        } else {
            Log.e(TAG, "Exception occured");
            // The remaining mix, with a different player but an equal channel ID, has no defined
            // action and is reported as 65537.
            Result result = new Result(65537, "????");
            responseOnSelect(channel, selectChannelConnectOptionListener, result);
        }
    }
    
    /**
     * Zalvovan SDK will connect channel with channelConnectOption by force.
     * Will check channel function.
     * You need to success signIn
     * @param channel channel for connect selected
     * @param channelConnectOption selected option 
     * @param selectChannelConnectOptionListener callback
     */
    public void selectChannelConnectOption(Channel channel, ChannelConnectOption channelConnectOption, SelectChannelConnectOptionListener selectChannelConnectOptionListener) {
        // Argument checks run in order: a null channel is reported only when a listener exists, a
        // null option goes through responseOnSelect, and a null listener returns silently.
        // AppleGameCenter is answered as unsupported, and every other channel goes to
        // channelLoginByForce.
        String errorMessage;

        if (channel == null) {
            errorMessage = "Channel is null";
            Log.e(TAG, errorMessage);
            if (selectChannelConnectOptionListener != null) {
                Result result = new Result(196610, errorMessage);
                responseOnSelect(channel, selectChannelConnectOptionListener, result);
            }
            return;
        } else if (channelConnectOption == null) {
            Result result = new Result(196610, "channelConnectOption is null");
            responseOnSelect(channel, selectChannelConnectOptionListener, result);
            return;
        } else if (selectChannelConnectOptionListener == null) {
            errorMessage = "ChannelLoginListener is null";
            Log.e(TAG, errorMessage);
            return;
        }
        switch (channel) {
        case AppleGameCenter:
            Result result = new Result(196611, "Not supported API");
            responseOnSelect(channel, selectChannelConnectOptionListener, result);
            break;
        default:
            channelLoginByForce(channel, channelConnectOption, selectChannelConnectOptionListener);
            break;
        }
    }
    
    /**
     * The stored Facebook ID and token are cleared even when the session is already closed or
     * missing, so the method ends with no stored link. Only a missing SDK is reported as a
     * failure.
     */
    private void facebookChannelLogout(final DisconnectFromChannelListener listener) {
        boolean isExistFacebookSDK = Utils.checkSDK(Channel.Facebook);
        if (isExistFacebookSDK == false) {
            String errorMessage = "Facebook SDK not found";
            Log.e(TAG, errorMessage);
            if (listener != null) {
               Result result = new Result(196611, errorMessage);
               responseOnDisconenct(Channel.Facebook, listener, result);
            }
            return;
        }
        SessionDataManager.setChannelID(getApplicationContext(), Channel.Facebook, null);
        SessionDataManager.setChannelToken(getApplicationContext(), Channel.Facebook, null);
        Session session = Session.getActiveSession();
        if (session != null) {
            if (session.isOpened()) {
                session.closeAndClearTokenInformation();
                Log.d(TAG, "Facebook logout success");
            } else {
                Log.d(TAG, "Facebook session is closed");
            }
        } else {
            Log.d(TAG, "Facebook session is null");
        }
        if (listener != null) {
            Result result = new Result(0, "Success");
            responseOnDisconenct(Channel.Facebook, listener, result); 
        }
    } 
    
    /**
     * EveryZalvovan logout is purely local. It clears cookies, the stored ID, the token and the
     * persistent token, then reports success.
     */
    private void everyZalvovanChannelLogout(final DisconnectFromChannelListener listener) {
        Utils.clearEveryZalvovanCookies(activity);
        SessionDataManager.setChannelID(getApplicationContext(), Channel.EveryZalvovan, null);
        SessionDataManager.setChannelToken(getApplicationContext(), Channel.EveryZalvovan, null);
        SessionDataManager.setPersistentToken(getApplicationContext(), null); 
        Log.d(TAG, "everyZalvovan logout success");
        if (listener != null) {
            Result result = new Result(0, "Success");
            
            responseOnDisconenct(Channel.EveryZalvovan, listener, result);
        }
    }
    /**
     * The stored ID and token are cleared before the asynchronous Google sign-out, so the local
     * link is gone even if that sign-out reports failure. The listener gets GooglePlusImpl's
     * result.
     */
    private void googlePlusChannelLogout(final DisconnectFromChannelListener listener) {
        boolean isExistGooglePlusSDK = Utils.checkSDK(Channel.GooglePlus);
        if (isExistGooglePlusSDK == false) {
            String errorMessage = "GooglePlus SDK not found";
            Log.e(TAG, errorMessage);
            if (listener != null) {
               Result result = new Result(196611, errorMessage);
               responseOnDisconenct(Channel.GooglePlus, listener, result);
            }
            return;
        }
        SessionDataManager.setChannelID(getApplicationContext(), Channel.GooglePlus, null);
        SessionDataManager.setChannelToken(getApplicationContext(), Channel.GooglePlus, null);

        GooglePlusImpl googlePlusImpl = GooglePlusImpl.getInstance(); 
        googlePlusImpl.signOut(new GooglePlusImpl.SignOutListener() {
            @Override
            public void onSignOut(Result result) {
                if (listener != null) { 
                    responseOnDisconenct(Channel.GooglePlus, listener, result);
                }
            }
        });
        return;
    }
    /**
     * No stored Kakao ID means there is nothing to sign out, so success is reported without
     * calling the SDK. Otherwise the stored data is cleared after the SDK replies, whatever its
     * result.
     */
    private void kakaoChannelLogout(final DisconnectFromChannelListener listener) {
        String channelID = SessionDataManager.getChannelID(getApplicationContext(), Channel.Kakao);
        if (TextUtils.isEmpty(channelID)) {
            Log.d(TAG, "Already kakao logout complete");
            if (listener != null) {
                Result result = new Result(0, "Success");
                responseOnDisconenct(Channel.Kakao, listener, result);
            }
            return;
        }
        KakaoImpl kakaoImpl = KakaoImpl.getInstance();
        kakaoImpl.signOut(getApplicationContext(), new KakaoImpl.SignOutListener() {
            @Override
            public void onSignOut(Result result) {
                SessionDataManager.setChannelID(getApplicationContext(), Channel.Kakao, null);
                SessionDataManager.setChannelToken(getApplicationContext(), Channel.Kakao, null);
                Log.d(TAG, "kakao logout complete");
                if (listener != null) {
                    responseOnDisconenct(Channel.Kakao, listener, result);
                }
            }
        });
    }
    /**
     * The sign-out runs on the UI thread of getActivity(), so an activity must be set. The stored
     * ID and token are cleared when the callback arrives, whatever its result.
     */
    private void naverChannelLogout(final DisconnectFromChannelListener listener) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NaverImpl naverImpl = NaverImpl.getInstance(); 
                naverImpl.signOut(getApplicationContext(), new KakaoImpl.SignOutListener() {
                    @Override
                    public void onSignOut(Result result) {
                        SessionDataManager.setChannelID(getApplicationContext(), Channel.Naver, null);
                        SessionDataManager.setChannelToken(getApplicationContext(), Channel.Naver, null);
                        Log.d(TAG, "Naver logout complete");
                        if (listener != null) {
                            responseOnDisconenct(Channel.Naver, listener, result);
                        }
                    }
                });
            }
        });
    }
    
    /**
     * Start channel disconnect process.
     * @param channel channel for disconnect process
     * @param listener listener for 'disconnect' result
     */
    public void disconnectFromChannel(final Channel channel, final DisconnectFromChannelListener listener) {
        // Captures the channel ID before signing out, because each logout clears it. A successful
        // disconnect is logged with the ID that was linked.
        Log.v(TAG, "API called : disconnectFromChannel");

        String errorMessage;
        if (listener == null) {
            errorMessage = "ChannelLogoutListener is null";
            Log.e(TAG, errorMessage);
            return;
        } else if (channel == null) {
            errorMessage = "Channel is null";
            Log.e(TAG, errorMessage);
            if (listener != null) {
                Result result = new Result(196610, errorMessage);
                responseOnDisconenct(channel, listener, result);
                return;
            }
        }
        
        // getChannelID returns null while gameToken is null, so a disconnect before sign-in is
        // logged with a null channel ID.
        final String disconnectChannelID = getChannelID(channel);
        signOut(channel, new DisconnectFromChannelListener() {
            @Override
            public void onDisconnect(Result result) {
                if (result.getCode() == 0) {
                    ZalvovanLog.disconnecToChannel(channel, disconnectChannelID);
                }
                if (listener != null) {
                    listener.onDisconnect(result);
                }
                
            }
        });
    }
    
    /**
     * Gets saved zalvovanS game token string.
     * @return zalvovanS game token string
     */
    public String getGameToken() {
        return gameToken;
    }
    
    /**
     * The last cipher looked up, reused while its equals accepts the requested type. resetSession
     * sets it back to null.
     */
    private Cipher cipher;
    
    /**
     * Searches keyInfos for the first entry whose cipherType contains the requested type's value
     * as a substring, and returns a new Cipher built from that entry's key and IV. With no key
     * list, or no matching entry, it returns null. A missing keyInfos array throws JSONException,
     * which also gives null.
     */
    private Cipher getCipherDataAtCipherKeyList(CipherType cipherType) {
        Log.v(TAG, "getCipherDataAtCipherKeyList. cipherType : " + cipherType);
        
        Cipher cipher = null;
        if (cipherKeyList == null) {
            Log.v(TAG, "cipherKeyList is null");
        } else {
            try {
                JSONArray jsonArray = cipherKeyList.getJSONArray("keyInfos");
                Log.v(TAG, "getCipherDataAtCipherKeyList. keyInfos count : " + jsonArray.length());

                for (int i=  0; i < jsonArray.length(); i++) {
                    JSONObject jobj = jsonArray.getJSONObject(i);
                    String type = jobj.optString("cipherType", null);
                    String secretKey = jobj.optString("secretKey", null);
                    String aesInitVec = jobj.optString("aesInitVec", null);
                    // contains, not equals: a requested value of "abc" also matches an entry typed
                    // "abc-1", and the first such entry in array order wins.
                    if (type.contains(cipherType.getValue())) {
                        cipher = new Cipher(cipherType, secretKey, aesInitVec);
                        return cipher;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        
        return cipher;
    }
    /**
     * Returns the cached cipher when its equals accepts the type. Otherwise it looks the type up
     * again and caches the result, which may be null, so a failed lookup also empties the cache.
     */
    public Cipher getCipherData(CipherType cipherType) {
        if (cipherType == null) {
            Log.e(TAG, "cipherType is null");
            return null;
        }
        
        if (cipher != null) {
            Log.v(TAG, "cipher : " + cipher);
            if (cipher.equals(cipherType)) {
               return cipher;
            }
        }
        
        cipher = getCipherDataAtCipherKeyList(cipherType);
        return cipher;
    }

    /**
     * On first run, or after storage is cleared, a new 32-character ID is created and saved, so
     * every later launch reads the same player ID.
     */
    private String checkPlayerID() {
        //getPlayerID
        String playerID = SessionDataManager.getPlayerID(getApplicationContext());
        
        if (TextUtils.isEmpty(playerID)) {
            //generate zalvovan id
            playerID = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
            SessionDataManager.setPlayerID(getApplicationContext(), playerID);
            Log.d(TAG, "not saved. generate playerID : " + playerID);
        }
        return playerID;
    }
    
    /**
     * Same create-once rule as the player ID. The key stays stable until resetSession or the
     * new-player flow replaces it.
     */
    public String getDeviceKey() {
        //getDeviceKey        
        String deviceKey = SessionDataManager.getDeviceKey(getApplicationContext());
        
        if (TextUtils.isEmpty(deviceKey)) {
            //generate device key
            deviceKey = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
            SessionDataManager.setDeviceKey(getApplicationContext(), deviceKey);
            Log.d(TAG, "deviceKey generate : " + deviceKey);
        }
        return deviceKey;
    }
    
    /**
     * Both branches give the same context as getApplicationContext. The tracking ID is created
     * once and stored, like the player ID.
     */
    public String getTrackingID() {
        Context context;
        if (activity != null) {
            context = getApplicationContext();
        } else {
            context = Configuration.getContext();
        }
        
        String trackingID = SessionDataManager.getTrackingID(context);
        if (TextUtils.isEmpty(trackingID)) {
            trackingID = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
            SessionDataManager.setTrackingID(context, trackingID);
        }
        return trackingID;
    }
    
    /**
     * Gets player ID of Zalvovan.
     * @return the issued ID string by Zalvovan
     */
    public String getPlayerID() {
        return playerID;
    }
    
    /**
     * Returns saved country code.
     * @return country code 
     */
    public String getCountryCode() {
        String countryCode = SessionDataManager.getCountryCode(getApplicationContext());
        
        return countryCode;
    }
    
    /**
     * Gets registered channel ID string.
     * When signed user with particular channel, the ID of channel is saved in SDK.
     * @param channel channel for get value
     * @return channel ID string
     */
    public String getChannelID(Channel channel) {
        // Hides any stored channel ID until a sign-in has set the game token.
        // disconnectFromChannel relies on this when it captures the ID it logs.
        if (gameToken == null) {
            Log.v(TAG, "getChannelID. Not SignIn . return null : " + channel);
            return null;
        }

        return SessionDataManager.getChannelID(getApplicationContext(), channel);
    }
    
    /**
     * Gets registered channel token string.
     * When signed user with particular channel, the token of channel is saved in SDK.
     * @param channel for get channel token
     * @return registered token string
     */
    public String getChannelToken(Channel channel) {
        // Unlike getChannelID, this does not check the game token, so a stored token is returned
        // even before sign-in.
        return SessionDataManager.getChannelToken(getApplicationContext(), channel);
    }
        
    /**
     * processing activity result of channel. 
     * @param requestCode 
     * @param resultCode
     * @param data 
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each check is a separate if, so one result can reach several handlers. The active
        // Facebook session sees every request code, while the others match their own constant.
        Log.d(TAG, "onActivityResult requestCode " + requestCode + ", resultCode " + resultCode);
        if (requestCode == REQUEST_CODE_RESOLVE_ERR) {
            GooglePlusImpl googlePlusImpl = GooglePlusImpl.getInstance(); 
            googlePlusImpl.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == REQUEST_CODE_EVERYNETMARBLE_LOGIN) {
            EveryZalvovanImpl everyZalvovanImpl = EveryZalvovanImpl.getInstance();
            everyZalvovanImpl.onActivityResult(getApplicationContext(), requestCode, resultCode, data);
        }
        if (requestCode == REQUEST_CODE_NAVER_LOGIN) {
            NaverImpl naverImpl = NaverImpl.getInstance();
            naverImpl.onActivityResult(getApplicationContext(), requestCode, resultCode, data);
        }
        
        boolean isExistFacebookSDK = Utils.checkSDK(Channel.Facebook);
        if (isExistFacebookSDK == true) {
            Session session = Session.getActiveSession();
            if (session != null) { 
                session.onActivityResult(activity, requestCode, resultCode, data);
            }
        }

        if (requestCode == REQUEST_CODE_KAKAO_DEFAULT_ACTIVITY_CODE) {
            boolean isExistKakaoSDK = Utils.checkSDK(Channel.Kakao);
            if (isExistKakaoSDK == true) {
                KakaoImpl kakaoImpl = KakaoImpl.getInstance();
                kakaoImpl.onActivityResult(activity, requestCode, resultCode, data);
            }
        }
        
        //CustomerSupport
        if (20140407 == resultCode) {
            // This handler is chosen by the result code, not the request code.
            CustomerSupportImpl customerSupportImpl = CustomerSupportImpl.getInstance();
            customerSupportImpl.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    /*
     * processing destroy of activity
     */
    public void onDestroy() {
        // Passes activity destruction on to the popup, customer support and UI view components.
        // Session state is kept.
        PopupImpl popupImpl = PopupImpl.getInstance();
        popupImpl.onDestroy();
        CustomerSupportImpl customerSupportImpl = CustomerSupportImpl.getInstance();
        customerSupportImpl.onDestroy();
        UiViewImpl uiViewImpl = UiViewImpl.getInstance();
        uiViewImpl.onDestroy();
    }
    
    /**
     * When a token and authUrl exist, asks the server to refresh the game token. The response is
     * only logged, and the stored token is not replaced.
     */
    public void  onPause() {
        //refresh
        if (!TextUtils.isEmpty(gameToken)) {
            String url = constants.get("authUrl");
            if (!TextUtils.isEmpty(url)){
                //try to refresh
                String deviceKey = getDeviceKey();
                String gameCode = Configuration.getGameCode();

                HttpAsyncTaskListener listener = new HttpAsyncTaskListener() {
                    @Override
                    public void onReceive(Result result, String json) {
                        if (result.isSuccess()) {
                            Log.d(TAG, "refresh gameToken is succeed");
                        }
                    }
                };
                SessionNetwork.refresh(getApplicationContext(), url, deviceKey, playerID, gameCode, gameToken,  listener);
            }
        }
    }
    
    public void onStop() {
        // Reads the top task's top activity. When it belongs to another package, the app has gone
        // to the background and that is logged once until onResume clears the flag.
        ActivityManager am = (ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        ComponentName componentInfo = taskInfo.get(0).topActivity;        
        String packageName = componentInfo.getPackageName();
        Log.d(TAG, "onStop. packageName : " + packageName);
        if (!packageName.equals(getApplicationContext().getPackageName())) {
            isBackGround = true;
            ZalvovanLog.backGround();
        }
    }
    
    /* Called onResume function */
    public void onResume() {
        // Logs foreground only after a background was recorded, so ordinary resumes inside the app
        // log nothing.
        if (isBackGround) {
            ZalvovanLog.foreGround();
            isBackGround = false;
        }
    }

    /**
     * Applies the stored language, or the default one when none is stored, to the process locale
     * and to the activity's resources. Without an activity it returns before changing anything.
     */
    public void setLanguage() {
        Log.v(TAG, "setLanguage");
        
        if (activity == null) {
            Log.e(TAG, "activity is null");
            return;
        }
        String setLanguage = SessionDataManager.getLanguage(getApplicationContext());
        //현재 저장된 언어가 없는 경우, 디폴트 언어로 저장 다른게 있으면, 그 언어로 설정으로.
        if (TextUtils.isEmpty(setLanguage)) {
            setLanguage = SessionDataManager.getDefaultLanguage(getApplicationContext());
        }
        Log.v(TAG, "language  : " + setLanguage);
        
        // The language string is mapped through Configuration.Language. When that gives no locale,
        // the device default is used.
        Locale locale = Configuration.Language.getLanguage(setLanguage).getLocale();
        
        if (locale == null) {
            Log.d(TAG, "locale is null. set default.");
            locale = Locale.getDefault();
        }
        
        Log.v(TAG, "get Language : " + locale.getLanguage());
        Log.v(TAG, "get Country : " + locale.getCountry());
        
        // Compares against Locale.toString(), which uses an underscore form such as "en_US",
        // ignoring case. A match leaves the locale and resources as they are.
        if (Locale.getDefault().toString().equalsIgnoreCase(setLanguage)) {
            Log.v(TAG, "Equal locale return.");
            return;
        }
        
        // Changes the process-wide default locale first, then pushes the same locale into the
        // resources configuration so that strings loaded afterwards use it.
        Locale.setDefault(locale);
        android.content.res.Configuration appConfig = getApplicationContext().getResources().getConfiguration();
        appConfig.locale = locale;
        
        //바뀐 값으로 localize를 적용합니다.
        activity.getBaseContext().getResources().updateConfiguration(appConfig, activity.getResources().getDisplayMetrics());        
        //적용이 잘 되었는지 확인합니다.
        Log.v(TAG, "Locale.getDefault().toString() : " + Locale.getDefault());
    } 
    
    /**
     * Returns the hyphenated lower-case language stored by initializeSessionImpl, such as "en-us".
     */
    public String getDefaultLocale() {
        String defaultLocale = SessionDataManager.getDefaultLanguage(getApplicationContext());
        
        return defaultLocale;
    }
    
    /**
     * Initialize user data of zalvovanS, SDK will generate new keys and  will logout channels.
     */
    public void resetSession() {
        //generate new player ID & device key
        String NewPlayerID = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
        // Writes new IDs before the logouts. sessionStatus and the URL map are kept, so a
        // following signIn goes straight to the auth server as the new player.
        SessionDataManager.setPlayerID(getApplicationContext(), NewPlayerID);
        Log.d(TAG, "generate new PlayerID : " + NewPlayerID);
        String newDeviceKey = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
        SessionDataManager.setDeviceKey(getApplicationContext(), newDeviceKey);
        Log.d(TAG, "generate new DeviceKey : " + newDeviceKey);
        
        //channel logout
        facebookChannelLogout(null);
        // Each channel is signed out with a null listener, so no results are delivered. The Naver
        // logout posts to the UI thread and finishes later.
        googlePlusChannelLogout(null);
        everyZalvovanChannelLogout(null);
        kakaoChannelLogout(null);
        naverChannelLogout(null);
        // Popups are re-initialized only when initialization had already completed.
        if (sessionStatus.compare(SessionStatus.INITIALIZED) >= 0) {
            PopupImpl popupImpl = PopupImpl.getInstance();
            popupImpl.initialize();
        }
        
        // Dropping the token makes connectToChannel and getChannelID treat the session as signed
        // out until signIn runs again.
        playerID = NewPlayerID;
        gameToken = null;
        cipher = null;
        cipherKeyList = null;
        hmacInfoList = null;
    }
    
    /**
     * Ordered states whose numeric value drives compare. checkSessionStatus and resetSession test
     * order with it, not equality.
     */
    public enum SessionStatus {
        NONE(0),
        INITIALIZING(1),
        INITIALIZED(2),
        SIGNIN_COMPLETE(3);
        
        int value;
        
        SessionStatus(int value) {
            this.value = value;
        }
        
        public int getValue() {
            return value;
        }
        
        /**
         * Returns the sign of value minus the other value. For example, INITIALIZING (1) compared
         * with INITIALIZED (2) gives -1.
         */
        public int compare(SessionStatus status) {
            if (value > status.getValue()) {
                return 1;
            } else if (value < status.getValue()) {
                return -1;
            } else {
                return 0;
            }
        }
    }
}
