package com.cynovia.unityplugins;

import static com.alberex.monstr.App.calls;
import static com.cynovia.unityplugins.UnityFixture.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alberex.monstr.App;
import com.facebook.FacebookStandIn;
import com.google.android.gms.GmsStandIn;
import com.google.android.gms.plus.model.people.Person;

import net.zalvovan.GooglePlus;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelConnectTest {
    @Test
    public void facebookAndGooglePlusConnectShowProfilesAndDisconnect() throws Exception {
        Activity activity = App.start();
        App.setZone();
        // signIn must come after setZone, and its player ID is the one expected in both profiles.
        String playerId = calls(UnityPluginZalvovanS::signIn, "OnSignIn")[0];
        UnityFixture.bindElsewhere("P2", 1, "fb");
        // This binding uses channel code 5, while the plugin calls use 2; the Google Plus friend
        // lookup below finds P2 for g2 through it.
        UnityFixture.bindElsewhere("P2", 5, "g2");

        // Facebook: the profile, the friends with their player IDs, invites and a request.
        FacebookStandIn.user = new FacebookStandIn.User("fa", "Ann").friend("fb", "Bob").friend("fc", "Cy");
        calls(() -> UnityPluginZalvovanS.connectToChannel(1), "OnConnectToChannel");
        assertEquals("fa", UnityPluginZalvovanS.getChannelId(1));
        String[] fb = calls(() -> UnityPluginZalvovanS.requestChannelProfile(1), "OnRequestFacebookProfile", "OnRequestFacebookFriends");
        assertEquals(playerId + " fa Ann", summary(new JSONObject(fb[0])));
        // "fc" has no player, so its player ID is empty, which gives the double space; it is still
        // listed.
        assertEquals("[P2 fb Bob,  fc Cy]", summaries(fb[1]));
        // Send answers with result "1" and every friend ID, and Cancel answers with "0" and an
        // empty list.
        assertEquals("{\"result\":\"1\",\"invitefids\":[\"fb\",\"fc\"]}", calls(() -> {
            UnityPluginZalvovanS.inviteFacebookFriends("Play", "Join me");
            press("Send");
        }, "OnInviteFacebookFriends")[0]);
        assertEquals("{\"result\":\"0\",\"invitefids\":[]}", calls(() -> {
            UnityPluginZalvovanS.inviteFacebookFriends("Play", "Join me");
            press("Cancel");
        }, "OnInviteFacebookFriends")[0]);
        calls(() -> {
            UnityPluginZalvovanS.FacebookRequest("fb", "Gift", "For you");
            press("Send");
        }, "OnFacebookRequest");
        // Only the newest recorded app request is checked: its recipient and message must come
        // from the FacebookRequest arguments.
        JSONObject request = FacebookStandIn.appRequests.get(FacebookStandIn.appRequests.size() - 1);
        assertEquals("fb For you", request.getJSONObject("to").getString("id") + " " + request.getString("message"));
        calls(() -> UnityPluginZalvovanS.disconnectFromChannel(1), "OnDisconnectFromChannel");
        assertEquals("", UnityPluginZalvovanS.getChannelId(1));

        // Any other channel code is Apple Game Center, not supported here.
        assertEquals("{\"result\":196611}", calls(() -> UnityPluginZalvovanS.connectToChannel(3), "OnConnectToChannelFailed")[0]);
        // A failed disconnect sends the bare number, while a failed connect wraps the same number
        // in JSON.
        assertEquals("196611", calls(() -> UnityPluginZalvovanS.disconnectFromChannel(3), "OnDisconnectFromChannelFailed")[0]);

        // Google Plus with no account: the sign-in screen's answer comes back through the activity.
        assertEquals("{\"result\":131073}", calls(() -> resolve(activity, null), "OnConnectToChannelFailed")[0]);
        GmsStandIn.User g1 = new GmsStandIn.User("g1", new Person("g1", "Gil", "http://127.0.0.1/g1.png", Person.Gender.MALE));
        g1.visiblePeople.add(new Person("g2", "Gus", "http://127.0.0.1/g2.png", Person.Gender.MALE));
        g1.visiblePeople.add(new Person("g3", "Guy", "http://127.0.0.1/g3.png", Person.Gender.MALE));
        // A fresh Bundle is set so the assertSame below proves that GooglePlus hands back that
        // exact instance.
        GmsStandIn.connectionHint = new Bundle();
        calls(() -> resolve(activity, g1), "OnConnectToChannel");
        assertSame(GmsStandIn.connectionHint, GooglePlus.getConnectionHint());
        assertEquals("g1", UnityPluginZalvovanS.getChannelId(2));
        // The Google Plus profile and friends arrive under the GameCenter message names.
        String[] gp = calls(() -> UnityPluginZalvovanS.requestChannelProfile(2), "OnRequestGameCenterProfile", "OnRequestGameCenterFriends");
        assertEquals(playerId + " g1 Gil", summary(new JSONObject(gp[0])));
        // Only g2 has a player, and g3, unlike Facebook's "fc", is left out of the list.
        assertEquals("[P2 g2 Gus]", summaries(gp[1]));

        // Another Games player signed in (here by a late sign-in answer): no channel ID, and Unity hears of it.
        GmsStandIn.user = new GmsStandIn.User("g4", new Person("g4", "Gia", "http://127.0.0.1/g4.png", Person.Gender.MALE));
        // The result comes in with RESULT_OK and no data, and App.idle() runs the work it queues
        // before the channel ID is read.
        shadowOf(activity).callOnActivityResult(20140709, Activity.RESULT_OK, null);
        App.idle();
        // Reading the channel ID is what sends OnChannelChanged, so the call is wrapped to wait
        // for that message.
        calls(() -> assertEquals("", UnityPluginZalvovanS.getChannelId(2)), "OnChannelChanged");
        calls(() -> UnityPluginZalvovanS.disconnectFromChannel(2), "OnDisconnectFromChannel");
        assertEquals("", UnityPluginZalvovanS.getChannelId(2));
    }

    /** connectToChannel(2) with no account, then the sign-in screen answers with user (null: cancel). */
    private static void resolve(Activity activity, GmsStandIn.User user) {
        // Without an account the connect cannot finish at once, so it starts the sign-in screen
        // for a result.
        GmsStandIn.user = null;
        UnityPluginZalvovanS.connectToChannel(2);
        // The activity is started asynchronously, so the helper polls until one is waiting.
        App.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The account is set before the result is delivered, so the plugin finds it when it
        // handles RESULT_OK.
        GmsStandIn.user = user;
        shadowOf(activity).receiveResult(intent, user == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, null);
    }

    private static String summary(JSONObject profile) throws Exception {
        return profile.getString("playerID") + " " + profile.getString("channelID") + " " + profile.getString("name");
    }

    /**
     * Joins each friend's summary with ", " inside brackets: a friend with no player shows as " fc
     * Cy".
     */
    private static String summaries(String friends) throws Exception {
        JSONArray array = new JSONArray(friends);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < array.length(); i++)
            text.append(i == 0 ? "" : ", ").append(summary(array.getJSONObject(i)));
        return "[" + text + "]";
    }
}
