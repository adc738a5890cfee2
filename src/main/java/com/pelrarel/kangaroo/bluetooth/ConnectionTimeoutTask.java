package com.pelrarel.kangaroo.bluetooth;

import com.pelrarel.kangaroo.R;

/**
 * Runs after the guest's wait and returns to the role screen unless a connection was made. The
 * guest may have left the screen by then, so the change may be lost or dropped.
 */
class ConnectionTimeoutTask implements Runnable {

  final BluetoothStudyActivity activity;

  ConnectionTimeoutTask(BluetoothStudyActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    if (!activity.connected) {
      activity.getSupportFragmentManager().beginTransaction()
          .replace(R.id.fragment_content, new StartFragment())
          .commitAllowingStateLoss();
    }
  }
}
