/*
 * Checks that setZone sets the game code and derives the auth URL from the server's base URL, and
 * that sign-in hands Unity the same player ID the server received.
 */
package com.alberex.monstr;

import static org.junit.Assert.assertEquals;

import com.cynovia.unityplugins.UnityPluginZalvovanS;

import net.zalvovan.Configuration;
import net.zalvovan.impl.SessionImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void setZoneStartsTheSessionAndSignInBringsThePlayerId() {
        App.start();
        App.setZone();
        assertEquals("monstertr", Configuration.getGameCode());
        assertEquals(App.server.getBaseUrl() + "/auth", SessionImpl.getInstance().getUrl("authUrl"));

        String playerId = App.call(UnityPluginZalvovanS::signIn, "OnSignIn");
        // The player ID from OnSignIn must equal the playerId parameter of the last sign-in
        // request the server saw.
        assertEquals(App.server.lastRequest("/auth/signin").params.get("playerId"), playerId);
    }
}
