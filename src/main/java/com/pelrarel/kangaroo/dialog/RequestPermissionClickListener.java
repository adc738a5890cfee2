/*
 * OK action of the storage rationale Snackbar: requests write permission through the fragment with
 * code 0, so FlashcardDialog.onRequestPermissionsResult handles the answer.
 */
package com.pelrarel.kangaroo.dialog;

import android.Manifest;
import android.view.View;

class RequestPermissionClickListener implements View.OnClickListener {
    final FlashcardDialog dialog;

    RequestPermissionClickListener(FlashcardDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
    }
}
