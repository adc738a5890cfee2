/*
 * Shows the flashcards of one study unit as swipeable pages and lets the user mark, edit, delete,
 * shuffle, filter and answer them by voice. The unit is a subject, an exam or a single flashcard
 * set, chosen by the kind of the id in the intent. A FlashcardDao cursor is the one shared source:
 * the nested pager adapter builds each page from the row at its position, and handlers move the
 * cursor to the pager's current item before reading it. A change of unit, order or filter replaces
 * the cursor and calls notifyDataSetChanged, which rebuilds every page. Spoken answers go from
 * SpeechRecognizer to onResults, which checks them against the back of the card, speaks the
 * verdict once onInit has readied TextToSpeech, and stores the correct state.
 */
package com.pelrarel.kangaroo;

import android.Manifest;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.pelrarel.app.NumberWords;
import com.pelrarel.kangaroo.database.FlashcardDao;
import com.pelrarel.kangaroo.dialog.FlashcardDialog;
import com.pelrarel.kangaroo.id.ExamType;
import com.pelrarel.kangaroo.id.FlashcardSetType;
import com.pelrarel.kangaroo.id.IdGenerator;
import com.pelrarel.kangaroo.id.SubjectType;
import com.pelrarel.kangaroo.id.TypedId;
import com.pelrarel.kangaroo.model.FlashcardSet;
import com.pelrarel.kangaroo.model.Subject;
import com.pelrarel.kangaroo.storage.FlashcardSetManager;
import com.pelrarel.kangaroo.storage.SubjectManager;
import com.pelrarel.kangaroo.views.NotePaperLayout;
import com.pelrarel.kangaroo.views.NotePaperTextView;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FlashcardActivity extends NavigationDrawerActivity implements RecognitionListener,
        TextToSpeech.OnInitListener, ActivityCompat.OnRequestPermissionsResultCallback,
        ViewPager.OnPageChangeListener, PopupMenu.OnMenuItemClickListener,
        FlashcardFragment.FlashcardCallbacks
{
    /**
     * Shared by the adapter and every handler below. Many of them move its position, so each
     * reader first moves it to the row it needs. It is replaced, not updated, whenever the card
     * list changes.
     */
    Cursor cursor;
    ViewPager viewPager;

    /* Database access for the flashcards */
    private FlashcardDao flashcardDatabase;

    private FlashcardPagerAdapter pagerAdapter;

    private NotePaperTextView titleView;
    private NotePaperTextView countView;

    private ImageView quizletIcon;

    private SpeechRecognizer speechRecognizer;
    private TextToSpeech textToSpeech;

    /**
     * Id of the subject, exam or flashcard set whose cards are shown; every query and requery is
     * made with it.
     */
    TypedId studyUnit;

    /**
     * Chooses queryUnlearned over query. The shuffle item checks it too, so reshuffling keeps the
     * filter.
     */
    private boolean showIncorrectOnly = false;
    /**
     * Order flag passed to every query; flipped by the shuffle menu item.
     */
    private boolean shuffled = false;

    /**
     * onCreate and the three unit-switch menu items set all three mode flags together, leaving
     * exactly one true. onCreateOptionsMenu hides the menu item for the mode that is already
     * active.
     */
    private boolean inSubjectMode = true;
    private boolean examMode = false;
    private boolean flashcardSetMode = false;

    /**
     * With this default value the home button navigates up to the set list; any other value taken
     * from the intent makes home do nothing here.
     */
    private String callingActivity = "subject_list";

    DrawerLayout drawerLayout;

    /**
     * True from startListening until the end-of-speech, error or results callback.
     * toggleVoiceRecognition reads it to choose between starting and stopping.
     */
    private boolean listening = false;
    /**
     * Becomes true only after the engine has initialized and accepted US English; until then
     * spoken feedback is skipped.
     */
    private boolean speechReady = false;

    /**
     * When true, pages show the definition on the front and onResults expects the term as the
     * spoken answer.
     */
    private boolean showingDefinitions = false;

    /**
     * Passed to every page; it is set only in set mode, from that set's own flag.
     */
    private boolean fromQuizlet = false;

    @Override
    public DrawerLayout getDrawerLayout()
    {
        return drawerLayout;
    }

    /**
     * Builds one FlashcardFragment per cursor row. Each fragment gets the term, definition,
     * picture flag and stored correct state of its row as arguments.
     */
    private class FlashcardPagerAdapter extends FragmentStatePagerAdapter
    {
        public FlashcardPagerAdapter(FragmentManager fragmentManager)
        {
            super(fragmentManager);
        }

        /**
         * With POSITION_NONE, notifyDataSetChanged drops and rebuilds every page, so a new cursor
         * or the term/definition toggle shows at once.
         */
        @Override
        public int getItemPosition(Object object)
        {
            // The pages are recreated whenever the data set changes
            return POSITION_NONE;
        }


        @Override
        public int getCount()
        {
            // The page count follows the current cursor, so replacing the cursor and then
            // notifying changes the number of pages.
            return cursor != null ? cursor.getCount() : -1;
        }

        @Override
        public Fragment getItem(int position)
        {
            FlashcardFragment f;

            if (cursor != null)
            {
                // Fall back to the first flashcard if the position is past the end
                if (! cursor.moveToPosition(position))
                {
                    cursor.moveToFirst();
                }
                Bundle args = new Bundle();

                // The term shown to the user before flipping
                String term = cursor.getString(cursor.getColumnIndex("term"));
                // The definition shown when flipped
                String definition = cursor.getString(cursor.getColumnIndex("definition"));
                // Stored as an integer; only the value 1 counts as a picture.
                Boolean hasImage = cursor.getInt(cursor.getColumnIndex("is_picture")) == 1;

                /* Show the definition on the front when the toggle is active */
                if (showingDefinitions)
                {
                    args.putString(getString(R.string.flashcard_term_argument), definition);
                    args.putString(getString(R.string.flashcard_definition_argument), term);
                }
                else
                {
                    args.putString(getString(R.string.flashcard_term_argument), term);
                    args.putString(getString(R.string.flashcard_definition_argument), definition);
                }
                args.putBoolean(getString(R.string.flashcard_has_image_argument), hasImage);
                // Every page starts face up, with its front side showing.
                args.putBoolean(getString(R.string.flashcard_front_argument), true);
                // The stored state is passed through unchanged: 1 for correct, 0 for incorrect and
                // -1 for cleared.
                args.putInt(getString(R.string.flashcard_correct_argument), cursor.getInt(cursor.getColumnIndex("correct")));
                args.putBoolean(getString(R.string.from_quizlet_argument), fromQuizlet);

                f = new FlashcardFragment();
                f.setArguments(args);
            }
            else
            {
                // With no cursor the page gets no arguments at all.
                f = new FlashcardFragment();
            }

            return f;
        }

        @Override
        public float getPageWidth(int position)
        {
            // Each page takes 90% of the pager width, so part of the next card stays visible
            // beside it.
            return 0.9f;
        }
    }

    /**
     * Reloads the full, unfiltered list for the current study unit in the current order. Title,
     * count and icon follow the set of the card on screen, as onPageSelected sets them.
     */
    public void refreshCards()
    {
        cursor = flashcardDatabase.query(studyUnit, shuffled);
        // Runs before the notify so the header describes the card at the pager's current index in
        // the new cursor.
        onPageSelected(viewPager.getCurrentItem());
        // Tell the pager that the data set changed
        pagerAdapter.notifyDataSetChanged();
        viewPager.postInvalidate();
    }

    @Override
    /* Stores the new 'Correct' state of the current flashcard. */
    public void onCorrectnessChanged(int state)
    {
        // Other code may have moved the cursor, so it is first set to the card on screen; the new
        // state is stored under that row's _id.
        cursor.moveToPosition(viewPager.getCurrentItem());
        flashcardDatabase.updateCorrect(state, cursor.getLong(cursor.getColumnIndex("_id")));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position)
    {
        // The header follows the set of the selected card. In subject or exam mode the list mixes
        // sets, so title, count and icon can change from card to card.
        cursor.moveToPosition(position);
        TypedId setId = IdGenerator.parse(cursor.getString(cursor.getColumnIndex("flashcard_set_id")));

        FlashcardSet set = FlashcardSetManager.getInstance().getFlashcardSet(setId);
        String title = set.getTitle();
        titleView.setText(title);
        countView.setText(FlashcardSetManager.getInstance().getFlashcardSet(setId).getFlashcardCount() + " " + getString(R.string.flashcards));
        if (set.isQuizlet())
        {
            quizletIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            quizletIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onBackPressed()
    {
        // On the first card, back leaves the screen. On any later card it steps back one card
        // instead: on the third card (index 2) it shows index 1.
        if (viewPager.getCurrentItem() == 0)
        {
            super.onBackPressed();
            // After the activity is left, the drawer's delete_set view is made visible again.
            drawerLayout.findViewById(R.id.delete_set).setVisibility(View.VISIBLE);
        }
        else
        {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.flashcard_activity_layout);

        drawerLayout = findViewById(R.id.flashcard_layout);

        Toolbar toolbar = findViewById(R.id.flashcard_toolbar);
        setSupportActionBar(toolbar);

        NotePaperLayout paperCard = drawerLayout.findViewById(R.id.flashcard_set_title_card);
        paperCard.setVisibility(View.VISIBLE);

        titleView = drawerLayout.findViewById(R.id.flashcard_set_title);

        countView = drawerLayout.findViewById(R.id.flashcard_count);

        quizletIcon = drawerLayout.findViewById(R.id.set_from_quizlet);

        flashcardDatabase = new FlashcardDao();
        flashcardDatabase.open();

        if (getIntent().hasExtra(getString(R.string.flashcard_calling_activity)))
        {
            callingActivity = getIntent().getStringExtra(getString(R.string.flashcard_calling_activity));
        }

        String study = getIntent().hasExtra(getString(R.string.study_id)) ?
                getIntent().getStringExtra(getString(R.string.study_id)) : "";

        studyUnit = IdGenerator.parse(study);

        // The kind of the parsed id picks the mode. If it matches none of the three kinds, the
        // field defaults (subject mode) stay.
        if (studyUnit.getKind() instanceof SubjectType)
        {
            inSubjectMode = true;
            examMode = false;
            flashcardSetMode = false;
        }
        else if (studyUnit.getKind() instanceof ExamType)
        {
            inSubjectMode = false;
            examMode = true;
            flashcardSetMode = false;
        }
        else if (studyUnit.getKind() instanceof FlashcardSetType)
        {
            // Only set mode fills the header here. In the other modes the header is filled when
            // onPageSelected runs.
            examMode = false;
            inSubjectMode = false;
            flashcardSetMode = true;

            fromQuizlet = FlashcardSetManager.getInstance().getFlashcardSet(studyUnit).isQuizlet();

            if (fromQuizlet)
            {
                quizletIcon.setVisibility(View.VISIBLE);
            }

            String setTitle = FlashcardSetManager.getInstance().getFlashcardSet(studyUnit).getTitle();
            titleView.setText(setTitle);
            countView.setText(FlashcardSetManager.getInstance().getFlashcardSet(studyUnit).getFlashcardCount() + " " + getString(R.string.flashcards));
        }

        // The first list is in order and unfiltered, because shuffled and showIncorrectOnly both
        // start false.
        cursor = flashcardDatabase.query(studyUnit, shuffled);

        viewPager = (ViewPager) findViewById(R.id.flashcard_pager);
        pagerAdapter = new FlashcardPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // The activity itself receives page changes, which keep the header in step with the card
        // on screen.
        viewPager.addOnPageChangeListener(this);

        // Places the cursor on the first row so onCreateOptionsMenu can read its subject_id. This
        // is skipped for an empty list.
        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();
        }

        if (toolbar != null)
        {
            toolbar.setNavigationOnClickListener(new FlashcardNavClickListener(this));
        }

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // The activity receives both the recognition callbacks and the TTS onInit result, which
        // decides speechReady.
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        speechRecognizer.setRecognitionListener(this);
        textToSpeech = new TextToSpeech(this, this);

        // Each action button's listener is also given the floating menu.
        FloatingActionsMenu floatingActionsMenu = findViewById(R.id.flashcard_floating_menu);

        FloatingActionButton addFlashcardButton = findViewById(R.id.add_new_flashcard_button);
        addFlashcardButton.setOnClickListener(new AddFlashcardClickListener(this, floatingActionsMenu));

        FloatingActionButton exportToQuizletButton = findViewById(R.id.export_to_quizlet_button);
        exportToQuizletButton.setOnClickListener(new QuizletExportClickListener(this, floatingActionsMenu));

        FloatingActionButton shareFlashcardsButton = findViewById(R.id.share_flashcards_button);
        shareFlashcardsButton.setOnClickListener(new ShareFlashcardsClickListener(this, floatingActionsMenu));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.study_menu, menu);

        MenuItem entireSubjectItem = menu.findItem(R.id.study_entire_subject_menu_item);
        MenuItem flashcardSetItem = menu.findItem(R.id.study_flashcard_set_menu_item);
        MenuItem nextExamItem = menu.findItem(R.id.study_next_exam_menu_item);

        // Hides the item for the unit already being studied and shows the other two. In exam mode,
        // for example, only "entire subject" and "flashcard set" stay visible.
        if (entireSubjectItem != null && nextExamItem != null && flashcardSetItem != null)
        {
            if (flashcardSetMode)
            {
                entireSubjectItem.setVisible(true);
                nextExamItem.setVisible(true);
                flashcardSetItem.setVisible(false);
            }
            else if (inSubjectMode)
            {
                entireSubjectItem.setVisible(false);
                nextExamItem.setVisible(true);
                flashcardSetItem.setVisible(true);
            }
            else if (examMode)
            {
                entireSubjectItem.setVisible(true);
                nextExamItem.setVisible(false);
                flashcardSetItem.setVisible(true);
            }
        }

        // If there's no exam for this subject, don't show the next exam option
        if (cursor != null && cursor.getCount() > 0)
        {
            // Reads the subject of the row the cursor sits on, which right after onCreate is the
            // first card.
            String parentSubjectId = cursor.getString(
                    cursor.getColumnIndex("subject_id"));

            Subject subject = SubjectManager.getInstance()
                    .getSubject(IdGenerator.parse(parentSubjectId));

            if (subject.getNextExam() == null)
            {
                if (nextExamItem != null)
                    nextExamItem.setVisible(false);
            }
        }

        // The title names the side the toggle would switch to, not the side now shown.
        MenuItem toggleTermItem = menu.findItem(R.id.toggle_term_menu_item);

        if (toggleTermItem != null)
        {
            if (showingDefinitions)
            {
                toggleTermItem.setTitle(R.string.show_term);
            }
            else
            {
                toggleTermItem.setTitle(R.string.show_definition);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Deletes the card on screen by its _id and reloads the list with the unfiltered
            // query. Unlike the popup menu's delete, this branch leaves the set's id list and the
            // header count as they are.
            case R.id.delete_flashcard_menu_item:
                cursor.moveToPosition(viewPager.getCurrentItem());
                Log.e(getString(R.string.log_tag), cursor.getString(cursor.getColumnIndex("term")));
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                boolean result = flashcardDatabase.delete(id);
                if (!result)
                {
                    Log.e(getString(R.string.log_tag), getString(R.string.flashcard_delete_error));
                }
                cursor = flashcardDatabase.query(studyUnit, shuffled);
                pagerAdapter.notifyDataSetChanged();
                viewPager.postInvalidate();
                break;
            // Hands term, definition and row id to FlashcardDialog. The dialog is shown through
            // the framework fragment manager, not the support one the pager uses.
            case R.id.edit_flashcard_menu_item:
                Bundle args = new Bundle();
                cursor.moveToPosition(viewPager.getCurrentItem());
                String term = cursor.getString(cursor.getColumnIndex("term"));
                String definition = cursor.getString(cursor.getColumnIndex("definition"));
                long rowId = cursor.getLong(cursor.getColumnIndex("_id"));
                args.putString(getString(R.string.flashcard_term_argument), term);
                args.putString(getString(R.string.flashcard_definition_argument), definition);
                args.putLong(getString(R.string.flashcard_id_argument), rowId);

                DialogFragment fragment = new FlashcardDialog();
                fragment.setArguments(args);
                fragment.show(getFragmentManager(), getString(R.string.add_flashcard_dialog_tag));

                break;
            case android.R.id.home:
                {
                    // Up navigation happens only when the screen was opened from the subject list.
                    if (callingActivity.equalsIgnoreCase("subject_list"))
                    {
                        NavUtils.navigateUpTo(this,
                            new Intent(this, MainFlashcardSetListActivity.class));
                    }
                } break;
            // Switches the unit to the subject of the card on screen, requeries and sets the
            // flags. invalidateOptionsMenu then rebuilds the menu so its visibility matches the
            // new mode.
            case R.id.study_entire_subject_menu_item:
            {
                cursor.moveToPosition(viewPager.getCurrentItem());

                String subjectId = cursor.getString(cursor.getColumnIndex("subject_id"));

                studyUnit = IdGenerator.parse(subjectId);

                cursor = flashcardDatabase.query(studyUnit, shuffled);
                pagerAdapter.notifyDataSetChanged();
                viewPager.postInvalidate();

                examMode = false;
                inSubjectMode = true;
                flashcardSetMode = false;

                invalidateOptionsMenu();

                break;
            }
            case R.id.study_next_exam_menu_item:
            {
                cursor.moveToPosition(viewPager.getCurrentItem());

                // Read before the cursor is replaced, because the new unit's id comes from the
                // current row.
                String examId = cursor.getString(cursor.getColumnIndex("exam_id"));

                studyUnit = IdGenerator.parse(examId);

                cursor = flashcardDatabase.query(studyUnit, shuffled);
                pagerAdapter.notifyDataSetChanged();
                viewPager.postInvalidate();

                examMode = true;
                inSubjectMode = false;
                flashcardSetMode = false;

                invalidateOptionsMenu();

                break;
            }
            case R.id.study_flashcard_set_menu_item:
            {
                // Same pattern as the two branches above, targeting the card's own flashcard set.
                cursor.moveToPosition(viewPager.getCurrentItem());

                String setId = cursor.getString(cursor.getColumnIndex("flashcard_set_id"));

                studyUnit = IdGenerator.parse(setId);

                cursor = flashcardDatabase.query(studyUnit, shuffled);
                pagerAdapter.notifyDataSetChanged();
                viewPager.postInvalidate();

                examMode = false;
                inSubjectMode = false;
                flashcardSetMode = true;

                invalidateOptionsMenu();

                break;
            }
            case R.id.shuffle_flashcards_menu_item:
            {
                // Flips the order and requeries with whichever filter is active; the title then
                // names the next action.
                shuffled = ! shuffled;
                if (showIncorrectOnly)
                {
                    cursor = flashcardDatabase.queryUnlearned(studyUnit, shuffled);
                    pagerAdapter.notifyDataSetChanged();
                    viewPager.postInvalidate();

                }
                else
                {
                    cursor = flashcardDatabase.query(studyUnit, shuffled);
                    pagerAdapter.notifyDataSetChanged();
                    viewPager.postInvalidate();
                }
                if (shuffled)
                    item.setTitle(R.string.show_in_order);
                else
                    item.setTitle(R.string.shuffle_flashcards);
                break;
            }
            case R.id.show_incorrect_menu_item:
            {
                // Flips between unlearned-only and all cards in the current order, and retitles
                // the item to name the other choice.
                showIncorrectOnly = ! showIncorrectOnly;
                if (showIncorrectOnly)
                {
                    cursor = flashcardDatabase.queryUnlearned(studyUnit, shuffled);
                    pagerAdapter.notifyDataSetChanged();
                    viewPager.postInvalidate();
                    item.setTitle(R.string.show_all_flashcards);
                }
                else
                {
                    cursor = flashcardDatabase.query(studyUnit, shuffled);
                    pagerAdapter.notifyDataSetChanged();
                    viewPager.postInvalidate();
                    item.setTitle(R.string.show_only_incorrect);
                }
                break;
            }
            case R.id.clear_all_incorrect_menu_item:
            {
                cursor.moveToFirst();
                // Every row of the current cursor, filtered or not, gets state -1 (cleared). The
                // full list is then reloaded so the pages rebuild with that state.
                for (int i = 0; i < cursor.getCount(); i++)
                {
                    cursor.moveToPosition(i);
                    flashcardDatabase.updateCorrect(-1, cursor.getLong(cursor.getColumnIndex("_id")));
                }
                cursor = flashcardDatabase.query(studyUnit, shuffled);
                pagerAdapter.notifyDataSetChanged();
                viewPager.postInvalidate();
                break;
            }
            case R.id.toggle_term_menu_item:
            {
                // Only the pages need rebuilding: the cursor stays as it is, and getItem swaps the
                // fields according to this flag.
                showingDefinitions = ! showingDefinitions;
                if (showingDefinitions)
                {
                    item.setTitle(R.string.show_term);
                }
                else
                {
                    item.setTitle(R.string.show_definition);
                }
                pagerAdapter.notifyDataSetChanged();
                viewPager.postInvalidate();
                break;
            }
            default:
                break;
        }
        // Every item is reported as handled, including ids no case matches.
        return true;
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Closes the dao opened in onCreate; the text-to-speech engine is then stopped and
        // released.
        flashcardDatabase.close();
        if (textToSpeech != null)
        {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
    }

    @Override
    public void onReadyForSpeech(Bundle bundle) {}

    @Override
    public void onBeginningOfSpeech() {}

    @Override
    public void onRmsChanged(float v) {}

    @Override
    public void onBufferReceived(byte[] bytes) {}

    @Override
    public void onEndOfSpeech()
    {
        // End of speech, an error and a result all clear the flag, so the next voice tap starts
        // listening again.
        listening = false;
    }

    @Override
    public void onError(int i)
    {
        listening = false;
    }

    @Override
    public void onResults(Bundle results)
    {
        // 1 - correct
        // 0 - incorrect
        int correctState = 1;
        listening = false;
        String speechMatched = "";

        // Only the top-ranked of up to five candidates is compared. With no candidates, the answer
        // stays empty and is judged incorrect unless the card's back matches it.
        ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

        if (matches != null && ! matches.isEmpty())
        {
            speechMatched = matches.get(0).trim();
        }

        cursor.moveToPosition(viewPager.getCurrentItem());

        // The answer is the back of the card: the term when the toggle puts the definition on the
        // front.
        String correctDef = cursor.getString(cursor.getColumnIndex(showingDefinitions ? "term" : "definition"));

        /* Checks to see if speech recognition put in the digits when the correct definition
           has them spelled out (e.g. 1 vs one). If the definition is digits, allow them.
           Otherwise, replace them with the spelled-out version. */
        if (speechMatched.matches(".*\\d.*") && !correctDef.matches(".*\\d.*"))
        {
            Pattern pattern = Pattern.compile("\\d+" );
            Matcher matcher = pattern.matcher(speechMatched);

            // Each digit run is replaced by NumberWords.toWords of its value. For example, spoken
            // "3 cats" checked against a digit-free answer becomes the words for 3 followed by "
            // cats".
            while (matcher.find())
            {
                String spelledNum = NumberWords.toWords(Long.parseLong(matcher.group()));
                speechMatched = speechMatched.replace(matcher.group(), spelledNum);
            }
        }

        // The comparison ignores case, but not spacing or punctuation beyond the trim above. A
        // mismatch speaks "incorrect" plus the right answer and sets state 0.
        if (correctDef.equalsIgnoreCase(speechMatched))
        {
            if (speechReady)
                textToSpeech.speak(getString(R.string.correct), TextToSpeech.QUEUE_FLUSH, null);
        }
        else
        {
            if (speechReady)
                textToSpeech.speak(getString(R.string.incorrect) + " " + correctDef,
                        TextToSpeech.QUEUE_FLUSH, null);
            correctState = 0;
        }
        // instantiateItem returns the fragment already built for this position, so the visible
        // page is the one updated and flipped. The same state is then stored for the row's _id.
        FlashcardFragment fragment =
                (FlashcardFragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
        fragment.updateCorrectState(correctState);
        fragment.flipCard();
        flashcardDatabase.updateCorrect(correctState, cursor.getLong(cursor.getColumnIndex("_id")));
    }

    @Override
    public void onPartialResults(Bundle bundle) {}

    @Override
    public void onEvent(int i, Bundle bundle) {}

    /**
     * Starts free-form recognition asking for up to five results, or stops it if listening is
     * already on.
     */
    private void toggleVoiceRecognition()
    {
        if (! listening)
        {
            Intent speechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                    "com.pelrarel.kangaroo");
            speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
            speechRecognizer.startListening(speechRecognizerIntent);
            listening = true;
        }
        else
        {
            speechRecognizer.stopListening();
            listening = false;
        }
    }

    @Override
    public void onInit(int status)
    {
        // speechReady becomes true only when init succeeds and US English is available. A success
        // with an unusable language leaves the flag as it was.
        if (status == TextToSpeech.SUCCESS)
        {
            int result = textToSpeech.setLanguage(Locale.US);
            if (result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED)
            {
                speechReady = true;
            }
        }
        else
        {
            speechReady = false;
        }
    }

    /**
     * Shows the per-card popup menu anchored at the tapped view; its choices arrive in
     * onMenuItemClick.
     */
    public void showFlashcardMenu(View view)
    {
        PopupMenu flashcardPopup = new PopupMenu(this, view);
        flashcardPopup.getMenuInflater().inflate(R.menu.flashcard_menu, flashcardPopup.getMenu());
        flashcardPopup.setOnMenuItemClickListener(this);
        flashcardPopup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem)
    {
        switch (menuItem.getItemId())
        {
            case R.id.edit_flashcard_menu_item:
                Bundle args = new Bundle();
                cursor.moveToPosition(viewPager.getCurrentItem());
                String term = cursor.getString(cursor.getColumnIndex("term"));
                String definition = cursor.getString(cursor.getColumnIndex("definition"));
                long rowId = cursor.getLong(cursor.getColumnIndex("_id"));
                args.putString(getString(R.string.flashcard_term_argument), term);
                args.putString(getString(R.string.flashcard_definition_argument), definition);
                args.putLong(getString(R.string.flashcard_id_argument), rowId);

                DialogFragment fragment = new FlashcardDialog();
                fragment.setArguments(args);
                fragment.show(getFragmentManager(), getString(R.string.add_flashcard_dialog_tag));
                break;
            case R.id.delete_flashcard_menu_item:
                cursor.moveToPosition(viewPager.getCurrentItem());
                Log.e(getString(R.string.log_tag), cursor.getString(cursor.getColumnIndex("term")));
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                boolean result = flashcardDatabase.delete(id);
                if (!result)
                {
                    Log.e(getString(R.string.log_tag), getString(R.string.flashcard_delete_error));
                }
                // Its set drops the id too, so the count here and on the main screen goes down.
                TypedId setId = IdGenerator.parse(cursor.getString(cursor.getColumnIndex("flashcard_set_id")));
                FlashcardSet set = FlashcardSetManager.getInstance().getFlashcardSet(setId);
                // The cast to Long makes remove drop the element equal to the id, instead of
                // treating the id as an index.
                set.getFlashcardIds().remove((Long) id);
                countView.setText(set.getFlashcardCount() + " " + getString(R.string.flashcards));
                cursor = flashcardDatabase.query(studyUnit, shuffled);
                pagerAdapter.notifyDataSetChanged();
                viewPager.postInvalidate();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Request code 1 matches the one sent by requestRecordAudioPermission. A grant starts
        // listening at once, so a single tap both asks for the permission and listens.
        switch (requestCode)
        {
            // Record audio permission request
            case 1:

                if (grantResults.length == 1 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    toggleVoiceRecognition();
                }


                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void requestRecordAudioPermission()
    {
        Log.i(getString(R.string.log_tag), "Requesting storage permission");

        // Below API 17 no request is made, so the voice tap does nothing while the permission is
        // missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            ActivityCompat.requestPermissions(this,
                    new String[] {Manifest.permission.RECORD_AUDIO},
                    1);
        }
    }

    /**
     * Handler for the voice button. With recording allowed it toggles listening; otherwise it asks
     * for the permission, and onRequestPermissionsResult starts listening after a grant.
     */
    public void voiceAnswer(View view)
    {
        // Ask for the record audio permission before listening
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED)
        {
            requestRecordAudioPermission();
        }
        else
        {
            toggleVoiceRecognition();
        }
    }

}
