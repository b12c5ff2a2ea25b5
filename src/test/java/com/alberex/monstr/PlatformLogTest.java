/*
 * Drives session start, sign-in, channel connect and disconnect, background and foreground, and
 * the promotion, coupon and free-charge views, checking that each event reaches the log server
 * under its log and detail ID. The entries and await helpers are shared with the other log tests.
 * Each call scans every envelope the server has received so far, so each re-check sees new
 * arrivals. The background and foreground logs are expected exactly once, although the activity
 * runs through its lifecycle twice.
 */
package com.alberex.monstr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Instrumentation;
import android.content.ComponentName;

import com.cynovia.unityplugins.UnityPluginZalvovanS;
import com.facebook.FacebookStandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.zalvovan.UiView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlatformLogTest {
    /** The log entries with this log and detail ID that the server got, in order. */
    static List<JSONObject> entries(int logId, int detailId) {
        List<JSONObject> entries = new ArrayList<JSONObject>();
        for (JSONObject envelope : App.server.getLogs()) {
            // Each envelope holds a batch; its I_LogDes array holds the individual entries, each
            // with its own log and detail ID.
            JSONArray des = envelope.optJSONArray("I_LogDes");
            for (int i = 0; i < des.length(); i++) {
                JSONObject entry = des.optJSONObject(i);
                // optInt gives 0 for a missing ID, so an entry without IDs never matches the
                // positive IDs used in these tests.
                if (entry.optInt("I_LogId") == logId && entry.optInt("I_LogDetailId") == detailId)
                    entries.add(entry);
            }
        }
        return entries;
    }

    /** Waits for a log with this log and detail ID; returns its detail map. */
    static JSONObject await(int logId, int detailId) {
        // The search runs again on each poll. The returned value is the first match's detail
        // object, not the envelope entry itself.
        App.await(() -> !entries(logId, detailId).isEmpty());
        return entries(logId, detailId).get(0).optJSONObject("I_LogDes");
    }

    @Test
    public void platformEventsReachTheLogServer() {
        MainActivity activity = App.start();
        App.setZone();
        await(1, 3);
        // This session log carries its own game code, which differs from the one GameLogTest finds
        // on game logs.
        assertEquals("netmarbles", entries(1, 3).get(0).optString("I_GameCode"));
        App.call(UnityPluginZalvovanS::signIn, "OnSignIn");
        await(2, 1);

        // The channel user ID set here is expected back as ChannelID in both the connect and the
        // disconnect logs.
        FacebookStandIn.user = new FacebookStandIn.User("fb7", "Ann");
        App.call(() -> UnityPluginZalvovanS.connectToChannel(1), "OnConnectToChannel");
        assertEquals("fb7", await(2, 2).optString("ChannelID"));
        App.call(() -> UnityPluginZalvovanS.disconnectFromChannel(1), "OnDisconnectFromChannel");
        assertEquals("fb7", await(2, 3).optString("ChannelID"));

        // The game goes to the background only when another app's activity is on top.
        Instrumentation instrumentation = new Instrumentation();
        // On the first pass the app's own activity is on top, so the lifecycle run must not count
        // as leaving. On the second pass another package is on top, which gives the single 1/4 and
        // 1/5 entries checked at the end.
        for (String top : new String[] { activity.getPackageName(), "com.other" }) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = new ComponentName(top, top + ".Main");
            // The SDK reads the running tasks from ActivityManager, so the top activity is set
            // before each lifecycle run.
            shadowOf(activity.getSystemService(ActivityManager.class)).setTasks(Arrays.asList(task));
            instrumentation.callActivityOnPause(activity);
            instrumentation.callActivityOnStop(activity);
            instrumentation.callActivityOnRestart(activity);
            instrumentation.callActivityOnStart(activity);
            instrumentation.callActivityOnResume(activity);
        }
        await(1, 4);
        await(1, 5);

        // Showing the promotion gives log 4/1, and dismissing it gives 4/2 along with the
        // OnViewOpened message.
        UnityPluginZalvovanS.showPromotionView(1);
        await(4, 1);
        App.call(() -> ShadowDialog.getLatestDialog().dismiss(), "OnViewOpened");
        await(4, 2);
        UnityPluginZalvovanS.showCouponView();
        await(5, 1);
        // A null listener still gets the free-charge view logged: 6/1 when it opens and 6/2 when
        // it is dismissed.
        UiView.showFreeChargeView(null);
        await(6, 1);
        ShadowDialog.getLatestDialog().dismiss();
        await(6, 2);
        assertEquals(1, entries(1, 4).size());
        assertEquals(1, entries(1, 5).size());
    }
}
