/*
 * Toggles a flashcard between correct and neutral. A click on a card already at state 1 returns
 * both faces to the subject color, and any other state turns them green; the fragment's callbacks
 * then receive the new state.
 */
package com.pelrarel.kangaroo;

import android.graphics.Color;
import android.view.View;

class CorrectClickListener implements View.OnClickListener {
    final FlashcardFragment fragment;

    CorrectClickListener(FlashcardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.correctState == 1) {
            fragment.correctState = -1;
            fragment.frontCard.setCardColor(fragment.subjectColor);
            fragment.backCard.setCardColor(fragment.subjectColor);
            fragment.backCard.postInvalidate();
        } else {
            fragment.correctState = 1;
            fragment.frontCard.setCardColor(Color.GREEN);
            fragment.backCard.setCardColor(Color.GREEN);
            fragment.backCard.postInvalidate();
        }

        // Runs after the colors change, so the callback receives either 1 or -1.
        fragment.callbacks.onCorrectnessChanged(fragment.correctState);
    }
}
