/*
 * Shows the end-of-game card with the final score and, when one is given, the player's place, and
 * sends its exit button to the host activity. Both values are read from the arguments once in
 * onCreate, and setRetainInstance keeps the instance across configuration changes. While the
 * fragment is attached, callbacks is the activity, which onAttach requires to implement Callbacks.
 * Before attaching and after detaching it is a no-op, so ExitClickListener can call it at any
 * time.
 */
package com.pelrarel.kangaroo.game;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelrarel.kangaroo.R;
import com.pelrarel.kangaroo.views.NoteCardLayout;

public class GameEndFragment extends Fragment {

    private String finalScore;
    /**
     * Empty by default so that onCreateView can tell no place was passed.
     */
    private String place = "";

    private static final String SCORE_ARG = "final_score";
    private static final String PLACE_ARG = "place_argument";
    // Fragments activity (must implement Callbacks)
    Callbacks callbacks = noOpCallbacks;
    // Empty no operation callbacks
    private static final Callbacks noOpCallbacks = new EmptyGameEndCallbacks();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // insure that the activity implements the callback
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException(
                    "Activity must implement fragment's callbacks.");
        }

        this.callbacks = (Callbacks) activity;
    }

    public interface Callbacks {
        void onExitRequested();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments must be set before creation, as showGameEnd does. A missing score leaves
        // finalScore null, and the score TextView then shows empty text.
        if(getArguments().containsKey(SCORE_ARG)) {
            this.finalScore = getArguments().getString(SCORE_ARG);
        }

        if(getArguments().containsKey(PLACE_ARG)) {
            this.place = getArguments().getString(PLACE_ARG);
        }

        // We want to persist this fragment during rotations etc.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Insert the fragment layout just like a normal activity
        NoteCardLayout layout = (NoteCardLayout) inflater.inflate(R.layout.game_end_layout, null);

        // Set the Final Score text
        final TextView finalScoreText = (TextView) layout.findViewById(R.id.game_final_score);
        finalScoreText.setText(this.finalScore);

        final TextView placeText = (TextView) layout.findViewById(R.id.game_place);
        // With no place, the layout's own text for this view stays.
        if(!this.place.isEmpty())
            placeText.setText(this.place);

        // Setup the click event listener for the button
        final Button exitButton = (Button) layout.findViewById(R.id.exit_game);
        exitButton.setOnClickListener(new ExitClickListener(this));

        return layout;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        callbacks = noOpCallbacks;
    }
}
