package com.pelrarel.kangaroo.oauth;

import com.pelrarel.kangaroo.oauth.OauthLoginFragment.OauthCallbacks;

/**
 * No-op implementation of callbacks for authentication.
 */
final class NoOpOauthCallbacks implements OauthCallbacks {
    /**
     * Lets the fragment call callbacks before onAttach without a null check.
     */
    @Override
    public void oauthFinished(final boolean successful) {
        // do nothing
    }
}
