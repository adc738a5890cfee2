/*
 * Opens the add-flashcard dialog from the flashcard screen's floating menu and pre-fills it with
 * ids. When the activity's cursor has no rows, the ids come from the current subject in
 * SubjectManager; otherwise they come from the cursor row under the pager's current page. The ids
 * are collected in a Bundle under keys from string resources, then the dialog is shown and the
 * menu collapsed. The listener reads the activity's cursor, viewPager and studyUnit fields at
 * click time, so those must be set before the first click.
 */
package com.pelrarel.kangaroo;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import com.pelrarel.kangaroo.dialog.FlashcardDialog;
import com.pelrarel.kangaroo.id.IdGenerator;
import com.pelrarel.kangaroo.id.TypedId;
import com.pelrarel.kangaroo.model.Exam;
import com.pelrarel.kangaroo.model.Subject;
import com.pelrarel.kangaroo.storage.SubjectManager;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

class AddFlashcardClickListener implements View.OnClickListener {

    final FlashcardActivity activity;
    final FloatingActionsMenu menu;

    AddFlashcardClickListener(FlashcardActivity activity, FloatingActionsMenu menu) {
        this.activity = activity;
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        Bundle args = new Bundle();
        // With no rows there is nothing to copy from, so the subject comes from SubjectManager,
        // which must have a current subject here. The exam key is added only when that subject has
        // a next exam, and the set key only when the activity has a studyUnit.
        if (activity.cursor.getCount() == 0) { //add from empty fragment
            TypedId selectedSubjectId = SubjectManager.getInstance().getCurrentSubjectId();
            args.putString(activity.getString(R.string.study_subject_id), selectedSubjectId.toString());
            Subject subject = SubjectManager.getInstance().getCurrentSubject();
            Exam nextExam = subject.getNextExam();
            if (nextExam != null) {
                args.putString(activity.getString(R.string.study_exam_id), nextExam.getId().toString());
            }
            if (activity.studyUnit != null) {
                args.putString(activity.getString(R.string.flashcard_set_id), activity.studyUnit.toString());
            }
        }
        else { //add from populated fragment
            // The cursor row index follows the pager page: on page 2, row 2 is read. A column
            // whose value does not parse to an id leaves its key out of the Bundle, so the dialog
            // sees a missing key rather than a null string.
            activity.cursor.moveToPosition(activity.viewPager.getCurrentItem());
            String subjectIdString = activity.cursor.getString(activity.cursor.getColumnIndex("subject_id"));
            TypedId subjectId = IdGenerator.parse(subjectIdString);
            if (subjectId != null) {
                args.putString(activity.getString(R.string.study_subject_id), subjectId.toString());
            }
            String flashcardSetIdString = activity.cursor.getString(activity.cursor.getColumnIndex("flashcard_set_id"));
            TypedId flashcardSetId = IdGenerator.parse(flashcardSetIdString);
            if (flashcardSetId != null) {
                args.putString(activity.getString(R.string.flashcard_set_id), flashcardSetId.toString());
            }
            String examIdString = activity.cursor.getString(activity.cursor.getColumnIndex("exam_id"));
            TypedId examId = IdGenerator.parse(examIdString);
            if (examId != null) {
                args.putString(activity.getString(R.string.study_exam_id), examId.toString());
            }
            String noteIdString = activity.cursor.getString(activity.cursor.getColumnIndex("note_id"));
            TypedId noteId = IdGenerator.parse(noteIdString);
            if (noteId != null) {
                args.putString(activity.getString(R.string.study_note_id), noteId.toString());
            }
        }

        DialogFragment dialog = new FlashcardDialog();
        dialog.setArguments(args);
        dialog.show(activity.getFragmentManager(), activity.getString(R.string.add_flashcard_dialog_tag));
        // The menu is collapsed after the dialog is shown, so it is closed behind the dialog.
        menu.collapse();
    }
}
