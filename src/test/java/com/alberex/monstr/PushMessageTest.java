/*
 * Checks Push's argument checks before sign-in, where bad arguments are refused ahead of the
 * missing token. After sign-in, per-ID push settings reach the server and read back in the order
 * they were set. A push sent to the signed-in player and an unknown ID is recorded by the server
 * with only the player, the message and the notification ID.
 */
package com.alberex.monstr;

import static org.junit.Assert.assertEquals;

import com.cynovia.unityplugins.UnityPluginZalvovanS;

import java.util.Arrays;

import net.zalvovan.Push;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    @Test
    public void notificationSettingsAndPushesReachTheServer() throws Exception {
        App.start();
        App.setZone();
        // Push's own checks, before sign-in: no token gives 196609, but bad arguments are refused first.
        assertEquals(196609, send("hi", 2, "a"));
        // An empty message, an ID of 0 and an empty player list each give the refusal code rather
        // than the no-token one.
        assertEquals(196610, send("", 2, "a"));
        assertEquals(196610, send("hi", 0, "a"));
        assertEquals(196610, send("hi", 2));
        String me = App.call(UnityPluginZalvovanS::signIn, "OnSignIn");

        UnityPluginZalvovanS.setUsePushNotificationWithNotificationID(3, false);
        UnityPluginZalvovanS.setUsePushNotificationWithNotificationID(5, true);
        // Both settings must be on the server before the list is read, or the read could return
        // only one of them.
        App.await(() -> App.server.getPushSettings(me).optJSONObject("notifications").length() == 2);
        // A one-element array lets the lambda store the result; null means the callback has not
        // run yet.
        String[] list = new String[1];
        Push.getUsePushNotificationList((result, usePushList) -> list[0] = usePushList.toString());
        App.await(() -> list[0] != null);
        assertEquals("[UsePush{notificationID=3, isUse=false}, UsePush{notificationID=5, isUse=true}]", list[0]);

        // The recorded push lists only the signed-in player, not the unknown ID.
        UnityPluginZalvovanS.sendPushNotification(new String[] { me, "nobody" }, "hello", 2);
        App.await(() -> App.server.getSentPushes().size() == 1);
        JSONObject sent = App.server.getSentPushes().get(0);
        assertEquals("hello", sent.getString("message"));
        assertEquals("[\"" + me + "\"]", sent.getJSONArray("to").toString());
        assertEquals(2, sent.getJSONObject("extras").getInt("notificationID"));
    }

    /** Push.sendPushNotification with an ID; the code its listener gets. */
    private static int send(String message, int notificationID, String... playerIDs) {
        // -1 marks "listener not called yet" for the wait below; the codes checked here are
        // positive.
        int[] code = { -1 };
        Push.sendPushNotification(message, notificationID, Arrays.asList(playerIDs), result -> code[0] = result.getCode());
        App.await(() -> code[0] != -1);
        return code[0];
    }
}
