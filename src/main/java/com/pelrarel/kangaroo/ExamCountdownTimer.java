/*
 * Drives the exam countdown shown by SubjectContentFragment. Each tick passes the remaining
 * milliseconds to updateCountdownText, and when time runs out the view is set directly to a zero
 * elapsed time.
 */
package com.pelrarel.kangaroo;

import android.os.CountDownTimer;
import android.text.format.DateUtils;

class ExamCountdownTimer extends CountDownTimer {
    final SubjectContentFragment fragment;

    ExamCountdownTimer(SubjectContentFragment fragment, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
    }

    @Override
    public void onFinish() {
        fragment.countdownView.setText(DateUtils.formatElapsedTime(0l));
    }

    @Override
    public void onTick(long millisUntilFinished) {
        fragment.updateCountdownText(millisUntilFinished);
    }
}
