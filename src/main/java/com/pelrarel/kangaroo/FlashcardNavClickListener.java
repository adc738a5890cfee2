/*
 * Click listener that opens the flashcard activity's navigation drawer from the start edge, using
 * the activity's drawerLayout field.
 */
package com.pelrarel.kangaroo;

import android.view.Gravity;
import android.view.View;

class FlashcardNavClickListener implements View.OnClickListener {

    final FlashcardActivity activity;
    FlashcardNavClickListener(FlashcardActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        activity.drawerLayout.openDrawer(Gravity.START);
    }
}
