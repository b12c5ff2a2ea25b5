/*
 * Shares a started, signed-in app through static fields with UiViewWebTest, so the app starts once
 * per JVM no matter which class runs first. The helpers work on Robolectric's dialog shadows.
 * shown detects a new dialog by identity, webView finds the dialog's WebView depth-first, link
 * calls the WebView client's override hook directly, and click presses the first view bearing a
 * text. The tests cover notice-view locations, a promotion location without a page, and the exit
 * view's two buttons, which are reported as activity-event broadcasts.
 */
package com.alberex.monstr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cynovia.unityplugins.UnityPluginZalvovanS;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.UiView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * The notice, promotion and exit views of PopupImpl as Unity (the exit view: the game) opens them,
 * against the server stand-in. The app starts once for the class; each test closes what it opens.
 * The helpers serve the other view tests too.
 */
@RunWith(RobolectricTestRunner.class)
public class UiViewPopupTest {
    /**
     * Static so it outlives each test and is shared across classes; null until startApp runs.
     */
    static MainActivity activity;
    static String playerId;

    @Before
    public void startOnce() {
        startApp();
    }

    /** Starts and signs in the app on the first call in this JVM. */
    static void startApp() {
        // Only the activity is checked, so a second call neither starts nor signs in again.
        if (activity == null) {
            activity = App.start();
            App.setZone();
            playerId = App.call(UnityPluginZalvovanS::signIn, "OnSignIn");
        }
    }

    /** Runs the call and waits for the dialog it shows. */
    static Dialog shown(Runnable call) {
        // The dialog is compared by identity, so the call must open a new dialog; otherwise the
        // wait never succeeds.
        Dialog before = ShadowDialog.getLatestDialog();
        call.run();
        App.await(() -> ShadowDialog.getLatestDialog() != before);
        return ShadowDialog.getLatestDialog();
    }

    static WebView webView(View view) {
        if (view instanceof WebView)
            return (WebView) view;
        // Searches depth-first and returns the first WebView; null when the tree has none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView web = webView(((ViewGroup) view).getChildAt(i));
            if (web != null)
                return web;
        }
        return null;
    }

    static ShadowWebView web(Dialog dialog) {
        return shadowOf(webView(dialog.getWindow().getDecorView()));
    }

    /** Follows a link as the dialog's WebView would; true when the dialog took it over. */
    static boolean link(Dialog dialog, String url) {
        WebView web = webView(dialog.getWindow().getDecorView());
        // The answer is whatever the dialog's client returns; true means it handled the URL
        // instead of the WebView loading it.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    static void click(Dialog dialog, String text) {
        ArrayList<View> views = new ArrayList<View>();
        dialog.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first match; with no view bearing the text, get(0) throws.
        views.get(0).performClick();
    }

    /** A listener that writes down its calls. */
    static UiView.ShowViewListener record(final List<String> calls) {
        return new UiView.ShowViewListener() {
            public void onRewarded() { calls.add("rewarded"); }
            public void onOpened() { calls.add("opened"); }
            public void onFailed() { calls.add("failed"); }
            public void onClosed() { calls.add("closed"); }
        };
    }

    @Test
    public void noticeViewAtTheIntroOpensOnlyWhenTheServerHasNotices() {
        // With no notices on the server, the intro location reports "1" without showing any
        // dialog.
        assertEquals("1", App.call(() -> UnityPluginZalvovanS.showNoticeView(1), "OnViewOpened"));
        assertNull(ShadowDialog.getLatestDialog());

        App.server.addNotice("Maintenance");
        Dialog notice = shown(() -> UnityPluginZalvovanS.showNoticeView(1));
        assertEquals(App.server.getBaseUrl() + "/notice/monstertr/list", web(notice).getLastLoadedUrl());
        assertEquals("1", App.call(notice::dismiss, "OnViewOpened"));
    }

    @Test
    public void noticeListOpensAgainAfterItClosedAndOtherLocationsFail() {
        // Two rounds show that location 2 can open again after its dialog is closed.
        for (int i = 0; i < 2; i++) {
            Dialog notice = shown(() -> UnityPluginZalvovanS.showNoticeView(2));
            assertEquals("1", App.call(notice::dismiss, "OnViewOpened"));
        }
        assertEquals("0", App.call(() -> UnityPluginZalvovanS.showNoticeView(3), "OnViewOpened"));
    }

    @Test
    public void promotionViewWithoutAPageForTheLocationFails() {
        assertEquals("0", App.call(() -> UnityPluginZalvovanS.showPromotionView(2), "OnViewOpened"));
    }

    @Test
    public void exitViewReportsCancelAndOkToTheGame() {
        // The flag is cleared before either exit view is shown, so the test keeps running after
        // OK.
        UiView.isExitViewProcessKill = false;
        click(shown(() -> UiView.showExitView(null)), "Cancel");
        click(shown(() -> UiView.showExitView(null)), "OK");
        ArrayList<Integer> events = new ArrayList<Integer>();
        // All broadcasts the application sent are scanned; Cancel then OK are expected to give
        // events 2 then 1.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if ("net.zalvovan.ACTIVITY_EVENT".equals(intent.getAction()))
                events.add(intent.getIntExtra("event", 0));
        assertEquals("[2, 1]", events.toString());
    }
}
