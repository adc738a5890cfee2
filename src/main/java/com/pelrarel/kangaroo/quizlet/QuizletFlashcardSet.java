/*
 * Maps one set from a Quizlet API JSON reply and turns it into a stored FlashcardSet.
 * asFlashcardSet saves the new set first, then opens a FlashcardDao and converts each
 * QuizletFlashcard into a term and definition pair before inserting it. When a card has an image
 * URL, the image is downloaded and written to the public pictures folder, and that file's URI
 * becomes the term. Cards still lacking a term or definition after this are skipped, and the
 * nested classes mirror the card and image objects of the reply.
 */
package com.pelrarel.kangaroo.quizlet;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.pelrarel.kangaroo.database.FlashcardDao;
import com.pelrarel.kangaroo.id.TypedId;
import com.pelrarel.kangaroo.model.FlashcardSet;
import com.pelrarel.kangaroo.storage.FlashcardSetManager;
import com.google.api.client.util.Key;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Class mapping the JSON return value from querying the Quizlet API for a Flashcard Set.
 *
 */
public class QuizletFlashcardSet {
    /**
     * May be absent or hold null entries; asFlashcardSet checks for both.
     */
    @Key("terms")
    public List<QuizletFlashcard> flashcards;
    @Key("id")
    public int setId;
    @Key("title")
    public String setTitle;
    @Key("term_count")
    public int termCount;


    public QuizletFlashcardSet() {
    }

    /**
     * Returns null when the title is missing or empty. Otherwise a set is always returned, even
     * when every card is skipped. subjectId and examId are stored on each inserted card.
     */
    public FlashcardSet asFlashcardSet(final TypedId subjectId, final TypedId noteId, final TypedId examId) {
        // Something is wrong with the JSON return, so reject the flashcard set.
        if (setTitle == null || setTitle.isEmpty()) {
            return null;
        }

        FlashcardSet flashcardSet = new FlashcardSet(setTitle);
        // The set is saved before any card is inserted, and each insert below passes
        // flashcardSet.getId().
        FlashcardSetManager.getInstance().saveFlashcardSet(flashcardSet);

        if (flashcards != null && flashcards.size() > 0) {
            String fcTerm;
            String fcDef;
            final FlashcardDao flashcardDao = new FlashcardDao();
            // Opened only when there are cards to insert, and closed after the loop inside the
            // same branch.
            flashcardDao.open();

            for (int index = 0; index < flashcards.size(); index++) {
                QuizletFlashcard qfc = flashcards.get(index);
                // Reset for every card, so one card's image state never carries over to the next.
                int isImage = 0;

                if (qfc != null) {
                    fcTerm = "";
                    fcDef = "";

                    // Besides null and empty, the literal text "null" as a URL is treated as
                    // having no image.
                    if (qfc.image != null && qfc.image.imageUrl != null && !qfc.image.imageUrl.isEmpty() && !qfc.image.imageUrl.equalsIgnoreCase("null")) {
                        // Save image to local storage; its path becomes the term and isImage is set
                        FileOutputStream fos = null;

                        try {
                            Bitmap image;
                            try (InputStream in = new URL(qfc.image.imageUrl).openStream()) {
                                image = BitmapFactory.decodeStream(in);
                            }
                            File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                            // Names have one-second resolution, but createTempFile adds its own
                            // unique part, so two images saved in the same second get different
                            // files.
                            String imageFileName = "FLASHCARD_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
                            File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
                            fcTerm = Uri.fromFile(imageFile).toString();
                            fos = new FileOutputStream(imageFile);
                            image.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            // Set only after the bitmap is written, so any failure above leaves
                            // the card as text.
                            isImage = 1;
                        } catch (Exception e) {
                            // The path of a file left empty or broken is no term.
                            fcTerm = "";
                            Log.e("Kangaroo", e.getMessage());
                            e.printStackTrace();
                        } finally {
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    // A text term is used only when no image was saved.
                    if (isImage == 0 && qfc.term != null && !qfc.term.isEmpty()) {
                        fcTerm = qfc.term;
                    }

                    // The card's definition wins. For an image card with term "Paris" and no
                    // definition, the term becomes the image URI and "Paris" becomes the
                    // definition.
                    if (qfc.definition != null && !qfc.definition.isEmpty()) {
                        fcDef = qfc.definition;
                    } else if (isImage == 1 && qfc.term != null && !qfc.term.isEmpty()) {
                        fcDef = qfc.term;
                    }

                    // A card with an empty term or definition is dropped. For example, a failed
                    // download with term "cat" and no definition gives term "cat" and an empty
                    // definition, so nothing is inserted.
                    if (fcTerm.isEmpty() || fcDef.isEmpty()) {
                        continue;
                    }

                    long id = flashcardDao.insert(subjectId, examId, flashcardSet.getId(), null, fcTerm, fcDef, isImage);
                    // Only ids of cards that were actually inserted are recorded on the set.
                    flashcardSet.addFlashcardId(id);
                }
            }

            flashcardDao.close();
        }

        return flashcardSet;
    }

    public static class QuizletFlashcard {
        @Key("term")
        public String term;
        @Key("definition")
        public String definition;

        @Key("image")
        public QuizletImage image;
    }

    public static class QuizletImage {
        @Key("url")
        public String imageUrl;
    }
}
