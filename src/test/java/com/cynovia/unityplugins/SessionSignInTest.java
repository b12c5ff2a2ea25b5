package com.cynovia.unityplugins;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Instrumentation;

import com.alberex.monstr.App;
import com.unity3d.player.UnityPlayer;

import java.util.Locale;

import net.zalvovan.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SessionSignInTest {
    @Test
    public void languageBeforeZoneThenOneSignInAtATimeAndARefreshOnPause() {
        Activity activity = App.start();
        // Unity may set the language before the zone: the session still starts, in Korean.
        UnityPluginZalvovanS.setLanguage("ko");
        App.setZone();
        // The game code is known once the zone is set, even though the language came first.
        assertEquals("monstertr", Configuration.getGameCode());
        assertEquals(Locale.KOREA, Locale.getDefault());
        // Any other code is English; a second zone is ignored.
        UnityPluginZalvovanS.setLanguage("fr");
        UnityPluginZalvovanS.setZone("real");
        // Lets the language change take effect before Locale is read.
        App.idle();
        assertEquals(Locale.US, Locale.getDefault());
        // The first zone, "dev", stays; "real" is ignored.
        assertEquals("dev", Configuration.getZone());

        // While a sign-in is in flight every further one is refused.
        int from = UnityPlayer.getMessages().size();
        String playerId = App.calls(() -> {
            UnityPluginZalvovanS.signIn();
            UnityPluginZalvovanS.signIn();
            UnityPluginZalvovanS.signIn();
        }, "OnSignIn")[0];
        // The ID given to Unity is the one the server signed in.
        assertEquals(App.server.lastRequest("/auth/signin").params.get("playerId"), playerId);
        // Three back-to-back calls: one succeeds and the other two fail with 196614.
        assertEquals(2, UnityPlayer.getMessages().stream().skip(from)
                .filter(m -> m[1].equals("OnSignInFailed") && m[2].equals("196614")).count());

        // A pause refreshes the game token, once.
        new Instrumentation().callActivityOnPause(activity);
        // Counting the log lines shows the pause sent exactly one refresh.
        assertEquals(1, ShadowLog.getLogsForTag("net.zalvovan.impl.SessionNetwork").stream()
                .filter(log -> log.msg.startsWith("Request refresh")).count());
        App.await(() -> App.server.lastRequest("/auth/refresh") != null);
        // The refresh carries the current game token.
        assertEquals(UnityPluginZalvovanS.getGameToken(), App.server.lastRequest("/auth/refresh").params.get("gameToken"));
    }
}
