package net.zalvovan.impl;

import android.content.Context;

import java.util.Map;

import net.zalvovan.Channel;

// SKELETON: signatures only, to be written for real.
public class ZalvovanLog {
    public static void install(Context context, int adKey, String gameCode) {}
    public static void launch(Context context, int adKey, String gameCode) {}
    public static void gameStart() {}
    public static void signIn(Context context) {}
    public static void connecToChannel(Channel channel) {}
    public static void disconnecToChannel(Channel channel, String channelID) {}
    public static void backGround() {}
    public static void foreGround() {}
    public static void sendLatency(int type, Map<String, Object> logDes) {}
    public static void getBuddyList(int nonPlayerBuddyCount, int secondCount, Channel channel) {}
    public static void showPopupView() {}
    public static void closePopupView(int location, int seq, int campaignId, long historyId, long segmentId) {}
    public static void clickPopupView(int location, int seq, int campaignId, long historyId, long segmentId) {}
    public static void showFreeChargeView() {}
    public static void closeFreeChargeView() {}
    public static void showCoupon() {}
}
