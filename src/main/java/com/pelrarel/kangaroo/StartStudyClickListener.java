package com.pelrarel.kangaroo;

import android.content.Intent;
import android.view.View;

/**
 * Opens FlashcardActivity for the next exam. onClick relies on nextExam being non-null, which
 * holds because this listener is attached only when it is set.
 */
class StartStudyClickListener implements View.OnClickListener {
    final SubjectContentFragment fragment;

    StartStudyClickListener(SubjectContentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(fragment.getActivity(), FlashcardActivity.class);
        intent.putExtra(fragment.getString(R.string.study_id),
                fragment.nextExam.getId().toString());
        // "subject_list" tells FlashcardActivity which screen called it.
        intent.putExtra(fragment.getString(R.string.flashcard_calling_activity),
                "subject_list");
        fragment.startActivity(intent);
    }
}
