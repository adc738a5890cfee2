/*
 * Opens the main activity's navigation drawer from the start edge when the bound view is clicked;
 * the start edge is left or right depending on layout direction.
 */
package com.pelrarel.kangaroo;

import android.view.Gravity;
import android.view.View;

class DrawerOpenClickListener implements View.OnClickListener {
    final MainFlashcardSetListActivity activity;

    DrawerOpenClickListener(MainFlashcardSetListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.drawerLayout.openDrawer(Gravity.START);
    }
}
