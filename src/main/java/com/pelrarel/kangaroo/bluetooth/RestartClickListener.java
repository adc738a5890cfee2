/*
 * Shows the three answer buttons again and hides restart, undoing showScoreSummary, then asks the
 * listener to restart; the activity then puts a new first card in place of this fragment.
 */
package com.pelrarel.kangaroo.bluetooth;

import android.view.View;

class RestartClickListener implements View.OnClickListener {

  final HostQuizFragment fragment;

  RestartClickListener(HostQuizFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    fragment.restartButton.setVisibility(View.GONE);
    fragment.skipButton.setVisibility(View.VISIBLE);
    fragment.correctButton.setVisibility(View.VISIBLE);
    fragment.incorrectButton.setVisibility(View.VISIBLE);
    fragment.listener.onQuizRestart();
  }
}
