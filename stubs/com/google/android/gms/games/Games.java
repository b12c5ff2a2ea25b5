/*
 * Stand-in for Play services' com.google.android.gms.games.Games (Play services is not here).
 * Scores, achievements and events are kept in GmsStandIn; the Games screens are plain intents.
 * Each call needs a client connected with Games.API, as in Play services.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.GmsStandIn;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.quest.Quests;

public final class Games {
    public static final Api API = new Api();
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    public static final Quests Quests = new Quests();

    public static final class Players {
        public static String getCurrentPlayerId(GoogleApiClient apiClient) {
            return apiClient.user(API).playerId;
        }
    }

    public static final class Leaderboards {
        public static void submitScore(GoogleApiClient apiClient, String leaderboardId, long score) {
            apiClient.user(API);
            // Keeps the higher score per leaderboard, whereas Play services keeps the best score
            // by the leaderboard's own order, which can make a lower score better.
            GmsStandIn.scores.merge(leaderboardId, score, Math::max);
        }

        public static Intent getAllLeaderboardsIntent(GoogleApiClient apiClient) {
            apiClient.user(API);
            return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
        }
    }

    public static final class Achievements {
        public static void unlock(GoogleApiClient apiClient, String id) {
            apiClient.user(API);
            GmsStandIn.achievements.add(id);
        }

        public static Intent getAchievementsIntent(GoogleApiClient apiClient) {
            apiClient.user(API);
            return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
        }
    }

    public static final class Events {
        public static void increment(GoogleApiClient apiClient, String eventId, int incrementAmount) {
            apiClient.user(API);
            GmsStandIn.events.merge(eventId, incrementAmount, Integer::sum);
        }
    }
}
