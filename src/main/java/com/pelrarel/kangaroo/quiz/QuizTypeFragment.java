/*
 * Offers the quiz types and a question-count field, and reports the user's pick to the attached
 * activity through QuizTypeListener. Each type button gets its own click listener, and all of them
 * share one count field that is read at click time. Those listeners call onQuizStarted on the
 * listener field.
 */
package com.pelrarel.kangaroo.quiz;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pelrarel.kangaroo.R;

public class QuizTypeFragment extends Fragment {
	public enum QuizType {MULTIPLE_CHOICE, MATCHING, FILL_IN_THE_BLANK};

	QuizTypeListener listener;

	public interface QuizTypeListener {
		public void onQuizStarted(QuizType quizType, int questionCount);
	}

	/**
	 * One shared no-op instance, so the listener field is never null before onAttach.
	 */
	private static final QuizTypeListener NO_OP_LISTENER = new NoOpQuizTypeListener();

	public QuizTypeFragment() {
		listener = NO_OP_LISTENER;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// An activity that lacks the callbacks fails here, when the fragment attaches, rather than
		// later on a button click.
		if (!(activity instanceof QuizTypeListener)) {
			throw new IllegalStateException("Activity must implement quizlet fragment callbacks.");
		}

		listener = (QuizTypeListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.choose_quiz_fragment, null);

		final EditText countEntry = (EditText) view.findViewById(R.id.question_count_entry);

		Button multipleChoiceButton = (Button) view.findViewById(R.id.choose_multiple_choice_quiz);
		multipleChoiceButton.setOnClickListener(new MultipleChoiceClickListener(this, countEntry));

		Button matchingButton = (Button) view.findViewById(R.id.choose_matching_quiz);
		matchingButton.setOnClickListener(new MatchingClickListener(this, countEntry));

		Button fillInTheBlankButton = (Button) view.findViewById(R.id.choose_fill_in_the_blank_quiz);
		fillInTheBlankButton.setOnClickListener(new FillInBlankClickListener(this, countEntry));
		// The fill-in-the-blank button is wired but hidden, so only multiple choice and matching
		// can be picked.
		fillInTheBlankButton.setVisibility(View.GONE);

		return view;
	}
}
