/*
 * Creates and opens the flashcards.db file through SQLiteOpenHelper and builds the flashcards
 * table from the column names declared in FlashcardDao. onCreate runs only when the file does not
 * yet exist, so the schema below applies to databases created at version 1.
 */
package com.pelrarel.kangaroo.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FlashcardDbHelper extends SQLiteOpenHelper {

    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "flashcards.db";

    /**
     * Package-private, so only classes in this package, such as FlashcardDao, can construct it.
     */
    FlashcardDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append(FlashcardDao.TABLE_NAME).append(" (");
        sql.append(FlashcardDao.ID).append(" INTEGER PRIMARY KEY,");
        sql.append(FlashcardDao.TERM).append(" TEXT,");
        sql.append(FlashcardDao.DEFINITION).append(" TEXT,");
        // The link columns are TEXT because they hold "kind:serial" strings.
        sql.append(FlashcardDao.SUBJECT_ID).append(" TEXT,");
        sql.append(FlashcardDao.EXAMID).append(" TEXT,");
        sql.append(FlashcardDao.FLASHCARD_SET_ID).append(" TEXT,");
        sql.append(FlashcardDao.NOTE_ID).append(" TEXT,");
        // CORRECT and is_picture are INTEGER, and _id, declared INTEGER PRIMARY KEY, is SQLite's
        // row id assigned on insert.
        sql.append(FlashcardDao.CORRECT).append(" INTEGER,");
        sql.append(FlashcardDao.IS_IMAGE).append(" INTEGER);");

        db.execSQL(sql.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
