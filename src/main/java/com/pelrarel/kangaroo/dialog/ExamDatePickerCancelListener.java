package com.pelrarel.kangaroo.dialog;

import android.content.DialogInterface;

/** A listener for canceling the date picker dialog. */
class ExamDatePickerCancelListener implements DialogInterface.OnClickListener {

    /** The parent that uses this listener. */
    final ExamDatePickerClickListener parent;

    /**
     * Create a listener for canceling the date picker dialog.
     * @param p the exam date picker that uses this listener
     */
    ExamDatePickerCancelListener(ExamDatePickerClickListener p) {
        parent = p;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Only the picker closes. The add exam dialog stays open with its exam date unchanged.
        dialogInterface.dismiss();
    }
}
