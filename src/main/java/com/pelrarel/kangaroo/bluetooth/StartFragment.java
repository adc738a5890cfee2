/*
 * Role-choice screen with host and guest buttons. Each button's listener passes a fixed role
 * string to this fragment's listener field. That field is the attached activity between onAttach
 * and onDetach, and a shared no-op otherwise.
 */
package com.pelrarel.kangaroo.bluetooth;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelrarel.kangaroo.R;

/**
 * First window to be shown when user enters Bluetooth mode, asking if user is the Host or the
 * Guest.
 */
public class StartFragment extends Fragment {

  /**
   * Shared by every instance and holds no state, so a choice made while detached is ignored.
   */
  private static final RoleListener NO_OP_LISTENER = new NoOpRoleListener();

  public interface RoleListener {

    public void onRoleSelected(String role);
  }

  RoleListener listener = NO_OP_LISTENER;

  /**
   * Fails at attach time unless the activity implements RoleListener, so only such an activity
   * receives role choices.
   */
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    if (activity instanceof RoleListener) {
      listener = (RoleListener) activity;
    } else {
      throw new IllegalStateException("Activity must implement fragment's callbacks.");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    LinearLayout layout = (LinearLayout) inflater.inflate(
        R.layout.bluetooth_start_layout, null);

    Button hostButton = (Button) layout.findViewById(R.id.host_button);
    hostButton.setOnClickListener(new HostButtonListener(this));
    Button guestButton = (Button) layout.findViewById(R.id.guest_button);
    guestButton.setOnClickListener(new GuestButtonListener(this));

    return layout;
  }

  @Override
  public void onDetach() {
    super.onDetach();

    // Reset so that a detached screen, such as one replaced by ConnectionTimeoutTask's new
    // StartFragment, no longer calls the activity.
    listener = NO_OP_LISTENER;
  }
}
