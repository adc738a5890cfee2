/*
 * Shows the notes of the subject picked in the main activity's spinner. Each selection creates a
 * new SubjectContentFragment with the subject id as a string argument, records that subject as
 * current, and replaces the main content area with the fragment.
 */
package com.pelrarel.kangaroo;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.pelrarel.kangaroo.storage.SubjectManager;

class SubjectSelectedListener implements AdapterView.OnItemSelectedListener {
    final MainFlashcardSetListActivity activity;

    SubjectSelectedListener(MainFlashcardSetListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            activity.contentFragment = new SubjectContentFragment();
            Bundle args = new Bundle();
            args.putString(
                    activity.getString(R.string.study_subject_id),
                    activity.subjects
                            .get(position)
                            .getId().toString());
            activity.contentFragment.setArguments(args);
            SubjectManager.getInstance().setCurrentSubjectId(
                    activity.subjects.get(position).getId());
            // commitAllowingStateLoss lets the swap go through even after the activity state is
            // saved, though the change may then be lost on restore.
            activity.getFragmentManager().beginTransaction()
                    .replace(R.id.main_content, activity.contentFragment)
                    .commitAllowingStateLoss();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
