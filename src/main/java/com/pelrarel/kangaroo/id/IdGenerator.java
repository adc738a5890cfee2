/*
 * Issues and parses TypedIds. New serials come from one counter kept in a private app file and
 * shared by all entity kinds, so serials are unique across subjects, exams and flashcard sets.
 * parse turns the "name:serial" text produced by TypedId.toString back into a TypedId by matching
 * the name against the three registered kinds.
 */
package com.pelrarel.kangaroo.id;

import android.content.Context;
import android.util.Log;

import com.pelrarel.app.NumberWords;
import com.pelrarel.kangaroo.R;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class IdGenerator {
    /**
     * The kinds parse recognises; a name not in this list parses as null.
     */
    private static final ArrayList<EntityType> types = new ArrayList<EntityType>();

    static {
        types.add(new SubjectType());
        types.add(new ExamType());
        types.add(new FlashcardSetType());
    }

    /**
     * The file "generatedId" holds the last issued number as decimal text, and the result is that
     * plus one. E.g. "41" gives 42, and the file is rewritten to "42". A missing or unreadable
     * file gives 0.
     */
    private static int nextId() {
        int result = 0;
        FileInputStream in = null;

        try {
            in = NumberWords.getAppContext().openFileInput("generatedId");
        } catch (FileNotFoundException e) {
            Log.e(NumberWords.getAppContext().getString(R.string.log_tag), "Error opening id file: "
                    + e.getMessage());
        }

        if (in != null) {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String idString = reader.readLine();
                reader.close();

                result = Integer.parseInt(idString) + 1;
            } catch (Exception e) {
                Log.d(NumberWords.getAppContext().getString(R.string.log_tag), "Id file couldn't be read starting id count at 0"
                        + e.getMessage());
            }
        }

        // Saved even when the file was missing, so the first call writes "0" and the next call
        // returns 1.
        saveLastId(result);

        return result;
    }

    public static TypedId newTypedId(EntityType kind) {
        return new TypedId(kind, nextId());
    }

    /**
     * Returns null for null, empty or unknown-prefix input. For example, "Exam:12" matches
     * ExamType ignoring case and gives an ExamType id with serial 12.
     */
    public static TypedId parse(String idString) {
        TypedId id = null;

        if (idString != null && !idString.isEmpty()) {
            String[] data = idString.split(":");

            // The loop does not stop at a match. Because the names differ, at most one type
            // matches, and the other types leave id unchanged.
            for (EntityType type : types) {
                id = data[0].equalsIgnoreCase(type.getName()) ? new TypedId(type, Integer.valueOf(data[1])) : id;
            }
        }

        return id;
    }

    private static void saveLastId(int num) {
        FileOutputStream out;
        String idString;

        try {
            // MODE_PRIVATE replaces the file's contents, so the file holds only the latest number.
            out = NumberWords.getAppContext().openFileOutput("generatedId", Context.MODE_PRIVATE);
            idString = String.valueOf(num);
            out.write(idString.getBytes());
            out.close();
        } catch (Exception e) {
            Log.e(NumberWords.getAppContext().getString(R.string.log_tag), "Error saving id file: " + e.getMessage());
        }
    }
}
