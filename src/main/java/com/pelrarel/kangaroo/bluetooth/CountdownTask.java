package com.pelrarel.kangaroo.bluetooth;

import com.pelrarel.kangaroo.R;

import java.util.TimerTask;

/**
 * Timer task that lowers the fragment's seconds left and shows the remaining time.
 */
class CountdownTask extends TimerTask {

  final AwaitingHostFragment fragment;

  CountdownTask(AwaitingHostFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void run() {
    // Cancelling at 1 and then decrementing makes 0 s the last value shown, after 300 ticks
    // starting from 300.
    if (fragment.secondsLeft == 1) {
      fragment.timer.cancel();
    }
    --fragment.secondsLeft;
    final String text = fragment.getString(R.string.awaiting_host) + fragment.secondsLeft + "s";
    // The timer runs off the UI thread, so the view is updated through its own queue.
    fragment.statusText.post(new Runnable() {
      @Override
      public void run() {
        fragment.statusText.setText(text);
      }
    });
  }
}
