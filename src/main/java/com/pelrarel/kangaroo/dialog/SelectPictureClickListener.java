package com.pelrarel.kangaroo.dialog;

import android.content.Intent;
import android.view.View;

/**
 * Switches to picture mode and lets the user pick an image. The picked URI comes back to
 * FlashcardDialog.onActivityResult under request code 2002.
 */
class SelectPictureClickListener implements View.OnClickListener {
    final FlashcardDialog dialog;

    SelectPictureClickListener(FlashcardDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.selectTextButton.setVisibility(View.VISIBLE);
        dialog.termInput.setVisibility(View.GONE);
        dialog.termImage.setVisibility(View.VISIBLE);
        dialog.pictureMode = true;
        // A document is opened, not just read, so that its read grant can be kept for later.
        Intent pickIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
        pickIntent.setType("image/*");
        dialog.startActivityForResult(pickIntent, 2002);
    }
}
