/*
 * Computes hex digests of a file's bytes for a set of hash types and returns them keyed by each
 * type's id. digestSimple asks only for the content hash, and digestEnhanced asks for the set
 * built once in the constructor. Both go through digest: open picks how to read the file, the
 * wrapped digester hashes the stream, and toHexString turns each result into text. Any failure
 * surfaces as a DigestException naming the file.
 */
package com.telralix.insight.ide.scan;

import com.telralix.insight.scan.archive.TFileUtils;
import com.telralix.insight.scan.hash.Hash;
import com.telralix.insight.scan.hash.HashType;
import com.telralix.insight.scan.hash.IMatchable;
import com.telralix.insight.scan.hash.internal.DefaultDigester;
import com.telralix.insight.scan.hash.internal.JavaDigester;

import de.schlichtherle.truezip.file.TArchiveDetector;
import de.schlichtherle.truezip.file.TFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

/**
 * Facade for digesting files.
 *
 */
public class Digester
{
    private static final Set<HashType> CONTENT = EnumSet.of( HashType.CONTENT );

    private final com.telralix.insight.scan.hash.Digester digester;

    private final Set<HashType> hashTypes;

    private final TArchiveDetector archiveDetector;

    /**
     * Creates an instance of this Digester
     */
    public Digester( final Logger log )
    {
        this.digester = new DefaultDigester( new JavaDigester(), log );

        // The enhanced set always holds the content hash plus, because hashJavaTypes is true, the
        // four bytecode and signature types, each with and without package.
        this.hashTypes = EnumSet.noneOf( HashType.class );
        this.hashTypes.add( HashType.CONTENT );

        final boolean hashJavaTypes = true;
        final boolean hashJavaTypeMembers = false;
        if ( hashJavaTypes )
        {
            hashTypes.add( HashType.BYTECODE );
            hashTypes.add( HashType.SIGNATURE );

            hashTypes.add( HashType.NOPKG_BYTECODE );
            hashTypes.add( HashType.NOPKG_SIGNATURE );
        }
        if ( hashJavaTypeMembers )
        {
            hashTypes.add( HashType.TYPE );
            hashTypes.add( HashType.FIELD );
            hashTypes.add( HashType.METHOD );
            hashTypes.add( HashType.METHOD_SIGNATURE );

            hashTypes.add( HashType.NOPKG_TYPE );
            hashTypes.add( HashType.NOPKG_FIELD );
            hashTypes.add( HashType.NOPKG_METHOD );
            hashTypes.add( HashType.NOPKG_METHOD_SIGNATURE );
        }

        // Built once and reused by open whenever a path has to be resolved through TrueZIP.
        this.archiveDetector = TFileUtils.getArchiveDetector( Collections.<TFileUtils.Driver, String>emptyMap(), null );
    }

    public String digestSimple( final File file )
        throws DigestException
    {
        // Yields null when the content hash comes back null or empty, because digest leaves such
        // types out of the map.
        return digest( file, CONTENT ).get( HashType.CONTENT.getId() );
    }

    public Map<String, String> digestEnhanced( final File file )
        throws DigestException
    {
        return digest( file, hashTypes );
    }

    private Map<String, String> digest( final File file, final Set<HashType> hashTypes )
        throws DigestException
    {
        try
        {
            // The stream is closed before the method returns or before the exception below is
            // wrapped.
            try ( InputStream is = open( file ) )
            {
                final Map<HashType, IMatchable> hashes = digester.digest( is, file.getName(), hashTypes );

                final Map<String, String> result = new HashMap<String, String>();
                for ( final Map.Entry<HashType, IMatchable> entry : hashes.entrySet() )
                {
                    final String hex = toHexString( entry.getValue() );
                    // Types with no usable hash are skipped, so the map may hold fewer keys than
                    // were requested.
                    if ( hex != null )
                    {
                        result.put( entry.getKey().getId(), hex );
                    }
                }
                return result;
            }
        }
        catch ( final Exception e )
        {
            // Every exception, including I/O and digester errors, is rethrown with the file in the
            // message.
            throw new DigestException( "Could not calculate digest for " + file, e );
        }
    }

    private InputStream open( final File file )
        throws Exception
    {
        if ( file instanceof TFile )
        {
            return TFileUtils.openInputStream( (TFile) file );
        }

        // An existing plain file gets a plain stream, and any other path is wrapped in a TFile
        // with the shared detector so TrueZIP can resolve it, for example as an entry inside an
        // archive.
        if ( file.exists() )
        {
            return new FileInputStream( file );
        }

        return TFileUtils.openInputStream( new TFile( file, archiveDetector ) );
    }

    private String toHexString( final IMatchable hash )
    {
        String hex;
        if ( hash == null )
        {
            hex = null;
        }
        else if ( hash instanceof Hash )
        {
            hex = ( (Hash) hash ).toHexString();
        }
        else
        {
            // A matchable that is not a single Hash carries several hashes, joined with commas, so
            // hashes "ab" and "cd" give "ab,cd"; none at all gives null.
            final int hashes = hash.getHashes().size();
            if ( hashes > 0 )
            {
                final StringBuilder buffer = new StringBuilder( hashes * 21 );
                for ( final Hash h : hash.getHashes() )
                {
                    if ( buffer.length() > 0 )
                    {
                        buffer.append( ',' );
                    }
                    buffer.append( h.toHexString() );
                }
                hex = buffer.toString();
            }
            else
            {
                hex = null;
            }
        }

        return hex;
    }

}
