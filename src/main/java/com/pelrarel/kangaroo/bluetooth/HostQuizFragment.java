/*
 * Host-side card showing a term and its definition from the fragment arguments, with buttons to
 * mark the answer correct, incorrect or skipped and a restart button used at the end. Each
 * button's listener calls this fragment's listener field. That field points at the attached
 * activity between onAttach and onDetach, and at a shared no-op otherwise. The activity controls
 * the card through setButtonsEnabled and showScoreSummary.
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
import android.widget.TextView;

import com.pelrarel.kangaroo.R;

/**
 * Displays a single flashcard in quiz mode. This will be used in the Bluetooth multiplayer feature,
 * when you are hosting the quiz.
 */
public class HostQuizFragment extends Fragment {

  /**
   * Shared by every instance and holds no state, so taps that arrive while detached are ignored.
   */
  private static final QuizListener NO_OP_LISTENER = new NoOpQuizListener();

  /**
   * Stays empty when the arguments lack a key, as with the no-cards card, which has no definition.
   */
  private String term = "";
  private String definition = "";
  private TextView termText;
  private TextView definitionText;

  Button correctButton;
  Button incorrectButton;
  Button skipButton;
  Button restartButton;

  public interface QuizListener {

    /**
     * Callback notifying the Activity if the user determined correct, incorrect or skipped.
     */
    public void onAnswer(Answer answer);

    /**
     * Callback notifying the Activity to restart the quiz.
     */
    public void onQuizRestart();
  }

  /**
   * Used to identify the result of the user's answer.
   */
  public static enum Answer {
    SKIPPED,
    INCORRECT,
    CORRECT,
  }

  QuizListener listener = NO_OP_LISTENER;

  /**
   * The view must be built, because the buttons and text fields are used without null checks; the
   * three answer buttons give way to restart, and the summary replaces the term.
   */
  public void showScoreSummary(String text) {
    correctButton.setVisibility(View.GONE);
    incorrectButton.setVisibility(View.GONE);
    skipButton.setVisibility(View.GONE);
    restartButton.setVisibility(View.VISIBLE);

    termText.setText(text);
    definitionText.setText("");
  }

  /**
   * Before onCreateView the buttons are null and nothing changes; the restart button is never
   * touched.
   */
  public void setButtonsEnabled(boolean enabled) {
    if (correctButton != null) {
      correctButton.setEnabled(enabled);
    }

    if (incorrectButton != null) {
      incorrectButton.setEnabled(enabled);
    }

    if (skipButton != null) {
      skipButton.setEnabled(enabled);
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // Fails at attach time unless the activity can receive answers and restart requests.
    if (activity instanceof QuizListener) {
      listener = (QuizListener) activity;
    } else {
      throw new IllegalStateException("Activity must implement fragment's callbacks.");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Arguments must be set before creation; a missing key keeps the empty default.
    if (getArguments().containsKey(getString(R.string.flashcard_term_argument))) {
      term = getArguments().getString(getString(R.string.flashcard_term_argument));
    }

    if (getArguments().containsKey(getString(R.string.flashcard_definition_argument))) {
      definition = getArguments().getString(getString(R.string.flashcard_definition_argument));
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    LinearLayout layout = (LinearLayout) inflater.inflate(
        R.layout.bluetooth_host_layout, container, false);
    termText = (TextView) layout.findViewById(R.id.flashcard_host_term);
    termText.setText(term);
    definitionText = (TextView) layout.findViewById(R.id.flashcard_host_defintion);
    definitionText.setText(definition);

    correctButton = (Button) layout.findViewById(R.id.flashcard_host_correct);
    correctButton.setOnClickListener(new CorrectClickListener(this));
    incorrectButton = (Button) layout.findViewById(R.id.flashcard_host_incorrect);
    incorrectButton.setOnClickListener(new IncorrectClickListener(this));
    skipButton = (Button) layout.findViewById(R.id.flashcard_host_skip);
    skipButton.setOnClickListener(new SkipClickListener(this));
    restartButton = (Button) layout.findViewById(R.id.flashcard_host_restart);
    restartButton.setOnClickListener(new RestartClickListener(this));

    return layout;
  }

  @Override
  public void onDetach() {
    super.onDetach();

    // Reset so that a detached card no longer calls the activity it was attached to.
    listener = NO_OP_LISTENER;
  }
}
