/*
 * Shows a Quizlet screen that reads a stored access token, its expiration time and a user id from
 * shared preferences. The set and search controls are enabled only when both the token and the
 * user id are present, and the login button either clears them or asks the host activity to log
 * in. Each query button sets mode, builds a URL and runs a QuizletQueryTask, which fetches and
 * parses JSON into a QuizletList off the UI thread. The task then hands the mode, the result and
 * the URL to the host through QuizletQueryResult, or shows the error text instead. onCreate must
 * run before any query, because it builds the request factory that the task uses.
 */
package com.pelrarel.kangaroo.quizlet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrarel.kangaroo.R;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.JsonObjectParser;
import com.google.api.client.json.gson.GsonFactory;

import java.net.HttpURLConnection;

public class QuizletFragment extends Fragment {
    private static final String QUIZLET_CLIENT_ID = "YOUR_QUIZLET_CLIENT_ID";
    /**
     * User set URLs are this prefix, then the user id, then MY_SETS or FAVORITES, then the access
     * token.
     */
    private static final String BASE_SET_CALL = "https://api.quizlet.com/2.0/users/";
    private static final String MY_SETS = "/sets?access_token=";
    private static final String FAVORITES = "/favorites?access_token=";
    /**
     * Search URLs carry this client_id instead of a user's access token; getSearchUrl appends the
     * query and page.
     */
    private static final String SEARCH_CALL = "https://api.quizlet.com/2.0/search/sets?client_id=" + QUIZLET_CLIENT_ID + "&time_format=fuzzy_date";

    /** Global instance of the HTTP transport. */
    static final HttpTransport transport = new NetHttpTransport();

    /** Global instance of the JSON factory. */
    static final JsonFactory JSON_FACTORY = new GsonFactory();

    /**
     * Built in onCreate and used from the background thread of each QuizletQueryTask.
     */
    private HttpRequestFactory requestFactory;

    /**
     * Written by each button before its task starts and read when a task finishes, so the value at
     * finish time is what the host receives.
     */
    QuizletMode mode;
    private EditText searchQuery;
    /**
     * True only when both a token and a user id were loaded; it decides what the login button
     * does.
     */
    boolean accessGranted;
    String accessToken;
    String quizletUserId;

    // Callback interface to the hosting activity to query Quizlet and load the result
    public interface QuizletQueryResult {
        void queryResult(final QuizletMode mode, final QuizletList quizletSetList, final String url);
        void loginRequest();
    }

    /**
     * queryResultCallback starts as this no-op handler, so calls made before onAttach do nothing.
     */
    private static final QuizletQueryResult dummyResultHandler = new QuizletQueryResult() {
        @Override
        public void queryResult(final QuizletMode mode, final QuizletList quizletSetList, final String url) {
        }

        @Override
        public void loginRequest() {
        }
    };

    QuizletQueryResult queryResultCallback = dummyResultHandler;

    private TextView messageView;

    /**
     * Written in doInBackground and read back in onPostExecute to pass the queried URL to the
     * host.
     */
    private String callUrl = "";

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // Verify that the host activity implements the callback interface.
        try
        {
            // A host that does not implement QuizletQueryResult fails here at attach time, not on
            // the first query.
            queryResultCallback = (QuizletQueryResult) activity;
        }
        catch (final ClassCastException e)
        {
            throw new IllegalStateException("Activity must implement quizlet fragment callbacks.");
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestFactory =
                transport.createRequestFactory(new HttpRequestInitializer() {
                    @Override
                    public void initialize(HttpRequest request) {
                        // Every request gets a JSON parser, which response.parseAs in the task
                        // depends on.
                        request.setParser(new JsonObjectParser(JSON_FACTORY));
                    }
                });
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for the fragment
        final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.quizlet_main_screen, null);

        messageView = (TextView) layout.findViewById(R.id.quizlet_error_message);

        final SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getString(R.string.preferences_key), Context.MODE_PRIVATE);
        accessToken = sharedPreferences.getString(getString(R.string.quizlet_token_key), "");

        // The default is one second in the past, so a missing expiration entry counts as expired
        // and the token is discarded.
        final long expirationTime = sharedPreferences.getLong(getString(R.string.quizlet_token_expiration_key), System.currentTimeMillis() - 1000l);
        if (expirationTime < System.currentTimeMillis()) {
            accessToken = "";
        }

        quizletUserId = sharedPreferences.getString(getString(R.string.quizlet_user_id_key), "");
        accessGranted = false;

        final Button loginButton = (Button) layout.findViewById(R.id.quizlet_login_button);

        // Both values are required; a token without a user id still leaves access not granted.
        if (accessToken != null && !accessToken.isEmpty() && quizletUserId != null && !quizletUserId.isEmpty()) {
            accessGranted = true;
            loginButton.setText(R.string.change_user);

            messageView.setVisibility(View.VISIBLE);
            final String message = getString(R.string.logged_in_as) + " " + quizletUserId;
            messageView.setText(message);
        } else {
            accessGranted = false;
            loginButton.setText(R.string.grant_access);
        }

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logging out blanks the token and user id both in preferences and in the fields,
                // then asks the host to log in again. Both branches end in loginRequest.
                if (accessGranted) {
                    final SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString(getString(R.string.quizlet_token_key), "");
                    accessToken = "";

                    editor.putString(getString(R.string.quizlet_user_id_key), "");
                    quizletUserId = "";
                    // apply writes the preferences asynchronously; the fields are already blank
                    // for this fragment.
                    editor.apply();

                    queryResultCallback.loginRequest();
                } else {
                    queryResultCallback.loginRequest();
                }
            }
        });

        final Button mySetsButton = (Button) layout.findViewById(R.id.quizlet_my_sets_button);
        mySetsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mode = QuizletMode.USER_LIST;

                // Build the query from the access token and userId, then run it
                new QuizletQueryTask().execute(buildSetUrl(MY_SETS));
            }
        });

        final Button favoritesSetsButton = (Button) layout.findViewById(R.id.quizlet_favorite_sets_button);
        favoritesSetsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mode = QuizletMode.USER_LIST;

                // Build the query from the access token and userId, then run it
                new QuizletQueryTask().execute(buildSetUrl(FAVORITES));
            }
        });

        searchQuery = (EditText) layout.findViewById(R.id.quizlet_search_box);
        final Button searchButton = (Button) layout.findViewById(R.id.quizlet_search_button);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mode = QuizletMode.SEARCH;

                //Hide the keyboard after clicking the search button.
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(layout.getWindowToken(), 0);

                new QuizletQueryTask().execute(getSearchUrl());
            }
        });

        // Disable everything except the login button.
        mySetsButton.setEnabled(accessGranted);
        favoritesSetsButton.setEnabled(accessGranted);
        searchQuery.setEnabled(accessGranted);
        searchButton.setEnabled(accessGranted);

        return layout;
    }

    /**
     * Appends the user id, the given ending and the token after QuizletAddress.of(BASE_SET_CALL).
     * With user id u1, MY_SETS and token t9, the tail is "u1/sets?access_token=t9". An empty id or
     * token is simply left out of the URL.
     */
    final String buildSetUrl(final String urlEnd) {
        final StringBuilder url = new StringBuilder();
        url.append(QuizletAddress.of(BASE_SET_CALL));
        if (quizletUserId != null && !quizletUserId.isEmpty()) {
            url.append(quizletUserId);
        }
        url.append(urlEnd);

        if (accessToken != null && !accessToken.isEmpty()) {
            url.append(accessToken);
        }

        return url.toString();
    }

    /**
     * Always requests page 1. The query text is percent-encoded by Uri.encode, so "french verbs"
     * is sent as "french%20verbs".
     */
    final String getSearchUrl() {
        int searchPage = 1;

        StringBuilder url =new StringBuilder(QuizletAddress.of(SEARCH_CALL));
        url.append("&q=");
        url.append(Uri.encode(searchQuery.getText().toString()));
        url.append("&page=");
        url.append(searchPage);

        Log.d(getString(R.string.log_tag), url.toString());
        return url.toString();
    }

    /**
     * Runs one GET on a background thread and reports to the host or the message view on the UI
     * thread. Construct it only while the fragment is attached, since its fields call getString
     * and getActivity.
     */
    class QuizletQueryTask extends AsyncTask<String, Void, QuizletList> {

        /**
         * Stays null unless the request fails; onPostExecute uses it to choose between showing an
         * error and calling the host.
         */
        private String errorMessage = null;
        // Taken while the fragment is attached; the query may end after the user left the screen.
        private final String logTag = getString(R.string.log_tag);
        private final ProgressDialog queryProgressDialog = new ProgressDialog(getActivity());

        public QuizletQueryTask() {
            super();
        }

        @Override
        protected QuizletList doInBackground(String... callUrls) {
            QuizletList quizletList = null;
            // Only the first URL is used; with no arguments the task returns null without any
            // request.
            int callCount = callUrls.length;
            try {
                if (callCount > 0) {
                    callUrl = callUrls[0];
                    final HttpResponse response = requestFactory.buildGetRequest(new GenericUrl(callUrl)).execute();

                    // Any 4xx or 5xx status counts as an error, and no result is parsed from that
                    // response.
                    if (response.getStatusCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
                        Log.e(logTag, "Error querying quizlet " + response.getStatusMessage());
                        errorMessage = "Error reading quizlet json response " + response.getStatusCode() + ": " + response.getStatusMessage();
                    }
                    else {
                        quizletList = response.parseAs(QuizletList.class);
                    }
                }
            } catch (final Exception ex) {
                Log.e(logTag, "Error reading quizlet json response " + ex.getMessage());
                errorMessage = "Error reading quizlet json response " + ex.getMessage();
            }
            return quizletList;
        }

        @Override
        protected void onPostExecute(final QuizletList quizletSetList) {
            super.onPostExecute(quizletSetList);

            // Runs on the UI thread after doInBackground; the dialog shown in onPreExecute is
            // closed first.
            if (queryProgressDialog.isShowing()) {
                queryProgressDialog.dismiss();
            }

            // On error the host is not called, and the message view shows the text in red.
            if (errorMessage != null && !errorMessage.isEmpty()) {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(errorMessage);
                messageView.setTextColor(Color.RED);
            } else {
                // Notify the hosting activity to load the queried quizlet set list.
                queryResultCallback.queryResult(mode, quizletSetList, callUrl);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            queryProgressDialog.setMessage(getString(R.string.executing_quizlet_request));
            queryProgressDialog.show();
        }
    }
}
