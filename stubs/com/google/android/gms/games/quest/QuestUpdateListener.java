/*
 * Stand-in for Play services' com.google.android.gms.games.quest.QuestUpdateListener (Play
 * services is not here).
 */
package com.google.android.gms.games.quest;

public interface QuestUpdateListener {
    void onQuestCompleted(Quest quest);
}
