/*
 * Toolbar navigation click handler that opens the activity's drawerLayout from the start edge.
 */
package com.pelrarel.kangaroo.game;

import android.view.Gravity;
import android.view.View;

class DrawerOpenListener implements View.OnClickListener {

    final FlashcardGameActivity activity;

    DrawerOpenListener(final FlashcardGameActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View view) {
        activity.drawerLayout.openDrawer(Gravity.START);
    }
}
