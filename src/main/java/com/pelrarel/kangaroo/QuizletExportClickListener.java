/*
 * Starts QuizletActivity with the flashcard set id read from the activity's cursor, then collapses
 * the menu. The listener does not move the cursor, so the id comes from whatever row the cursor is
 * already on.
 */
package com.pelrarel.kangaroo;

import android.content.Intent;
import android.view.View;

import com.pelrarel.kangaroo.id.IdGenerator;
import com.pelrarel.kangaroo.id.TypedId;
import com.pelrarel.kangaroo.quizlet.QuizletActivity;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

class QuizletExportClickListener implements View.OnClickListener {

    final FlashcardActivity activity;
    final FloatingActionsMenu menu;

    QuizletExportClickListener(FlashcardActivity activity, FloatingActionsMenu menu) {
        this.activity = activity;
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        String idString = activity.cursor.getString(activity.cursor.getColumnIndex("flashcard_set_id"));
        TypedId flashcardSetId = IdGenerator.parse(idString);
        Intent intent = new Intent(activity, QuizletActivity.class);
        // The id string must parse to an id, because toString is called on the result without a
        // check.
        intent.putExtra(activity.getString(R.string.quizlet_export_arg), flashcardSetId.toString());
        activity.startActivity(intent);
        menu.collapse();
    }
}
