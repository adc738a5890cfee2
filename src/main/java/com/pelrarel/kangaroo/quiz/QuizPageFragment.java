package com.pelrarel.kangaroo.quiz;

import android.support.v4.app.Fragment;

/**
 * Base class for the quiz page fragments.
 * Provides the methods that grade, count and reset the quiz.
 */
public abstract class QuizPageFragment extends Fragment {
	
	/**
	 * Called when the user grades the quiz: scores the page and marks its answers.
	 * @return Number of questions answered right.
	 */
	public abstract int grade();
	
	/**
	 * Called with the grade to ask the fragment how many questions it holds.
	 * @return Number of questions on the page.
	 */
	public abstract int getQuestionCount();
	
	/**
	 * Called to ask the fragment to refresh it self entirely.
	 */
	public abstract void refresh();
}
