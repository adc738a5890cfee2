/*
 * Receives the result of a Nearby subscribe request. Success is only logged, and a failed status
 * is logged and passed to NearbyControlFragment.handleError, which may start a resolution, reset
 * the quiz or show a toast.
 */
package com.pelrarel.kangaroo.nearby;

import android.util.Log;

import com.pelrarel.kangaroo.R;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

class SubscribeCallback implements ResultCallback<Status> {

    final NearbyControlFragment fragment;

    SubscribeCallback(NearbyControlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(Status status) {
        if(status.isSuccess()) {
            Log.i(fragment.getString(R.string.log_tag), "subscribed successfully");
        } else {
            Log.i(fragment.getString(R.string.log_tag), "could not subscribe");
            fragment.handleError(status);
        }
    }
}
