/*
 * Cancel button of AddFlashcardSetDialog: cancels the shown dialog, so no set is created or saved.
 */
package com.pelrarel.kangaroo.dialog;

import android.content.DialogInterface;

class FlashcardSetCancelClickListener implements DialogInterface.OnClickListener {

    final AddFlashcardSetDialog dialog;

    FlashcardSetCancelClickListener(AddFlashcardSetDialog dialog) {
        this.dialog = dialog;
    }


    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialog.getDialog().cancel();
    }
}
