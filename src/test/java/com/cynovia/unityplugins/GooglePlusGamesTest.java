/*
 * Checks that the Google Plus Games calls of UnityPluginGooglePlus take effect only once the
 * channel is connected. Before sign-in, a reported score and the quest screen leave no score and
 * start no activity. After signIn, connectToChannel(2) and a profile request, the score,
 * achievement and event are recorded and the leaderboard and achievement screens are started. The
 * quest part checks the completion message, and that the popups come only from returning to the
 * quest screen.
 */
package com.cynovia.unityplugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;

import com.alberex.monstr.App;
import com.alberex.monstr.MainActivity;
import com.google.android.gms.GmsStandIn;
import com.google.android.gms.plus.model.people.Person;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GooglePlusGamesTest {
    @Test
    public void gamesCallsNeedTheChannelAndQuestsAreClaimedAndReloaded() {
        // An account exists from the start, but until the channel is connected the plugin calls
        // are expected to do nothing.
        GmsStandIn.user = new GmsStandIn.User("g1", new Person("p1", "P", "http://127.0.0.1/p.png", Person.Gender.MALE));
        GmsStandIn.addQuest("q1", "m1");
        MainActivity activity = App.start();
        ShadowActivity shadow = shadowOf(activity);
        App.setZone();
        UnityPluginGooglePlus.reportScore("lb", 10);
        UnityPluginGooglePlus.showQuests();
        // The empty checks follow App.idle(), so any queued work would already have run.
        App.idle();
        assertTrue(GmsStandIn.scores.isEmpty());
        assertNull(shadow.getNextStartedActivity());

        App.call(UnityPluginZalvovanS::signIn, "OnSignIn");
        App.call(() -> UnityPluginZalvovanS.connectToChannel(2), "OnConnectToChannel");
        App.call(() -> UnityPluginZalvovanS.requestChannelProfile(2), "OnRequestGameCenterProfile");
        UnityPluginGooglePlus.reportScore("lb", 10);
        UnityPluginGooglePlus.reportAchivement("a1");
        UnityPluginGooglePlus.reportEvent("e1", 3);
        UnityPluginGooglePlus.showAchievements();
        UnityPluginGooglePlus.showLeaderboards();
        App.idle();
        assertEquals(Long.valueOf(10), GmsStandIn.scores.get("lb"));
        assertEquals(Collections.singleton("a1"), GmsStandIn.achievements);
        assertEquals(Integer.valueOf(3), GmsStandIn.events.get("e1"));
        assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", shadow.getNextStartedActivity().getAction());
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", shadow.getNextStartedActivity().getAction());

        GmsStandIn.completeMilestone("q1");
        // The empty action only waits for OnQuestCompleted, whose payload is the quest ID.
        assertEquals("q1", App.call(() -> { }, "OnQuestCompleted"));
        // Only a return from the quest screen reloads and shows the quests that are new.
        GmsStandIn.addQuest("q2", "m2");
        UnityPluginGooglePlus.showQuests();
        App.idle();
        assertEquals("com.google.android.gms.games.SHOW_QUESTS", shadow.getNextStartedActivity().getAction());
        Instrumentation instrumentation = new Instrumentation();
        // A pause and resume stands in for coming back from the quest screen.
        Runnable back = () -> {
            instrumentation.callActivityOnPause(activity);
            instrumentation.callActivityOnResume(activity);
            App.idle();
        };
        back.run();
        GmsStandIn.addQuest("q3", "m3");
        // "q3", added after the first return, never reaches the popups: without the quest screen
        // shown again, this return shows nothing new.
        back.run();
        assertEquals(Arrays.asList("q1", "q2"), GmsStandIn.popups);
    }
}
