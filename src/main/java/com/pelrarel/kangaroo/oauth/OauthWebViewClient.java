package com.pelrarel.kangaroo.oauth;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.pelrarel.kangaroo.R;

/**
 * Used by the web view that displays the oAuth flow in order to detect when it's done.
 */
class OauthWebViewClient extends WebViewClient {

    /**
     * The fragment that uses this client.
     */
    final OauthLoginFragment fragment;

    /**
     * Stores the fragment for later access.
     * @param fragment The fragment that uses the web view client that calls this constructor.
     */
    OauthWebViewClient(final OauthLoginFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        // the goal here is to extract the verification code from the url
        if (url.startsWith(this.fragment.redirectUri)) {
            if (url.contains("code=")) {
                final String code = this.fragment.extractCode(url);

                if (code != null && !code.isEmpty()) {
                    // A new task is needed each time because an AsyncTask runs only once. It must
                    // be built while attached, since its dialog uses getActivity().
                    this.fragment.new TokenTask().execute(code);
                } else {
                    Toast.makeText(this.fragment.getActivity(), R.string.oauth_login_url_error, Toast.LENGTH_LONG).show();
                    this.fragment.callbacks.oauthFinished(false);
                }
            } else {
                Toast.makeText(this.fragment.getActivity(), R.string.oauth_login_url_error, Toast.LENGTH_LONG).show();
                this.fragment.callbacks.oauthFinished(false);
            }

            return true;
        }

        return super.shouldOverrideUrlLoading(view, url);
    }
}
