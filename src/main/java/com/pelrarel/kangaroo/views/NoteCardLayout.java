package com.pelrarel.kangaroo.views;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

/**
 * A note card whose colour can be changed, e.g. to mark a flashcard right or wrong.
 */
public class NoteCardLayout extends CardView {

    public NoteCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCardColor(int color) {
        setCardBackgroundColor(color);
    }
}
