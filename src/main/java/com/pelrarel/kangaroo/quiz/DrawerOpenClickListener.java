/*
 * Opens the quiz activity's navigation drawer from its start edge when the attached view is
 * clicked.
 */
package com.pelrarel.kangaroo.quiz;

import android.view.Gravity;
import android.view.View;

class DrawerOpenClickListener implements View.OnClickListener {
	
	final QuizActivity activity;
	
	DrawerOpenClickListener(QuizActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.drawerLayout.openDrawer(Gravity.START);
	}
	
};
