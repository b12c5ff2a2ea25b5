/*
 * Stand-in for Play services' com.google.android.gms.games.quest.Quest (Play services is not
 * here): a quest with one milestone. GmsStandIn makes quests and moves their state.
 */
package com.google.android.gms.games.quest;

public class Quest {
    public static final int STATE_ACCEPTED = 3;
    public static final int STATE_COMPLETED = 4;

    private final String questId;
    private final Milestone milestone;
    /** Not part of Play services: the state, set by GmsStandIn. */
    public int state = STATE_ACCEPTED;

    public Quest(String questId, Milestone milestone) {
        this.questId = questId;
        this.milestone = milestone;
    }

    public String getQuestId() {
        return questId;
    }

    public Milestone getCurrentMilestone() {
        return milestone;
    }

    public int getState() {
        return state;
    }

    @Override
    public String toString() {
        return "Quest{" + questId + ", state=" + state + ", milestone=" + milestone.getMilestoneId() + "}";
    }
}
