/*
 * Imports a flashcard set from a URI into the subject chosen in the import activity's spinner. It
 * parses the file, saves the set to get its id, and adds that id to the subject. It then links
 * each card to the subject, its next exam and the set in the database. Finally it saves subjects,
 * exams and sets, and navigates up.
 */
package com.pelrarel.kangaroo;

import android.net.Uri;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.Toast;

import com.pelrarel.kangaroo.database.FlashcardDao;
import com.pelrarel.kangaroo.id.TypedId;
import com.pelrarel.kangaroo.model.FlashcardSet;
import com.pelrarel.kangaroo.model.Subject;
import com.pelrarel.kangaroo.storage.ExamManager;
import com.pelrarel.kangaroo.storage.FlashcardSetManager;
import com.pelrarel.kangaroo.storage.SubjectManager;

class ImportClickListener implements View.OnClickListener {
    final ImportFlashcardSetActivity activity;
    final Uri uri;

    ImportClickListener(ImportFlashcardSetActivity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public void onClick(View view) {
        // Assumes the spinner has a selection; a null item would fail at addFlashcardSet.
        Subject selectedSubject
                = (Subject) activity.subjectSpinner
                .getSelectedItem();
        FlashcardSet newSet = activity.readFlashcardSet(uri);
        // A file that cannot be read or parsed gives no set, so nothing is imported.
        if (newSet == null) {
            Toast.makeText(activity, R.string.study_import_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // The set is saved first because its returned id is what the subject and every card link
        // refer to.
        TypedId setId =
                FlashcardSetManager.getInstance().saveFlashcardSet(newSet);
        selectedSubject.addFlashcardSet(setId);
        FlashcardDao db = new FlashcardDao();
        db.open();

        // Stays null when the subject has no upcoming exam, so the cards are linked with no exam.
        TypedId nextExamId = null;
        if (selectedSubject.getNextExam() != null) {
            nextExamId = selectedSubject.getNextExam().getId();
        }

        // Makes one updateLinks call per card id, all on the same open connection, which is closed
        // before the managers persist their data.
        for (long card : newSet.getFlashcardIds()) {
            db.updateLinks(selectedSubject.getId(), nextExamId, setId, card);
        }
        db.close();
        SubjectManager.getInstance().saveSubjects();
        ExamManager.getInstance().saveExams();
        FlashcardSetManager.getInstance().saveFlashcardSets();
        NavUtils.navigateUpFromSameTask(activity);
    }
}
