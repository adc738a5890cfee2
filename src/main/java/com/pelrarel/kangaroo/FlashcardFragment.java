/*
 * Shows one flashcard as a two-sided card in a ViewFlipper whose child 0 is the front and child 1
 * the back. onCreate reads its arguments: term, definition, starting side, correctness state,
 * whether one side is an image URI, and whether to show the fromQuizlet icons. onCreateView then
 * builds both faces from those values. correctState is shared with CorrectClickListener and
 * IncorrectClickListener, which recolor the cards and report changes through callbacks. Those
 * callbacks are the host activity while attached and a no-op object otherwise. flipCard,
 * updateCorrectState and the listeners touch views, so onCreateView must have run before any of
 * them is called.
 */
package com.pelrarel.kangaroo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pelrarel.colorpicker.BitmapUtils;
import com.pelrarel.kangaroo.views.NoteCardLayout;

public class FlashcardFragment extends Fragment {

    /**
     * The empty-string defaults apply when the matching argument key is absent.
     */
    private String term = "";
    private String definition = "";
    /**
     * -1 is neutral, 0 incorrect and 1 correct. The field is package-visible so the click
     * listeners can read and toggle it.
     */
    int correctState = -1;
    private boolean frontFirst = true;
    private boolean hasImage = false;
    private boolean fromQuizlet = false;

    ViewFlipper flipper;
    NoteCardLayout frontCard;
    NoteCardLayout backCard;
    /**
     * Neutral card color. It stays -1 unless the color-flashcards preference is on, as set in
     * onCreate.
     */
    int subjectColor;

    /**
     * Never null: it starts as NO_OP_CALLBACKS, becomes the activity in onAttach and is reset in
     * onDetach, so listeners can call it without a check.
     */
    FlashcardCallbacks callbacks;
    private static final FlashcardCallbacks NO_OP_CALLBACKS = new NoOpFlashcardCallbacks();

    public FlashcardFragment() {
        callbacks = NO_OP_CALLBACKS;
    }

    public interface FlashcardCallbacks {
        void onCorrectnessChanged(int state);
    }

    /**
     * Sets no animations itself, so it uses whatever the flipper last had, such as those set by
     * FlipClickListener.
     */
    public void flipCard() {
        if (flipper.getDisplayedChild() == 0) {
            flipper.showNext();
        } else {
            flipper.showPrevious();
        }
    }

    /**
     * Set the color of the card to correspond with the new correct/incorrect state.
     * @param state the new state: 0 = incorrect, 1 = correct, -1 = neutral
     */
    public void updateCorrectState(int state) {
        // Unlike the click listeners, this neither notifies callbacks nor calls postInvalidate. A
        // value other than -1, 0 or 1 is stored but leaves the colors as they were.
        correctState = state;
        if (state == -1) {
            frontCard.setCardColor(subjectColor);
            backCard.setCardColor(subjectColor);
        } else if (state == 0) {
            frontCard.setCardColor(Color.RED);
            backCard.setCardColor(Color.RED);
        } else if (state == 1) {
            frontCard.setCardColor(Color.GREEN);
            backCard.setCardColor(Color.GREEN);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement FlashcardCallbacks or attaching fails immediately; the cast
        // replaces the no-op default.
        if (activity instanceof FlashcardCallbacks) {
            callbacks = (FlashcardCallbacks) activity;
        } else {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each key is read only if present, so a missing key keeps that field's default.
        if (getArguments() != null) {
            if (getArguments().containsKey(getString(R.string.flashcard_front_argument))) {
                frontFirst = getArguments().getBoolean(getString(R.string.flashcard_front_argument));
            }
            if (getArguments().containsKey(getString(R.string.flashcard_term_argument))) {
                term = getArguments().getString(getString(R.string.flashcard_term_argument));
            }
            if (getArguments().containsKey(getString(R.string.flashcard_definition_argument))) {
                definition = getArguments().getString(getString(R.string.flashcard_definition_argument));
            }
            if (getArguments().containsKey(getString(R.string.flashcard_correct_argument))) {
                correctState = getArguments().getInt(getString(R.string.flashcard_correct_argument));
            }
            if (getArguments().containsKey(getString(R.string.flashcard_has_image_argument))) {
                hasImage = getArguments().getBoolean(getString(R.string.flashcard_has_image_argument));
            }
            if (getArguments().containsKey(getString(R.string.from_quizlet_argument))) {
                fromQuizlet = getArguments().getBoolean(getString(R.string.from_quizlet_argument));
            }
        }
        // Reset on every create. It is replaced by the saved subject color only when the
        // color-flashcards preference is true, and the saved color falls back to the primary color
        // resource.
        subjectColor = -1;
        SharedPreferences prefs = getActivity().getSharedPreferences(
                getString(R.string.preferences_key), Context.MODE_PRIVATE);
        if (prefs.getBoolean(getString(R.string.color_flashcards_key), false)) {
            subjectColor = prefs.getInt(getString(R.string.subject_color_key),
                    getResources().getColor(R.color.primary_color));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout viewLayout = (LinearLayout) inflater.inflate(R.layout.flashcard_view_flipper, container, false);
        frontCard = (NoteCardLayout) viewLayout.findViewById(R.id.flashcard_flip_front);
        backCard = (NoteCardLayout) viewLayout.findViewById(R.id.flashcard_flip_back);

        // With an image, either the term or the definition is an image URI, and the term is tried
        // first. If the term parses with no scheme, the definition is taken as the URI and the
        // term becomes the text. For example, plain text such as "cell" has no scheme, so
        // defOnFront becomes true.
        if (hasImage) {
            Uri imageUri = Uri.parse(term);
            String textToShow = definition;
            boolean defOnFront = false;
            if (imageUri.getScheme() == null || imageUri.getScheme().isEmpty()) {
                defOnFront = true;
                imageUri = Uri.parse(definition);
                textToShow = term;
            }

            if (!defOnFront) {
                // Set the image on both sides.
                // Set the definition on the back.
                TextView termText = (TextView) viewLayout.findViewById(R.id.flashcard_front_term);
                termText.setVisibility(View.GONE);
                ImageView termImage = (ImageView) viewLayout.findViewById(R.id.flashcard_front_term_image);
                termImage.setVisibility(View.VISIBLE);
                // Each face that shows the image loads it separately into its own ImageView,
                // requested at 200 by 200.
                BitmapUtils.loadImageInto(imageUri, 200, 200, getActivity(), termImage);

                termText = (TextView) viewLayout.findViewById(R.id.flashcard_back_term);
                termText.setVisibility(View.GONE);
                termImage = (ImageView) viewLayout.findViewById(R.id.flashcard_back_term_image);
                termImage.setVisibility(View.VISIBLE);
                BitmapUtils.loadImageInto(imageUri, 200, 200, getActivity(), termImage);

                TextView defText = (TextView) viewLayout.findViewById(R.id.flashcard_back_defintion);
                defText.setText(textToShow);



            } else {
                // Set the term on the front.
                // Set the image on the back.
                TextView termText = (TextView) viewLayout.findViewById(R.id.flashcard_front_term);
                termText.setVisibility(View.VISIBLE);
                termText.setText(textToShow);

                ImageView termImage = (ImageView) viewLayout.findViewById(R.id.flashcard_front_term_image);
                termImage.setVisibility(View.GONE);

                termText = (TextView) viewLayout.findViewById(R.id.flashcard_back_term);
                termText.setVisibility(View.GONE);
                termImage = (ImageView) viewLayout.findViewById(R.id.flashcard_back_term_image);
                termImage.setVisibility(View.VISIBLE);
                BitmapUtils.loadImageInto(imageUri, 200, 200, getActivity(), termImage);

                TextView defText = (TextView) viewLayout.findViewById(R.id.flashcard_back_defintion);
                defText.setText(textToShow);
            }
        } else {
            // Plain text card: the term appears on both faces, and the back adds the definition
            // under it.
            TextView frontText = (TextView) viewLayout.findViewById(R.id.flashcard_front_term);
            frontText.setText(term);
            frontText.setVisibility(View.VISIBLE);
            ImageView frontImage = (ImageView) viewLayout.findViewById(R.id.flashcard_front_term_image);
            frontImage.setVisibility(View.GONE);

            TextView backTermText = (TextView) viewLayout.findViewById(R.id.flashcard_back_term);
            backTermText.setText(term);
            backTermText.setVisibility(View.VISIBLE);
            ImageView backTermImage = (ImageView) viewLayout.findViewById(R.id.flashcard_back_term_image);
            backTermImage.setVisibility(View.GONE);

            TextView backText = (TextView) viewLayout.findViewById(R.id.flashcard_back_defintion);
            backText.setText(definition);
        }


        ImageView correctView = (ImageView) viewLayout.findViewById(R.id.flashcard_correct);
        correctView.setOnClickListener(new CorrectClickListener(this));

        ImageView incorrectView = (ImageView) viewLayout.findViewById(R.id.flashcard_incorrect);
        incorrectView.setOnClickListener(new IncorrectClickListener(this));

        flipper = (ViewFlipper) viewLayout.findViewById(R.id.flashcard_flipper);
        // A card asked to open on its back starts flipped.
        if (!frontFirst) {
            flipper.setDisplayedChild(1);
        }

        // A click on the root layout that no child consumes flips the card; the correct and
        // incorrect images have their own listeners.
        viewLayout.setOnClickListener(new FlipClickListener(this));

        // Applies the restored correctState before display, using the same mapping as
        // updateCorrectState. For example, a card recreated with state 0 shows red at once.
        if (correctState == -1) {
            frontCard.setCardColor(subjectColor);
            backCard.setCardColor(subjectColor);
        } else if (correctState == 0) {
            frontCard.setCardColor(Color.RED);
            backCard.setCardColor(Color.RED);
        } else if (correctState == 1) {
            frontCard.setCardColor(Color.GREEN);
            backCard.setCardColor(Color.GREEN);
        }

        ImageView quizletIcon = (ImageView) viewLayout.findViewById(R.id.flashcard_from_quizlet);
        ImageView backQuizletIcon = (ImageView) viewLayout.findViewById(R.id.flashcard_back_from_quizlet);
        if (fromQuizlet) {
            quizletIcon.setVisibility(View.VISIBLE);
            backQuizletIcon.setVisibility(View.VISIBLE);
        } else {
            quizletIcon.setVisibility(View.GONE);
            backQuizletIcon.setVisibility(View.GONE);
        }
        return viewLayout;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference, so listener clicks after detach go to the no-op object.
        callbacks = NO_OP_CALLBACKS;
    }
}
