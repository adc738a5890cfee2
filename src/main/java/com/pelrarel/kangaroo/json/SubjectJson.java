/*
 * Converts subjects between an in-memory map keyed by id and a JSON object whose "subjectList"
 * array holds one object per subject. toJson walks the map and turns each subject into an object
 * holding its id, name, grade goal and three arrays of id strings. parseSubjects reads that array
 * back and rebuilds the map, keyed by each subject's own id. JSON errors are caught inside both
 * directions rather than thrown, so each hands back whatever it had built before the failure.
 */
package com.pelrarel.kangaroo.json;

import android.util.Log;

import com.pelrarel.app.NumberWords;
import com.pelrarel.kangaroo.R;
import com.pelrarel.kangaroo.id.IdGenerator;
import com.pelrarel.kangaroo.id.TypedId;
import com.pelrarel.kangaroo.model.Subject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubjectJson
{
    /**
     * Without a "subjectList" array the JSONException is caught and an empty map comes back. An
     * element that is not an object stops the loop but keeps the subjects already added. Entries
     * that subjectFromJson rejects are skipped. When two entries share an id, the later one
     * replaces the earlier.
     */
    public static Map<TypedId, Subject> parseSubjects(JSONObject subjectData)
    {
        Map<TypedId, Subject> subjects = new HashMap<>();

        try
        {
            JSONArray subjectListJson = subjectData.getJSONArray("subjectList");

            for (int i = 0; i < subjectListJson.length(); i++)
            {
                Subject s = subjectFromJson(subjectListJson.getJSONObject(i));

                if (s != null)
                {
                    subjects.put(s.getId(), s);
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return subjects;
    }

    /**
     * The keys here must match those read in subjectFromJson: "gradeGoal" holds the grade goal,
     * "noteIds" the notes and "flashcardSetIds" the flashcard sets. A failed put returns
     * the object filled up to that point.
     */
    private static JSONObject subjectToJson(Subject subject)
    {
        JSONObject subjectJson = new JSONObject();

        try
        {
            // The id goes out as its string form and the name under "title", which are the keys
            // subjectFromJson checks before building a subject.
            subjectJson.put("id", subject.getId().toString());
            subjectJson.put("title", subject.getName());
            subjectJson.put("gradeGoal", subject.getGradeGoal());

            JSONArray examIds = new JSONArray();

            for (TypedId examId : subject.getExams())
            {
                examIds.put(examId.toString());
            }

            subjectJson.put("examIds", examIds);

            JSONArray noteIds = new JSONArray();

            for (TypedId noteId : subject.getNotes())
            {
                noteIds.put(noteId.toString());
            }

            subjectJson.put("noteIds", noteIds);

            JSONArray flashcardSetIds = new JSONArray();

            for (TypedId flashcardSetId : subject.getFlashcardSets())
            {
                flashcardSetIds.put(flashcardSetId.toString());
            }

            subjectJson.put("flashcardSetIds", flashcardSetIds);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return subjectJson;
    }

    /**
     * The map keys themselves are not written; each subject contributes its own id. The list
     * follows HashMap iteration, so it has no fixed order.
     */
    public static JSONObject toJson(Map<TypedId, Subject> subjects)
    {
        JSONObject subjectJson = new JSONObject();
        JSONArray subjectJsonList = new JSONArray();

        for (Map.Entry<TypedId, Subject> subject : subjects.entrySet())
        {
            JSONObject subjectOut = subjectToJson(subject.getValue());

            if (subjectOut != null)
            {
                subjectJsonList.put(subjectOut);
            }
        }

        try
        {
            subjectJson.put("subjectList", subjectJsonList);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return subjectJson;
    }

    /**
     * Returns null unless both "id" and "title" are present; a missing grade goal falls back to 0
     * and missing arrays to empty lists. Because id and title are read first, a JSONException
     * later still yields a subject holding what was read so far. For example, if reading the third
     * entry of "noteIds" throws, examIds is complete, noteIds holds two ids and flashcardSetIds
     * stays empty.
     */
    private static Subject subjectFromJson(JSONObject subjectJson)
    {
        TypedId id = null;
        String title = null;
        ArrayList<TypedId> examIds = new ArrayList<>();
        ArrayList<TypedId> noteIds = new ArrayList<>();
        ArrayList<TypedId> flashcardSetIds = new ArrayList<>();
        int gradeGoal = 0;

        try
        {
            if (subjectJson.has("id"))
            {
                id = IdGenerator.parse(subjectJson.getString("id"));
            }

            if (subjectJson.has("title"))
            {
                title = subjectJson.getString("title");
            }

            if (subjectJson.has("gradeGoal"))
            {
                gradeGoal = subjectJson.getInt("gradeGoal");
            }

            if (subjectJson.has("examIds"))
            {
                JSONArray jsonArray = subjectJson.getJSONArray("examIds");

                for (int i = 0; i < jsonArray.length(); i++)
                {
                    examIds.add(IdGenerator.parse(jsonArray.getString(i)));
                }
            }

            if (subjectJson.has("noteIds"))
            {
                JSONArray jsonArray = subjectJson.getJSONArray("noteIds");

                for (int i = 0; i < jsonArray.length(); i++)
                {
                    noteIds.add(IdGenerator.parse(jsonArray.getString(i)));
                }
            }

            if (subjectJson.has("flashcardSetIds"))
            {
                JSONArray jsonArray = subjectJson.getJSONArray("flashcardSetIds");

                for (int i = 0; i < jsonArray.length(); i++)
                {
                    flashcardSetIds.add(IdGenerator.parse(jsonArray.getString(i)));
                }
            }
        }
        catch (JSONException e)
        {
            // The exception is logged and not rethrown, so control falls through to the id and
            // title check below with whatever was gathered.
            Log.e(NumberWords.getAppContext().getString(R.string.log_tag), "Error getting subject id");
        }

        Subject subject = null;

        if (id != null && title != null)
        {
            subject = new Subject(title);
            subject.setId(id);
            subject.setGradeGoal(gradeGoal);

            subject.setFlashcardSets(flashcardSetIds);
            subject.setExams(examIds);
            subject.setNotes(noteIds);
        }

        return subject;
    }
}
