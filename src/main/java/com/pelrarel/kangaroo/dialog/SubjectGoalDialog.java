package com.pelrarel.kangaroo.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrarel.kangaroo.R;
import com.pelrarel.kangaroo.id.TypedId;
import com.pelrarel.kangaroo.model.Exam;
import com.pelrarel.kangaroo.model.Subject;
import com.pelrarel.kangaroo.storage.ExamManager;
import com.pelrarel.kangaroo.storage.SubjectManager;

import java.util.ArrayList;

/**
 * Allows the user to set a subject goal.
 */
public class SubjectGoalDialog extends DialogFragment {

    /**
     * Labels of exams without their own goal. updateGoalLabels rewrites exactly these.
     */
    private ArrayList<TextView> goalLabels;
    /**
     * Last computed goal text. It equals goalValue until at least one grade exists.
     */
    private String goalText;

    Subject subject;

    /**
     * The goal as typed, or the subject's stored position when that is not -1. Null or empty means
     * no goal.
     */
    String goalValue;

    /**
     * Update the goal text based on the grades so far.
     */
    final void updateGoalLabels() {
        // A grade of -1 means not yet graded, and such exams are left out of the average.
        ArrayList<Integer> grades = new ArrayList<Integer>();
        for (TypedId id : subject.getExams()) {
            int grade = ExamManager.getInstance().getExam(id).getGrade();
            if (grade != -1) {
                grades.add(grade);
            }
        }
        goalText = goalValue;
        // Without a subject goal, or with no ungraded exam left, there is nothing to calculate.
        if (!grades.isEmpty() && grades.size() < subject.getExams().size()
                && goalValue != null && !goalValue.isEmpty()) {

            // Get fraction of exam grades remaining.
            float examCount = subject.getExams().size();
            // examCount counts all exams, graded or not, so the fraction is the share still
            // ungraded.
            float fractionRemaining = (examCount - grades.size()) / examCount;

            // Calculate grade average so far.
            float sum = 0;
            for (Integer i : grades) {
                sum += i;
            }
            float averageGrade = sum / grades.size();

            // Calculate the grade needed on the remaining exams to reach the goal.
            int goalGrade = Integer.valueOf(goalValue);
            float difference = goalGrade - averageGrade;
            // The ungraded exams must make up the whole gap, scaled by their share. Example: 4
            // exams, 2 graded at 80 and 90, goal 90, gives fraction 0.5, average 85 and difference
            // 5, so score is 85 + 5 / 0.5 = 95.
            float score = averageGrade + (difference / fractionRemaining);

            // Update goal text.
            goalText = String.valueOf(Math.round(score));
        }
        // Only labels of exams without their own goal are rewritten. The others keep a fixed goal.
        for (TextView goalLabel : goalLabels) {
            goalLabel.setText(getString(R.string.goal) + ": " + goalText);
        }
    }

    /**
     * Initialize a Goal Dialog object.  Offers a line entry for both the overall course
     * and individual exams.
     * @param savedInstanceState the app state
     * @return a dialog created with this method
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final LayoutInflater inflater = getActivity().getLayoutInflater();
        final LinearLayout layout = (LinearLayout)
                inflater.inflate(R.layout.subject_goal_dialog, null);

        // Get current subject.
        SubjectManager manager = SubjectManager.getInstance();
        subject = manager.getSubject(manager.getCurrentSubjectId());
        TextView subjectName = (TextView) layout.findViewById(R.id.goal_subject_name);
        subjectName.setText(getString(R.string.goal_for_subject) + " " + subject.getName());

        // Get view and exams.
        EditText goalEntry = (EditText) layout.findViewById(R.id.goal_entry);
        // Created before updateGoalLabels runs below, because that method iterates it. The list is
        // still empty then, so the call only sets goalText.
        goalLabels = new ArrayList<TextView>();
        if (subject.getGradeGoal() != -1) {
            goalValue = String.valueOf(subject.getGradeGoal());
            goalEntry.setText(goalValue);
            updateGoalLabels();
        }
        goalEntry.addTextChangedListener(new GoalTextWatcher(this));

        // With exams, the placeholder message is removed and one row is added per exam.
        if (!subject.getExams().isEmpty()) {
            TextView noExamTextView = (TextView) layout.findViewById(R.id.no_exams_message);
            noExamTextView.setVisibility(View.INVISIBLE);
            layout.removeView(noExamTextView);

            for (TypedId id : subject.getExams()) {
                // Get exam.
                final Exam exam = ExamManager.getInstance().getExam(id);

                // Get view.
                final LinearLayout gradeLayout =
                        (LinearLayout)inflater.inflate(R.layout.exam_grade_goal_row, null);

                // Show exam title as text label.
                TextView examName = (TextView) gradeLayout.findViewById(R.id.exam_name);
                examName.setText(exam.getTitle());

                // We'll need this later for update management.
                TextView goalLabel = (TextView) gradeLayout.findViewById(R.id.exam_goal_label);

                // Initialize goal label with exam goal.
                int goal = exam.getGradeGoal();
                // An exam with no goal takes the computed goal, which is written to the exam as
                // soon as the dialog opens. Its label is tracked so later grade edits update it.
                if (goal == -1) {
                    if (goalText != null && !goalText.isEmpty()) {
                        goal = Integer.valueOf(goalText);
                        exam.setGradeGoal(Integer.valueOf(goalText));
                    }
                    goalLabels.add(goalLabel);
                }
                goalLabel.setText((goal != -1) ?
                        getString(R.string.goal) + ": " + goal :
                        getString(R.string.goal) + ": ");

                // Initialize grade entry with exam grade.
                EditText examGrade = (EditText) gradeLayout.findViewById(R.id.exam_grade_entry);
                // A grade of -1 leaves the entry blank.
                if (exam.getGrade() != -1) {
                    examGrade.setText(String.valueOf(exam.getGrade()));
                }
                examGrade.addTextChangedListener(new ExamGradeTextWatcher(this, exam));
                layout.addView(gradeLayout);
            }
        }
        builder.setView(layout);
        // There is only a save button. Grades are written to the exams as they are typed, so
        // closing without saving does not undo them.
        builder.setPositiveButton(R.string.save, new SaveGoalClickListener(this));
        return builder.create();
    }
}
