/*
 * Stand-in for Play services' com.google.android.gms.games.quest.Quests, the type of Games.Quests
 * (Play services is not here). The quests are GmsStandIn.quests; results arrive on the main looper.
 */
package com.google.android.gms.games.quest;

import android.content.Intent;

import com.google.android.gms.GmsStandIn;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.List;

public class Quests {
    /** Selectors 1 to 6 select the quest state of the same number. */
    public static final int SELECT_COMPLETED_UNCLAIMED = 101;
    /** Play services' GamesStatusCodes.STATUS_MILESTONE_CLAIM_FAILED. */
    private static final int STATUS_MILESTONE_CLAIM_FAILED = 8001;

    public interface LoadQuestsResult extends Result {
        QuestBuffer getQuests();
    }

    public interface ClaimMilestoneResult extends Result {
        Milestone getMilestone();

        Quest getQuest();
    }

    /**
     * sortOrder and forceReload are ignored here: quests come in GmsStandIn.quests order, whereas
     * Play services sorts them by sortOrder.
     */
    public PendingResult<LoadQuestsResult> load(GoogleApiClient apiClient, int[] questSelectors, int sortOrder, boolean forceReload) {
        apiClient.user(Games.API);
        final List<Quest> found = new ArrayList<Quest>();
        for (Quest quest : GmsStandIn.quests) {
            for (int selector : questSelectors) {
                if (selector == quest.state || selector == SELECT_COMPLETED_UNCLAIMED
                        && quest.getCurrentMilestone().state == Milestone.STATE_COMPLETED_NOT_CLAIMED) {
                    found.add(quest);
                    break;
                }
            }
        }
        return new PendingResult<LoadQuestsResult>(new LoadQuestsResult() {
            @Override
            public Status getStatus() {
                // The load always succeeds in this stub.
                return new Status(0);
            }

            @Override
            public QuestBuffer getQuests() {
                return new QuestBuffer(found);
            }
        });
    }

    public Intent getQuestsIntent(GoogleApiClient apiClient, int[] questSelectors) {
        apiClient.user(Games.API);
        return new Intent("com.google.android.gms.games.SHOW_QUESTS").putExtra("questSelectors", questSelectors);
    }

    /** Claims a completed, unclaimed milestone. */
    public PendingResult<ClaimMilestoneResult> claim(GoogleApiClient apiClient, String questId, String milestoneId) {
        apiClient.user(Games.API);
        final Quest quest = GmsStandIn.quest(questId);
        final boolean claimed = quest != null && quest.getCurrentMilestone().getMilestoneId().equals(milestoneId)
                && quest.getCurrentMilestone().state == Milestone.STATE_COMPLETED_NOT_CLAIMED;
        if (claimed) {
            quest.getCurrentMilestone().state = Milestone.STATE_CLAIMED;
        }
        return new PendingResult<ClaimMilestoneResult>(new ClaimMilestoneResult() {
            @Override
            public Status getStatus() {
                return new Status(claimed ? 0 : STATUS_MILESTONE_CLAIM_FAILED);
            }

            @Override
            public Milestone getMilestone() {
                return quest == null ? null : quest.getCurrentMilestone();
            }

            @Override
            public Quest getQuest() {
                return quest;
            }
        });
    }

    /** The popup is only recorded in GmsStandIn.popups. */
    public void showStateChangedPopup(GoogleApiClient apiClient, String questId) {
        apiClient.user(Games.API);
        GmsStandIn.popups.add(questId);
    }

    public void registerQuestUpdateListener(GoogleApiClient apiClient, QuestUpdateListener listener) {
        apiClient.user(Games.API);
        GmsStandIn.questListener = listener;
    }

    public void unregisterQuestUpdateListener(GoogleApiClient apiClient) {
        apiClient.user(Games.API);
        GmsStandIn.questListener = null;
    }
}
