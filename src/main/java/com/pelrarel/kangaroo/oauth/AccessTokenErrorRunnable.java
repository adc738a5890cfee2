package com.pelrarel.kangaroo.oauth;

import android.widget.Toast;

import com.pelrarel.kangaroo.oauth.OauthLoginFragment.OauthError;
import com.pelrarel.kangaroo.oauth.OauthLoginFragment.TokenTask;

/**
 * Displayed when an error occurs retrieving the access token.
 */
class AccessTokenErrorRunnable implements Runnable {

    /**
     * The task that calls this runnable.
     */
    final TokenTask task;

    /**
     * The error when trying to retrieve the access token.
     */
    final OauthError error;

    /**
     * Stores the task and error for later access.
     * @param task The task that when executed notifies the parent activity that there is an error.
     * @param error The error when trying to retrieve the access token.
     */
    AccessTokenErrorRunnable(final TokenTask task, final OauthError error) {
        this.task = task;
        this.error = error;
    }

    /**
     * Must run on the UI thread because it shows a toast. fetchAccessToken posts it with
     * runOnUiThread.
     */
    @Override
    public void run() {
        // A field missing from the error response prints as "null". The text matches the logged
        // message.
        final String message = "Error getting access token " + this.error.errorType + ": " + this.error.errorMessage;
        Toast.makeText(this.task.fragment.getActivity(), message, Toast.LENGTH_LONG).show();
    }
}
