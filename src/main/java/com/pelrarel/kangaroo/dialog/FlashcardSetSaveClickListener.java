/*
 * Save button of AddFlashcardSetDialog: builds a set from the typed title, stores it through the
 * FlashcardSetManager singleton, tells the host activity if it listens, then dismisses the dialog.
 */
package com.pelrarel.kangaroo.dialog;

import android.content.DialogInterface;

import com.pelrarel.kangaroo.model.FlashcardSet;
import com.pelrarel.kangaroo.storage.FlashcardSetManager;

class FlashcardSetSaveClickListener implements DialogInterface.OnClickListener {

    final AddFlashcardSetDialog dialog;

    FlashcardSetSaveClickListener(AddFlashcardSetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        FlashcardSet set = new FlashcardSet(dialog.titleInput.getText().toString());
        FlashcardSetManager.getInstance().saveFlashcardSet(set);
        // An activity that does not implement the callback is skipped; the set is saved either
        // way.
        if (dialog.getActivity() instanceof AddFlashcardSetDialog.OnFlashcardSetAddedListener) {
            AddFlashcardSetDialog.OnFlashcardSetAddedListener listener = (AddFlashcardSetDialog.OnFlashcardSetAddedListener) dialog.getActivity();
            listener.onFlashcardSetAdded(set);
        }
        dialog.getDialog().dismiss();
    }
}
