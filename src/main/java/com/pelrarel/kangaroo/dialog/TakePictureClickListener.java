/*
 * Take-picture button of FlashcardDialog: switches the dialog to picture mode, then starts the
 * camera if write storage permission is held, or asks for it first. After a grant, the capture
 * resumes in onRequestPermissionsResult.
 */
package com.pelrarel.kangaroo.dialog;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.pelrarel.app.NumberWords;

class TakePictureClickListener implements View.OnClickListener {
    final FlashcardDialog dialog;

    TakePictureClickListener(FlashcardDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        dialog.selectTextButton.setVisibility(View.VISIBLE);
        dialog.termInput.setVisibility(View.GONE);
        dialog.termImage.setVisibility(View.VISIBLE);
        dialog.pictureMode = true;
        // The views switch to picture mode before this check, so they stay that way even if
        // permission is later refused.
        int permissionCheck = ActivityCompat.checkSelfPermission(NumberWords.getAppContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            dialog.dispatchImageCapture();
        } else {
            dialog.requestStoragePermission();
        }
    }
}
