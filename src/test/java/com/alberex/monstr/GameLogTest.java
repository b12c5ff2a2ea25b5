/*
 * Checks that game logs sent through the Unity plugin reach the log server inside an envelope
 * carrying the player's PC sequence, the game code and the parsed detail object. A log whose
 * detail text is not valid JSON is neither sent nor kept. Logs the server refuses are kept in
 * shared preferences under the log manager's key, and the log timer later resends them in batches
 * no larger than the configured maximum. The test also checks that the latency of the constants
 * call made before the country code is reported exactly once, alongside a later request.
 */
package com.alberex.monstr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cynovia.unityplugins.UnityPluginZalvovanS;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.zalvovan.Configuration;
import net.zalvovan.core.HttpAsyncTask;
import net.zalvovan.impl.log.LogManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Game logs from Unity, and the log timer's resend (this test waits a minute for it). */
@RunWith(RobolectricTestRunner.class)
public class GameLogTest {
    /**
     * Set at the start of the test; stored() reads preferences through it, so stored() is only
     * usable after App.start().
     */
    private MainActivity activity;

    /** The logs kept for the log timer. */
    private JSONArray stored() {
        try {
            // A missing key reads as "[]", so a length of 0 means nothing is waiting for the
            // timer.
            return new JSONArray(activity.getSharedPreferences(LogManager.PREFS_NAME, Context.MODE_PRIVATE).getString(LogManager.PREFS_KEY, "[]"));
        } catch (JSONException e) {
            // Turns a malformed stored value into a test failure, so callers need not handle the
            // checked exception.
            throw new AssertionError(e);
        }
    }

    @Test
    public void sendLogReachesTheServerAndAFailedOneIsResentInBatches() throws Exception {
        activity = App.start();
        App.setZone();
        // Waiting for log 1/3 from the started session confirms the log server is receiving before
        // any game log is sent.
        PlatformLogTest.await(1, 3);
        // "{bad" is not valid JSON; the two checks after the good log expect it neither on the
        // server nor in storage.
        UnityPluginZalvovanS.sendLog(7, 1, "pc1", "{bad");
        UnityPluginZalvovanS.sendLog(7, 2, "pc1", "{\"score\":10,\"items\":[\"a\"]}");
        // The detail string arrives as a nested JSON object under I_LogDes, not as text, so its
        // fields can be read directly.
        assertEquals(10, PlatformLogTest.await(7, 2).getInt("score"));
        JSONObject entry = PlatformLogTest.entries(7, 2).get(0);
        assertEquals("pc1", entry.getString("I_PCSeq"));
        assertEquals("monstertr", entry.getString("I_GameCode"));
        assertEquals("a", entry.getJSONObject("I_LogDes").getJSONArray("items").get(0));
        assertEquals(0, PlatformLogTest.entries(7, 1).size());
        assertEquals(0, stored().length());

        // The constants call came before the country code: its latency goes out with the next
        // request outside the log server's domain, with that request's own.
        new HttpAsyncTask(App.server.getBaseUrl().replace("127.0.0.1", "localhost") + "/cs/home", "GET")
                .executeCurrentThread(new HashMap<String, Object>(), (result, data) -> {});
        // Two 3/1 entries are expected after this one GET: the request's own latency and the one
        // carried over from the constants call. Swapping the loopback address for the host name is
        // what makes the host differ from the log server's.
        App.await(() -> PlatformLogTest.entries(3, 1).size() == 2);

        // While sends fail, each of the five logs below is kept for the timer instead of reaching
        // the server.
        App.server.setLogFailing(true);
        // This cap shapes the resend: 5 stored logs at a cap of 2 go out as 2 and 2, and 1 is left
        // over, as asserted below.
        Configuration.setMaxGameLogDataCount(2);
        for (int i = 1; i <= 5; i++)
            UnityPluginZalvovanS.sendLog(8, i, "pc1", "{}");
        App.await(() -> stored().length() == 5);
        // Failures are turned off only once all five are stored, so none of them reaches the
        // server directly and skews the batch counts.
        App.server.setLogFailing(false);

        // The log timer (one minute after setZone) sends two batches of two and keeps the fifth.
        long end = System.currentTimeMillis() + 90000;
        // The loop allows 90 seconds because the timer first fires a minute after setZone; idling
        // the main looper lets its callbacks run.
        while (stored().length() != 1) {
            assertTrue(System.currentTimeMillis() < end);
            App.idle();
            App.sleep(200);
        }
        List<Integer> details = new ArrayList<Integer>();
        List<Integer> batches = new ArrayList<Integer>();
        // Only envelopes whose first entry is log 8 count as batches. The details list collects
        // every log 8 entry in every envelope.
        for (JSONObject envelope : App.server.getLogs()) {
            JSONArray des = envelope.getJSONArray("I_LogDes");
            if (des.getJSONObject(0).getInt("I_LogId") == 8)
                batches.add(des.length());
            for (int i = 0; i < des.length(); i++)
                if (des.getJSONObject(i).getInt("I_LogId") == 8)
                    details.add(des.getJSONObject(i).getInt("I_LogDetailId"));
        }
        // The log still in storage is added so the list covers all five detail IDs.
        details.add(stored().getJSONObject(0).getInt("I_LogDetailId"));
        // Sorting is needed because which logs share a batch and which one remains are not fixed.
        Collections.sort(details);
        assertEquals(Arrays.asList(2, 2), batches);
        assertEquals(Arrays.asList(1, 2, 3, 4, 5), details);
        // The constants call's latency went out once.
        assertEquals(1, PlatformLogTest.entries(3, 1).stream()
                .filter(e -> e.optJSONObject("I_LogDes").optString("Uri").endsWith("getKey")).count());
    }
}
