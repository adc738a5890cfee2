/*
 * Forwards a tap on the correct button to the fragment's current listener, which does nothing
 * while the fragment is detached.
 */
package com.pelrarel.kangaroo.bluetooth;

import android.view.View;

class CorrectClickListener implements View.OnClickListener {

  final HostQuizFragment fragment;

  CorrectClickListener(HostQuizFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    fragment.listener.onAnswer(HostQuizFragment.Answer.CORRECT);
  }
}
