package com.telralix.insight.client.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * The outcome of one request: status line, headers and body. The client buffers the body before
 * the result is built, so it can be read any number of times.
 */
public class Result
{
    private final HttpResponse response;

    public Result(final HttpResponse response) {
        this.response = response;
    }

    public int status() {
        return response.getStatusLine().getStatusCode();
    }

    public String reason() {
        return response.getStatusLine().getReasonPhrase();
    }

    /**
     * The first header of that name, or null when the response has none.
     */
    public String header(final String name) {
        final Header header = response.getFirstHeader(name);
        return header != null ? header.getValue() : null;
    }

    /**
     * The body as text in the charset the response names, UTF-8 otherwise. An empty body gives "".
     */
    public String text() throws IOException {
        final HttpEntity entity = response.getEntity();
        return entity != null ? EntityUtils.toString(entity, StandardCharsets.UTF_8) : "";
    }

    /**
     * The body text for messages, or null when there is no body or it cannot be read.
     */
    public String message() {
        try {
            final String text = text();
            return text.isEmpty() ? null : text;
        }
        catch (final IOException e) {
            return null;
        }
    }

    public InputStream stream() throws IOException {
        final HttpEntity entity = response.getEntity();
        return entity != null ? entity.getContent() : new ByteArrayInputStream(new byte[0]);
    }
}
