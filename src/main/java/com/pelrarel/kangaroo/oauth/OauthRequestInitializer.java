package com.pelrarel.kangaroo.oauth;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.json.JsonObjectParser;

/**
 * Initializer that sets the JSON parser on each request before it is sent.
 */
class OauthRequestInitializer implements HttpRequestInitializer {

    /**
     * The fragment that is making requests.
     */
    final OauthLoginFragment fragment;

    /**
     * Stores the given fragment for later access.
     * @param fragment The fragment that is making requests.
     */
    OauthRequestInitializer(final OauthLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void initialize(final HttpRequest request) {
        // Every request from the factory gets a parser built on the shared
        // OauthLoginFragment.jsonFactory. The stored fragment is not used here.
        request.setParser(new JsonObjectParser(OauthLoginFragment.jsonFactory));
    }
}
