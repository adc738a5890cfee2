/*
 * Cancel button of FlashcardDialog: cancels the shown dialog, which closes it without saving.
 */
package com.pelrarel.kangaroo.dialog;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final FlashcardDialog dialog;
    CancelClickListener(FlashcardDialog dialog) {
        this.dialog = dialog;
    }
    public void onClick(DialogInterface dialogInterface, int i) {
        dialog.getDialog().cancel();
    }
}
