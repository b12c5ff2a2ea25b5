package net.zalvovan.attribution;

import android.content.Context;

import net.zalvovan.core.HttpAsyncTask.HttpAsyncTaskListener;

// SKELETON: signatures only, to be written for real.
public class AttributionNetwork {
    public static class AttributionData {
        public int adKey;
        public String deviceKey;
        public String gameCode;
        public String platformAdId;
        public String channelUserId;
    }

    public static void launch(Context context, String url, AttributionData data, HttpAsyncTaskListener listener) {}
}
