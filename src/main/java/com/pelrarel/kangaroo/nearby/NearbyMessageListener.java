/*
 * Receives Nearby messages for the subscription made by NearbyControlFragment and moves the work
 * onto the UI thread: a found message goes through MessageDeliveryTask to handleMessage, and a
 * lost one posts an EmptyRunnable.
 */
package com.pelrarel.kangaroo.nearby;

import com.google.android.gms.nearby.messages.Message;
import com.google.android.gms.nearby.messages.MessageListener;

class NearbyMessageListener extends MessageListener {

    final NearbyControlFragment fragment;

    NearbyMessageListener(NearbyControlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFound(final Message message) {
        fragment.getActivity().runOnUiThread(new MessageDeliveryTask(this, message));
    }

    @Override
    public void onLost(final Message message) {
        fragment.getActivity().runOnUiThread(new EmptyRunnable(this));
    }
}
