package com.pelrarel.kangaroo.oauth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.pelrarel.kangaroo.R;
import com.pelrarel.kangaroo.quizlet.QuizletAddress;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.Key;

import java.net.HttpURLConnection;
import java.security.SecureRandom;

/**
 * Fragment that start and completes the oAuth2 login.
 */
@SuppressLint("SetJavaScriptEnabled")
public class OauthLoginFragment extends Fragment {

    /**
     * Callbacks when oAuth authentication is finished or cancelled.
     */
    public interface OauthCallbacks {
        /**
         * Called when the oAuth login is done. If successful is true, login completed successfully. Otherwise, it was cancelled or an error occurred
         * during the login process.
         */
        public void oauthFinished(boolean successful);
    }

    /**
     * No-op implementation of callbacks for oAuth login.
     */
    private static final OauthCallbacks noOpCallbacks = new NoOpOauthCallbacks();

    /**
     * Represents an access token response.
     */
    public static class AccessTokenResponse {
        /**
         * The lifetime of the access token, in seconds.
         */
        @Key("expires_in")
        public long expiration;

        /**
         * The access token.
         */
        @Key("access_token")
        public String token;

        /**
         * The user for which the access token was provided.
         */
        @Key("user_id")
        public String userId;
    }

    /**
     * Represents an oAuth error.
     */
    public static class OauthError {
        /**
         * The oAuth error message.
         */
        @Key("error_description")
        public String errorMessage;

        /**
         * The oAuth error type.
         */
        @Key("error")
        public String errorType;
    }

    /**
     * Task that retrieves the token and get data about the authenticated user.
     */
    class TokenTask extends AsyncTask<String, Void, String> {
        /**
         * The fragment that started this task.
         */
        final OauthLoginFragment fragment = OauthLoginFragment.this;

        /**
         * Dialog that is shown when the get token task is executing.
         */
        private final ProgressDialog progressDialog = new ProgressDialog(getActivity());

        /**
         * Exchanges the given verification code for an access token and stores the token.
         * @return The id of the authenticated user, or null if an error occurred.
         */
        protected String fetchAccessToken(final String... codes) {
            // codes[0] is the code taken from the redirect, so the task must be executed with at
            // least one argument.
            final GenericUrl tokenRequest = new GenericUrl(QuizletAddress.of(getString(R.string.quizlet_token_url)));
            tokenRequest.put("code", codes[0]);
            tokenRequest.put("grant_type", "authorization_code");
            tokenRequest.put("redirect_uri", "flashcard-fun:/oath-callback");

            HttpResponse tokenResponse;
            try {
                final HttpRequest request = requestFactory.buildPostRequest(tokenRequest, null);

                final HttpHeaders headers = new HttpHeaders();
                // Client id and secret are joined by a colon and Base64-encoded with NO_WRAP for
                // HTTP Basic, so no newline ends up in the header value.
                final String clientCredentials = getString(R.string.quizlet_client_id) + ":" + getString(R.string.quizlet_app_secret);

                headers.setAuthorization("Basic " + Base64.encodeToString(clientCredentials.getBytes(), Base64.NO_WRAP));
                request.setHeaders(headers);

                tokenResponse = request.execute();

                // Only status 200 is read as a token. Any other status is parsed as an error body.
                if (tokenResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
                    final AccessTokenResponse accessToken = tokenResponse.parseAs(AccessTokenResponse.class);
                    if (accessToken != null) {
                        final Editor editor = preferences.edit();

                        editor.putString(getString(R.string.quizlet_user_id_key), accessToken.userId);
                        editor.putString(getString(R.string.quizlet_token_key), accessToken.token);

                        // expires_in is in seconds and is stored as an absolute time in
                        // milliseconds. For example, 3600 gives now + 3,600,000.
                        final long expiration = System.currentTimeMillis() + accessToken.expiration * 1000L;
                        editor.putLong(getString(R.string.quizlet_token_expiration_key), expiration);

                        // apply() writes to disk asynchronously. The values are visible at once to
                        // later reads through these preferences.
                        editor.apply();

                        return accessToken.userId;
                    }
                } else {
                    final OauthError error = tokenResponse.parseAs(OauthError.class);
                    if (error != null) {
                        Log.e(getString(R.string.log_tag), "Error getting access token " + error.errorType + ": " + error.errorMessage);
                        // This runs on a background thread, so the toast is posted to the UI
                        // thread.
                        getActivity().runOnUiThread(new AccessTokenErrorRunnable(this, error));
                    }
                }
            } catch (final Exception ex) {
                // Any failure, including parsing, ends here. The method then returns null, which
                // finish() reports as unsuccessful.
                Log.e(getString(R.string.log_tag), "Error getting user name and authenticating token: " + ex.getMessage());
                getActivity().runOnUiThread(new AuthErrorRunnable(this, ex));
            }

            return null;
        }

        /**
         * Stops the progress dialog and notifies the parent activity that the oAuth login is done.
         * @param userId The user id. If null, there was an error during login.
         */
        protected void finish(final String userId) {
            // Guarded because the dialog may already be gone.
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }

            // An empty user id counts as a failure, just like null.
            final boolean successful = userId != null && !userId.isEmpty();
            callbacks.oauthFinished(successful);
        }

        @Override
        protected String doInBackground(final String... codes) {
            return fetchAccessToken(codes);
        }

        @Override
        protected void onPostExecute(final String userId) {
            finish(userId);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            this.progressDialog.setMessage(getString(R.string.oauth_in_progress));
            this.progressDialog.show();
        }
    }

    /**
     * Used to build the parser for the JSON responses.
     */
    static final JsonFactory jsonFactory;

    /**
     * Used to create the request factory.
     */
    static final HttpTransport httpTransport;

    static {
        jsonFactory = new GsonFactory();
        httpTransport = new NetHttpTransport();
    }

    /**
     * Extracts the verification code from the redirect URL.
     * @return The verification code, or null if the state in the URL does not match the state of the authorization request.
     */
    String extractCode(final String url) {
        // Rejects a redirect whose state is missing or differs from the one sent with this
        // fragment's authorization request.
        final String returnedState = extractState(url);
        if (this.oauthState == null || returnedState == null || !this.oauthState.equals(returnedState)) {
            return null;
        }
        // Takes the text after "code=" up to "&state=". For example, "cb?code=abc&state=xyz" gives
        // "abc".
        return url.split("code=")[1].split("&state=")[0];
    }

    /**
     * Extracts the state parameter from the redirect URL, or null if it is missing.
     */
    private static String extractState(final String url) {
        // "&state=" and "?state=" have the same length, so the one offset below skips either
        // prefix.
        int start = url.indexOf("&state=");
        if (start < 0) {
            start = url.indexOf("?state=");
        }
        if (start < 0) {
            return null;
        }
        // The value stops at the next parameter or fragment. For example,
        // "cb?code=abc&state=xyz#_" gives "xyz".
        String value = url.substring(start + "&state=".length());
        final int ampersand = value.indexOf('&');
        if (ampersand >= 0) {
            value = value.substring(0, ampersand);
        }
        final int hash = value.indexOf('#');
        if (hash >= 0) {
            value = value.substring(0, hash);
        }
        return value;
    }

    /**
     * The state value sent with the authorization request and expected back on the redirect.
     */
    private String oauthState;

    /**
     * The callback used to notify the parent activity when the oAuth login is done.
     */
    OauthCallbacks callbacks = noOpCallbacks;

    /**
     * The shared preferences used to store and retrieve tokens.
     */
    private SharedPreferences preferences;

    /**
     * The redirect URI Quizlet sends the user to after the authorization step.
     */
    String redirectUri;

    /**
     * The request factory whose requests get the JSON parser set before they are sent.
     */
    private HttpRequestFactory requestFactory;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // The activity must implement OauthCallbacks, so a wrong host fails at attach time rather
        // than at the end of login.
        if (activity instanceof OauthCallbacks) {
            this.callbacks = (OauthCallbacks) activity;
        } else {
            throw new IllegalStateException("Activity must implement OauthLogin fragment callbacks.");
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // create request factory with initializer that sets the JSON parser
        this.requestFactory = httpTransport.createRequestFactory(new OauthRequestInitializer(this));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(getString(R.string.log_tag), "Starting task to retrieve request token.");

        // set preferences and redirect URL
        this.preferences = getActivity().getSharedPreferences(getString(R.string.preferences_key), Context.MODE_PRIVATE);
        this.redirectUri = getString(R.string.quizlet_redirect_uri);

        // create the state value for this authorization request
        final byte[] stateBytes = new byte[16];
        new SecureRandom().nextBytes(stateBytes);
        // 16 random bytes encode to 22 URL-safe characters without padding, so the value needs no
        // escaping in the query string.
        this.oauthState = Base64.encodeToString(stateBytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);

        // create the authorization URL
        final String authorizationUrl = QuizletAddress.of("https://quizlet.com/authorize?response_type=code&client_id=" + getString(R.string.quizlet_client_id) + "&scope=read%20write_set&state=" + this.oauthState);

        // update layout to display the web view where OAuth2 handshake takes place
        final LinearLayout view = (LinearLayout) inflater.inflate(R.layout.oauth_login_fragment, null);
        final WebView webView = (WebView) view.findViewById(R.id.oauth_web_view);

        // The class-level SuppressLint covers this call.
        webView.getSettings().setJavaScriptEnabled(true);
        Log.i(getString(R.string.log_tag), "Using authorizationUrl = " + authorizationUrl);

        // The client intercepts the redirect URI and starts the token exchange.
        webView.setWebViewClient(new OauthWebViewClient(this));
        webView.loadUrl(authorizationUrl);

        return view;
    }
}
