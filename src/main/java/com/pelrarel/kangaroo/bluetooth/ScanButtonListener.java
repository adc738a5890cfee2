/*
 * Starts discovery in the device dialog and hides the scan button for 100 seconds, so it cannot be
 * tapped again in that time; a posted ShowViewRunnable brings it back.
 */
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
    view.setVisibility(View.GONE);

    // Make scan button visible again after 100s.
    new Handler().postDelayed(new ShowViewRunnable(this, view), 100000);
  }
}
