package com.pelrarel.kangaroo;

import android.widget.ImageView;

import com.pelrarel.kangaroo.id.TypedId;
import com.pelrarel.kangaroo.views.NotePaperLayout;
import com.pelrarel.kangaroo.views.NotePaperTextView;

/**
 * A note listener that does nothing.
 */
final class EmptyNotePaperListener implements SubjectContentFragment.OnNoteClickListener {

    /**
     * Do nothing.
     * @param typedId the ID of the note
     * @param paperLayout the layout containing the note paper
     * @param paperText the text view of the note paper
     * @param tackImageView the image view of the tack
     * @param notePaperAuthor a second text view of the note paper
     */
    @Override
    public void onNoteClicked(final TypedId typedId, final NotePaperLayout paperLayout,
                                    final NotePaperTextView paperText,
                                    final ImageView tackImageView,
                                    final NotePaperTextView notePaperAuthor) {
    }
}
