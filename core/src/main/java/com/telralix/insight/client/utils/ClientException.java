/*
 * Unchecked exception that keeps the Result it was raised for and builds its message from that
 * result's status and reason, plus the body text when the body is plain text.
 */
package com.telralix.insight.client.utils;

import java.io.IOException;

import org.apache.http.HttpHeaders;
import org.apache.http.entity.ContentType;

public class ClientException extends RuntimeException
{

  private static final long serialVersionUID = 1L;

    private final Result result;

    public ClientException(final Result result) {
        super(message(result));
        this.result = result;
    }

    public ClientException(final Result result, final Throwable cause) {
        super(message(result), cause);
        this.result = result;
    }

    public Result getResult() {
        return result;
    }

    private static String message(final Result result) {
        final StringBuilder buf = new StringBuilder().append(result.status());
        if (result.reason() != null) {
            buf.append(' ').append(result.reason());
        }

        final String contentType = result.header(HttpHeaders.CONTENT_TYPE);
        // Matching is by substring, so "text/plain; charset=UTF-8" qualifies. A 404 "Not Found"
        // with body "gone" yields "404 Not Found - gone"; if reading the body fails, the message
        // stays "404 Not Found".
        if (contentType != null && contentType.contains(ContentType.TEXT_PLAIN.getMimeType())) {
            try {
                buf.append(" - ").append(result.text());
            }
            catch (final IOException e) {
                // body text is optional, keep the status only
            }
        }
        return buf.toString();
    }

}
