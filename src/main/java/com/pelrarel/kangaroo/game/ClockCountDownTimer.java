/*
 * Drives the scoreboard clock: each tick passes the remaining milliseconds to the owner's
 * updateClock, and on finish it sets the seconds digit to zero and notifies the owner's current
 * callbacks.
 */
package com.pelrarel.kangaroo.game;

import android.os.CountDownTimer;

import com.pelrarel.kangaroo.R;

class ClockCountDownTimer extends CountDownTimer {
	
	final ScoreboardFragment owner;
	
    ClockCountDownTimer(ScoreboardFragment owner, long millisInFuture, long countDownInterval) {
       super(millisInFuture, countDownInterval);
       this.owner = owner;
    }

    @Override
    public void onFinish() {
       owner.secondsImage.setImageResource(R.drawable.zero);
       owner.callbacks.onCountdownFinished();
    }

    @Override
    public void onTick(long millisUntilFinished) {
    	owner.updateClock(millisUntilFinished);
    }
 }
