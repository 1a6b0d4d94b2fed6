package com.telralix.insight.ide.eclipse.internal;

import java.io.File;
import java.util.Objects;

/**
 * The Maven coordinates of a dependency. The extension is the type of the file the coordinates
 * stand for ("jar" for a.jar); classifier and extension may be null.
 */
public class ArtifactKey
{
    private final String groupId;

    private final String artifactId;

    private final String version;

    private final String classifier;

    private final String extension;

    public ArtifactKey( final String groupId, final String artifactId, final String version )
    {
        this( groupId, artifactId, version, null, (String) null );
    }

    public ArtifactKey( final String groupId, final String artifactId, final String version, final String classifier,
                        final String extension )
    {
        this.groupId = groupId;
        this.artifactId = artifactId;
        this.version = version;
        this.classifier = classifier;
        this.extension = extension;
    }

    /**
     * Takes the extension from the file's name.
     */
    public ArtifactKey( final String groupId, final String artifactId, final String version, final String classifier,
                        final File file )
    {
        this( groupId, artifactId, version, classifier, extensionOf( file ) );
    }

    private static String extensionOf( final File file )
    {
        if ( file == null )
        {
            return null;
        }
        final int dot = file.getName().lastIndexOf( '.' );
        return dot < 0 ? null : file.getName().substring( dot + 1 );
    }

    public String getGroupId()
    {
        return groupId;
    }

    public String getArtifactId()
    {
        return artifactId;
    }

    public String getVersion()
    {
        return version;
    }

    public String getClassifier()
    {
        return classifier;
    }

    public String getExtension()
    {
        return extension;
    }

    /**
     * True when the other key has the same group, artifact and version; classifier and extension
     * are not compared.
     */
    public boolean isSameGav( final ArtifactKey other )
    {
        return other != null && Objects.equals( groupId, other.groupId ) && Objects.equals( artifactId, other.artifactId )
            && Objects.equals( version, other.version );
    }

    @Override
    public boolean equals( final Object o )
    {
        if ( !( o instanceof ArtifactKey ) )
        {
            return false;
        }
        final ArtifactKey other = (ArtifactKey) o;
        return isSameGav( other ) && Objects.equals( classifier, other.classifier )
            && Objects.equals( extension, other.extension );
    }

    @Override
    public int hashCode()
    {
        return Objects.hash( groupId, artifactId, version, classifier, extension );
    }

    /**
     * groupId:artifactId:version, then :classifier when there is one.
     */
    @Override
    public String toString()
    {
        return groupId + ':' + artifactId + ':' + version + ( classifier == null || classifier.isEmpty() ? "" : ':' + classifier );
    }
}
