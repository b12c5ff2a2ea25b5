package net.zalvovan.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import net.zalvovan.Log;
import net.zalvovan.Result;
import net.zalvovan.core.HttpAsyncTask;
import net.zalvovan.uiview.UiViewNetwork;

import org.json.JSONObject;

/**
 * Dialog helpers shared by the SDK's views.
 */
public class DialogUtility {
    private static final String TAG = DialogUtility.class.getName();

    /**
     * Asks the game info server for the game's package and market link, then starts the game when
     * it is installed and otherwise opens its market page with the adKey as install referrer. The
     * Runnable runs on the UI thread afterwards, also when the game info or the start failed.
     */
    public static void showRunorInstallGame(final Activity activity, String gameInfoUrl, String gameCode, final int adKey, final Runnable done) {
        UiViewNetwork.requestGameInfo(gameInfoUrl, gameCode, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(final Result result, final String response) {
                // Start and done both run on the UI thread, whatever thread delivers the answer.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A failed request is read as "{}", whose missing resultCode gives -1
                            // and leads to the log.
                            JSONObject gameInfo = new JSONObject(result.isSuccess() ? response : "{}");
                            if (0 == gameInfo.optInt("resultCode", -1)) {
                                // Null when the package is not installed or has no launcher
                                // activity.
                                Intent intent = activity.getPackageManager().getLaunchIntentForPackage(gameInfo.getString("packageName"));
                                if (intent == null) {
                                    // Only "&referrer=" is appended, so marketUrl must already
                                    // hold a query; adKey 17 adds "&referrer=17".
                                    String marketUrl = gameInfo.getString("marketUrl") + "&referrer=" + adKey;
                                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
                                }
                                activity.startActivity(intent);
                            } else {
                                Log.w(TAG, "Fail to get game info : " + result + ", " + response);
                            }
                        } catch (Exception e) {
                            // Missing JSON keys or no activity to start land here, so done still
                            // runs.
                            e.printStackTrace();
                        }
                        done.run();
                    }
                });
            }
        });
    }
}
