package com.pelrarel.kangaroo.dialog;

import android.content.DialogInterface;

/** Responds to user clicking the save goal button. */
class SaveGoalClickListener implements DialogInterface.OnClickListener {

    /** The fragment on which this listener is called. */
    final SubjectGoalDialog fragment;

    /**
     * Create a new save goal listener.
     * @param f the fragment that uses this listener
     */
    SaveGoalClickListener(SubjectGoalDialog f) {
        fragment = f;
    }

    /**
     * When the field is empty the subject's stored goal is left as it was. The dialog closes
     * either way.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Only save a goal the user has entered.
        if (fragment.goalValue != null && !fragment.goalValue.isEmpty()) {
            fragment.subject.setGradeGoal(Integer.parseInt(fragment.goalValue));
        }
        fragment.getDialog().dismiss();
    }
}
