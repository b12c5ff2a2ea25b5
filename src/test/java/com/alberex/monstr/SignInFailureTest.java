/*
 * Stops the server after the session has started and checks that sign-in then reports the network
 * error code, as a string, to Unity's failure callback.
 */
package com.alberex.monstr;

import static org.junit.Assert.assertEquals;

import com.cynovia.unityplugins.UnityPluginZalvovanS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInFailureTest {
    @Test
    public void signInWithoutTheServerBringsTheNetworkError() {
        App.start();
        App.setZone();
        App.server.stop();
        assertEquals("65539", App.call(UnityPluginZalvovanS::signIn, "OnSignInFailed"));
    }
}
