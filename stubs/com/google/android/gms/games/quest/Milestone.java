/*
 * Stand-in for Play services' com.google.android.gms.games.quest.Milestone (Play services is not
 * here).
 */
package com.google.android.gms.games.quest;

public class Milestone {
    public static final int STATE_NOT_COMPLETED = 2;
    public static final int STATE_COMPLETED_NOT_CLAIMED = 3;
    public static final int STATE_CLAIMED = 4;

    private final String milestoneId;
    /** Not part of Play services: the state, set by GmsStandIn and Games.Quests.claim. */
    public int state = STATE_NOT_COMPLETED;

    public Milestone(String milestoneId) {
        this.milestoneId = milestoneId;
    }

    public String getMilestoneId() {
        return milestoneId;
    }

    public int getState() {
        return state;
    }
}
