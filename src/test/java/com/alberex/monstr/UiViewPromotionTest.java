/*
 * Follows one promotion view from a showPromotionView call made while the session is still
 * starting to the point where the activity closes. The first show fetches the page. Once the
 * page's HTML is cached in preferences, a second show loads it from the files directory, and
 * further show calls fail while it is open. Each link form is fed to the WebView client: self and
 * user-ID links reload in place, blank, market and run links start activities, and the reward link
 * runs its action and tells Unity. Destroying the activity must close every open dialog and send
 * the close logs.
 */
package com.alberex.monstr;

import static com.alberex.monstr.UiViewPopupTest.link;
import static com.alberex.monstr.UiViewPopupTest.shown;
import static com.alberex.monstr.UiViewPopupTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;

import com.cynovia.unityplugins.UnityPluginZalvovanS;
import com.unity3d.player.UnityPlayer;

import java.util.Collections;

import net.zalvovan.UiView;
import net.zalvovan.impl.SessionImpl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * The promotion view from showPromotionView to the close of the activity. One test in the class:
 * Robolectric records the activities the links start only in the test that built the activity.
 */
@RunWith(RobolectricTestRunner.class)
public class UiViewPromotionTest {
    @Test
    public void promotionViewShowsTheCachedPageHandlesItsLinksAndClosesWithTheActivity() {
        MainActivity activity = App.start();
        // Called with the session still starting, it waits for the session and the popup info
        UnityPluginZalvovanS.setZone("dev");
        // The first show can only open once setZone has finished starting the session and fetching
        // the popup information.
        Dialog first = shown(() -> UnityPluginZalvovanS.showPromotionView(1));
        assertEquals("1", App.call(first::dismiss, "OnViewOpened"));

        // The second show must come after the cached HTML exists, so that the page is read from
        // storage rather than fetched.
        App.await(() -> activity.getSharedPreferences("ZalvovanS.Popup", Context.MODE_PRIVATE).contains("html.1.html"));
        Dialog popup = shown(() -> UnityPluginZalvovanS.showPromotionView(1));
        // while it is open, further calls fail, each of them
        assertEquals("0", App.call(() -> UnityPluginZalvovanS.showPromotionView(1), "OnViewOpened"));
        assertEquals("0", App.call(() -> UnityPluginZalvovanS.showPromotionView(1), "OnViewOpened"));
        // The failed calls leave the open dialog in place rather than replacing it.
        assertSame(popup, ShadowDialog.getLatestDialog());
        String files = "file://" + activity.getFilesDir() + "/";
        ShadowWebView.LoadDataWithBaseURL page = web(popup).getLastLoadDataWithBaseURL();
        // The base URL is the files directory, and the image tag points there, so the cached image
        // loads from local storage.
        assertEquals(files, page.baseUrl);
        assertTrue(page.data, page.data.contains("<img src=\"" + files + "promotion1.png\">"));

        String other = App.server.getBaseUrl() + "/popup/page/2.html";
        // The [selfLink] prefix is stripped and the remainder loads in the same WebView.
        assertTrue(link(popup, "http://[selfLink]" + other));
        assertEquals(other, web(popup).getLastLoadedUrl());
        assertTrue(link(popup, "http://[userIdLink]" + other + "?a=1"));
        // The player ID is appended with "&" because the link already has a query; without one the
        // separator would be needed differently.
        assertEquals(other + "?a=1&userId=" + SessionImpl.getInstance().getPlayerID(), web(popup).getLastLoadedUrl());
        assertTrue(link(popup, "http://[blankLink]" + other));
        // [blankLink] and market links leave the WebView and start an outside activity with the
        // URL as data.
        assertEquals(other, shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(link(popup, "market://details?id=com.example.game"));
        assertEquals("market://details?id=com.example.game", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(link(popup, "http://[run]monstertr"));
        // [run] with the game code starts the game's own activity, and does so asynchronously,
        // hence the wait.
        App.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(activity.getComponentName(), shadowOf(activity).getNextStartedActivity().getComponent());
        // The reward link's action parameter is loaded into the WebView, and Unity gets OnRewarded
        // with an empty message.
        assertEquals("", App.call(() -> link(popup, "http://receiveRewardOk?action=javascript:reward()"), "OnRewarded"));
        assertEquals("javascript:reward()", web(popup).getLastLoadedUrl());
        // A link without a known prefix returns false, leaving the WebView to load it.
        assertFalse(link(popup, other));
        // selfLink, userIdLink, blankLink, run and the plain link: clicks on seq 1 at location 1
        App.await(() -> popupLogs(3) == 5);

        // Closing the activity dismisses what PopupImpl, CustomerSupportImpl and UiViewImpl hold open
        shown(UnityPluginZalvovanS::showCSView);
        shown(() -> UiView.showFreeChargeView(null));
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity.getComponentName();
        // With the game's own activity on top, the pause and stop below are not treated as leaving
        // for another app.
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // Clearing messages here means only the messages caused by the close are counted below.
        UnityPlayer.clearMessages();
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnDestroy(activity);
        App.idle();
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            assertFalse(dialog.isShowing());
        for (String[] message : UnityPlayer.getMessages())
            assertEquals("OnViewOpened 1", message[1] + " " + message[2]);
        // Exactly two messages arrive, each OnViewOpened "1", from the views closed along with the
        // activity.
        assertEquals(2, UnityPlayer.getMessages().size());
        // Two close logs: one from the first dismiss and one from the popup closed with the
        // activity.
        App.await(() -> popupLogs(2) == 2);
    }

    /** The popup logs with this detail id (2 close, 3 click) for seq 1 at location 1. */
    static int popupLogs(int detailId) {
        // Counts log 4 entries with the given detail ID whose detail object has Location 1 and Seq
        // 1, across all envelopes received.
        int count = 0;
        for (JSONObject envelope : App.server.getLogs()) {
            JSONArray entries = envelope.optJSONArray("I_LogDes");
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.optJSONObject(i);
                JSONObject des = entry.optJSONObject("I_LogDes");
                if (entry.optInt("I_LogId") == 4 && entry.optInt("I_LogDetailId") == detailId
                        && des.optInt("Location") == 1 && des.optInt("Seq") == 1)
                    count++;
            }
        }
        return count;
    }
}
