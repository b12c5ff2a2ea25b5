/*
 * Robolectric tests that start the main activity and check how it passes its lifecycle and input
 * on to the Adjust and NmssSa classes and to registered handlers. One test launches with a view
 * intent and checks that the URL, the pause and resume, and the tracked events and revenue reach
 * Adjust, and that NmssSa's paused flag changes too. A second test checks back-press dispatch to
 * handlers registered through Common. A third checks that security setup keeps its first open ID
 * and reports an APK whose source path has changed.
 */
package com.cynovia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.adjust.sdk.Adjust;
import com.alberex.monstr.App;
import com.alberex.monstr.MainActivity;
import com.cynovia.unityplugins.UnityPluginThirdParty;
import com.cynovia.unityplugins.UnityPluginZalvovanSecurity;

import java.util.Arrays;
import java.util.Collections;

import nmss.app.NmssSa;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CommonLifecycleTest {
    /** An activity handler that takes every back press. */
    public static class Back {
        /**
         * Counts handled presses, so the test can see that the second registration was never
         * asked.
         */
        static int calls;

        /**
         * Returning true marks the press as taken, which ends the dispatch and keeps the activity
         * from finishing.
         */
        public static boolean onBackPressed() {
            calls++;
            return true;
        }
    }

    @Test
    public void launchUrlLifecycleAndEventsReachAdjustAndSecurity() {
        Uri url = Uri.parse("monstr://open?from=ad");
        // setup() runs create, start and resume, so the launch URL and the resumed state are
        // already reported when the asserts below run.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, url)).setup();
        assertEquals(url, Adjust.lastUrl);
        assertTrue(Adjust.resumed);
        app.pause();
        assertFalse(Adjust.resumed);
        assertTrue(NmssSa.getInstObj().paused);
        app.resume();
        assertTrue(Adjust.resumed);
        assertFalse(NmssSa.getInstObj().paused);

        // Event 18 produces no token, so only two entries reach Adjust.events; each token shown
        // ends with its own event number.
        UnityPluginThirdParty.adjustTrackEvent(17);
        UnityPluginThirdParty.adjustTrackEvent(18);
        UnityPluginThirdParty.adjustTrackEvent(60101);
        UnityPluginThirdParty.adjustTrackRevenue(1200.5);
        // The events are checked only after App.idle(), which lets queued work run first.
        App.idle();
        assertEquals(Arrays.asList("ADJUST_EVENT_TOKEN_17", "ADJUST_EVENT_TOKEN_60101"), Adjust.events);
        assertEquals(Collections.singletonList(1200.5), Adjust.revenues);
    }

    @Test
    public void backPressStopsAtTheFirstHandlerThatTakesIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The same class is registered twice, and one call is counted, so dispatch stops at the
        // first handler that returns true.
        Common.addActivityHandler(Back.class);
        Common.addActivityHandler(Back.class);
        activity.onBackPressed();
        assertEquals(1, Back.calls);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void securityStartsOnceAndReportsAChangedApk() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        UnityPluginZalvovanSecurity.initSecurity("open1", "v", "d");
        // The second call changes nothing: the open ID stays "open1".
        UnityPluginZalvovanSecurity.initSecurity("open2", "v", "d");
        assertEquals("open1", NmssSa.getInstObj().openId);
        assertEquals(NmssSa.getInstObj().getCertValue("tok"), UnityPluginZalvovanSecurity.getCertValue("tok"));

        // Moving sourceDir away from the installed path makes the next falsification check report
        // code 2, with the new path as its extra info and its slashes escaped in the JSON.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.sourceDir = "/data/app/other.apk";
        assertEquals("{\"code\":2,\"strExtraInfo\":\"\\/data\\/app\\/other.apk\"}",
                App.call(() -> UnityPluginZalvovanSecurity.detectAppFalsification(false, false), "OnDetectNotify"));
    }
}
