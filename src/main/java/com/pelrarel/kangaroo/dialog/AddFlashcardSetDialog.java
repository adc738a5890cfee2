/*
 * Shows a dialog with one text field for a flashcard set's title, plus Save and Cancel buttons.
 * The buttons are handled by FlashcardSetSaveClickListener and FlashcardSetCancelClickListener,
 * which read titleInput and the shown dialog from this fragment.
 */
package com.pelrarel.kangaroo.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pelrarel.kangaroo.R;
import com.pelrarel.kangaroo.model.FlashcardSet;

public class AddFlashcardSetDialog extends DialogFragment {

    /**
     * Implemented by the host activity to hear of a saved set; the save listener calls it only
     * when the activity implements it.
     */
    public interface OnFlashcardSetAddedListener {
        void onFlashcardSetAdded(FlashcardSet set);
    }

    /**
     * Package-visible so the save listener can read the typed title; set anew each time
     * onCreateDialog runs.
     */
    EditText titleInput;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LinearLayout contentLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.add_flashcardset_dialog, null);
        titleInput = (EditText) contentLayout.findViewById(R.id.add_flashcard_set_title);

        builder.setView(contentLayout)
                .setPositiveButton(R.string.save, new FlashcardSetSaveClickListener(this))
                .setNegativeButton(R.string.cancel, new FlashcardSetCancelClickListener(this));

        return builder.create();
    }

}
