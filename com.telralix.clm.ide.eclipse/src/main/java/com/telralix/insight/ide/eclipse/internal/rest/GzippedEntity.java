package com.telralix.insight.ide.eclipse.internal.rest;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.message.BasicHeader;
import org.apache.http.Header;

/**
 * Sends the wrapped request body gzip-compressed, with Content-Encoding: gzip. The compressed
 * length is not known beforehand, so the body is sent chunked.
 */
public class GzippedEntity
    extends HttpEntityWrapper
{
    public GzippedEntity( final HttpEntity entity )
    {
        super( entity );
    }

    @Override
    public Header getContentEncoding()
    {
        return new BasicHeader( "Content-Encoding", "gzip" );
    }

    @Override
    public long getContentLength()
    {
        return -1;
    }

    @Override
    public boolean isChunked()
    {
        return true;
    }

    @Override
    public void writeTo( final OutputStream out )
        throws IOException
    {
        try ( GZIPOutputStream gzip = new GZIPOutputStream( new NonClosing( out ) ) )
        {
            wrappedEntity.writeTo( gzip );
        }
    }

    /** Lets the gzip stream finish without closing the connection's stream. */
    private static final class NonClosing
        extends java.io.FilterOutputStream
    {
        NonClosing( final OutputStream out )
        {
            super( out );
        }

        @Override
        public void write( final byte[] b, final int off, final int len )
            throws IOException
        {
            out.write( b, off, len );
        }

        @Override
        public void close()
            throws IOException
        {
            flush();
        }
    }
}
