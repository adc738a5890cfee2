/*
 * Turns messages from the connection manager into screen changes on the study activity, reading
 * and writing that activity's package-visible fields directly. State-change messages set the title
 * and the activity's connected flag. When a link is made, the host builds a quiz card from the
 * first row of the activity's cursor and sends that term to the peer. Read messages carry raw
 * bytes: text with the score prefix becomes the title, and any other text becomes the guest's
 * current card. Toast messages show the text stored under "toast" in the message data.
 */
package com.pelrarel.kangaroo.bluetooth;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pelrarel.kangaroo.R;

class ActivityHandler extends Handler {

  /**
   * The activity this handler updates, held for the handler's whole life; the cases below write
   * its connected, quizFragment and awaitingFragment fields.
   */
  final BluetoothStudyActivity activity;

  ActivityHandler(BluetoothStudyActivity activity) {
    this.activity = activity;
  }

  @Override
  public void handleMessage(Message message) {
    switch (message.what) {
      case BluetoothConnectionManager.MESSAGE_STATE_CHANGE:
        // Connection state changed; the new state is in arg1.
        switch (message.arg1) {
          // Both idle states are handled alike: the title reads not connected and connected is
          // cleared, so a pending ConnectionTimeoutTask still returns the guest to the role
          // screen.
          case BluetoothConnectionManager.STATE_NONE:
          case BluetoothConnectionManager.STATE_LISTEN:
            activity.setActionBarTitle(R.string.not_connected);
            activity.connected = false;
            break;
          case BluetoothConnectionManager.STATE_CONNECTING:
            activity.connected = false;
            // On the host, answering is turned off while a link is being made; setButtonsEnabled
            // skips any button whose view does not exist yet.
            if (activity.hostMode && activity.quizFragment != null) {
              activity.quizFragment.setButtonsEnabled(false);
            }
            activity.setActionBarTitle(R.string.connecting);
            break;
          case BluetoothConnectionManager.STATE_CONNECTED:
            activity.connected = true;
            // A guest shows and sends nothing of its own; it waits for the host's first term.
            if (!activity.hostMode) {
              activity.setActionBarTitle(R.string.connected);
              break;
            }
            // With at least one row, the host starts at row zero and builds the card from the term
            // and definition columns, but sends only the term, so the guest never receives the
            // definition.
            if (activity.cursor != null && activity.cursor.getCount() != 0) {
              activity.cursor.moveToFirst();
              Bundle args = new Bundle();
              args.putString(activity.getString(R.string.flashcard_term_argument), activity.cursor
                  .getString(activity.cursor.getColumnIndex("term")));
              args.putString(activity.getString(R.string.flashcard_definition_argument),
                  activity.cursor.getString(activity.cursor.getColumnIndex("definition")));
              activity.quizFragment = new HostQuizFragment();
              activity.quizFragment.setArguments(args);

              activity.getSupportFragmentManager()
                  .beginTransaction()
                  .replace(R.id.fragment_content, activity.quizFragment)
                  .commit();
              activity.quizFragment.setButtonsEnabled(true);

              activity.sendMessage(
                  activity.cursor.getString(activity.cursor.getColumnIndex("term")));
            } else {
              // With no cursor or no rows, the card shows a fixed message, the answer buttons are
              // disabled and the peer receives a notice instead of a term.
              Bundle args = new Bundle();
              args.putString(activity.getString(R.string.flashcard_term_argument),
                  activity.getString(R.string.need_flashcards_to_study));
              activity.quizFragment = new HostQuizFragment();
              activity.quizFragment.setArguments(args);

              activity.getSupportFragmentManager()
                  .beginTransaction()
                  .replace(R.id.fragment_content, activity.quizFragment)
                  .commit();
              activity.quizFragment.setButtonsEnabled(false);

              activity.sendMessage(activity.getString(R.string.host_contains_no_flashcards));
            }
            activity.setActionBarTitle(R.string.connected);
            break;
          default:
            break;
        }
        break;
      case BluetoothConnectionManager.MESSAGE_READ:
        byte[] buffer = (byte[]) message.obj;
        // arg1 holds the count of valid bytes, so only that prefix of the buffer is decoded with
        // the default charset; an arg1 of 10 decodes bytes 0 to 9.
        String read = new String(buffer, 0, message.arg1);

        // The host sends scores as "#score:" followed by the score text, so "#score:abc" sets the
        // title to "abc"; any other text is taken as a term.
        if (read.startsWith("#score:")) {
          activity.showScore(read.substring("#score:".length()));
        } else {
          // Show the received card.
          activity.awaitingFragment = new AwaitingHostFragment();
          Bundle arguments = new Bundle();
          arguments.putString(activity.getString(R.string.flashcard_term_argument),
              read);
          activity.awaitingFragment.setArguments(arguments);

          // Replacing the previous awaiting fragment detaches it, and its onDetach cancels any
          // running countdown.
          activity.getSupportFragmentManager().beginTransaction()
              .setCustomAnimations(R.anim.grow_from_middle, R.anim.card_flip_left_out)
              .replace(R.id.fragment_content, activity.awaitingFragment)
              .commit();
        }
        break;
      case BluetoothConnectionManager.MESSAGE_TOAST:
        Toast.makeText(activity.getApplicationContext(),
            message.getData().getString("toast"),
            Toast.LENGTH_SHORT).show();
        break;
      default:
        break;
    }
  }
}
