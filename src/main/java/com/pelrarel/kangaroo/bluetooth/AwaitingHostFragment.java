/*
 * Guest-side card that shows one text, the term from its arguments or an empty string, and can
 * count down the seconds while the guest waits for a host. startCountdown schedules a
 * CountdownTask each second. onDetach cancels the timer, so replacing the fragment stops the
 * count.
 */
package com.pelrarel.kangaroo.bluetooth;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrarel.kangaroo.R;
import com.pelrarel.kangaroo.views.NoteCardLayout;

import java.util.Timer;

/**
 * Class definition for guest device. Shows the term sent by the host device, without the
 * "correct", "incorrect", etc. buttons.
 */
public class AwaitingHostFragment extends Fragment {

  TextView statusText;
  private String term = "";
  /**
   * Shared with CountdownTask, which decrements secondsLeft each tick and cancels the timer when
   * the count reaches zero.
   */
  Timer timer;
  int secondsLeft;

  /**
   * Counts down from 300, with the first tick one second after the call. If the view is not built
   * yet, statusText is null, so no task is scheduled and the count never starts.
   */
  public void startCountdown() {
    timer = new Timer();
    secondsLeft = 300;

    if (statusText != null) {
      statusText.setText(getActivity().getString(R.string.awaiting_host) + secondsLeft + "s");
      timer.scheduleAtFixedRate(new CountdownTask(this), 1000, 1000);
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Arguments must be set before creation; both places in this document that create this
    // fragment set a term.
    if (getArguments().containsKey(getString(R.string.flashcard_term_argument))) {
      term = getArguments().getString(getString(R.string.flashcard_term_argument));
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    NoteCardLayout layout =
        (NoteCardLayout) inflater.inflate(R.layout.bluetooth_guest_layout, null);
    statusText = (TextView) layout.findViewById(R.id.bluetooth_guest_term);
    statusText.setText(term);

    return layout;
  }

  @Override
  public void onDetach() {
    super.onDetach();

    // The countdown stops once a received card replaces this view.
    if (timer != null) {
      timer.cancel();
    }
  }
}
