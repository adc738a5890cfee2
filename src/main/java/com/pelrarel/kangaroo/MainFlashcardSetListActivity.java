/*
 * Main screen that shows one subject's content in a SubjectContentFragment and lets the user
 * switch subjects with a toolbar spinner. onCreate picks a current subject if none is set, passes
 * its id to the fragment, and asks for storage permission when it is missing. The dialog callbacks
 * (subject, exam and flashcard set added) update the fragment, the spinner adapter and the options
 * menu. The activity listens to the shared preferences file for colour, theme and exam-countdown
 * changes. onDestroy unregisters that listener and saves the subject, exam and set managers.
 */
package com.pelrarel.kangaroo;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import com.pelrarel.app.NumberWords;
import com.pelrarel.kangaroo.dialog.AddExamDialog;
import com.pelrarel.kangaroo.dialog.AddFlashcardSetDialog;
import com.pelrarel.kangaroo.dialog.AddSubjectDialog;
import com.pelrarel.kangaroo.dialog.SubjectGoalDialog;
import com.pelrarel.kangaroo.id.SubjectAdapter;
import com.pelrarel.kangaroo.id.TypedId;
import com.pelrarel.kangaroo.model.FlashcardSet;
import com.pelrarel.kangaroo.model.Subject;
import com.pelrarel.kangaroo.storage.ExamManager;
import com.pelrarel.kangaroo.storage.FlashcardSetManager;
import com.pelrarel.kangaroo.storage.SubjectManager;
import com.pelrarel.kangaroo.views.NotePaperLayout;
import com.pelrarel.kangaroo.views.NotePaperTextView;

import java.util.ArrayList;
import java.util.List;

public class MainFlashcardSetListActivity extends NavigationDrawerActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener, ActivityCompat.OnRequestPermissionsResultCallback,
        AddExamDialog.OnExamAddedListener, AddFlashcardSetDialog.OnFlashcardSetAddedListener, AddSubjectDialog.OnSubjectAddedListener,
        SubjectContentFragment.OnNoteClickListener {

    DrawerLayout drawerLayout;
    /**
     * The same list is given to the spinner adapter. onSubjectAdded adds through the adapter and
     * then selects index subjects.size() - 1, so it relies on the two sharing this list.
     */
    List<Subject> subjects;
    private Toolbar toolbar;
    SubjectContentFragment contentFragment;
    private ArrayAdapter<Subject> subjectAdapter;
    private Spinner subjectSpinner;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        // This listener is registered here and unregistered in onDestroy, so preference changes
        // reach the activity for its whole lifetime.
        SharedPreferences pref = getSharedPreferences(getString(R.string.preferences_key), Context.MODE_PRIVATE);
        pref.registerOnSharedPreferenceChangeListener(this);

        drawerLayout = (DrawerLayout) findViewById(R.id.main_subject_layout);
        toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        subjectSpinner = (Spinner) findViewById(R.id.subject_spinner);
        subjects = SubjectManager.getInstance().getAllSubjects();
        subjectAdapter = new SubjectAdapter(this, subjects);
        subjectSpinner.setAdapter(subjectAdapter);

        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new DrawerOpenClickListener(this));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        Bundle args = new Bundle();
        contentFragment = new SubjectContentFragment();
        // On a first launch with no current subject, the first stored subject becomes current, so
        // the fragment still gets a subject id. When no subjects exist, the fragment gets no
        // arguments at all.
        if (SubjectManager.getInstance().getCurrentSubject() == null && SubjectManager.getInstance().getAllSubjects() != null && !SubjectManager.getInstance().getAllSubjects().isEmpty()) {
            SubjectManager.getInstance().setCurrentSubjectId(SubjectManager.getInstance().getAllSubjects().get(0).getId());
        }

        if (SubjectManager.getInstance().getCurrentSubjectId() != null) {
            args.putString(getString(R.string.study_subject_id), String.valueOf(SubjectManager.getInstance().getCurrentSubjectId()));
            contentFragment.setArguments(args);
            subjectSpinner.setSelection(subjects.indexOf(SubjectManager.getInstance().getCurrentSubject()));
        }
        getFragmentManager().beginTransaction().replace(R.id.main_content, contentFragment).commit();
        // NumberWords already holds a context here, because NavigationDrawerActivity.onCreate sets
        // it before this method's body runs.
        if (ActivityCompat.checkSelfPermission(NumberWords.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestStoragePermission();
        }
    }

    /**
     * Requests the Storage permission.
     * If the permission has been denied previously, a SnackBar will prompt the user to grant the
     * permission, otherwise it is requested directly.
     */
    private void requestStoragePermission() {
        // Permission has not been granted and must be requested.
        Log.i(getString(R.string.log_tag), "Requesting storage permission");
        // Request code 0 here must match the check in onRequestPermissionsResult. In the rationale
        // branch, the request is made later from the Snackbar's OK action, not here.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Provide additional rationale to the user. This would happen if the user denied the
            // request previously, but didn't check the "Don't ask again" checkbox.
            Log.i(getString(R.string.log_tag), "Displaying storage permission rationale to provide additional context.");
            Snackbar.make(drawerLayout, R.string.storage_reason_phrase,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(android.R.string.ok, new StoragePermissionClickListener(MainFlashcardSetListActivity.this))
                    .show();

        } else {

            // Storage permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_subject_list_menu, menu);
        // The exam and study-goal items are disabled when there is no current subject, or when its
        // name matches the add_subject label, ignoring case. invalidateOptionsMenu in
        // onSubjectAdded runs this method again, so the check is made afresh.
        Subject current = SubjectManager.getInstance().getSubject(SubjectManager.getInstance().getCurrentSubjectId());
        if (current == null || current.name.equalsIgnoreCase(getString(R.string.add_subject))) {
            MenuItem addExamMenuItem = menu.findItem(R.id.add_exam);
            if (addExamMenuItem != null) {
                addExamMenuItem.setEnabled(false);
            }
            MenuItem studyGoalMenuItem = menu.findItem(R.id.set_study_goal);
            if (studyGoalMenuItem != null) {
                studyGoalMenuItem.setEnabled(false);
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 0) {
            // Received permission result for storage permission.
            // Check if every requested permission has been granted
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                // Storage permission has been granted
                Snackbar.make(drawerLayout, R.string.storage_permission_granted,
                        Snackbar.LENGTH_SHORT)
                        .show();
            } else {
                // Any denied result counts as a rejection, and so does an empty array from an
                // interrupted request.
                Log.e(getString(R.string.log_tag), "Storage permission was NOT granted.");
                Snackbar.make(drawerLayout,
                        R.string.storage_permission_rejected,
                        Snackbar.LENGTH_SHORT)
                        .show();
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onFlashcardSetAdded(FlashcardSet flashcardSet) {
        // The current subject must be set, because its addFlashcardSet is called without a null
        // check. The fragment is updated only if it exists.
        Subject subject = SubjectManager.getInstance().getCurrentSubject();
        subject.addFlashcardSet(flashcardSet.getId());
        if (contentFragment != null) {
            contentFragment.addNote(flashcardSet);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The colour key recolours the action bar. The theme key starts a fresh copy of this
        // activity and finishes this one, because NavigationDrawerActivity applies the theme only
        // in onCreate. The countdown key shows or hides the exam header, defaulting to hidden.
        if (key.equalsIgnoreCase(getString(R.string.subject_color_key))) {
            int color = sharedPreferences.getInt(key, getResources().getColor(R.color.primary_color));
            if (getSupportActionBar() != null) {
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
            }
        }

        else if (key.equalsIgnoreCase(getString(R.string.light_theme_key))) {
            Intent intent = new Intent(this, MainFlashcardSetListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }

        else if (key.equalsIgnoreCase(getString(R.string.show_next_exam_countdown_key))) {
            boolean visible = sharedPreferences.getBoolean(key, false);
            if (contentFragment != null) {
                contentFragment.setExamHeaderVisible(visible);
            }
        }
    }

    @Override
    public void onExamAdded() {
        // The default here is true, unlike the false default in onSharedPreferenceChanged, so a
        // missing setting still shows the header. This method only ever shows the header; it never
        // hides it.
        SharedPreferences preferences = getSharedPreferences(getString(R.string.preferences_key), Context.MODE_PRIVATE);
        boolean displayHeader = preferences.getBoolean(getString(R.string.show_next_exam_countdown_key), true);
        if (displayHeader && contentFragment != null) {
            contentFragment.setExamHeaderVisible(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getSharedPreferences(getString(R.string.preferences_key), Context.MODE_PRIVATE)
                .unregisterOnSharedPreferenceChangeListener(this);
        // The three managers are saved on every destroy, including the one caused by a theme
        // restart.
        SubjectManager.getInstance().saveSubjects();
        ExamManager.getInstance().saveExams();
        FlashcardSetManager.getInstance().saveFlashcardSets();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.add_subject:
                AddSubjectDialog subjectDialog = new AddSubjectDialog();
                subjectDialog.show(getFragmentManager(), getString(R.string.add_subject_dialog_tag));
                result = true;
                break;
            case R.id.add_exam:
                AddExamDialog dialog = new AddExamDialog();
                dialog.show(getFragmentManager(), getString(R.string.add_exam_dialog_tag));
                result = true;
                break;
            case R.id.set_study_goal:
                SubjectGoalDialog goalDialog = new SubjectGoalDialog();
                goalDialog.show(getFragmentManager(), getString(R.string.study_goal_dialog_id));
                result = true;
                break;
            default:
                // Items not handled here go to NavigationDrawerActivity, which opens the drawer
                // for the home button.
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The listener is attached after resume, so the programmatic setSelection made in onCreate
        // happens before any listener exists. Each resume replaces the listener with a new one.
        subjectSpinner.setOnItemSelectedListener(new SubjectSelectedListener(MainFlashcardSetListActivity.this));
    }

    @Override
    public void onNoteClicked(TypedId id, NotePaperLayout layout, NotePaperTextView setTitleTextView, ImageView quizletImage, NotePaperTextView cardCountTextView) {
        // A null id, or an id whose serial is -999 or -888, starts nothing.
        if (id != null && id.getSerial() != -999 && id.getSerial() != -888) {
            Intent startIntent = new Intent(MainFlashcardSetListActivity.this, FlashcardActivity.class);
            startIntent.putExtra(getString(R.string.study_id), id.toString());
            startIntent.putExtra(getString(R.string.flashcard_calling_activity), "subject_list");

            // Shared-element pairs link views on this screen to the same transition names in
            // FlashcardActivity. The Quizlet image pair is added only for Quizlet sets, so a plain
            // set never animates that image.
            List<Pair> transitionPairs = new ArrayList<>();
            transitionPairs.add(new Pair(setTitleTextView, getString(R.string.transition_set_title)));
            transitionPairs.add(new Pair(toolbar, getString(R.string.transition_toolbar)));
            if (FlashcardSetManager.getInstance().getFlashcardSet(id).isQuizlet()) {
                transitionPairs.add(new Pair(quizletImage, getString(R.string.transition_quizlet_image)));
            }
            transitionPairs.add(new Pair(cardCountTextView, getString(R.string.transition_card_count)));
            // makeSceneTransitionAnimation takes an array, so the raw Pair list is copied into one
            // of matching size.
            Pair<View, String>[] array = transitionPairs.toArray(new Pair[transitionPairs.size()]);
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(MainFlashcardSetListActivity.this, array);
            ActivityCompat.startActivity(MainFlashcardSetListActivity.this, startIntent, options.toBundle());
        }
    }

    @Override
    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    @Override
    public void onSubjectAdded(Subject subject) {
        Bundle args = new Bundle();
        contentFragment = new SubjectContentFragment();
        args.putString(getString(R.string.study_subject_id), subject.getId().toString());
        contentFragment.setArguments(args);
        getFragmentManager().beginTransaction().replace(R.id.main_content, contentFragment).commit();
        subjectAdapter.add(subject);
        subjectAdapter.notifyDataSetChanged();
        // Rebuilding the menu re-runs onCreateOptionsMenu, so items that were disabled for no
        // subject can become enabled.
        invalidateOptionsMenu();
        subjectSpinner.invalidate();
        subjectSpinner.setSelection(subjects.size() - 1);
    }
}
