/*
 * Exit button handler that forwards the click to GameEndFragment's current callbacks, which are a
 * no-op while detached.
 */
package com.pelrarel.kangaroo.game;

import android.view.View;

class ExitClickListener implements View.OnClickListener {

    final GameEndFragment fragment;

    ExitClickListener(final GameEndFragment f){
        fragment = f;
    }

    public void onClick(View v) {
        fragment.callbacks.onExitRequested();
    }
}
