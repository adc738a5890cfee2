package com.pelrarel.kangaroo.dialog;

import android.text.Editable;
import android.text.TextWatcher;

/** Listens to the subject goal entry. */
class GoalTextWatcher implements TextWatcher {

    /** Owner of this listener. */
    final SubjectGoalDialog fragment;

    /**
     * Create a Text Watcher.
     * @param f the dialog fragment using this text watcher
     */
    GoalTextWatcher(SubjectGoalDialog f) {
        fragment = f;
    }

    /** Ignored - before text changed event. */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Do nothing
    }

    /** Ignored - on text change event. */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Do nothing
    }

    /**
     * Keep the typed goal and recompute the goal labels.
     * @param editable the goal edit text after text changes
     */
    @Override
    public void afterTextChanged(Editable editable) {
        fragment.goalValue = editable.toString();
        fragment.updateGoalLabels();
    }
}
