package com.pelrarel.kangaroo.dialog;

import android.content.DialogInterface;

/** Responds to a user canceling the new subject name dialog. */
class CancelDialogClickListener implements DialogInterface.OnClickListener {

    /** The parent dialog of this listener. */
    final AddSubjectNameDialog dialog;

    /**
     * Create a new cancel listener.
     * @param d the parent dialog
     */
    CancelDialogClickListener(AddSubjectNameDialog d) {
        dialog = d;
    }
    /**
     * Cancel the dialog.
     * @param dialogInterface the dialog taking action
     * @param i the button clicked (ignored)
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // cancel() rather than dismiss(), so any cancel listener on the dialog runs before it
        // closes.
        dialog.getDialog().cancel();
    }
}
