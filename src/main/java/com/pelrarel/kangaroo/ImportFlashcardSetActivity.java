/*
 * Lets the user pick a subject and import a flashcard set from a content or file URI delivered in
 * the launching intent. onCreate builds the layout, fills the subject spinner from SubjectManager,
 * takes the intent's URI and wires the add-subject and import buttons to their listeners.
 * readFlashcardSet reads the stream as text, parses it as JSON and converts it with
 * FlashcardSetJson. onSubjectNamed refreshes the spinner after a new subject is added.
 */
package com.pelrarel.kangaroo;

import android.app.Activity;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.pelrarel.kangaroo.dialog.AddSubjectNameDialog.OnSubjectNameListener;
import com.pelrarel.kangaroo.id.SubjectAdapter;
import com.pelrarel.kangaroo.model.FlashcardSet;
import com.pelrarel.kangaroo.json.FlashcardSetJson;
import com.pelrarel.kangaroo.model.Subject;
import com.pelrarel.kangaroo.storage.SubjectManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class ImportFlashcardSetActivity extends Activity
    implements OnSubjectNameListener
{
    Spinner subjectSpinner;

    private SubjectAdapter subjectAdapter;

    /**
     * Returns null for any scheme other than content or file, for a null stream, and for any read
     * or parse failure, which is only logged. Lines are rejoined with "\n" before the whole text
     * is parsed as one JSON object.
     */
    FlashcardSet readFlashcardSet(Uri intentURI)
    {
        FlashcardSet importedFlashcardSet = null;
        String scheme = intentURI.getScheme();
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)
                || ContentResolver.SCHEME_FILE.equals(scheme))
        {
            try
            {
                InputStream stream = getContentResolver().openInputStream(intentURI);
                if (stream != null)
                {
                    StringBuilder textBuilder = new StringBuilder();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                    String line;
                    while ((line = reader.readLine()) != null)
                    {
                        textBuilder.append(line).append("\n");
                    }
                    stream.close();
                    JSONObject importedJSON = new JSONObject(textBuilder.toString());

                    importedFlashcardSet =
                            FlashcardSetJson.flashcardSetFromJson(importedJSON, this);
                }


            }
            catch (Exception e)
            {
                Log.e(getString(R.string.log_tag),
                        "Error opening flashcard set file: " +
                        e.getMessage());
            }
        }

        return importedFlashcardSet;
    }

    @Override
    public void onSubjectNamed(Subject subject)
    {
        // Reloads all subjects after one is added and selects the new one. If indexOf gives -1,
        // the current selection stays.
        subjectAdapter.setSubjects(SubjectManager.getInstance().getAllSubjects());
        // The spinner counts and picks items from the adapter's own list, so it gets them too.
        subjectAdapter.clear();
        subjectAdapter.addAll(subjectAdapter.getSubjects());
        int newPosition = subjectAdapter.getSubjects().indexOf(subject);
        subjectAdapter.notifyDataSetChanged();
        if (newPosition != -1)
        {
            subjectSpinner.setSelection(newPosition);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Inflated without a parent; it becomes the content view only after its views are wired.
        LinearLayout importLayout = (LinearLayout) getLayoutInflater()
                .inflate(R.layout.import_flashcard_set, null);

        subjectSpinner = importLayout.findViewById(R.id.subject_selection);

        subjectAdapter = new SubjectAdapter(this,
                SubjectManager.getInstance().getAllSubjects());

        subjectSpinner.setAdapter(subjectAdapter);

        // The URI is kept in a local for the import button's listener and is then removed from the
        // intent.
        final Uri backupURI = getIntent().getData();

        if (backupURI != null)
        {
            getIntent().setData(null);
        }

        Button addSubjectButton = importLayout.findViewById(R.id.add_new_subject_button);
        addSubjectButton.setOnClickListener(new AddSubjectClickListener(this));

        Button importButton = importLayout.findViewById(R.id.import_set);
        importButton.setOnClickListener(new ImportClickListener(this, backupURI));

        setContentView(importLayout);
    }
}
