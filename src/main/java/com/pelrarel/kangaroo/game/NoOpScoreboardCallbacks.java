/*
 * Null-object callbacks that ignore countdown completion while no activity is attached.
 */
package com.pelrarel.kangaroo.game;

final class NoOpScoreboardCallbacks implements ScoreboardFragment.ScoreboardCallbacks {
    @Override
    public void onCountdownFinished() { }
}
