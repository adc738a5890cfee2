/*
 * Ignores quiz starts; QuizTypeFragment holds it until an activity attaches.
 */
package com.pelrarel.kangaroo.quiz;

final class NoOpQuizTypeListener implements QuizTypeFragment.QuizTypeListener {
	@Override
	public void onQuizStarted(QuizTypeFragment.QuizType quizType, int questionCount) {
	}
}
