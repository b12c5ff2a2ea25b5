package com.cynovia.unityplugins;

import static org.junit.Assert.assertEquals;

import com.alberex.monstr.App;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import platformserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class PushSettingTest {
    private static final String GET = "OnGetUsePushNotification";

    @Test
    public void pushSettingComesFromTheServerAndStaysOffAfterARestart() throws Exception {
        App.start();
        App.setZone();
        // The session start sends the device's record with the stored flag (on); it has no token yet.
        App.await(() -> App.server.lastRequest("/push/register") != null);
        Map<String, String> start = App.server.lastRequest("/push/register").params;
        // On the wire the flag is inverted: "0" is allowed and "1" refused.
        assertEquals("0", start.get("pushAllowFlag"));
        String playerId = App.call(UnityPluginZalvovanS::signIn, "OnSignIn");
        App.await(() -> App.server.getPushSettings(playerId) != null);
        // Sign-in sends the same registration ID the session start used.
        assertEquals(start.get("regId"), App.server.getPushSettings(playerId).getString("regId"));

        assertEquals("0", App.call(() -> UnityPluginZalvovanS.setUsePushNotification(false), GET));
        // Turning push off answers Unity "0" (false) and stores 1 (refused) on the server.
        assertEquals(1, App.server.getPushSettings(playerId).getInt("PushAllowFlag"));

        // A restart: the plugin's cached setting is gone, the device keeps its stored flag and
        // Unity signs in again, which sends the record once more.
        UnityPluginZalvovanS.pushEnabled_ = -1;
        PlatformServer.Request before = App.server.lastRequest("/push/register");
        App.call(UnityPluginZalvovanS::signIn, "OnSignIn");
        // Compared by reference, so the wait ends only on a newly sent request.
        App.await(() -> App.server.lastRequest("/push/register") != before);
        assertEquals("1", App.server.lastRequest("/push/register").params.get("pushAllowFlag"));
        assertEquals("0", App.call(UnityPluginZalvovanS::getUsePushNotification, GET));
        assertEquals(1, App.server.getPushSettings(playerId).getInt("PushAllowFlag"));

        // A failed set keeps the old value; the getter answers from the cache without the server.
        App.server.stop();
        // With the server stopped the set fails, and Unity still hears "0".
        assertEquals("0", App.call(() -> UnityPluginZalvovanS.setUsePushNotification(true), GET));
        int from = UnityPlayer.getMessages().size();
        UnityPluginZalvovanS.getUsePushNotification();
        // Only the first message after the getter is read; index 2 holds its value.
        assertEquals("0", UnityPlayer.getMessages().get(from)[2]);
    }
}
