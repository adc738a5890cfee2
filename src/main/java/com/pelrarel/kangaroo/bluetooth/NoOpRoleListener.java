/*
 * Role listener StartFragment uses while detached; ignores every choice.
 */
package com.pelrarel.kangaroo.bluetooth;

final class NoOpRoleListener implements StartFragment.RoleListener {

  @Override
  public void onRoleSelected(String role) {
    // Do nothing
  }
}
