package com.pelrarel.kangaroo;

import android.view.View;

import com.pelrarel.kangaroo.dialog.AddFlashcardSetDialog;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

/**
 * Responds to a user clicking the add flashcard set button.
 */
class AddSetClickListener implements View.OnClickListener {
    /** The subject content fragment associated with this listener. */
    final SubjectContentFragment fragment;
    /** The floating actions menu associated with this listener. */
    final FloatingActionsMenu menu;

    /**
     * Initialize this listener.
     * @param f the fragment associated with this listener
     * @param m the actions menu
     */
    AddSetClickListener(SubjectContentFragment f, FloatingActionsMenu m) {
        fragment = f;
        menu = m;
    }

    /**
     * Open the add flashcard set dialog.
     * @param view the view clicked
     */
    @Override
    public void onClick(View view) {
        // Each click shows a new dialog under the tag from add_flashcard_set_dialog_tag, so that
        // tag is what finds it again in the fragment's manager.
        AddFlashcardSetDialog dialog = new AddFlashcardSetDialog();
        dialog.show(fragment.getFragmentManager(),
                fragment.getString(R.string.add_flashcard_set_dialog_tag));
        menu.collapse();
    }
}
