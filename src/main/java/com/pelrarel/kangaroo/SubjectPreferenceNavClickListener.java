/*
 * Click listener that opens the settings activity's navigation drawer from the start edge, using
 * the activity's drawerLayout field.
 */
package com.pelrarel.kangaroo;

import android.view.Gravity;
import android.view.View;

class SubjectPreferenceNavClickListener implements View.OnClickListener {
    final SubjectPreferenceActivity activity;
    SubjectPreferenceNavClickListener(SubjectPreferenceActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        activity.drawerLayout.openDrawer(Gravity.START);
    }
}
