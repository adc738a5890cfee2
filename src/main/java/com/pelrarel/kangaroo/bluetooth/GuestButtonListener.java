/*
 * Reports the guest role to the start screen's listener; the study activity treats any non-host
 * value this way.
 */
package com.pelrarel.kangaroo.bluetooth;

import android.view.View;

class GuestButtonListener implements View.OnClickListener {

  final StartFragment fragment;

  GuestButtonListener(StartFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    fragment.listener.onRoleSelected("GUEST");
  }
}
