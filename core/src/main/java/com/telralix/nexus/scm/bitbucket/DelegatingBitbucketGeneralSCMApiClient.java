/*
 * Picks one concrete general SCM client when constructed and forwards each call to it unchanged.
 * The v2 client is used when the configured server URL is cloud hosted, and the v1 client
 * otherwise. Both receive the same config, username and token.
 */
package com.telralix.nexus.scm.bitbucket;

import com.telralix.insight.client.utils.HttpClientUtils;
import com.telralix.nexus.scm.api.GeneralSCMApiClient;
import com.telralix.nexus.scm.api.GitApiClientUtils;
import com.telralix.nexus.scm.api.model.RateLimitsResponse;
import com.telralix.nexus.scm.api.model.SCMRepository;

import java.io.IOException;
import java.util.List;

public class DelegatingBitbucketGeneralSCMApiClient implements GeneralSCMApiClient {

    private final GeneralSCMApiClient delegate;

    public DelegatingBitbucketGeneralSCMApiClient(
            final HttpClientUtils.Configuration config,
            final String username,
            final String token) {
        // Decided once here; every later call on this instance goes to the same delegate.
        this.delegate = BitbucketApiClientUtils.isCloudHosted(config.getServerUrl())
                ? new BitbucketV2GeneralSCMApiClient(config, username, token)
                : new BitbucketV1GeneralSCMApiClient(config, username, token);
    }

    @Override
    public List<SCMRepository> listAllRepositories() throws IOException {
        // Any IOException from the delegate passes straight through to the caller.
        return delegate.listAllRepositories();
    }

    @Override
    public RateLimitsResponse listAllRateLimits() throws IOException {
        return delegate.listAllRateLimits();
    }

    @Override
    public GitApiClientUtils getClientUtils() {
        return delegate.getClientUtils();
    }
}
