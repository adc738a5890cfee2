package com.pelrarel.kangaroo;

import android.os.CountDownTimer;
import android.text.format.DateUtils;

/**
 * Counts down and updates the fragment's countdown text.
 */
class ElapsedCountdownTimer extends CountDownTimer {

    /** The subject content fragment associated with this timer. */
    final SubjectContentFragment fragment;

    /**
     * Both durations are in milliseconds, as CountDownTimer expects.
     */
    ElapsedCountdownTimer(SubjectContentFragment f, long millisInFuture, long interval) {
        super(millisInFuture, interval);
        fragment = f;
    }

    @Override
    public void onFinish() {
        // Zero seconds formats as 00:00, so the display ends exactly at zero.
        fragment.countdownView.setText(DateUtils.formatElapsedTime(0));
    }

    @Override
    public void onTick(long millisUntilFinished) {
        fragment.updateCountdownText(millisUntilFinished);
    }
}
