package com.telralix.insight.ide.scan;

/**
 * A file could not be digested.
 */
public class DigestException
    extends Exception
{
    private static final long serialVersionUID = 4721307470930317245L;

    public DigestException( final String message, final Throwable cause )
    {
        super( message, cause );
    }
}
