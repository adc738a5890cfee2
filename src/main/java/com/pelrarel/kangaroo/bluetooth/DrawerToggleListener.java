/*
 * Opens the navigation drawer from the start edge when the toolbar's navigation icon is tapped;
 * drawerLayout must be set first, as onCreate does.
 */
package com.pelrarel.kangaroo.bluetooth;

import android.support.v4.view.GravityCompat;
import android.view.View;

class DrawerToggleListener implements View.OnClickListener {

  final BluetoothStudyActivity activity;

  DrawerToggleListener(BluetoothStudyActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    activity.drawerLayout.openDrawer(GravityCompat.START);
  }
}
