/*
 * Switches FlashcardDialog back to a typed term: shows the term field, hides the image and this
 * button, and clears pictureMode so saving reads the text. imageUri is left as it was.
 */
package com.pelrarel.kangaroo.dialog;

import android.view.View;

class SelectTextClickListener implements View.OnClickListener {
    final FlashcardDialog dialog;

    SelectTextClickListener(FlashcardDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.selectTextButton.setVisibility(View.GONE);
        dialog.termInput.setVisibility(View.VISIBLE);
        dialog.termImage.setVisibility(View.GONE);
        dialog.pictureMode = false;

    }
}
