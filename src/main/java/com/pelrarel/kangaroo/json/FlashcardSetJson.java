/*
 * Converts flashcard sets to and from a JSON object with a "flashcardSets" array, optionally
 * carrying the cards themselves. Export reads card rows through FlashcardDao and, for picture
 * cards when an Activity is given, replaces each image URI with base64 bitmap text. Import does
 * the reverse: it writes each base64 image to a new file in the public Pictures directory and
 * announces it to the media scanner. It then inserts every card as a DAO row whose returned id
 * replaces the set's stored id list. Dates use the app's date_format resource in the default
 * locale.
 */
package com.pelrarel.kangaroo.json;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.pelrarel.app.NumberWords;
import com.pelrarel.colorpicker.BitmapUtils;
import com.pelrarel.kangaroo.R;
import com.pelrarel.kangaroo.database.FlashcardDao;
import com.pelrarel.kangaroo.id.FlashcardSetType;
import com.pelrarel.kangaroo.id.IdGenerator;
import com.pelrarel.kangaroo.id.TypedId;
import com.pelrarel.kangaroo.model.FlashcardSet;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * To JSON converter for FlashcardSet.
 */
public class FlashcardSetJson {
  /**
   * Elements for which flashcardSetFromJson returns null are skipped. A missing array or a
   * non-object element ends the loop with the sets read so far. Reading with embedded cards
   * inserts database rows, and with an Activity also image files, as a side effect.
   */
  public static List<FlashcardSet> flashcardSetsFromJson(JSONObject jsonObject, Activity activity) {
    List<FlashcardSet> flashcardSets = new ArrayList<FlashcardSet>();
    try {
      JSONArray flashcardSetJsons = jsonObject.getJSONArray("flashcardSets");
      for (int i = 0; i < flashcardSetJsons.length(); ++i) {
        JSONObject jsonObj = flashcardSetJsons.getJSONObject(i);
        FlashcardSet flashcardSet = flashcardSetFromJson(jsonObj, activity);
        if (flashcardSet != null) {
          flashcardSets.add(flashcardSet);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return flashcardSets;
  }

  /**
   * Writes the set's fields. When includeCards is true, it also writes every flashcard row that the
   * DAO returns for this set's id. The id and creationDate must be non-null, or this throws
   * NullPointerException.
   */
  public static JSONObject flashcardSetToJson(FlashcardSet flashcardSet, boolean includeCards,
                                              Activity activity) {
    JSONObject jsonObj = new JSONObject();
    try {
      jsonObj.put("id", flashcardSet.getId().toString());
      jsonObj.put("title", flashcardSet.getTitle());
      jsonObj.put("isQuizlet", flashcardSet.isQuizlet());
      DateFormat format = new SimpleDateFormat(
          NumberWords.getAppContext().getString(R.string.date_format), Locale.getDefault());
      jsonObj.put("creationDate", format.format(flashcardSet.getCreationDate().getTime()));

      JSONArray jsonArray = new JSONArray();
      // The stored ids are written as plain longs; on import they are discarded whenever a
      // "flashcards" array is also present.
      for (Long flashcardId : flashcardSet.getFlashcardIds()) {
        jsonArray.put(flashcardId.longValue());
      }
      jsonObj.put("flashcardIds", jsonArray);

      if (includeCards) {
        FlashcardDao flashcardDao = new FlashcardDao();
        flashcardDao.open();
        JSONArray flashcards = new JSONArray();
        // Each cursor row becomes one card object keyed by the names flashcardSetFromJson reads
        // back: term, definition and isPictureFlashcard, plus optional id strings.
        Cursor cursor = flashcardDao.query(flashcardSet.getId(), false);
        while (cursor.moveToNext()) {
          JSONObject flashcard = new JSONObject();
          String definition = cursor
              .getString(cursor.getColumnIndex(FlashcardDao.DEFINITION));
          flashcard.put("definition", definition);
          long flashcardId = cursor
              .getLong(cursor.getColumnIndex(FlashcardDao.ID));
          flashcard.put("flashcard_id", flashcardId);
          int isPictureFlashcard = cursor
              .getInt(cursor.getColumnIndex(FlashcardDao.IS_IMAGE));
          flashcard.put("isPictureFlashcard", isPictureFlashcard);

          // Save bitmap if picture flashcard otherwise, store text.
          String term = cursor
              .getString(cursor.getColumnIndex(FlashcardDao.TERM));
          // For picture cards the term column holds a URI string, and the image is decoded with a
          // requested size of 250 by 250 and stored as base64 text. Without an Activity the URI
          // string itself is written, and import with an Activity passes it to decodeBase64Bitmap
          // as if it were base64.
          if (isPictureFlashcard == 1 && activity != null) {
            Uri uri = Uri.parse(term);
            try {
              Bitmap flashcardBitmap = BitmapUtils.decodeSampledBitmap(uri, 250, 250, activity);
              String base64Bitmap = BitmapUtils.encodeBitmapToBase64(flashcardBitmap);
              flashcard.put("term", base64Bitmap);
            } catch (FileNotFoundException e) {
              Log.e(activity.getString(R.string.log_tag),
                  "Error reading bitmap to save to flashcard " + "file.");
            }
          } else {
            flashcard.put("term", term);
          }

          String subjectIdString = cursor.getString(cursor
              .getColumnIndex(FlashcardDao.SUBJECT_ID));
          // Null or empty id columns are left out, so import leaves the matching id null.
          if (subjectIdString != null && !subjectIdString.isEmpty()) {
            flashcard.put("subjectId", subjectIdString);
          }

          String examIdString = cursor.getString(
              cursor.getColumnIndex(FlashcardDao.EXAMID));
          if (examIdString != null && !examIdString.isEmpty()) {
            flashcard.put("examId", examIdString);
          }

          String noteIdString = cursor
              .getString(cursor.getColumnIndex(FlashcardDao.NOTE_ID));
          if (noteIdString != null && !noteIdString.isEmpty()) {
            flashcard.put("noteId", noteIdString);
          }

          flashcards.put(flashcard);
        }

        jsonObj.put("flashcards", flashcards);

        flashcardDao.close();
      }

    } catch (JSONException e) {
      e.printStackTrace();
    }
    return jsonObj;
  }

  public static JSONObject flashcardSetsToJson(List<FlashcardSet> flashcardSets, boolean saveCards,
                                               Activity activity) {
    JSONObject jsonObj = new JSONObject();
    JSONArray jsonArray = new JSONArray();
    for (FlashcardSet flashcardSet : flashcardSets) {
      JSONObject flashcardSetObj = flashcardSetToJson(flashcardSet, saveCards, activity);
      if (flashcardSetObj != null) {
        jsonArray.put(flashcardSetObj);
      }
    }

    try {
      jsonObj.put("flashcardSets", jsonArray);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return jsonObj;
  }

  /**
   * Returns null only when reading a header field throws JSONException. Any other input yields a
   * set, and a missing title is left null.
   */
  public static FlashcardSet flashcardSetFromJson(JSONObject flashcardSetObj, Activity activity) {
    TypedId id = null;
    String title = null;
    Calendar creationDate = null;
    ArrayList<Long> flashcardIds = null;
    boolean isQuizlet = false;
    try {
      if (flashcardSetObj.has("id")) {
        String idString = flashcardSetObj.getString("id");
        id = IdGenerator.parse(idString);
      }
      if (flashcardSetObj.has("title")) {
        title = flashcardSetObj.getString("title");
      }
      if (flashcardSetObj.has("creationDate")) {
        DateFormat format = new SimpleDateFormat(
            NumberWords.getAppContext().getString(R.string.date_format), Locale.getDefault());
        String date = flashcardSetObj.getString("creationDate");
        // The calendar is created before parsing, so an unparsable date leaves it at the current
        // time rather than null. The ParseException also skips isQuizlet and flashcardIds, which
        // then keep false and the constructor's empty list.
        creationDate = new GregorianCalendar();
        creationDate.setTime(format.parse(date));
      }
      if (flashcardSetObj.has("isQuizlet")) {
        isQuizlet = flashcardSetObj.getBoolean("isQuizlet");
      }
      if (flashcardSetObj.has("flashcardIds")) {
        flashcardIds = new ArrayList<Long>();
        JSONArray jsonArray = flashcardSetObj.getJSONArray("flashcardIds");
        for (int i = 0; i < jsonArray.length(); ++i) {
          long flashcardId = jsonArray.getLong(i);
          flashcardIds.add(flashcardId);
        }
      }
    } catch (JSONException e) {
      Log.e(NumberWords.getAppContext().getString(R.string.log_tag), "Error getting flashcard set");
      return null;
    } catch (ParseException e) {
      Log.e(NumberWords.getAppContext().getString(R.string.log_tag),
          "Error getting flashcard set creation " + "date");
    }

    FlashcardSet flashcardSet = new FlashcardSet(title);
    // A set without an id gets a newly generated FlashcardSetType id, so the imported cards below
    // can still be attached to it.
    if (id == null) {
      id = IdGenerator.newTypedId(new FlashcardSetType());
    }
    flashcardSet.setId(id);
    flashcardSet.setQuizlet(isQuizlet);
    // A missing creationDate key also falls back to the current time.
    flashcardSet.setCreationDate(creationDate == null ? new GregorianCalendar() : creationDate);
    if (flashcardIds != null) {
      flashcardSet.setFlashcardIds(flashcardIds);
    }
    if (id != null && flashcardSetObj.has("flashcards")) {
      try {
        // getJSONArray runs before the DAO is opened, so a "flashcards" value that is not an array
        // reaches the outer catch with the DAO unopened and the id list untouched.
        JSONArray flashcards = flashcardSetObj.getJSONArray("flashcards");
        FlashcardDao flashcardDao = new FlashcardDao();
        flashcardDao.open();
        // Clearing drops any ids read from "flashcardIds", and the list then holds only the ids
        // returned by the inserts below.
        flashcardSet.getFlashcardIds().clear();
        for (int i = 0; i < flashcards.length(); ++i) {
          try {
            JSONObject flashcard = flashcards.getJSONObject(i);
            // term, definition and isPictureFlashcard are required. A card missing any of them is
            // logged and skipped, and the rest of the array continues.
            String term = flashcard.getString("term");
            String definition = flashcard.getString("definition");
            int isPictureFlashcard = flashcard.getInt("isPictureFlashcard");

            if (isPictureFlashcard == 1 && activity != null) {
              Bitmap bitmap = BitmapUtils.decodeBase64Bitmap(term);
              // The timestamp, to the second, is only a name prefix; createTempFile appends its
              // own unique part, so several images written in the same second still get distinct
              // files.
              String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
              String imageFileName = "FLASHCARD_" + timeStamp;
              File storageDir = Environment
                  .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
              File image;
              try {
                image = File.createTempFile(imageFileName, ".jpg", storageDir);

                FileOutputStream out = new FileOutputStream(image);
                bitmap.compress(Bitmap.CompressFormat.PNG, 85, out);
                out.flush();
                out.close();

                // On success the card's term becomes the file URI, which is what export later
                // decodes back to base64.
                Uri outputFileUri = Uri.fromFile(image);
                term = outputFileUri.toString();

                // Scan image so it shows up in Gallery.
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scanIntent.setData(outputFileUri);
                activity.sendBroadcast(scanIntent);
              } catch (IOException e) {
                Log.e(activity.getString(R.string.log_tag),
                    "Error reading in bitmap from flashcard file");
              }


            }

            TypedId subjectId = null, examId = null, noteId = null;
            if (flashcard.has("subjectId")) {
              subjectId = IdGenerator.parse(flashcard.getString("subjectId"));
            }
            if (flashcard.has("examId")) {
              examId = IdGenerator.parse(flashcard.getString("examId"));
            }
            if (flashcard.has("noteId")) {
              noteId = IdGenerator.parse(flashcard.getString("noteId"));
            }

            if (term != null && definition != null) {
              // The set's own id is passed so the row belongs to this set, and the returned row id
              // is appended to the set's list.
              long flashcardId =
                  flashcardDao.insert(subjectId, examId, id, noteId, term, definition,
                                      isPictureFlashcard);
              flashcardSet.addFlashcardId(flashcardId);
            }
          } catch (JSONException e) {
            Log.e(NumberWords.getAppContext().getString(R.string.log_tag),
                "Error deserializing " + "flashcard");
          }
        }

        flashcardDao.close();
      } catch (JSONException e) {
        // Flashcards are not included.
        Log.d(NumberWords.getAppContext().getString(R.string.log_tag), "Unable to get flashcards.");
      }
    }

    return flashcardSet;
  }
}
