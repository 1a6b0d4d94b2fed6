package com.telralix.insight.ide.scan;

import com.telralix.insight.scan.archive.TFileUtils;

import de.schlichtherle.truezip.file.TArchiveDetector;
import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.file.TVFS;
import de.schlichtherle.truezip.fs.FsSyncException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Reads the file entries of an archive (a jar, zip, ...), one after the other, through TrueZIP.
 * Archives nested in it are read as plain entries.
 */
public class ArchiveReader
    implements AutoCloseable
{
    private final TFile archive;

    private final List<TFile> entries = new ArrayList<>();

    private int index = -1;

    public ArchiveReader( final File file )
    {
        final TArchiveDetector detector =
            TFileUtils.getArchiveDetector( Collections.<TFileUtils.Driver, String>emptyMap(), null );
        this.archive = new TFile( file.getAbsolutePath(), detector );
        collect( archive, entries );
    }

    /**
     * The paths of the file entries of the archive, relative to it, e.g. {@code com/acme/A.class}.
     */
    public static Collection<String> index( final File file )
    {
        final List<String> paths = new ArrayList<>();
        try ( ArchiveReader reader = new ArchiveReader( file ) )
        {
            while ( reader.next() )
            {
                paths.add( reader.getEntryPath() );
            }
        }
        return paths;
    }

    public boolean next()
    {
        return ++index < entries.size();
    }

    public File getEntry()
    {
        return entries.get( index );
    }

    public String getEntryPath()
    {
        final String root = archive.getPath();
        return entries.get( index ).getPath().substring( root.length() + 1 ).replace( '\\', '/' );
    }

    @Override
    public void close()
    {
        try
        {
            TVFS.umount( archive );
        }
        catch ( final FsSyncException e )
        {
            // nothing was written, so there is nothing to lose
        }
    }

    private static void collect( final TFile dir, final List<TFile> result )
    {
        final TFile[] children = dir.listFiles( TArchiveDetector.NULL );
        if ( children == null )
        {
            return;
        }
        for ( final TFile child : children )
        {
            if ( child.isDirectory() )
            {
                collect( child, result );
            }
            else
            {
                result.add( child );
            }
        }
    }
}
