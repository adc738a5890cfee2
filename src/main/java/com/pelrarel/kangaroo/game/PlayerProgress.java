package com.pelrarel.kangaroo.game;

/**
 * A player's name and formatted score, as one scoreboard slot shows them.
 */
public class PlayerProgress {
    private final String playerName;
    private final String score;

    public PlayerProgress(String playerName, String score) {
        this.playerName = playerName;
        this.score = score;
    }

    public String getPlayerName() {
        return playerName;
    }

    public String getScore() {
        return score;
    }
}
