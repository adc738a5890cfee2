/*
 * Hosts the quiz screen. A QuizTypeFragment in the quiz container lets the user pick a quiz type
 * and a question count, and onQuizStarted swaps in the matching QuizPageFragment with the study id
 * and count as arguments. The options menu follows the quiz state: grade and change-type appear
 * only once a quiz has started. Grading shows the score as the toolbar subtitle and swaps grade
 * for reset, and change-type returns to the picker. onOptionsItemSelected relies on the
 * quizStarted flag and on the menu saved in onCreateOptionsMenu.
 */
package com.pelrarel.kangaroo.quiz;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.pelrarel.kangaroo.NavigationDrawerActivity;
import com.pelrarel.kangaroo.R;
import com.pelrarel.kangaroo.id.IdGenerator;
import com.pelrarel.kangaroo.id.TypedId;

public class QuizActivity extends NavigationDrawerActivity implements QuizTypeFragment.QuizTypeListener {

	private TypedId studyId;
	private QuizPageFragment quizFragment;
	private QuizTypeFragment typeFragment;
	DrawerLayout drawerLayout;

	/**
	 * Read by onCreateOptionsMenu to show grade and change-type; each change to it is followed by
	 * invalidateOptionsMenu so that the menu is rebuilt.
	 */
	private boolean quizStarted = false;

	private Menu menu;

	@Override
	public void onQuizStarted(QuizTypeFragment.QuizType quizType, int questionCount) {
		quizStarted = true;

		switch (quizType) {
			case MATCHING:
				quizFragment = new MatchingQuizFragment();
				break;
			case FILL_IN_THE_BLANK:
				quizFragment = new FillInBlankQuizFragment();
				break;
			// MULTIPLE_CHOICE, the only other type, lands here.
			default:
				quizFragment = new MultipleChoiceFragment();
				break;
		}

		Bundle args = new Bundle();
		// Without a study id the argument is left out, in line with the snackbar shown in
		// onCreate.
		if (studyId != null) {
			args.putString(getString(R.string.study_id), String.valueOf(studyId));
		}

		args.putInt(getString(R.string.quiz_question_count_arg), questionCount);
		quizFragment.setArguments(args);

		getSupportFragmentManager().beginTransaction().replace(R.id.quiz_container, quizFragment).commit();

		invalidateOptionsMenu();
	}

	@Override
	public DrawerLayout getDrawerLayout() {
		return drawerLayout;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quiz_layout);

		Toolbar toolbar = (Toolbar) findViewById(R.id.quiz_toolbar);
		setSupportActionBar(toolbar);

		drawerLayout = (DrawerLayout) findViewById(R.id.quiz_layout);

		toolbar.setNavigationOnClickListener(new DrawerOpenClickListener(this));

		if (getIntent().hasExtra(getString(R.string.study_id))) {
			studyId = IdGenerator.parse(getIntent().getStringExtra(getString(R.string.study_id)));
		} else {
			// The activity stays open with studyId null, and any quiz then starts without a study
			// id argument.
			Snackbar.make(drawerLayout, R.string.quiz_no_subjects, Snackbar.LENGTH_LONG).show();
		}

		// After recreation the container's fragment is restored: a running quiz or the type picker.
		// Only a fresh start adds a type picker, so two fragments are never stacked.
		Fragment shown = getSupportFragmentManager().findFragmentById(R.id.quiz_container);
		quizFragment = shown instanceof QuizPageFragment ? (QuizPageFragment) shown : null;
		quizStarted = quizFragment != null;
		if (shown == null) {
			typeFragment = new QuizTypeFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.quiz_container, typeFragment).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.quiz_menu, menu);

		MenuItem reset = menu.findItem(R.id.reset_quiz);
		// Reset starts hidden each time the menu is rebuilt; only grading makes it visible.
		reset.setVisible(false);

		MenuItem grade = menu.findItem(R.id.grade_quiz);
		grade.setVisible(quizStarted);

		MenuItem change = menu.findItem(R.id.change_quiz_type);
		change.setVisible(quizStarted);

		this.menu = menu;

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.grade_quiz:
				int score = quizFragment.grade();
				int total = quizFragment.getQuestionCount();

				// For example, a score of 7 out of 10 fills the quiz_score format with 7 and 10.
				String value = String.format(getString(R.string.quiz_score), score, total);
				if (getSupportActionBar() != null) {
					getSupportActionBar().setSubtitle(value);
				}

				// Grade and reset swap places, so a quiz is graded once before each reset.
				item.setVisible(false);
				menu.findItem(R.id.reset_quiz).setVisible(true);
				break;

			case R.id.reset_quiz:
				item.setVisible(false);
				if (getSupportActionBar() != null) {
					getSupportActionBar().setSubtitle("");
				}

				menu.findItem(R.id.grade_quiz).setVisible(true);
				quizFragment.refresh();
				break;

			case R.id.change_quiz_type:
				quizStarted = false;
				// The last grade goes with the quiz it scored, as on reset.
				if (getSupportActionBar() != null) {
					getSupportActionBar().setSubtitle("");
				}

				typeFragment = new QuizTypeFragment();
				getSupportFragmentManager().beginTransaction().replace(R.id.quiz_container, typeFragment).commit();

				invalidateOptionsMenu();
				break;
		}

		return true;
	}

}
