package com.pelrarel.kangaroo.dialog;

import android.text.Editable;
import android.text.TextWatcher;

import com.pelrarel.kangaroo.model.Exam;

/** Starts listening to entries to individual exam score text edit views. */
class ExamGradeTextWatcher implements TextWatcher {

    /** Owner of this listener. */
    final SubjectGoalDialog fragment;
    /** Exam whose grade is being watched. */
    final Exam exam;

    /**
     * Create a Text Watcher.
     * @param f the dialog fragment using this text watcher
     * @param e the exam whose grade we're watching
     */
    ExamGradeTextWatcher(SubjectGoalDialog f, Exam e) {
        fragment = f;
        exam = e;
    }

    /** Ignored - before text changed event. */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Do nothing
    }

    /**
     * Ignored - on text change event.
     * @param charSequence the text the user entered
     * @param i the start of the change
     * @param i1 (unused)
     * @param i2 (unused)
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Do nothing
    }

    /**
     * Update the model and the text if the goal has changed based on the grade.
     * @param editable the score edit text after text changes
     */
    @Override
    public void afterTextChanged(Editable editable) {
        // An emptied field leaves the exam's last grade in place. Otherwise the grade is written
        // to the exam at once, before any save, and the goal labels are recomputed.
        if (editable.length() > 0) {
            exam.setGrade(Integer.parseInt(editable.toString()));
            fragment.updateGoalLabels();
        }
    }
}
