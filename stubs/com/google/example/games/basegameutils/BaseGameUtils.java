// Stand-in for the Google Play games services sample helper BaseGameUtils (not served here):
// shows its dialogs.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public final class BaseGameUtils {

    private BaseGameUtils() {
    }

    public static void showAlert(Activity activity, String message) {
        new AlertDialog.Builder(activity).setMessage(message)
                .setNeutralButton(android.R.string.ok, null).create().show();
    }

    /**
     * No failure here has a resolution screen, so this shows the fallback message and returns
     * false (no resolution started).
     */
    public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client,
                                                   ConnectionResult result, int requestCode,
                                                   String fallbackErrorMessage) {
        showAlert(activity, fallbackErrorMessage);
        return false;
    }

    public static void showActivityResultError(Activity activity, int requestCode, int actResp,
                                               int errorDescription) {
        showAlert(activity, activity.getString(errorDescription));
    }
}
