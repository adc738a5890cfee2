/*
 * Lists the notes (flashcard sets) of one subject, loaded by the id in its arguments, and can show
 * a header counting down to the subject's next exam. onCreate looks up the subject, onCreateView
 * builds the optional exam header and add buttons, and onActivityCreated fills the notes list that
 * NoteAdapter draws. When the subject has no notes the list holds one placeholder id with serial
 * -999, and with no subject it holds one with serial -888; addNote, onResume and the adapter all
 * check for these. The countdown timer started for the header calls back into updateCountdownText
 * and is cancelled in onDetach. Clicks on set rows go to the host activity, which must implement
 * OnNoteClickListener.
 */
package com.pelrarel.kangaroo;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrarel.kangaroo.id.FlashcardSetType;
import com.pelrarel.kangaroo.id.IdGenerator;
import com.pelrarel.kangaroo.id.SubjectType;
import com.pelrarel.kangaroo.id.TypedId;
import com.pelrarel.kangaroo.model.Exam;
import com.pelrarel.kangaroo.model.FlashcardSet;
import com.pelrarel.kangaroo.model.Identified;
import com.pelrarel.kangaroo.model.Subject;
import com.pelrarel.kangaroo.storage.FlashcardSetManager;
import com.pelrarel.kangaroo.storage.SubjectManager;
import com.pelrarel.kangaroo.views.NotePaperLayout;
import com.pelrarel.kangaroo.views.NotePaperTextView;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SubjectContentFragment extends ListFragment {
    /**
     * Null when no argument id was given or the id is not a subject id; the list then shows the
     * welcome note.
     */
    Subject subject;
    /**
     * Package-visible so StartStudyClickListener can read the exam id to study.
     */
    Exam nextExam;
    /**
     * Set only when the exam header is built and then read on each tick; updateCountdownText needs
     * it to be non-null.
     */
    TextView countdownView;
    private CountDownTimer countdownTimer;
    /**
     * Holds either the list returned by subject.getAllNotes() or a one-entry placeholder list. The
     * adapter holds the same list object, so changes made here show after notifyDataSetChanged.
     */
    private ArrayList<TypedId> notes;
    private LinearLayout examHeader;

    private static final OnNoteClickListener DEFAULT_CALLBACKS =
            new EmptyNotePaperListener();

    /**
     * Stays the default until onAttach installs the activity.
     */
    private OnNoteClickListener callbacks = DEFAULT_CALLBACKS;

    public interface OnNoteClickListener {
        void onNoteClicked(
                TypedId id,
                NotePaperLayout layout,
                NotePaperTextView titleView,
                ImageView quizletView,
                NotePaperTextView textView);
    }

    /**
     * Formats milliseconds as an optional day prefix plus an elapsed time from
     * DateUtils.formatElapsedTime. Only time greater than a full day adds the prefix. For example,
     * 90,061,000 ms is 1 day with 3,661,000 ms left, shown as 1 plus the day string and then
     * 1:01:01. Exactly 86,400,000 ms gets no prefix and shows as 24:00:00. Seconds are rounded, so
     * 1,499 ms counts as 1 second.
     */
    void updateCountdownText(long timeRemaining) {
        StringBuilder sb = new StringBuilder();
        if (timeRemaining > DateUtils.DAY_IN_MILLIS) {
            long days = timeRemaining / DateUtils.DAY_IN_MILLIS;
            if (days > 1) {
                sb.append(days).append(" ").append(
                        getString(R.string.days)).append(" ");
            } else {
                sb.append(days).append(" ").append(
                        getString(R.string.day)).append(" ");
            }
            timeRemaining = timeRemaining % DateUtils.DAY_IN_MILLIS;
        }
        sb.append(DateUtils.formatElapsedTime(Math.round(timeRemaining / 1000.0)));
        countdownView.setText(sb.toString());
    }

    /**
     * Appends a new note's id and refreshes the list. When the -999 placeholder is the only entry
     * it is removed first, so the first real note replaces it instead of sitting beside it.
     */
    public void addNote(Identified id) {
        if (notes.size() == 1 && notes.get(0).getSerial() == -999) {
            notes.remove(0);
        }
        notes.add(id.getId());
        ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
    }

    /**
     * Shows or hides the exam header. Once the header has been built it is only toggled. Otherwise
     * it is built here as in onCreateView, but only if there is a next exam and the fragment
     * already has a view.
     */
    public void setExamHeaderVisible(boolean isVisible) {
        if (isVisible) {
            if (examHeader != null) {
                examHeader.setVisibility(View.VISIBLE);
                examHeader.postInvalidate();
            } else {
                if (subject != null && subject.getNextExam() != null) {
                    nextExam = subject.getNextExam();
                }

                if (nextExam != null) {
                    View contentLayout = getView();
                    // Before onCreateView has returned there is no view to search, so nothing is
                    // built and a later call can try again.
                    if (contentLayout == null) {
                        return;
                    }
                    examHeader = (LinearLayout) contentLayout.findViewById(R.id.exam_header);
                    examHeader.setVisibility(View.VISIBLE);
                    TextView title = (TextView) examHeader.findViewById(R.id.exam_header_title);
                    title.setText(getString(R.string.next_exam) + " " + nextExam.getTitle());
                    // Milliseconds from now until the exam; an exam that has already passed gives
                    // a negative value.
                    long timeRemaining = nextExam.getExamDate().getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
                    countdownView = (TextView) examHeader.findViewById(R.id.exam_header_date);
                    updateCountdownText(timeRemaining);
                    examHeader.setOnClickListener(new FlashcardClickListener(this));
                    countdownTimer = new ElapsedCountdownTimer(this, timeRemaining, 1000);
                    countdownTimer.start();
                    examHeader.postInvalidate();
                }
            }
        } else {
            // Hiding only changes visibility; the timer is not cancelled here.
            if (examHeader != null) {
                examHeader.setVisibility(View.GONE);
                examHeader.postInvalidate();
            }
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts from a fresh list, so a missing or empty subject gets a one-entry placeholder
        // list rather than changing the subject's list.
        notes = new ArrayList<>();
        if (subject != null) {
            if (subject.getAllNotes().size() > 0) {
                notes = subject.getAllNotes();
            } else {
                // Serial -999 marks the empty-notebook placeholder, which the adapter draws as a
                // first-note hint; no set is stored for it.
                notes.add(new TypedId(new FlashcardSetType(), -999));
            }
        } else {
            // Create default ID for welcome note
            notes.add(new TypedId(new FlashcardSetType(), -888));
        }

        setListAdapter(new NoteAdapter(getActivity(), notes));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attaching fails unless the host implements OnNoteClickListener, so row clicks always
        // have a receiver.
        if (activity instanceof OnNoteClickListener) {
            callbacks = (OnNoteClickListener) activity;
        } else {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Check for arguments
        if (getArguments() != null && getArguments().containsKey(getString(R.string.study_subject_id))) {
            // Parses the stored string back into a TypedId; if its kind is not a subject, subject
            // stays null.
            TypedId id = IdGenerator.parse(getArguments()
                    .getString(getString(R.string.study_subject_id)));
            if (id.getKind() instanceof SubjectType) {
                subject = SubjectManager.getInstance().getSubject(id);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout contentLayout = (RelativeLayout) inflater.inflate(R.layout.subject_content_layout, null);
        // The countdown needs both a subject and the show-next-exam-countdown preference, which is
        // off by default.
        boolean showCountdown = true;
        if (subject != null) {
            SharedPreferences pref = getActivity()
                    .getSharedPreferences(getString(R.string.preferences_key),
                            Context.MODE_PRIVATE);
            showCountdown = pref.getBoolean(getString(R.string.show_next_exam_countdown_key), false);
        } else {
            showCountdown = false;
        }
        // Reset each time the view is built, so a subject that no longer has a next exam shows no
        // header.
        nextExam = null;
        if (subject != null && subject.getNextExam() != null) {
            nextExam = subject.getNextExam();
        }
        if (nextExam != null && showCountdown) {
            examHeader = (LinearLayout) contentLayout.findViewById(R.id.exam_header);
            examHeader.setVisibility(View.VISIBLE);
            TextView title = (TextView) examHeader.findViewById(R.id.exam_header_title);
            title.setText(getString(R.string.next_exam) + " " + nextExam.getTitle());
            long timeRemaining = nextExam.getExamDate().getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
            countdownView = (TextView) examHeader.findViewById(R.id.exam_header_date);
            updateCountdownText(timeRemaining);
            examHeader.setOnClickListener(new StartStudyClickListener(this));
            // Ticks every 1000 ms for the time remaining until the exam.
            countdownTimer = new ExamCountdownTimer(this, timeRemaining, 1000);
            countdownTimer.start();
        }
        final FloatingActionsMenu addMenu = (FloatingActionsMenu) contentLayout.findViewById(R.id.subject_content_add_menu);
        // Checks all subjects, not only this one: the menu is hidden only when there are none.
        if (SubjectManager.getInstance().getAllSubjects().isEmpty()) {
            addMenu.setVisibility(View.GONE);
        }
        FloatingActionButton addSetButton = (FloatingActionButton) contentLayout.findViewById(R.id.add_new_flashcard_set_button);
        addSetButton.setOnClickListener(new AddSetClickListener(this, addMenu));

        FloatingActionButton importButton = (FloatingActionButton) contentLayout.findViewById(R.id.import_from_quizlet_button);
        importButton.setOnClickListener(new StudyClickListener(this, addMenu));

        return contentLayout;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the ticks, so the timer no longer calls into this fragment's views.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The position indexes notes directly. The placeholder ids -999 and -888 also have
        // FlashcardSetType, so clicks on them reach the callback too.
        TypedId clickedId = notes.get(position);
        if (clickedId.getKind() instanceof FlashcardSetType) {
            NotePaperLayout layout = (NotePaperLayout) v;
            NotePaperTextView titleView = (NotePaperTextView) v.findViewById(R.id.note_list_title);
            ImageView quizletView = (ImageView) v.findViewById(R.id.set_from_quizlet);

            NotePaperTextView textView = (NotePaperTextView) v.findViewById(R.id.note_list_text);
            callbacks.onNoteClicked(clickedId, layout, titleView, quizletView, textView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes only for a subject that has notes. The subject is fetched again from
        // SubjectManager so notes added since the last display are seen.
        if (subject != null && !subject.getAllNotes().isEmpty()) {
            subject = SubjectManager.getInstance().getSubject(subject.getId());
            // Because && binds tighter than ||, the list is swapped when the counts differ or when
            // the lone -999 placeholder is still shown. For example, a subject with 3 notes
            // replaces a one-entry placeholder list.
            if (subject.getAllNotes().size() != notes.size()
                    || notes.size() == 1
                    && notes.get(0).getSerial() == -999) {
                notes = subject.getAllNotes();
                setListAdapter(new NoteAdapter(getActivity(), notes));
            }
            ((ArrayAdapter) getListAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Padding and divider height are raw pixels, not dp.
        view.setPadding(16, 16, 16, 16);
        // A transparent drawable with a height of 16 turns the dividers into gaps between rows.
        getListView().setDivider(getResources().getDrawable(R.color.transparent_color));
        getListView().setDividerHeight(16);
    }

    /**
     * Draws each note id as a note-paper row, reusing row views through a NoteViewHolder stored in
     * the view's tag.
     */
    class NoteAdapter extends ArrayAdapter<TypedId> {
        final Context context;
        List<TypedId> items = null;
        final SubjectContentFragment fragment;

        public NoteAdapter(Context context, List<TypedId> objects) {
            super(context, R.layout.note_list_item, objects);
            this.context = context;
            this.items = objects;
            fragment = SubjectContentFragment.this;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            NoteViewHolder holder;
            if (convertView == null) {
                // The cast needs the context to be an Activity; it is the one passed from
                // getActivity().
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                view = inflater.inflate(R.layout.note_list_item, parent, false);
                holder = new NoteViewHolder();
                holder.titleView = (TextView) view.findViewById(R.id.note_list_title);
                holder.textView = (TextView) view.findViewById(R.id.note_list_text);
                holder.quizletIcon = (ImageView) view.findViewById(R.id.set_from_quizlet);
                holder.deleteButton = (ImageButton) view.findViewById(R.id.delete_item);

                view.setTag(holder);
            } else {
                holder = (NoteViewHolder) view.getTag();
            }

            TypedId note = items.get(position);
            // The two placeholders get fixed texts and hide both the icon and the delete button;
            // any other id is looked up as a saved set.
            if (note.getSerial() == -999) {
                // Empty notebook
                holder.titleView.setText(R.string.first_note_title);
                holder.textView.setText(R.string.first_note_text);
                holder.quizletIcon.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.GONE);
            } else if (note.getSerial() == -888) {
                // Default note
                holder.titleView.setText(R.string.welcome);
                holder.textView.setText(R.string.welcome_text);
                holder.quizletIcon.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.GONE);
            } else {
                FlashcardSet set =
                        FlashcardSetManager.getInstance().getFlashcardSet(note);
                if (set != null) {
                    holder.titleView.setText(set.getTitle());
                    holder.textView.setText(getString(R.string.flashcards) +
                            " " + set.getFlashcardCount());
                    // A row reused from a placeholder note has its delete button hidden.
                    holder.deleteButton.setVisibility(View.VISIBLE);
                    if (set.isQuizlet()) {
                        holder.quizletIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.quizletIcon.setVisibility(View.GONE);
                    }
                    // A new listener is made on each bind, capturing this row's id and position,
                    // so a recycled view never acts on its old row.
                    holder.deleteButton.setOnClickListener(
                            new DeleteSetClickListener(this, note, position));
                }
            }

            return view;
        }

        private class NoteViewHolder {
            TextView titleView;
            TextView textView;
            ImageView quizletIcon;
            ImageButton deleteButton;
        }
    }
}
