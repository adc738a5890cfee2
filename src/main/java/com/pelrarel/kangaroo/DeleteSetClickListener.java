/*
 * Shows a yes/no alert before deleting a flashcard set. On yes, the confirm listener uses this
 * object's adapter, set id and position to remove the set from storage, from the subject and from
 * the list. On no, the cancel listener only closes the alert.
 */
package com.pelrarel.kangaroo;

import android.view.View;

import com.pelrarel.kangaroo.id.TypedId;

/**
 * Asks the user to confirm deleting a flashcard set item.
 */
class DeleteSetClickListener implements View.OnClickListener {

    final SubjectContentFragment.NoteAdapter adapter;
    final TypedId setId;
    /**
     * Index into the adapter's items that the confirm listener removes from the list.
     */
    final int position;

    DeleteSetClickListener(SubjectContentFragment.NoteAdapter h, TypedId id, int p) {
        adapter = h;
        setId = id;
        position = p;
    }

    @Override
    public void onClick(View view) {
        android.support.v7.app.AlertDialog.Builder builder =
                new android.support.v7.app.AlertDialog.Builder(adapter.context);
        builder.setTitle(adapter.fragment.getString(R.string.delete_flashcard_set));
        // Not cancelable, so the alert closes only through the yes or no button, never by back
        // press or an outside touch.
        builder.setMessage(adapter.fragment.getString(R.string.confirm_delete)).setCancelable(false)
                .setPositiveButton(adapter.fragment.getString(R.string.yes),
                        new ConfirmDeleteListener(this))
                .setNegativeButton(adapter.fragment.getString(R.string.no),
                        new CancelDeleteListener(this));
        builder.create().show();
    }
}
