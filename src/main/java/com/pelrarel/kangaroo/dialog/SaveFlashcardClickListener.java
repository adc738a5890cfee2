package com.pelrarel.kangaroo.dialog;

import android.view.View;
import android.widget.Toast;

import com.pelrarel.kangaroo.FlashcardActivity;
import com.pelrarel.kangaroo.R;
import com.pelrarel.kangaroo.database.FlashcardDao;
import com.pelrarel.kangaroo.storage.FlashcardSetManager;

/**
 * Links a FlashcardDialog to its save button.  The usual click listener
 * behavior on a dialog button cause it to always get dismissed.
 */
class SaveFlashcardClickListener implements View.OnClickListener {

    final FlashcardDialog dialog;

    SaveFlashcardClickListener(@SuppressWarnings("SameParameterValue") FlashcardDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View v) {
        // Needs a definition plus the term of the current mode: a non-empty imageUri in picture
        // mode, term text otherwise. Otherwise a toast appears and the dialog stays open.
        if ((dialog.pictureMode ? dialog.imageUri == null || dialog.imageUri.toString().isEmpty()
                : dialog.termInput.getText().toString().isEmpty())
                || dialog.definitionInput.getText().toString().isEmpty()) {
            Toast.makeText(dialog.getActivity(), dialog.getString(R.string.term_and_definition_must_be_entered), Toast.LENGTH_SHORT).show();
        } else {
            FlashcardDao dao = new FlashcardDao();
            dao.open();
            // Stored as 1 for an image term and 0 for text.
            int picture = dialog.pictureMode ? 1 : 0;
            // Null or -999 means no stored card, so a new one is created and added to its set. Any
            // other id updates that card in place.
            if (dialog.flashcardId == null || dialog.flashcardId == -999)
                if (dialog.pictureMode) {
                    FlashcardSetManager.getInstance()
                            .getFlashcardSet(dialog.flashcardSet)
                            .addFlashcardId(dao.insert(dialog.subject, dialog.exam, dialog.flashcardSet, dialog.note, dialog.imageUri.toString(), dialog.definitionInput.getText().toString(), picture));

                } else {
                    FlashcardSetManager.getInstance()
                            .getFlashcardSet(dialog.flashcardSet)
                            .addFlashcardId(dao.insert(dialog.subject, dialog.exam, dialog.flashcardSet, dialog.note, dialog.termInput.getText().toString(), dialog.definitionInput.getText().toString(), picture));
                }
            else {
                if (dialog.pictureMode)
                    dao.updateContent(dialog.imageUri.toString(), dialog.definitionInput.getText().toString(), picture, dialog.flashcardId);
                else
                    dao.updateContent(dialog.termInput.getText().toString(), dialog.definitionInput.getText().toString(), picture, dialog.flashcardId);
            }
            ((FlashcardActivity) dialog.getActivity()).refreshCards();
            dao.close();
            // This View listener replaced the built-in auto-dismiss, so the dialog must be closed
            // here.
            dialog.getDialog().dismiss();
        }
    }
}
