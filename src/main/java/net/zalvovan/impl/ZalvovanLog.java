package net.zalvovan.impl;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.zalvovan.Channel;
import net.zalvovan.Configuration;

/**
 * Platform events, each sent as a platform log: one log ID per family of events, one detail ID
 * per event, and the event's facts (with the game code) in its detail map.
 */
public class ZalvovanLog {
    /** App: install 1, launch 2, game start 3, background 4, foreground 5. */
    private static final int LOG_APP = 1;
    /** Account: sign-in 1, channel connect 2, channel disconnect 3, buddy list 4. */
    private static final int LOG_ACCOUNT = 2;
    /** Latency of an SDK request: detail 1 normal, 2 timeout. */
    private static final int LOG_LATENCY = 3;
    /** Promotion popup: show 1, close 2, click 3. */
    private static final int LOG_POPUP = 4;
    /** Coupon view: show 1. */
    private static final int LOG_COUPON = 5;
    /** Free-charge view: show 1, close 2. */
    private static final int LOG_FREE_CHARGE = 6;

    /**
     * pairs are the detail map's keys and values, in turn.
     */
    private static void send(int logID, int detailID, Object... pairs) {
        Map<String, Object> logDes = new HashMap<String, Object>();
        // GameCode goes in first, so a "GameCode" pair (install, launch) replaces the configured
        // one.
        logDes.put("GameCode", Configuration.getGameCode());
        // pairs must have an even length with String keys. An odd count throws on the last key and
        // a non-String key throws ClassCastException.
        for (int i = 0; i < pairs.length; i += 2) {
            // For a repeated key, the later value wins.
            logDes.put((String) pairs[i], pairs[i + 1]);
        }
        LogImpl.getInstance().sendPlatformLog(logID, detailID, logDes);
    }

    public static void install(Context context, int adKey, String gameCode) {
        send(LOG_APP, 1, "AdKey", adKey, "GameCode", gameCode);
    }

    public static void launch(Context context, int adKey, String gameCode) {
        send(LOG_APP, 2, "AdKey", adKey, "GameCode", gameCode);
    }

    public static void gameStart() {
        send(LOG_APP, 3);
    }

    public static void backGround() {
        send(LOG_APP, 4);
    }

    public static void foreGround() {
        send(LOG_APP, 5);
    }

    public static void signIn(Context context) {
        send(LOG_ACCOUNT, 1);
    }

    public static void connecToChannel(Channel channel) {
        // The channel ID is read from the session when the event is logged.
        send(LOG_ACCOUNT, 2, "ChannelCode", channel.getChannelCode(),
                "ChannelID", SessionImpl.getInstance().getChannelID(channel));
    }

    public static void disconnecToChannel(Channel channel, String channelID) {
        send(LOG_ACCOUNT, 3, "ChannelCode", channel.getChannelCode(), "ChannelID", channelID);
    }

    public static void getBuddyList(int nonPlayerBuddyCount, int secondCount, Channel channel) {
        send(LOG_ACCOUNT, 4, "ChannelCode", channel.getChannelCode(), "NonPlayerBuddyCount", nonPlayerBuddyCount,
                "SecondCount", secondCount);
    }

    /**
     * type is 1 for a normal request and 2 for a timeout; logDes holds the request's facts.
     */
    public static void sendLatency(int type, Map<String, Object> logDes) {
        // This bypasses send, so no GameCode is added and logDes goes out exactly as given.
        LogImpl.getInstance().sendPlatformLog(LOG_LATENCY, type, logDes);
    }

    public static void showPopupView() {
        send(LOG_POPUP, 1);
    }

    public static void closePopupView(int location, int seq, int campaignId, long historyId, long segmentId) {
        send(LOG_POPUP, 2, "Location", location, "Seq", seq, "CampaignId", campaignId, "HistoryId", historyId,
                "SegmentId", segmentId);
    }

    public static void clickPopupView(int location, int seq, int campaignId, long historyId, long segmentId) {
        send(LOG_POPUP, 3, "Location", location, "Seq", seq, "CampaignId", campaignId, "HistoryId", historyId,
                "SegmentId", segmentId);
    }

    public static void showCoupon() {
        send(LOG_COUPON, 1);
    }

    public static void showFreeChargeView() {
        send(LOG_FREE_CHARGE, 1);
    }

    public static void closeFreeChargeView() {
        send(LOG_FREE_CHARGE, 2);
    }
}
