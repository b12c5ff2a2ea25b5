/*
 * Stand-in state for the Google Play services stand-ins under com.google.android.gms (Play
 * services is not here). No network: a test chooses the account a connect signs in, and the
 * Games and Plus calls work on the state held here. Not part of Play services.
 */
package com.google.android.gms;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.games.quest.Milestone;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.QuestUpdateListener;
import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class GmsStandIn {
    /** The default account a connect signs in; null: connect fails with SIGN_IN_REQUIRED. */
    public static User user;
    /** The connection hint connect() hands to onConnected; null by default. */
    public static Bundle connectionHint;
    /** Best submitted score per leaderboard id. */
    public static final Map<String, Long> scores = new HashMap<String, Long>();
    /** Unlocked achievement ids. */
    public static final Set<String> achievements = new HashSet<String>();
    /** Count per event id. */
    public static final Map<String, Integer> events = new HashMap<String, Integer>();
    public static final List<Quest> quests = new ArrayList<Quest>();
    /** Quest ids shown by Games.Quests.showStateChangedPopup, in order. */
    public static final List<String> popups = new ArrayList<String>();
    /** Set by Games.Quests.registerQuestUpdateListener. */
    public static QuestUpdateListener questListener;

    /**
     * A Google account: its Games player id, its Plus person, the people visible to it and its
     * name (an e-mail address made from the player id).
     */
    public static class User {
        public final String playerId;
        public final String accountName;
        public final Person person;
        public final List<Person> visiblePeople = new ArrayList<Person>();

        public User(String playerId, Person person) {
            this.playerId = playerId;
            this.person = person;
            this.accountName = playerId + "@example.com";
        }
    }

    /** Adds an accepted quest with one milestone. */
    public static Quest addQuest(String questId, String milestoneId) {
        Quest quest = new Quest(questId, new Milestone(milestoneId));
        quests.add(quest);
        return quest;
    }

    /** Completes the quest's milestone (unclaimed) and tells the registered QuestUpdateListener. */
    public static void completeMilestone(String questId) {
        final Quest quest = quest(questId);
        quest.state = Quest.STATE_COMPLETED;
        quest.getCurrentMilestone().state = Milestone.STATE_COMPLETED_NOT_CLAIMED;
        final QuestUpdateListener listener = questListener;
        if (listener != null) {
            post(() -> listener.onQuestCompleted(quest));
        }
    }

    public static Quest quest(String questId) {
        for (Quest quest : quests) {
            if (quest.getQuestId().equals(questId)) {
                return quest;
            }
        }
        return null;
    }

    /** Forgets the account, scores, achievements, events, quests, popups and the quest listener. */
    public static void reset() {
        user = null;
        scores.clear();
        achievements.clear();
        events.clear();
        quests.clear();
        popups.clear();
        questListener = null;
    }

    /** Runs r on the main looper, where Play services delivers its callbacks. */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
