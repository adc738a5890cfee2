/*
 * Shares the flashcard set shown on the pager's current page. The set is converted to JSON,
 * written to a fixed file under the app cache directory, and offered through an ACTION_SEND intent
 * with a FileProvider content URI. Write failures show a Snackbar and skip the send. With no
 * cursor rows, the listener only collapses the menu.
 */
package com.pelrarel.kangaroo;

import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;

import com.pelrarel.kangaroo.id.IdGenerator;
import com.pelrarel.kangaroo.model.FlashcardSet;
import com.pelrarel.kangaroo.json.FlashcardSetJson;
import com.pelrarel.kangaroo.storage.FlashcardSetManager;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

class ShareFlashcardsClickListener implements View.OnClickListener {

    final FlashcardActivity activity;
    final FloatingActionsMenu menu;

    ShareFlashcardsClickListener(FlashcardActivity activity, FloatingActionsMenu menu) {
        this.activity = activity;
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        File tmp = null;
        if (activity.cursor.getCount() > 0) {
            // The cursor row index follows the pager page, the same mapping
            // AddFlashcardClickListener uses.
            activity.cursor.moveToPosition(activity.viewPager.getCurrentItem());
            String flashcardSetIdString = activity.cursor.getString(activity.cursor.getColumnIndex("flashcard_set_id"));
            FlashcardSet shareSet = FlashcardSetManager.getInstance().getFlashcardSet(IdGenerator.parse(flashcardSetIdString));
            JSONObject setJson = FlashcardSetJson.flashcardSetToJson(shareSet, true, activity);
            String flashcardJson = setJson.toString();

            try {
                File cachePath = new File(activity.getCacheDir(), "flashcards");
                // mkdirs returns false when the folder already exists, so isDirectory also accepts
                // an existing folder.
                if(cachePath.mkdirs() || cachePath.isDirectory()) {
                    // The file name is fixed, so each share overwrites the previous file.
                    tmp = new File(cachePath, "flashcards.json");
                    tmp.deleteOnExit();
                    // try-with-resources closes the writer even when write throws. The IOException
                    // then reaches the catch, which resets tmp.
                    try (FileWriter fw = new FileWriter(tmp)) {
                        fw.write(flashcardJson);
                    }
                }
                else {
                    Snackbar.make(activity.findViewById(android.R.id.content), R.string.error_saving_flashcard_file, Snackbar.LENGTH_SHORT)
                            .show();
                }
            } catch (IOException e) {
                Log.e(activity.getString(R.string.log_tag), "Error saving tmp flashcard file for sharing " + e.getMessage());
                tmp = null;
                Snackbar.make(activity.findViewById(android.R.id.content), R.string.error_saving_flashcard_file, Snackbar.LENGTH_SHORT)
                        .show();
            }
            // tmp is null when the folder could not be created or the file could not be written.
            if (tmp != null) {
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                // The authority string must match a FileProvider declared in the manifest, or
                // getUriForFile throws.
                Uri contentUri = FileProvider.getUriForFile(activity.getApplicationContext(), "com.pelrarel.kangaroo.FlashcardActivity", tmp);
                intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                // The read grant lets the receiving app open the content URI without storage
                // permission.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setType("application/json");
                activity.startActivity(intent);
            }
        }
        menu.collapse();
    }
}
