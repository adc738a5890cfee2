package com.pelrarel.kangaroo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A sheet of note paper: the root of a note row, laying its children out as a column.
 */
public class NotePaperLayout extends LinearLayout {

    public NotePaperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
