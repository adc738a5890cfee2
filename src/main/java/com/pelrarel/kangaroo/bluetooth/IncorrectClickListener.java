/*
 * Forwards a tap on the incorrect button to the fragment's current listener, which does nothing
 * while the fragment is detached.
 */
package com.pelrarel.kangaroo.bluetooth;

import android.view.View;

class IncorrectClickListener implements View.OnClickListener {

  final HostQuizFragment fragment;

  IncorrectClickListener(HostQuizFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    fragment.listener.onAnswer(HostQuizFragment.Answer.INCORRECT);
  }
}
