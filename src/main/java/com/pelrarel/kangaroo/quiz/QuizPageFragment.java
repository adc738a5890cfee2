package com.pelrarel.kangaroo.quiz;

import android.support.v4.app.Fragment;

/**
 * Base class for the quiz page fragments.
 * Provides the action bar title and a couple methods to control the quiz.
 */
public abstract class QuizPageFragment extends Fragment {
	
	/**
	 * Called to ask the fragment which title to display in the action bar for this page.
	 * @return Resource ID for the title string to display.
	 */
	public abstract int getTitleResId();
	
	/**
	 * Called to ask the fragment for the current position (index) of the question.
	 * @return Current position of the question.
	 */
	public abstract int getPosition();
	
	/**
	 * Called to ask the fragment to refresh it self entirely.
	 */
	public abstract void refresh();
}
