/*
 * Holds flashcard sets in one in-memory map keyed by id, filled from the private file
 * "flashcardsetData" when the single instance is first built. saveFlashcardSet assigns new ids,
 * and saveFlashcardSets writes the whole map back through FlashcardSetJson. deleteFlashcardSet
 * drops a set from the map and removes its flashcard rows through FlashcardDao. Changes to the map
 * reach the file only when saveFlashcardSets is called, while row deletions hit the database at
 * once.
 */
package com.pelrarel.kangaroo.storage;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.pelrarel.app.NumberWords;
import com.pelrarel.kangaroo.R;
import com.pelrarel.kangaroo.database.FlashcardDao;
import com.pelrarel.kangaroo.id.FlashcardSetType;
import com.pelrarel.kangaroo.id.IdGenerator;
import com.pelrarel.kangaroo.id.TypedId;
import com.pelrarel.kangaroo.model.FlashcardSet;
import com.pelrarel.kangaroo.json.FlashcardSetJson;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FlashcardSetManager
{
    private static FlashcardSetManager instance;

    /**
     * The map is final: loading adds entries into it rather than replacing it.
     */
    private final Map<TypedId, FlashcardSet> flashcardSets;

    private FlashcardSetManager()
    {
        flashcardSets = new HashMap<>();
        loadFlashcardSets();
    }

    /**
     * The first call constructs the instance and so reads the file. Later calls return that same
     * object.
     */
    public static FlashcardSetManager getInstance()
    {
        if (instance == null)
        {
            instance = new FlashcardSetManager();
        }

        return instance;
    }

    /**
     * With a missing file or bad JSON, the map stays empty. A repeated
     * id keeps the later set.
     */
    private void loadFlashcardSets()
    {
        String data = null;

        FileInputStream fis = null;

        try
        {
            try
            {
                // Without an app context nothing is read and data stays null, leaving the map
                // empty.
                if (NumberWords.getAppContext() != null)
                {
                    fis = NumberWords.getAppContext().openFileInput("flashcardsetData");

                    data = IOUtils.toString(fis, "UTF-8");
                }
            }
            catch (FileNotFoundException e)
            {
                Log.e(NumberWords.getAppContext().getString(R.string.log_tag), "Error opening flashcard sets file: " + e.getMessage());
            }

            if (fis != null)
            {
                fis.close();
            }
        }
        catch (Exception e)
        {
            Log.e(NumberWords.getAppContext().getString(R.string.log_tag), "Error opening flashcard sets file: " + e.getMessage());
        }

        if (data != null)
        {
            try
            {
                JSONObject jsonFlashcards = new JSONObject(data);

                List<FlashcardSet> loadedSets = FlashcardSetJson.flashcardSetsFromJson(jsonFlashcards, null);

                for (FlashcardSet flashcardSet : loadedSets)
                {
                    flashcardSets.put(flashcardSet.getId(), flashcardSet);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    public FlashcardSet getFlashcardSet(TypedId flashcardSetId)
    {
        return flashcardSets.get(flashcardSetId);
    }

    /**
     * Null gives null. Each call makes a new FlashcardSetType id and overwrites the set's own, so
     * the same object saved twice sits in the map under two keys.
     */
    public TypedId saveFlashcardSet(FlashcardSet flashcardSet)
    {
        TypedId id = null;

        if (flashcardSet != null)
        {
            id = IdGenerator.newTypedId(new FlashcardSetType());
            flashcardSet.setId(id);

            flashcardSets.put(id, flashcardSet);
        }

        return id;
    }

    /**
     * An empty map is written too, so a deleted last set stays deleted. The values are copied
     * into a list because flashcardSetsToJson takes a list.
     */
    public void saveFlashcardSets()
    {
        List<FlashcardSet> setList = new ArrayList<>();

        for (Map.Entry<TypedId, FlashcardSet> entry : flashcardSets.entrySet())
        {
            setList.add(entry.getValue());
        }

        JSONObject flashcardSetData = FlashcardSetJson.flashcardSetsToJson(setList, false, null);

        try
        {
            FileOutputStream outputStream;

            // MODE_PRIVATE replaces the file's earlier contents. On failure the map is untouched
            // and the error is only logged.
            outputStream = NumberWords.getAppContext().openFileOutput("flashcardsetData", Context.MODE_PRIVATE);
            outputStream.write(flashcardSetData.toString().getBytes());
            outputStream.close();
        }
        catch (Exception e)
        {
            Log.e(NumberWords.getAppContext().getString(R.string.log_tag), "Error saving flashcard sets file: " + e.getMessage());
        }
    }

    /**
     * A null id does nothing. The set leaves the map at once but leaves the file only at the next
     * saveFlashcardSets. Its flashcard rows, by contrast, are deleted from the database right
     * away.
     */
    public void deleteFlashcardSet(TypedId flashcardSetId)
    {
        if (flashcardSetId != null)
        {
            flashcardSets.remove(flashcardSetId);

            FlashcardDao flashcardDao = new FlashcardDao();
            flashcardDao.open();

            Cursor cursor = flashcardDao.query(flashcardSetId, false);

            // A fresh cursor sits before its first row, so moveToNext visits every row starting
            // from the first. A row that fails to delete is logged, and the loop goes on to the
            // next one.
            if (cursor != null && cursor.getCount() > 0)
            {
                while (cursor.moveToNext())
                {
                    if (!flashcardDao.delete(cursor.getLong(cursor.getColumnIndex(FlashcardDao.ID))))
                    {
                        Log.e(NumberWords.getAppContext().getString(R.string.log_tag), NumberWords.getAppContext().getString(R.string.flashcard_delete_error));
                    }
                }
            }
            // The cursor is closed even when it had no rows, and the DAO is closed after it.
            if (cursor != null)
            {
                cursor.close();
            }

            flashcardDao.close();
        }
    }
}
