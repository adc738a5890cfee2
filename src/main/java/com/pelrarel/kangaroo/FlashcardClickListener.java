package com.pelrarel.kangaroo;

import android.content.Intent;
import android.view.View;

/**
 * Responds to the user clicking the flashcard button.
 */
class FlashcardClickListener implements View.OnClickListener {
    /** The subject content fragment associated with this listener. */
    final SubjectContentFragment fragment;

    /**
     * Initialize this listener.
     * @param f the fragment that uses this listener
     */
    FlashcardClickListener(SubjectContentFragment f) {
        fragment = f;
    }

    /**
     * Start a flashcard activity for this subject.
     * @param view the view clicked
     */
    @Override
    public void onClick(View view) {
        Intent intent = new Intent(fragment.getActivity(), FlashcardActivity.class);
        // This takes the fragment's nextExam id, not the manager's current subject id, and
        // always names the caller as subject_list.
        intent.putExtra(fragment.getString(R.string.study_id),
                fragment.nextExam.getId().toString());
        intent.putExtra(fragment.getString(R.string.flashcard_calling_activity), "subject_list");
        fragment.startActivity(intent);
    }
}
