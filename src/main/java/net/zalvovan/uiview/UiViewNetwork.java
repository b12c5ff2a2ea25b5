/*
 * Builds GET request URLs for game info and for reward view data and runs them through
 * HttpAsyncTask, handing the response to the caller's listener. It also serves bitmaps through a
 * file cache in the app's files directory, keyed by the last path segment of the URL. getBitmap
 * reads that cache first; on a miss, requestBitmap downloads the image, saves it as JPEG and
 * reports result code 0 with the bitmap or -1 with null.
 */
package net.zalvovan.uiview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;

import net.zalvovan.Log;
import net.zalvovan.Result;
import net.zalvovan.core.HttpAsyncTask;

public class UiViewNetwork {
    private static final String TAG = UiViewNetwork.class.getName();

    /**
     * Game Information request
     */
    public static void requestGameInfo(String url, String gameCode, HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener) {
        // Produces "<url>/extend?gameCode=<gameCode>" with no URL encoding of the game code.
        StringBuffer urlStringBuffer = new StringBuffer();

        urlStringBuffer.append(url);
        urlStringBuffer.append("/extend?");
        urlStringBuffer.append("gameCode=");
        urlStringBuffer.append(gameCode);

        // The parameter map stays empty because the query is carried in the URL.
        HashMap<String, String> paramHashMap = new HashMap<String, String>();
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(urlStringBuffer.toString(), "GET");

        Log.d(TAG, "requestGameInfo");

        httpAsyncTask.execute(paramHashMap, httpAsyncTaskListener);
    }


    /**
     * Joins the codes with commas, so ["a", "b"] gives
     * "<url>/reward/item/webview?gameCode=<gameCode>&rewardCode=a,b" without encoding; an empty
     * list leaves rewardCode blank.
     */
    public static void requestRewardItemWebView(String url, String gameCode, List<String> rewardCodeList, HttpAsyncTask.HttpAsyncTaskListener listener) {

        StringBuffer urlStringBuffer = new StringBuffer();

        urlStringBuffer.append(url);
        urlStringBuffer.append("/reward/item/webview?");
        urlStringBuffer.append("gameCode=");
        urlStringBuffer.append(gameCode);
        urlStringBuffer.append("&rewardCode=");
        for (int i=0; i < rewardCodeList.size(); i++) {
            if (i != 0)
                urlStringBuffer.append(",");
            String rewardCode = rewardCodeList.get(i);
            urlStringBuffer.append(rewardCode);
        }

        HashMap<String, String> paramHashMap = new HashMap<String, String>();
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(urlStringBuffer.toString(), "GET");

        Log.d(TAG, "requestRewardItemWebView");

        httpAsyncTask.execute(paramHashMap, listener);
    }

    /**
     * Writes the bitmap as JPEG at quality 100 under the given name in the files directory,
     * replacing any earlier file; exceptions are printed and ignored.
     */
    private static void saveBitmapToFile(Context context, String filename, Bitmap bitmap) {
        try {
            File file = new File(context.getFilesDir(), filename);
            OutputStream os = new FileOutputStream(file);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);

            os.close();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the image, caches it and then reports 0 with the bitmap; on failure it reports -1
     * with null and saves nothing.
     */
    private static void requestBitmap(final Context context, final String url, final GetBitmapListener getBitmapListener) {
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url, "GET");

        httpAsyncTask.executeBitmap(url, new HttpAsyncTask.HttpAsyncTaskBitmapListener() {
            @Override
            public void onReceive(Result result, Bitmap bitmap) {
                if (result.isSuccess()) {
                    // The file name is the text after the last '/', so ".../img/a.png" gives
                    // "a.png"; a URL with no slash uses the whole string.
                    int slashIndex = url.lastIndexOf( '/' );
                    String filename = url.substring(slashIndex + 1);
                    saveBitmapToFile(context, filename, bitmap);
                    getBitmapListener.onGet(0, bitmap);
                } else {
                    getBitmapListener.onGet(-1, null);
                }
            }
        });
    }

    /**
     * Uses the last path segment of the URL as the cache key, so different URLs with the same file
     * name share one entry. A cache hit calls the listener on the caller's thread; a cache file
     * that does not decode, e.g. one a failed save cut short, is fetched again.
     */
    public static void getBitmap(Context context, String url, GetBitmapListener getBitmapListener) {
        int slashIndex = url.lastIndexOf( '/' );
        String filename = url.substring(slashIndex + 1);
        File file = new File(context.getFilesDir(), filename);

        Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(context.getFilesDir() + "/" + filename) : null;
        if (bitmap != null) {
            getBitmapListener.onGet(0, bitmap);
        } else {
            requestBitmap(context, url, getBitmapListener);
        }
    }

    /**
     * resultCode is 0 with a bitmap on success and -1 with null on a failed download.
     */
    public interface GetBitmapListener {
        void onGet(int resultCode, Bitmap bitmap);
    }
}
