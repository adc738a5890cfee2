/*
 * Asks the user at runtime for read and write access to external storage on behalf of the main
 * activity. The answer comes back to that activity's permission-result callback with request code
 * 0.
 */
package com.pelrarel.kangaroo;

import android.Manifest;
import android.support.v4.app.ActivityCompat;
import android.view.View;

class StoragePermissionClickListener implements View.OnClickListener {
    final MainFlashcardSetListActivity activity;

    StoragePermissionClickListener(MainFlashcardSetListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ActivityCompat.requestPermissions(
                activity,
                new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE }, 0);
    }
}
