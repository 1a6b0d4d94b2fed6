package com.telralix.insight.client.utils;

import java.io.IOException;

import org.apache.http.HttpResponse;

/**
 * Base class for low level clients to communicate with the server.
 */
public abstract class AbstractClient
    extends AbstractClientBuilder<Result>
{

    protected AbstractClient(final HttpClientUtils.Configuration config) {
        super(config);
    }

    /**
     * Every result is a plain Result wrapping the response, whose entity execute has already
     * buffered.
     */
    @Override
    protected Result result(final HttpResponse response) {
        return new Result(response);
    }

    /**
     * Throws a {@link NiceHttpResponseException} carrying the status, reason and body text unless
     * the status is 2xx.
     */
    protected void verifyStatusCode(final Result result) throws IOException {
        final int status = result.status();
        if (status < 200 || status >= 300) {
            throw new NiceHttpResponseException(result);
        }
    }
}
