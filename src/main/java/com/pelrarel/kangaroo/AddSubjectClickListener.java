/*
 * Opens the dialog for naming a new subject when the bound view is clicked, showing it through the
 * import activity's fragment manager under a tag taken from a string resource.
 */
package com.pelrarel.kangaroo;

import android.view.View;

import com.pelrarel.kangaroo.dialog.AddSubjectNameDialog;

class AddSubjectClickListener implements View.OnClickListener {
    final ImportFlashcardSetActivity activity;

    AddSubjectClickListener(ImportFlashcardSetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        new AddSubjectNameDialog().show(activity.getFragmentManager(), activity.getString(R.string.add_subject_dialog_tag));
    }
}
