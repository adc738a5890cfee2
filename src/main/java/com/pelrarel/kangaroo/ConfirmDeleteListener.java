package com.pelrarel.kangaroo;

import android.content.DialogInterface;

import com.pelrarel.kangaroo.storage.FlashcardSetManager;

/** Responds to a confirm delete button click. */
class ConfirmDeleteListener implements DialogInterface.OnClickListener {

    final DeleteSetClickListener parent;

    ConfirmDeleteListener(DeleteSetClickListener p) {
        parent = p;
    }

    /**
     * Removes the set from storage, then from the subject, then from the adapter's list at the
     * position captured for the row.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Remove from flashcard set manager
        FlashcardSetManager.getInstance().deleteFlashcardSet(parent.setId);

        // Remove from subject model object
        parent.adapter.fragment.subject.removeFlashcardSet(parent.setId);

        // Remove from view
        parent.adapter.items.remove(parent.position);
        // Redraw the whole list, since its backing list just lost an item.
        parent.adapter.notifyDataSetChanged();
        dialogInterface.dismiss();

    }
}
