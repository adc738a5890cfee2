/*
 * Toggles a flashcard between incorrect and neutral. A click on a card already at state 0 restores
 * the subject color, and any other state turns both faces red; the fragment's callbacks then
 * receive the new state.
 */
package com.pelrarel.kangaroo;

import android.graphics.Color;
import android.view.View;

class IncorrectClickListener implements View.OnClickListener {
    final FlashcardFragment fragment;

    IncorrectClickListener(FlashcardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.correctState == 0) {
            fragment.correctState = -1;
            fragment.frontCard.setCardColor(fragment.subjectColor);
            fragment.backCard.setCardColor(fragment.subjectColor);
            fragment.backCard.postInvalidate();
        } else {
            fragment.correctState = 0;
            fragment.frontCard.setCardColor(Color.RED);
            fragment.backCard.setCardColor(Color.RED);
            fragment.backCard.postInvalidate();
        }
        // Runs after the change, so the callback receives either 0 or -1.
        fragment.callbacks.onCorrectnessChanged(fragment.correctState);
    }
}
