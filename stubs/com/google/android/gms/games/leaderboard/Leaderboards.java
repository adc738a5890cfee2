// Stand-in for Google Play services (not served here): each player's best score per leaderboard,
// kept in memory. The leaderboards screen is an Intent whose "scores" extra holds them
// (leaderboard id to best score), for a run to read and answer.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.HashMap;
import java.util.Map;

public final class Leaderboards {

    private final Map<String, Bundle> scoresByPlayer = new HashMap<>();

    public Leaderboards() {
    }

    public synchronized Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS")
                .putExtra("scores", new Bundle(scores(client)));
    }

    public synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        Bundle scores = scores(client);
        if (!scores.containsKey(leaderboardId) || scores.getLong(leaderboardId) < score) {
            scores.putLong(leaderboardId, score);
        }
    }

    private Bundle scores(GoogleApiClient client) {
        String playerId = Games.Players.getCurrentPlayerId(client);
        Bundle scores = scoresByPlayer.get(playerId);
        if (scores == null) {
            scores = new Bundle();
            scoresByPlayer.put(playerId, scores);
        }
        return scores;
    }
}
