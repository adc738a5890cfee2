/*
 * Quiz listener HostQuizFragment uses while detached; both callbacks ignore their calls.
 */
package com.pelrarel.kangaroo.bluetooth;

final class NoOpQuizListener implements HostQuizFragment.QuizListener {

  @Override
  public void onAnswer(HostQuizFragment.Answer answer) {
    // Do nothing
  }

  @Override
  public void onQuizRestart() {
    // Do nothing
  }
}
