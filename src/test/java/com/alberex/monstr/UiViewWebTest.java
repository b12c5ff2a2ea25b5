/*
 * Exercises the coupon, customer support, guide, review, free-charge and reward views on the app
 * and helpers shared with UiViewPopupTest. It checks the cookies set before each page loads. It
 * checks how the coupon view handles its special links, including passing the clipboard text to
 * the page, and that it moves to an activity recreated through Session.createSession. It checks
 * that customer support closes only on its own result code. Free-charge and reward views report to
 * a recording listener. The reward view opens one dialog per reward and reports the close only
 * after the last one.
 */
package com.alberex.monstr;

import static com.alberex.monstr.UiViewPopupTest.activity;
import static com.alberex.monstr.UiViewPopupTest.link;
import static com.alberex.monstr.UiViewPopupTest.playerId;
import static com.alberex.monstr.UiViewPopupTest.record;
import static com.alberex.monstr.UiViewPopupTest.shown;
import static com.alberex.monstr.UiViewPopupTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.CookieManager;

import com.cynovia.common.Common;
import com.cynovia.unityplugins.UnityPluginZalvovanS;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.zalvovan.Session;
import net.zalvovan.UiView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The coupon, customer support, review, free-charge and reward views against the server stand-in.
 * The app starts once for the class; each test closes what it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class UiViewWebTest {
    /**
     * Starts the app only if no earlier test, in this class or the other, has done so.
     */
    @Before
    public void startOnce() {
        UiViewPopupTest.startApp();
    }

    @Test
    public void couponViewSetsItsCookiesHandsOverTheClipboardAndRewardsOnClose() {
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("coupon", "SPRING24"));
        // The cookies set below are read for this URL, so it must match the one the coupon view
        // loads.
        String url = App.server.getBaseUrl() + "/coupon";
        Dialog coupon = shown(UnityPluginZalvovanS::showCouponView);
        assertEquals(url, web(coupon).getLastLoadedUrl());
        String cookies = CookieManager.getInstance().getCookie(url);
        // The player ID and market type must both be set as cookies for the coupon URL.
        assertTrue(cookies, cookies.contains("userId=" + playerId) && cookies.contains("marketType=001"));

        // The couponInput link is intercepted, and the clipboard text is passed to the page's
        // inputApply as a quoted JavaScript string.
        assertTrue(link(coupon, url + "/couponInput"));
        assertEquals("javascript:inputApply(\"SPRING24\")", web(coupon).getLastLoadedUrl());
        assertTrue(link(coupon, "http://receiveRewardOk?action=javascript:done()"));
        assertEquals("javascript:done()", web(coupon).getLastLoadedUrl());
        // Messages are cleared after the reward link, so the OnRewarded read below can only come
        // from the dismiss.
        UnityPlayer.clearMessages();
        assertEquals("1", App.call(coupon::dismiss, "OnViewOpened"));
        // On dismiss, OnRewarded is sent before OnViewOpened, so it is the first message recorded.
        assertEquals("OnRewarded", UnityPlayer.getMessages().get(0)[1]);
    }

    @Test
    public void couponViewFollowsANewActivityAndItsLinksStayOnTheGameSite() {
        Dialog first = shown(UnityPluginZalvovanS::showCouponView);
        assertEquals("1", App.call(first::dismiss, "OnViewOpened"));
        // an app whose activity was recreated gives the session the new one
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        // After this, the session owns the new activity, and later views are built on it instead
        // of the first one.
        Session.createSession(next);
        Dialog coupon = shown(UnityPluginZalvovanS::showCouponView);
        assertSame(next, coupon.getOwnerActivity());

        // A link on the game's own site loads in the view; a link to another host goes to an
        // outside activity, even with the site's name in its query.
        assertTrue(link(coupon, "http://m.gamesite.example/event"));
        assertEquals("http://m.gamesite.example/event", web(coupon).getLastLoadedUrl());
        assertTrue(link(coupon, "http://other.test/?to=gamesite.example"));
        assertEquals("http://m.gamesite.example/event", web(coupon).getLastLoadedUrl());
        assertEquals("http://other.test/?to=gamesite.example", shadowOf(next).getNextStartedActivity().getDataString());
        // a link that no app handles
        shadowOf(next.getApplication()).checkActivities(true);
        assertTrue(link(coupon, "nohandler://x"));
        assertEquals("1", App.call(coupon::dismiss, "OnViewOpened"));
    }

    @Test
    public void customerSupportOpensHomeAndGuideAndClosesOnItsOwnResultOnly() {
        String base = App.server.getBaseUrl();
        Dialog home = shown(UnityPluginZalvovanS::showCSView);
        assertEquals(base + "/cs/home", web(home).getLastLoadedUrl());
        // A plain RESULT_OK for request 1 leaves the dialog open; only the result code below
        // closes it.
        Common.onActivityResult(1, Activity.RESULT_OK, null);
        assertTrue(home.isShowing());
        assertEquals("1", App.call(() -> Common.onActivityResult(1, 20140407, null), "OnViewOpened"));

        Dialog guide = shown(UnityPluginZalvovanS::showGuideView);
        assertEquals(base + "/cs/consult/guide", web(guide).getLastLoadedUrl());
        assertEquals("1", App.call(guide::dismiss, "OnViewOpened"));
    }

    @Test
    public void reviewViewOpensTheGameReviewPage() {
        Dialog review = shown(UnityPluginZalvovanS::showReviewView);
        assertEquals(App.server.getBaseUrl() + "/review", web(review).getLastLoadedUrl());
        assertEquals("1", App.call(review::dismiss, "OnViewOpened"));
    }

    @Test
    public void freeChargeViewOpensTheOfferPageWithThePlayersCookies() {
        List<String> calls = new ArrayList<String>();
        String url = App.server.getBaseUrl() + "/freecharge";
        Dialog offer = shown(() -> UiView.showFreeChargeView(record(calls)));
        // The offer page loads under the free-charge base URL, and the player's ID is set as the
        // PlayerID cookie there.
        assertEquals(url + "/v1/freecharge", web(offer).getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie(url).contains("PlayerID=" + playerId));
        offer.dismiss();
        // Idling runs the close callback, so the listener has seen exactly opened then closed,
        // with no reward or failure.
        App.idle();
        assertEquals("[opened, closed]", calls.toString());
    }

    @Test
    public void rewardsComeFromTheServerOneDialogEachClosingAfterTheLast() {
        List<UiView.RewardViewData> rewards = new ArrayList<UiView.RewardViewData>();
        // The descriptions come back in the order the reward names were requested, so index 1
        // belongs to "gold".
        UiView.reqeustRewardViewData(Arrays.asList("gem", "gold"), (result, list) -> rewards.addAll(list));
        App.await(() -> rewards.size() == 2);
        assertEquals("Reward gold", rewards.get(1).getRewardDescription());

        List<String> calls = new ArrayList<String>();
        UiView.showRewardView(Arrays.asList("gem", "gold"), record(calls));
        // Two reward names give two dialogs, shown together.
        App.await(() -> ShadowDialog.getShownDialogs().size() == 2);
        ShadowDialog.getShownDialogs().get(0).dismiss();
        App.idle();
        // Closing the first dialog reports nothing new; closed comes only after the last dialog is
        // dismissed.
        assertEquals("[opened]", calls.toString());
        ShadowDialog.getShownDialogs().get(1).dismiss();
        App.idle();
        assertEquals("[opened, closed]", calls.toString());
    }
}
