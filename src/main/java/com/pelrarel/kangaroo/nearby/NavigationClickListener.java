/*
 * Opens the activity's drawer from the start edge when the toolbar's navigation icon is tapped;
 * StudyNearbyActivity.onCreate installs it.
 */
package com.pelrarel.kangaroo.nearby;

import android.view.Gravity;
import android.view.View;

class NavigationClickListener implements View.OnClickListener {

    final StudyNearbyActivity activity;

    NavigationClickListener(StudyNearbyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.drawerLayout.openDrawer(Gravity.START);
    }
}
