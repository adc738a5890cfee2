/*
 * A TextView with no added behaviour, built from layout XML through the constructor that takes
 * attributes.
 */
package com.pelrarel.kangaroo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text written on note paper.
 */
public class NotePaperTextView extends TextView {

    public NotePaperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
