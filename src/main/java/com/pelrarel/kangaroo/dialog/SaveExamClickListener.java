/*
 * Builds an Exam from the add-exam dialog's fields and stores it through the exam manager with the
 * reminder and calendar choices. It then links the exam's id to the current subject, tells the
 * hosting activity if it listens, and dismisses the dialog.
 */
package com.pelrarel.kangaroo.dialog;

import android.content.DialogInterface;
import android.util.Log;

import com.pelrarel.kangaroo.R;
import com.pelrarel.kangaroo.id.TypedId;
import com.pelrarel.kangaroo.model.Exam;
import com.pelrarel.kangaroo.model.Subject;
import com.pelrarel.kangaroo.storage.ExamManager;
import com.pelrarel.kangaroo.storage.SubjectManager;

import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Responds to a user clicking the Save Exam button.
 */
class SaveExamClickListener implements DialogInterface.OnClickListener {

    final AddExamDialog fragment;

    SaveExamClickListener(AddExamDialog f) {
        fragment = f;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Exam exam = new Exam(fragment.nameInput.getText().toString());

        // Starts as now, so if the shown text does not parse with the dialog's date format, the
        // exam is dated at the moment of saving and the error is only logged.
        Calendar examDate = new GregorianCalendar();
        try {
            examDate.setTime(fragment.dateFormat.parse(fragment.examDateView
                    .getText().toString()));
        } catch (ParseException e) {
            Log.e(fragment.getString(R.string.log_tag),
                    "Error parsing exam date: " + e.getMessage());
        }
        exam.setExamDate(examDate);

        // Same fallback: unparsable reminder text leaves the reminder at the current time.
        Calendar reminderDate = new GregorianCalendar();
        try {
            reminderDate.setTime(fragment.dateFormat.parse(fragment.reminderDateView
                    .getText().toString()));
        } catch (ParseException e) {
            Log.e(fragment.getString(R.string.log_tag),
                    "Error parsing reminder date: " + e.getMessage());
        }
        exam.setReminderDate(reminderDate);

        if (fragment.cumulativeCheckBox.isChecked()) {
            exam.setCumulative(true);
        } else {
            exam.setCumulative(false);
        }

        // Both the exam's subject id and the subject that receives the exam's id come from the
        // manager's current subject.
        exam.setSubjectId(SubjectManager.getInstance().getCurrentSubjectId());
        Subject subject =
                SubjectManager.getInstance().getSubject(SubjectManager.getInstance().getCurrentSubjectId());
        // Store the exam and add its id to the current subject.
        TypedId id = ExamManager.getInstance().saveExam(exam, fragment.reminderCheckBox.isChecked(),
                fragment.calendarCheckBox.isChecked());
        // Only a non-null id is added to the subject, while the activity is still notified and the
        // dialog still closes either way.
        if (id != null) {
            subject.addExam(id);
        }
        // Notify the calling activity.
        if (fragment.getActivity() instanceof AddExamDialog.OnExamAddedListener) {
            ((AddExamDialog.OnExamAddedListener) fragment.getActivity()).onExamAdded();
        }
        fragment.getDialog().dismiss();
    }
}
