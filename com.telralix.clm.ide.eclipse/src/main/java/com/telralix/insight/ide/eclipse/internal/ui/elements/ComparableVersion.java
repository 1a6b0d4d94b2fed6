package com.telralix.insight.ide.eclipse.internal.ui.elements;

/**
 * A dependency's version, ordered as Maven orders versions (maven-artifact's ComparableVersion);
 * toString gives the version as written.
 */
public class ComparableVersion
    extends org.apache.maven.artifact.versioning.ComparableVersion
{
    public ComparableVersion( final String version )
    {
        super( version );
    }
}
