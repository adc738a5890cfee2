package com.pelrarel.kangaroo.oauth;

import com.google.a.a.a.j;
import com.google.a.a.a.l;
import com.google.a.a.b.e;

/**
 * Initializer that sets the JSON parser on each request before it is sent.
 */
class OauthRequestInitializer implements l {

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
    public void initialize(final j request) {
        // Every request from the factory gets a parser built on the shared
        // OauthLoginFragment.httpTransport. The stored fragment is not used here.
        request.a(new e(OauthLoginFragment.httpTransport));
    }
}
