package net.zalvovan.attribution;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.zalvovan.core.HttpAsyncTask;
import net.zalvovan.core.HttpAsyncTask.HttpAsyncTaskListener;

/**
 * Sends the attribution record of an app launch that came with an ad key.
 */
public class AttributionNetwork {
    /**
     * The launch's ad key, device, game, advertising ID and player.
     */
    public static class AttributionData {
        public int adKey;
        public String deviceKey;
        public String gameCode;
        public String platformAdId;
        public String channelUserId;
    }

    /**
     * POSTs the record's fields as a form to url.
     */
    public static void launch(Context context, String url, AttributionData data, HttpAsyncTaskListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        // adKey is an int and is sent as its decimal text. The string fields are put in as they
        // are, even when null.
        params.put("adKey", String.valueOf(data.adKey));
        params.put("deviceKey", data.deviceKey);
        params.put("gameCode", data.gameCode);
        params.put("platformAdId", data.platformAdId);
        params.put("channelUserId", data.channelUserId);

        // Each call builds its own task, and the answer goes to the listener.
        new HttpAsyncTask(url, "POST").execute(params, listener);
    }
}
