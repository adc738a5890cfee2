package com.pelrarel.kangaroo.dialog;

import android.content.DialogInterface;

/**
 * Gives AlertDialog.Builder a positive button to create. Its click handling is replaced before
 * use.
 */
class SaveClickListener implements DialogInterface.OnClickListener {
    final FlashcardDialog dialog;

    SaveClickListener(FlashcardDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(DialogInterface d, int id) {
        // Saving is handled by the listener set on the positive button in onStart
    }
}
