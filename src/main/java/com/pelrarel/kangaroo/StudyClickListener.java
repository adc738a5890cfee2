package com.pelrarel.kangaroo;

import android.content.Intent;
import android.view.View;

import com.pelrarel.kangaroo.model.Exam;
import com.pelrarel.kangaroo.storage.SubjectManager;
import com.pelrarel.kangaroo.quizlet.QuizletActivity;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

/**
 * Responds to a user clicking the main screen's import from Quizlet button: it opens the Quizlet
 * search for the current subject.
 */
class StudyClickListener implements View.OnClickListener {
    /** The subject content fragment associated with this listener. */
    final SubjectContentFragment fragment;
    /**
     * The floating actions menu associated with this listener.
     */
    final FloatingActionsMenu menu;

    /**
     * Initialize this listener.
     * @param f the fragment associated with this listener
     * @param m the actions menu
     */
    StudyClickListener(SubjectContentFragment f, FloatingActionsMenu m) {
        fragment = f;
        menu = m;
    }


    /**
     * Open the Quizlet search; imported sets go to the current subject and its next exam.
     * @param view the view clicked
     */
    @Override
    public void onClick(View view) {
        // Both ids travel as strings made with toString(), so the receiver gets text, not id
        // objects.
        Intent intent = new Intent(fragment.getActivity(), QuizletActivity.class);
        intent.putExtra(fragment.getString(R.string.study_subject_id),
                SubjectManager.getInstance().getCurrentSubjectId().toString());

        // Add the exam id if we have one.
        Exam exam = SubjectManager.getInstance().getCurrentSubject().getNextExam();
        // The exam id is optional. With no upcoming exam the intent carries the subject id alone.
        if (exam != null) {
            intent.putExtra(fragment.getString(R.string.study_exam_id), exam.getId().toString());
        }
        fragment.startActivity(intent);
        menu.collapse();
    }
}
