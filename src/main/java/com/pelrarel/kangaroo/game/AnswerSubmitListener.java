/*
 * Click handler for the flashcard submit button: it passes the typed answer to the fragment's
 * callbacks, which lead to the host activity, and then hides the soft keyboard.
 */
package com.pelrarel.kangaroo.game;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class AnswerSubmitListener implements View.OnClickListener {

    final FlashcardFragment fragment;
    final EditText answerField;

    AnswerSubmitListener(final FlashcardFragment fragment,
                         final EditText answer) {
        this.fragment = fragment;
        answerField = answer;
    }

    @Override
    public void onClick(View v) {
        fragment.callbacks.onAnswerSubmitted(answerField.getText().toString());

        // This needs the fragment to be attached, because getActivity() supplies the system
        // service.
        InputMethodManager imm = (InputMethodManager)fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(answerField.getWindowToken(), 0);
    }
}
