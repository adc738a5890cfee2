/*
 * Reports the host role to the start screen's listener, which the activity compares ignoring case.
 */
package com.pelrarel.kangaroo.bluetooth;

import android.view.View;

class HostButtonListener implements View.OnClickListener {

  final StartFragment fragment;

  HostButtonListener(StartFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    fragment.listener.onRoleSelected("HOST");
  }
}
