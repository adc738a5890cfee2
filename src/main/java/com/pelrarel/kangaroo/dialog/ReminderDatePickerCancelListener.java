package com.pelrarel.kangaroo.dialog;

import android.content.DialogInterface;

/** Handles backing out of the reminder date picker dialog. */
class ReminderDatePickerCancelListener implements DialogInterface.OnClickListener {

    /** The parent that uses this listener. */
    final ReminderDatePickerClickListener parent;

    /**
     * Create a listener for canceling the date picker dialog.
     * @param p the reminder date picker that uses this listener
     */
    ReminderDatePickerCancelListener(ReminderDatePickerClickListener p) {
        parent = p;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Only the picker closes. The add exam dialog stays open with its reminder date as it was.
        dialogInterface.dismiss();
    }
}
