/*
 * Receives the result of a Nearby unsubscribe request, which onStop may trigger as the screen
 * closes. The result is ignored when the fragment is no longer added, because getString and
 * handleError need an attached fragment; otherwise success is logged and a failure goes to
 * handleError.
 */
package com.pelrarel.kangaroo.nearby;

import android.util.Log;

import com.pelrarel.kangaroo.R;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

class UnsubscribeCallback implements ResultCallback<Status> {

    final NearbyControlFragment fragment;

    UnsubscribeCallback(NearbyControlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(Status status) {
        if(fragment.isAdded()) {
            if(status.isSuccess()) {
                Log.i(fragment.getString(R.string.log_tag), "unsubscribed successfully");
            } else {
                Log.i(fragment.getString(R.string.log_tag), "could not unsubscribe");
                fragment.handleError(status);
            }
        }
    }
}
