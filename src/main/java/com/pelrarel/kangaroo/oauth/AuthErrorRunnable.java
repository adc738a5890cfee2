package com.pelrarel.kangaroo.oauth;

import android.widget.Toast;

import com.pelrarel.kangaroo.oauth.OauthLoginFragment.TokenTask;

/**
 * Runnable that displays an error message to the user when an error occurs during the oAuth flow.
 */
class AuthErrorRunnable implements Runnable {

    /**
     * The task that calls this runnable.
     */
    final TokenTask task;

    /**
     * The original exception that caused an error to occur during the oAuth flow.
     */
    final Exception exception;

    /**
     * Stores the task and exception for later access.
     * @param task The task that when executed notifies the parent activity that there is an error.
     * @param exception The original exception that caused an error to occur during the oAuth flow.
     */
    AuthErrorRunnable(final TokenTask task, final Exception exception) {
        this.task = task;
        this.exception = exception;
    }

    /**
     * Posted to the UI thread by fetchAccessToken when any exception escapes the token exchange.
     */
    @Override
    public void run() {
        // An exception without a message shows "null" after the colon. The text repeats the logged
        // message.
        final String message = "Error getting user name and authenticating token: " + this.exception.getMessage();
        Toast.makeText(this.task.fragment.getActivity(), message, Toast.LENGTH_LONG).show();
    }
}
