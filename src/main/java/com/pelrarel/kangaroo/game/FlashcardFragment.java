package com.pelrarel.kangaroo.game;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrarel.colorpicker.BitmapUtils;
import com.pelrarel.kangaroo.R;

/**
 * Shows one flashcard term as text or as an image, plus the result of the previous answer. The
 * host activity must implement Callbacks.
 */
public class FlashcardFragment extends Fragment {

    // Fragments activity (must implement Callbacks)
    Callbacks callbacks = noOpCallbacks;

    // Empty no operation callbacks
    private static final Callbacks noOpCallbacks = new EmptyFlashcardCallbacks();

    public interface Callbacks {
        void onAnswerSubmitted(String answer);
    }

    private String term;
    private String resultText;
    private boolean correct = false;
    private boolean gameStart = true;
    private boolean gameWait = false;

    /**
     * Terms starting with these schemes are treated as image references and shown as a thumbnail
     * instead of text.
     */
    private boolean isContentOrFileUri(String text) {
        return text.startsWith("content:") || text.startsWith("file:");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // insure that the activity implements the callback
        if (!(activity instanceof Callbacks)) {
            // Fails fast at attach rather than on the first submitted answer.
            throw new IllegalStateException(
                    "Activity must implement fragment's callbacks.");
        }

        this.callbacks = (Callbacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get any arguments passed to this fragment
        if(getArguments().containsKey(getString(R.string.flashcard_term_argument)))
            this.term = getArguments().getString(getString(R.string.flashcard_term_argument));

        if(getArguments().containsKey("game_start"))
            this.gameStart = getArguments().getBoolean("game_start");

        if(getArguments().containsKey("game_wait"))
            this.gameWait = getArguments().getBoolean("game_wait");

        if(!this.gameStart) {
            // Did the user answer the flashcard correctly?
            this.gameStart = false;
            // The presence of correct_arg means the answer was wrong. Its value is the right
            // answer, shown after the "incorrect" string.
            if (getArguments().containsKey("correct_arg")) {
                this.correct = false;

                // Player answered the flashcard incorrectly.  Display correct answer
                this.resultText = this.getString(R.string.incorrect);
                this.resultText += " " + getArguments().getString("correct_arg");
            } else {
                this.correct = true;
                this.resultText = this.getString(R.string.correct);
            }
        }

        // We want to persist this fragment during rotations etc.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final ScrollView layout = (ScrollView) inflater.inflate(
                R.layout.game_flashcard_layout, container, false);

        // Get the controls
        EditText answerTextView = (EditText) layout.findViewById(R.id.game_flashcard_answer);

        // Set the correct/incorrect indicator
        TextView lastResultText = (TextView) layout.findViewById(R.id.game_last_result);
        // resultText is null at game start, but that line is hidden below.
        lastResultText.setText(this.resultText);

        // Hide the result text if this is the start of a game
        if(this.gameStart) {
            lastResultText.setVisibility(View.GONE);
        }
        else
        {
            lastResultText.setVisibility(View.VISIBLE);
            if(this.correct)
                lastResultText.setTextColor(Color.GREEN);
            else
                lastResultText.setTextColor(Color.RED);
        }
        TextView flashcardTerm = (TextView) layout.findViewById(R.id.game_flashcard_term);
        ImageView flashcardTermImage = (ImageView) layout.findViewById(R.id.game_flashcard_term_image);

        // Does the flashcard term contain a file reference?
        if(isContentOrFileUri(term)) {
            // Let's set the thumbnail view.
            BitmapUtils.loadImageInto(Uri.parse(term), 200, 200, getActivity(), flashcardTermImage);

            // Hide the text view and show the image view.
            flashcardTerm.setVisibility(View.GONE);
            flashcardTermImage.setVisibility(View.VISIBLE);
        } else {
            flashcardTerm.setText(this.term);
            flashcardTerm.setVisibility(View.VISIBLE);
            flashcardTermImage.setVisibility(View.GONE);
        }

        final Button answerButton = (Button) layout.findViewById(R.id.game_submit_answer);
        answerButton.setOnClickListener(new AnswerSubmitListener(this, answerTextView));

        // Hide the GUI controls if this is a WAIT step
        if(gameWait) {
            answerTextView.setVisibility(View.GONE);
            answerButton.setVisibility(View.GONE);
            layout.findViewById(R.id.game_speak_answer).setVisibility(View.GONE);
        }
        return layout;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // The no-op callbacks are restored, so a click arriving after detach goes nowhere.
        callbacks = noOpCallbacks;
    }
}
