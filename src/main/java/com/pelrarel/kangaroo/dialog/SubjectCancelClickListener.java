/*
 * Cancel button of AddSubjectDialog: cancels the shown dialog, so no subject is added and the
 * listener is not called.
 */
package com.pelrarel.kangaroo.dialog;

import android.content.DialogInterface;

class SubjectCancelClickListener implements DialogInterface.OnClickListener {
    final AddSubjectDialog dialog;

    SubjectCancelClickListener(AddSubjectDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialog.getDialog().cancel();
    }
}
