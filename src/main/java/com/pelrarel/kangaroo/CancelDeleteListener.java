/*
 * Closes the delete-confirmation dialog by cancelling it when the user answers no, so the set
 * stays in storage, the subject and the list.
 */
package com.pelrarel.kangaroo;

import android.content.DialogInterface;

/** Responds to a cancel delete button click. */
class CancelDeleteListener implements DialogInterface.OnClickListener {

    final DeleteSetClickListener parent;

    CancelDeleteListener(DeleteSetClickListener p) {
        parent = p;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
