/*
 * Keeps subjects in an in-memory map keyed by id. The map is read from the private file
 * "subjectData" through SubjectJson when the single instance is first built and written back by
 * saveSubjects. Alongside the map it holds a current subject id set by callers, which is kept only
 * in memory. getFlashcardSetsForExam joins this map with FlashcardSetManager to pick the sets an
 * exam covers, comparing each set's creation date with the exam dates.
 */
package com.pelrarel.kangaroo.storage;

import android.content.Context;
import android.util.Log;

import com.pelrarel.app.NumberWords;
import com.pelrarel.kangaroo.R;
import com.pelrarel.kangaroo.id.IdGenerator;
import com.pelrarel.kangaroo.id.SubjectType;
import com.pelrarel.kangaroo.id.TypedId;
import com.pelrarel.kangaroo.model.Exam;
import com.pelrarel.kangaroo.model.FlashcardSet;
import com.pelrarel.kangaroo.model.Subject;
import com.pelrarel.kangaroo.json.SubjectJson;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SubjectManager
{
    private static SubjectManager instance;

    private Map<TypedId, Subject> subjects;
    /**
     * Null until setCurrentSubjectId is called, and never written to the file.
     */
    private TypedId currentSubjectId;

    private SubjectManager()
    {
        subjects = new HashMap<>();
        loadSubjects();
    }

    public static SubjectManager getInstance()
    {
        if (instance == null)
        {
            instance = new SubjectManager();
        }

        return instance;
    }

    /**
     * With a missing file or bad JSON, the map stays empty. On success it is replaced by the
     * parsed map, which is never null.
     */
    private void loadSubjects()
    {
        String data = null;

        FileInputStream fis = null;

        try
        {
            try
            {
                // With no context the problem is logged under a fixed tag and data stays null, so
                // the map stays empty.
                if (NumberWords.getAppContext() != null)
                {
                    fis = NumberWords.getAppContext().openFileInput("subjectData");

                    data = IOUtils.toString(fis, "UTF-8");
                }
                else
                {
                    Log.e("StudyLog", "Context is null");
                }
            }
            catch (FileNotFoundException e)
            {
                Log.e(NumberWords.getAppContext().getString(R.string.log_tag), "Error opening subjects file: " + e.getMessage());
            }

            if (fis != null)
            {
                fis.close();
            }
        }
        catch (Exception e)
        {
            Log.e(NumberWords.getAppContext().getString(R.string.log_tag), "Error opening subjects file: " + e.getMessage());
        }

        if (data != null)
        {
            try
            {
                JSONObject jsonSubjects = new JSONObject(data);

                subjects = SubjectJson.parseSubjects(jsonSubjects);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * s must not be null. Every call assigns a fresh id that replaces the one s had, and the
     * subject reaches the file only when saveSubjects runs.
     */
    public TypedId addSubject(Subject s)
    {
        s.setId(IdGenerator.newTypedId(new SubjectType()));
        subjects.put(s.getId(), s);

        return s.getId();
    }

    /**
     * Requires the exam's subject to be loaded and every listed set to exist in
     * FlashcardSetManager, or this throws.
     */
    public List<TypedId> getFlashcardSetsForExam(Exam exam)
    {
        List<TypedId> flashcardSets = new ArrayList<>();

        Subject subject = subjects.get(exam.getSubjectId());

        // A cumulative exam covers every flashcard set of the subject
        if (exam.isCumulative())
        {
            flashcardSets.addAll(subject.getFlashcardSets());
        }
        else
        {
            // When findPreviousExamDate gives null, every set created before this exam counts.
            Calendar previousExamDate = subject.findPreviousExamDate(exam);
            Calendar thisExamDate = exam.getExamDate();

            for (TypedId flashcardSetId : subject.getFlashcardSets())
            {
                FlashcardSet s = FlashcardSetManager.getInstance().getFlashcardSet(flashcardSetId);

                // Both bounds are strict. With the previous exam at day 10 and this one at day 20,
                // a set created on day 15 counts, while sets created exactly on day 10, exactly on
                // day 20, or on day 5 do not. Calendar.before returns false for a null argument,
                // so an exam without a date selects no sets.
                if ((previousExamDate == null || s.getCreationDate().after(previousExamDate)) && s.getCreationDate().before(thisExamDate))
                {
                    flashcardSets.add(flashcardSetId);
                }
            }
        }

        return flashcardSets;
    }

    public void setCurrentSubjectId(TypedId subjectId)
    {
        currentSubjectId = subjectId;
    }

    public Subject getSubject(TypedId id)
    {
        return subjects.get(id);
    }

    public TypedId getCurrentSubjectId()
    {
        return currentSubjectId;
    }

    /**
     * Returns null when no current id has been set or when that subject is not in the map.
     */
    public Subject getCurrentSubject()
    {
        return subjects.get(getCurrentSubjectId());
    }

    /**
     * An empty map writes nothing, leaving the earlier file as it was. Otherwise the file is
     * replaced with the full map, and a failure is only logged.
     */
    public void saveSubjects()
    {
        if (!subjects.isEmpty())
        {
            JSONObject subjectData = SubjectJson.toJson(subjects);

            try
            {
                FileOutputStream outputStream;

                outputStream = NumberWords.getAppContext().openFileOutput("subjectData", Context.MODE_PRIVATE);
                outputStream.write(subjectData.toString().getBytes());
                outputStream.close();
            }
            catch (Exception e)
            {
                Log.e(NumberWords.getAppContext().getString(R.string.log_tag), "Error saving subjects file: " + e.getMessage());
            }
        }
    }

    /**
     * Returns a new list, so callers can change it without touching the map. Its order follows the
     * HashMap and is not fixed.
     */
    public List<Subject> getAllSubjects()
    {
        List<Subject> subs = new ArrayList<>();

        for (Map.Entry<TypedId, Subject> subjectEntry : subjects.entrySet())
        {
            subs.add(subjectEntry.getValue());
        }

        return subs;
    }
}
