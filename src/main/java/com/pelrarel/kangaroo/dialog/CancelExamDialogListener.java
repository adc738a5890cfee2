package com.pelrarel.kangaroo.dialog;

import android.content.DialogInterface;

/** Cancels the add new exam dialog. */
class CancelExamDialogListener implements DialogInterface.OnClickListener {

    final AddExamDialog fragment;

    CancelExamDialogListener(AddExamDialog f) {
        fragment = f;
    }

    /**
     * Cancel dialog when the cancel button is pressed.
     * @param dialogInterface the dialog generating the event
     * @param i the button clicked - ignored
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // cancel() runs any cancel listener on the dialog before it closes. Nothing is saved.
        fragment.getDialog().cancel();
    }
}
