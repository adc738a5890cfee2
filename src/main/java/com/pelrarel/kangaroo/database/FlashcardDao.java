/*
 * Stores flashcards in one SQLite table and reads them back by the subject, exam or flashcard set
 * they are linked to. Each link column holds a TypedId in its "kind:serial" text form, or -1 where
 * a link is absent. The database handle comes from open(), so open() must run before any insert,
 * query, update or delete, and close() releases the helper afterwards. Queries return raw cursors
 * that the caller reads and closes. CORRECT starts at -1 on insert and is changed later through
 * updateCorrect.
 */
package com.pelrarel.kangaroo.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.pelrarel.app.NumberWords;
import com.pelrarel.kangaroo.id.ExamType;
import com.pelrarel.kangaroo.id.FlashcardSetType;
import com.pelrarel.kangaroo.id.SubjectType;
import com.pelrarel.kangaroo.id.TypedId;

public class FlashcardDao {
    /**
     * These column names and the table name are also used by FlashcardDbHelper to build the
     * schema, so renaming one changes the stored layout.
     */
    public static final String ID = "_id";
    public static final String TERM = "term";
    public static final String DEFINITION = "definition";
    public static final String SUBJECT_ID = "subject_id";
    public static final String EXAMID = "exam_id";
    public static final String FLASHCARD_SET_ID = "flashcard_set_id";
    public static final String NOTE_ID = "note_id";
    public static final String CORRECT = "correct";
    public static final String IS_IMAGE = "is_picture";

    static final String TABLE_NAME = "flashcards";

    /**
     * Null until open() runs, and every data method dereferences it.
     */
    private SQLiteDatabase db;

    private final FlashcardDbHelper dbHelper;

    public FlashcardDao() {
        dbHelper = new FlashcardDbHelper(NumberWords.getAppContext());
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * flashcardSetId must be non-null because its toString() is called without a check, while the
     * subject, exam and note links fall back to -1. Returns the new row id, or -1 when SQLite
     * rejects the insert.
     */
    public long insert(TypedId subjectId, TypedId examId, TypedId flashcardSetId, TypedId noteId,
                       String question, String answer, int isPicture) {
        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put(TERM, question);
        values.put(DEFINITION, answer);
        values.put(FlashcardDao.IS_IMAGE, isPicture);
        if (examId != null) {
            values.put(FlashcardDao.EXAMID, examId.toString());
        } else {
            values.put(FlashcardDao.EXAMID, -1);
        }
        values.put(FlashcardDao.FLASHCARD_SET_ID, flashcardSetId.toString());
        if (subjectId != null) {
            values.put(FlashcardDao.SUBJECT_ID, subjectId.toString());
        } else {
            values.put(FlashcardDao.SUBJECT_ID, -1);
        }
        if (noteId != null) {
            values.put(FlashcardDao.NOTE_ID, noteId.toString());
        } else {
            values.put(FlashcardDao.NOTE_ID, -1);
        }
        // Every new card starts at -1 in CORRECT, so queryUnlearned, which matches only 0, does
        // not select it.
        values.put(FlashcardDao.CORRECT, -1);
        // Insert the new row, returning the primary key value of the new row
        return db.insert(
                TABLE_NAME,
                null,
                values);
    }

    /**
     * Returns null when id is null. Otherwise it returns a cursor over all columns of the cards
     * whose link column equals id's text form. For example, an id of kind SubjectType with serial
     * 7 selects rows where subject_id is "subject:7".
     */
    public Cursor query(TypedId id, boolean randomize) {
        Cursor cursor = null;
        String linkedId;
        // Stays EXAMID when the kind is none of the three known types.
        String column = EXAMID;

        if (id != null) {
            if (id.getKind() instanceof SubjectType) {
                column = SUBJECT_ID;
            } else if (id.getKind() instanceof FlashcardSetType) {
                column = FLASHCARD_SET_ID;
            } else if (id.getKind() instanceof ExamType) {
                column = FlashcardDao.EXAMID;
            }

            linkedId = id.toString();
            String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + column + " =  ?";

            // Appended after the WHERE clause, so SQLite shuffles the matching rows on every call.
            if (randomize) {
                sql += " ORDER BY RANDOM()";
            }

            cursor = db.rawQuery(sql, new String[]{linkedId});
        }

        return cursor;
    }

    /**
     * Uses the same column choice as query() and adds the condition CORRECT = 0, passed as the
     * bound string "0".
     */
    public Cursor queryUnlearned(TypedId id, boolean randomize) {
        Cursor cursor = null;
        String linkedId;
        String column = EXAMID;

        if (id != null) {
            if (id.getKind() instanceof SubjectType) {
                column = SUBJECT_ID;
            } else if (id.getKind() instanceof FlashcardSetType) {
                column = FLASHCARD_SET_ID;
            } else if (id.getKind() instanceof ExamType) {
                column = FlashcardDao.EXAMID;
            }

            linkedId = id.toString();
            String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + column + " =  ? and "
                    + FlashcardDao.CORRECT + " = ?";

            if (randomize) {
                sql += " ORDER BY RANDOM()";
            }

            cursor = db.rawQuery(sql, new String[]{linkedId, String.valueOf(0)});
        }

        return cursor;
    }

    /**
     * Returns every card regardless of its links, always in random order.
     */
    public Cursor queryAll() {
        return db.rawQuery("SELECT * FROM " + TABLE_NAME + " ORDER BY RANDOM()", null);
    }

    public void open() throws SQLiteException {
        db = dbHelper.getWritableDatabase();
    }

    /**
     * Overwrites CORRECT on the row whose _id is flashcardId. If no row has that id, nothing
     * changes.
     */
    public void updateCorrect(int correct, long flashcardId) {
        // New value for one column
        ContentValues values = new ContentValues();
        values.put(CORRECT, correct);

        // Which row to update, based on the ID
        String selection = ID + "=" + flashcardId;

        db.update(
                TABLE_NAME,
                values,
                selection,
                null);
    }

    /**
     * Only non-null arguments are written, so a null leaves that link as stored. The note link is
     * never changed here.
     */
    public void updateLinks(TypedId subjectId, TypedId examId, TypedId flashcardSetId, long flashcardId) {
        // New values for the given links only
        ContentValues values = new ContentValues();
        if (examId != null) {
            values.put(FlashcardDao.EXAMID, examId.toString());
        }
        if (flashcardSetId != null) {
            values.put(FlashcardDao.FLASHCARD_SET_ID, flashcardSetId.toString());
        }
        if (subjectId != null) {
            values.put(FlashcardDao.SUBJECT_ID, subjectId.toString());
        }

        // Which row to update, based on the ID
        String selection = ID + "=" + flashcardId;

        db.update(
                TABLE_NAME,
                values,
                selection,
                null);
    }

    public void updateContent(String term, String definition, int isImage, long flashcardId) {
        // New values for the card's content
        ContentValues values = new ContentValues();
        values.put(FlashcardDao.TERM, term);
        values.put(FlashcardDao.DEFINITION, definition);
        values.put(FlashcardDao.IS_IMAGE, isImage);

        // Which row to update, based on the ID
        String selection = ID + "=" + flashcardId;

        db.update(
                TABLE_NAME,
                values,
                selection,
                null);
    }

    /**
     * True when a row was removed. Since _id is the primary key, at most one row matches.
     */
    public boolean delete(long id) {
        return db.delete(TABLE_NAME, FlashcardDao.ID + " = " + id, null) > 0;
    }
}
