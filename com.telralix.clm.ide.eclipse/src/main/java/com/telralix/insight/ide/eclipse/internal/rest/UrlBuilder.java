package com.telralix.insight.ide.eclipse.internal.rest;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Builds a server URL from the server's base URL: paths as written, segments and query values
 * encoded. For example new UrlBuilder("http://h/").appendPath("rest/ide/scan/").appendSegment("a b")
 * .appendQueryParam("f", "x&y") gives "http://h/rest/ide/scan/a%20b?f=x%26y".
 */
public class UrlBuilder
{
    private final StringBuilder path;

    private final StringBuilder query = new StringBuilder();

    public UrlBuilder( final String baseUrl )
    {
        this.path = new StringBuilder( baseUrl == null ? "" : baseUrl );
    }

    /**
     * Appends a path as it is written, with exactly one slash between it and what comes before.
     */
    public UrlBuilder appendPath( final String relativePath )
    {
        final boolean slashBefore = path.length() > 0 && path.charAt( path.length() - 1 ) == '/';
        final boolean slashAfter = relativePath.startsWith( "/" );
        if ( slashBefore && slashAfter )
        {
            path.append( relativePath, 1, relativePath.length() );
        }
        else
        {
            if ( !slashBefore && !slashAfter )
            {
                path.append( '/' );
            }
            path.append( relativePath );
        }
        return this;
    }

    /**
     * Appends one encoded path segment.
     */
    public UrlBuilder appendSegment( final String segment )
    {
        return appendPath( encode( segment ).replace( "+", "%20" ) );
    }

    /**
     * Adds name=value to the query, both encoded.
     */
    public UrlBuilder appendQueryParam( final String name, final String value )
    {
        query.append( query.length() == 0 ? '?' : '&' );
        query.append( encode( name ) ).append( '=' ).append( encode( value ) );
        return this;
    }

    public String build()
    {
        return path.toString() + query;
    }

    @Override
    public String toString()
    {
        return build();
    }

    private static String encode( final String value )
    {
        return URLEncoder.encode( value == null ? "" : value, StandardCharsets.UTF_8 );
    }
}
