// Stand-in for Google Play services (not served here): each player's unlocked achievements and
// incremented steps, kept in memory. The achievements screen is an Intent whose "unlocked" extra
// (achievement ids) and "steps" extra (achievement id to steps) hold them, for a run to read and
// answer.
package com.google.android.gms.games.achievement;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class Achievements {

    private final Map<String, ArrayList<String>> unlockedByPlayer = new HashMap<>();
    private final Map<String, Bundle> stepsByPlayer = new HashMap<>();

    public Achievements() {
    }

    public synchronized Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS")
                .putStringArrayListExtra("unlocked", new ArrayList<>(unlocked(client)))
                .putExtra("steps", new Bundle(steps(client)));
    }

    public synchronized void unlock(GoogleApiClient client, String id) {
        ArrayList<String> unlocked = unlocked(client);
        if (!unlocked.contains(id)) {
            unlocked.add(id);
        }
    }

    public synchronized void increment(GoogleApiClient client, String id, int numSteps) {
        Bundle steps = steps(client);
        steps.putInt(id, steps.getInt(id) + numSteps);
    }

    private ArrayList<String> unlocked(GoogleApiClient client) {
        String playerId = Games.Players.getCurrentPlayerId(client);
        if (!unlockedByPlayer.containsKey(playerId)) {
            unlockedByPlayer.put(playerId, new ArrayList<String>());
        }
        return unlockedByPlayer.get(playerId);
    }

    private Bundle steps(GoogleApiClient client) {
        String playerId = Games.Players.getCurrentPlayerId(client);
        if (!stepsByPlayer.containsKey(playerId)) {
            stepsByPlayer.put(playerId, new Bundle());
        }
        return stepsByPlayer.get(playerId);
    }
}
