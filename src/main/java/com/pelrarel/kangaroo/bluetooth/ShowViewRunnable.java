/*
 * Makes the held view visible again when the delayed post runs, on the thread of the handler that
 * posted it.
 */
package com.pelrarel.kangaroo.bluetooth;

import android.view.View;

class ShowViewRunnable implements Runnable {

  final ScanButtonListener listener;
  final View view;

  ShowViewRunnable(ScanButtonListener listener, View view) {
    this.listener = listener;
    this.view = view;
  }

  @Override
  public void run() {
    view.setVisibility(View.VISIBLE);
  }
}
