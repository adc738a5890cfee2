// Stand-in for Google Play services (not served here): the sign-in button, a plain button.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public final class SignInButton extends Button {

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Sign in");
    }
}
