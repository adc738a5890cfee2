package com.pelrarel.kangaroo.bluetooth;

import android.os.Handler;
import android.view.View;

class ScanButtonListener implements View.OnClickListener {

  final DeviceDialog dialog;

  ScanButtonListener(DeviceDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onClick(View view) {
    dialog.startDiscovery();
    // The button is hidden during a scan so repeated taps cannot restart discovery.
    view.setVisibility(View.GONE);

    ShowViewRunnable task = new ShowViewRunnable(this, view);
    // Make scan button visible again after 100s.
    Handler showHandler = new Handler();
    // 100000 ms is 100 s.
    showHandler.postDelayed(task, 100000);
  }
}
