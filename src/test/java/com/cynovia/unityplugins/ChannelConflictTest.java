package com.cynovia.unityplugins;

import static com.alberex.monstr.App.calls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.alberex.monstr.App;
import com.facebook.FacebookStandIn;

import net.zalvovan.impl.SessionImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelConflictTest {
    /**
     * Unity callback names; a call that fails answers on FAILED with the text checked by
     * connectAs.
     */
    private static final String FAILED = "OnConnectToChannelFailed", SELECTED = "OnSelectChannelConnectOption";

    @Test
    public void eachOfferedOptionResolvesAChannelConflict() throws Exception {
        App.start();
        App.setZone();
        // The first player's ID, kept to show that Create later makes a different player.
        String playerId = calls(UnityPluginZalvovanS::signIn, "OnSignIn")[0];

        // The Facebook user is another player's: Update moves it to this player.
        UnityFixture.bindElsewhere("P2", 1, "fa");
        connectAs("fa", "{\"result\":327682,\"playerId\":\"P2\"}");
        // After Update, P2's own sign-in no longer carries the Facebook key.
        calls(() -> UnityPluginZalvovanS.selectChannelConnectOption(1), SELECTED);
        assertEquals("", UnityFixture.signInElsewhere("P2").getJSONObject("player").getString("facebookKey"));

        // Another player's user while this player has one: Load makes this device that player.
        UnityFixture.bindElsewhere("P2", 1, "fb");
        connectAs("fb", "{\"result\":327682,\"playerId\":\"P2\"}");
        calls(() -> UnityPluginZalvovanS.selectChannelConnectOption(2), SELECTED);
        // After Load, this device's sign-in answers as P2.
        assertEquals("P2", calls(UnityPluginZalvovanS::signIn, "OnSignIn")[0]);
        assertEquals("fb", UnityPluginZalvovanS.getChannelId(1));

        // A user no player has while this player has one: Create makes a new player with it.
        connectAs("fc", "{\"result\":327683}");
        calls(() -> UnityPluginZalvovanS.selectChannelConnectOption(3), SELECTED);
        String created = calls(UnityPluginZalvovanS::signIn, "OnSignIn")[0];
        assertNotEquals("P2", created);
        assertNotEquals(playerId, created);
        assertEquals("fc", UnityPluginZalvovanS.getChannelId(1));

        // The player's other device took another Facebook user: sign-in offers Cancel and Update.
        UnityFixture.bindElsewhere(created, 1, "fd");
        assertEquals("327681", calls(UnityPluginZalvovanS::signIn, "OnSignInFailed")[0]);
        // Load is not among the offered options, so it is answered on the Failed callback with
        // empty text.
        assertEquals("", calls(() -> UnityPluginZalvovanS.selectChannelConnectOption(2), SELECTED + "Failed")[0]);
        // Cancel drops the local channel ID but keeps the same player in the session.
        calls(() -> UnityPluginZalvovanS.selectChannelConnectOption(0), SELECTED);
        assertEquals("", UnityPluginZalvovanS.getChannelId(1));
        assertEquals(created, SessionImpl.getInstance().getPlayerID());
    }

    /** Signs out of Facebook, then connects as the user id; expects the failure text. */
    private static void connectAs(String id, String failure) {
        // Disconnecting first means each connect starts with no Facebook user on this player.
        calls(() -> UnityPluginZalvovanS.disconnectFromChannel(1), "OnDisconnectFromChannel");
        FacebookStandIn.user = new FacebookStandIn.User(id, id);
        assertEquals(failure, calls(() -> UnityPluginZalvovanS.connectToChannel(1), FAILED)[0]);
    }
}
