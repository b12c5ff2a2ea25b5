/*
 * Builds query parameters and starts asynchronous GET requests with HttpAsyncTask. Each response
 * reaches the listener the caller passes in.
 */
package net.zalvovan.popup.impl;

import android.content.Context;

import java.util.HashMap;

import net.zalvovan.Configuration;
import net.zalvovan.Log;
import net.zalvovan.core.HttpAsyncTask;

/**
 * The popup's requests to the platform server.
 */
class PopupNetwork {
    private static final String TAG = PopupNetwork.class.getName();

    /**
     * GET {url}?gameCode=&playerId= : the player's promotion pages and exit view.
     */
    public static void requestMarblePopInfo(Context context, String url, String playerID, HttpAsyncTask.HttpAsyncTaskListener listener) {
        HashMap<String, String> paramHashMap = new HashMap<String, String>();
        // Here the game code comes from Configuration, while getNoticeCount takes it as an
        // argument.
        paramHashMap.put("gameCode", Configuration.getGameCode());
        paramHashMap.put("playerId", playerID);

        Log.d(TAG, "requestMarblePopInfo");
        new HttpAsyncTask(url, "GET").execute(paramHashMap, listener);
    }

    /**
     * GET {url}/notice/count?gameCode=&marketType= : the number of notices to show.
     */
    public static void getNoticeCount(String url, String gameCode, String marketType, HttpAsyncTask.HttpAsyncTaskListener listener) {
        HashMap<String, String> paramHashMap = new HashMap<String, String>();
        paramHashMap.put("gameCode", gameCode);
        paramHashMap.put("marketType", marketType);

        Log.d(TAG, "getNoticeCount");
        // The path is appended as is, so url should have no trailing slash.
        new HttpAsyncTask(url + "/notice/count", "GET").execute(paramHashMap, listener);
    }
}
