/*
 * String helpers that join URL path segments, build encoded query strings and resolve relative
 * URLs against a server URL; AbstractClientBuilder combines appendUrlPaths and appendQueryParams
 * into the request URI.
 */
package com.telralix.insight.client.utils;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * URL helpers.
 */
public final class UrlUtils
{

    private UrlUtils() {
        // empty
    }

    public static String appendUrlPaths(final String base, final String... paths) {
        final StringBuilder buffer = new StringBuilder(base.length() + 256);

        buffer.append(base);

        for (final String path : paths) {
            if (buffer.length() > 0 && buffer.charAt(buffer.length() - 1) != '/') {
                buffer.append('/');
            }
            if (path.startsWith("/")) {
                buffer.append(path.substring(1));
            }
            else {
                buffer.append(path);
            }
        }

        return buffer.toString();
    }

    public static String appendQueryParams(final String... params) {
        // Expects name/value pairs, and an odd count throws. Pairs with null or empty values are
        // skipped, and names are appended without encoding, so ("q", "a b", "p", "") gives
        // "?q=a%20b".
        if (params == null || params.length % 2 != 0) {
            throw new IllegalArgumentException("query parameter mismatch");
        }

        final StringBuilder buffer = new StringBuilder(256);

        for (int i = 0; i < params.length - 1; i += 2) {
            final String param = params[i];
            final String value = params[i + 1];

            if (value == null || value.isEmpty()) {
                continue;
            }

            buffer.append(buffer.length() > 0 ? '&' : '?');
            buffer.append(param).append('=').append(encodeUrlComponent(value));
        }

        return buffer.toString();
    }

    public static String resolveUrl(final String url, final String serverUrl) {
        String resolved = url;
        if (url != null && url.length() > 0 && !url.matches("[^:/?#]+:.*")) {
            resolved = appendUrlPaths(serverUrl, url);
        }
        return resolved;
    }

    /**
     * Path quoting leaves '/', '~', ';', '&', '=' and '+' as they are, so they are replaced afterwards. A colon
     * could be read as the end of a scheme, so a throwaway "S:" prefix takes that role and
     * substring(2) removes it.
     */
    public static String encodeUrlComponent(final String token) {
        try {
            final boolean needScheme = token.indexOf(':') >= 0;
            String encoded = new URI(null, null, needScheme ? "S:" + token : token, null, null).toASCIIString();
            encoded = encoded.replace("/", "%2F").replace("~", "%7E").replace(";", "%3B")
                .replace("&", "%26").replace("=", "%3D").replace("+", "%2B");
            return needScheme ? encoded.substring(2) : encoded;
        }
        catch (final URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

}
