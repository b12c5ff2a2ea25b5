/*
 * Runs one app through channel checks that all share one signed-in session. Kakao and Naver
 * connect and disconnect. The EveryZalvovan web login is first cancelled and then completed, and
 * later connects reuse its stored token. A new sign-in signs in the bound channels, and
 * resetSession clears them all. Each check relies on the state the one before it leaves, so the
 * order of the calls in the single test matters. Listener answers go into Answers, and next(n)
 * returns everything that came since the previous read.
 */
package com.alberex.monstr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;
import android.webkit.WebView;

import com.kakao.api.Kakao;
import com.nhn.android.naverlogin.OAuthLogin;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.zalvovan.Channel;
import net.zalvovan.CipherType;
import net.zalvovan.LoginActivity;
import net.zalvovan.Session;
import net.zalvovan.impl.SessionImpl;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Session.connectToChannel and disconnectFromChannel for Kakao, Naver and EveryZalvovan. */
@RunWith(RobolectricTestRunner.class)
public class ChannelConnectTest {
    /**
     * Kept so webLogin can read the activity that the SDK started for a result and hand it the
     * login's result.
     */
    private MainActivity main;
    private Session session;
    /**
     * One collector serves every listener in the test. An answer that is never read would shift
     * into the next check's expectations.
     */
    private final Answers answers = new Answers();

    /**
     * Robolectric builds a new app for each test method while the SDK keeps its singletons, so
     * the checks run in one test, each in its own method.
     */
    @Test
    public void kakaoNaverAndEveryZalvovanConnectAndDisconnect() throws Exception {
        main = App.start();
        App.setZone();
        session = Session.getInstance();
        // The channel SDKs get their signed-in users before any connect, so the ids 7001 and n1
        // come back in later checks.
        Kakao.setSignInUser(new JSONObject("{\"user_id\":7001,\"nickname\":\"kim\"}"));
        OAuthLogin.getInstance().setSignInUser(new OAuthLogin.User("n1", "n1@naver", "nara", "", "F", "e1"));
        // The connects below need a signed-in player, so signIn runs first.
        signIn();

        kakaoAndNaverConnectThenDisconnect();
        theWebLoginsBackButtonCancels();
        everyZalvovanConnectsByWebLoginThenByItsStoredToken();
        signInSignsTheBoundChannelsInThroughTheChannelSignInListener();
        resetSessionGivesANewPlayerSignedOutOfEveryChannel();
    }

    private void signIn() {
        // The answer "signIn 0" means result code 0.
        session.signIn((result, options) -> answers.add("signIn", result.getCode()));
        assertEquals(Arrays.asList("signIn 0"), answers.next(1));
    }

    private void connect(Channel channel) {
        // Answers record the code and then the options, so "0 null" means code 0 with no options.
        session.connectToChannel(channel, (result, options) -> answers.add(result.getCode(), options));
    }

    private List<String> disconnect(Channel channel) {
        // Waiting here ties each disconnect to its own single answer before the next call.
        session.disconnectFromChannel(channel, result -> answers.add(result.getCode()));
        return answers.next(1);
    }

    /**
     * What the user does on the EveryZalvovan login page that connectToChannel opened: signs in as
     * id (the page's form hands the cookies out on catchLogin), or, with id null, goes back.
     */
    static void webLogin(MainActivity main, String id) throws IOException {
        // Runs pending main-looper work so the activity started by connectToChannel is recorded
        // before it is read.
        App.idle();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Built from the very intent the SDK started, so the login sees the extras the SDK sent.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
        WebView webView = login.findViewById(R.id.nm_sign_activity_webview);
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(App.server.getBaseUrl() + "/ez/login?"));
        if (id == null) {
            login.findViewById(R.id.nm_base_header_backpress_button).performClick();
        } else {
            HttpURLConnection form = (HttpURLConnection) new URL(App.server.getBaseUrl() + "/ez/login").openConnection();
            // Redirects are not followed, so the Location header with the catchLogin URL can be
            // read.
            form.setInstanceFollowRedirects(false);
            form.setDoOutput(true);
            form.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The id is posted as both the user name and the password.
            form.getOutputStream().write(("id=" + id + "&password=" + id).getBytes("UTF-8"));
            String catchLogin = form.getHeaderField("Location");
            HttpURLConnection page = (HttpURLConnection) new URL(catchLogin).openConnection();
            // Header keys are read from index 1 on, since index 0 is the status line, which has no
            // key. Each Set-Cookie is stored under the catchLogin URL, where the login activity
            // looks for it.
            for (int i = 1; page.getHeaderFieldKey(i) != null; i++)
                if (page.getHeaderFieldKey(i).equalsIgnoreCase("Set-Cookie"))
                    CookieManager.getInstance().setCookie(catchLogin, page.getHeaderField(i));
            // Tells the WebView client that the catchLogin page has started, as the WebView would
            // when it navigates there.
            shadowOf(webView).getWebViewClient().onPageStarted(webView, catchLogin, null);
        }
        // Both paths must finish the login. receiveResult then delivers its result code and intent
        // to main, as onActivityResult would.
        assertTrue(login.isFinishing());
        shadowOf(main).receiveResult(started.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
    }

    private void kakaoAndNaverConnectThenDisconnect() {
        connect(Channel.Kakao);
        assertEquals(Arrays.asList("0 null"), answers.next(1));
        assertEquals("7001", session.getChannelID(Channel.Kakao));
        // The server's record shows the Kakao user id that the SDK sent.
        assertEquals("7001", App.server.lastRequest("/auth/channel/set").params.get("kakao_user_id"));
        connect(Channel.Naver);
        assertEquals(Arrays.asList("0 null"), answers.next(1));
        assertEquals("n1", session.getChannelID(Channel.Naver));
        // The Naver connect must send channelCode "7".
        assertEquals("7", App.server.lastRequest("/auth/channel/set").params.get("channelCode"));

        assertEquals(Arrays.asList("0"), disconnect(Channel.Kakao));
        assertEquals(Arrays.asList("0"), disconnect(Channel.Naver));
        // After disconnecting, the session no longer holds either channel id.
        assertNull(session.getChannelID(Channel.Kakao));
        assertNull(session.getChannelID(Channel.Naver));
    }

    private void theWebLoginsBackButtonCancels() throws Exception {
        connect(Channel.EveryZalvovan);
        // while it waits for the web login, other connects are refused, each of them
        connect(Channel.Kakao);
        connect(Channel.Kakao);
        // Both refused connects answer 196614 while the web login is still open, before any answer
        // from that login.
        assertEquals(Arrays.asList("196614 null", "196614 null"), answers.next(2));
        webLogin(main, null);
        // Going back answers 131073 and stores no EveryZalvovan id.
        assertEquals(Arrays.asList("131073 null"), answers.next(1));
        assertNull(session.getChannelID(Channel.EveryZalvovan));
    }

    private void everyZalvovanConnectsByWebLoginThenByItsStoredToken() throws Exception {
        connect(Channel.EveryZalvovan);
        webLogin(main, "al");
        assertEquals(Arrays.asList("0 null"), answers.next(1));
        // The server's account for login id "al" must be the channel id the session now holds.
        String cn = App.server.ezAccount("al");
        assertEquals(cn, session.getChannelID(Channel.EveryZalvovan));

        // Counted before the second connect, so exactly one more profile access is expected.
        int accesses = App.server.requestCount("/ez/profile/access");
        connect(Channel.EveryZalvovan);
        assertEquals(Arrays.asList("0 null"), answers.next(1));
        assertEquals(accesses + 1, App.server.requestCount("/ez/profile/access"));
        // No activity is started, so the second connect does not use the web login. Instead, the
        // applicationSign request carries the persistent token that the server holds for this
        // account.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertEquals(App.server.ezPersistentToken(cn), App.server.lastRequest("/ez/applicationSign").params.get("persistentSignToken"));
    }

    private void signInSignsTheBoundChannelsInThroughTheChannelSignInListener() throws Exception {
        // Kakao and Naver were disconnected in the first check, so they are bound again here;
        // their answers are read and dropped.
        connect(Channel.Kakao);
        answers.next(1);
        connect(Channel.Naver);
        answers.next(1);

        session.setChannelSignInListener((result, channel) -> answers.add(channel, result.getCode()));
        session.signIn((result, options) -> answers.add("signIn", result.getCode()));
        // Four answers arrive: three channel sign-ins and the session sign-in. They are sorted
        // because the test does not fix the order in which they arrive.
        List<String> signIns = answers.next(4);
        Collections.sort(signIns);
        assertEquals(Arrays.asList("EveryZalvovan 0", "Kakao 0", "Naver 0", "signIn 0"), signIns);
    }

    private void resetSessionGivesANewPlayerSignedOutOfEveryChannel() {
        // Taken before the reset so the new player's values can be compared with them.
        String playerID = session.getPlayerID(), deviceKey = SessionImpl.getInstance().getDeviceKey();

        session.resetSession();
        connect(Channel.Kakao);
        // A connect right after the reset answers 196609. After that, no cipher data, channel
        // token or Kakao or Naver access token is left.
        assertEquals(Arrays.asList("196609 null"), answers.next(1));
        assertNull(session.getCipherData(CipherType.AES_128_CBC));
        for (Channel channel : Channel.values())
            assertNull(SessionImpl.getInstance().getChannelToken(channel));
        assertNull(new Kakao(main).getAccessToken());
        assertNull(OAuthLogin.getInstance().getAccessToken(main));

        signIn();
        // Signing in again must give a new player id, send that id to the server, and send a
        // device key different from the old one.
        assertNotEquals(playerID, session.getPlayerID());
        assertEquals(session.getPlayerID(), App.server.lastRequest("/auth/signin").params.get("playerId"));
        assertNotEquals(deviceKey, App.server.lastRequest("/auth/signin").params.get("deviceKey"));
    }
}
