/*
 * Builds small jars on disk and registers some of them, by hash, on an IqServer started on a free
 * port. Each test then runs an InsightLookupCallable for one jar on a shared executor. The
 * callable reports back through the inner Listener, which turns every callback into one string in
 * the told queue. The test waits on that queue and then reads the element's match state,
 * coordinates and alerts. The server, the temp folder, the executor and the EclipseHost connection
 * are static and shared by all tests, so any test that reconnects with other settings must
 * reconnect to the server before it ends.
 */
package com.telralix.insight.ide.eclipse.internal.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.telralix.insight.ide.eclipse.internal.EclipseHost;
import com.telralix.insight.ide.eclipse.internal.Messages;
import com.telralix.insight.ide.eclipse.internal.ui.elements.ComponentKey;
import com.telralix.insight.ide.eclipse.internal.ui.elements.JavaDependencyElement;
import com.telralix.insight.ide.eclipse.internal.ui.elements.UIDependencyElement;
import com.telralix.insight.ide.eclipse.internal.ui.elements.UIDependencyElement.MatchState;
import com.telralix.insight.ide.scan.ProprietaryComponentDetector;
import com.telralix.stubs.iq.IqData;
import com.telralix.stubs.iq.IqServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A project's jar looked up on the policy-server stand-in as the Dependencies view does it:
 * hashed, matched by its hash, scanned entry by entry when the server does not know it.
 */
class InsightLookupTest
{
    /**
     * Static, so the EclipseHost state folder and every jar share one folder for the whole class;
     * a jar() call with a name used before overwrites that file.
     */
    @TempDir
    static File dir;

    /**
     * Started on port 0, so the OS picks a free port; tests get the address from url().
     */
    static IqServer server;

    /**
     * Two threads run the lookups; the same executor is also handed to each InsightLookupCallable,
     * so the callable can put further work on it.
     */
    static ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor( 2 );

    /** What the view is told, in order: "completed", or the failure and its message. */
    final BlockingQueue<String> told = new LinkedBlockingQueue<>();

    /**
     * Empty package and regex lists, so by default no jar is marked proprietary; being an instance
     * field, a replacement made in one test does not carry into the next.
     */
    ProprietaryComponentDetector detector = new ProprietaryComponentDetector( List.of(), List.of() );

    /**
     * The order is required: the server must be running before its url() can be given to connect,
     * and the host state must exist before connecting.
     */
    @BeforeAll
    static void start()
        throws IOException
    {
        server = IqServer.start( 0 );
        EclipseHost.start( new File( dir, "state" ) );
        // These are the credentials that the tests which switch settings restore in their finally
        // blocks.
        EclipseHost.connect( server.url(), "admin", "admin123" );
    }

    /**
     * shutdownNow interrupts any lookup still running, so no lookup calls the server after it has
     * stopped.
     */
    @AfterAll
    static void stop()
    {
        executor.shutdownNow();
        server.stop();
    }

    /**
     * The jar is registered under the hash of its bytes, so the lookup should find an exact match
     * with the registered coordinates and the server's one alert for them.
     */
    @Test
    void knownJarGetsTheServersVerdict()
        throws Exception
    {
        File jar = jar( "log4j-core-2.14.1.jar", "org/apache/logging/log4j/core/Logger.class", "log4j" );
        known( jar, "org.apache.logging.log4j", "log4j-core", "2.14.1" );

        UIDependencyElement element = lookup( jar, "sample-app" );

        // poll returns null after ten seconds with no report, so a lookup that hangs fails this
        // assertion instead of blocking the test.
        assertEquals( "completed", told.poll( 10, TimeUnit.SECONDS ) );
        assertEquals( MatchState.EXACT, element.getMatchState() );
        assertEquals( "log4j-core", element.getMavenArtifactKey().getArtifactId() );
        assertEquals( 1, element.getPolicyAlerts().size(), "the stand-in's Security-High rule" );
    }

    /**
     * Nothing is registered for this jar, yet the lookup still ends in "completed", with state
     * UNKNOWN and no Maven key.
     */
    @Test
    void jarUnknownToTheServerIsScannedThenUnknown()
        throws Exception
    {
        File jar = jar( "mine.jar", "org/example/Mine.class", "mine" );

        UIDependencyElement element = lookup( jar, "sample-app" );

        assertEquals( "completed", told.poll( 10, TimeUnit.SECONDS ) );
        assertEquals( MatchState.UNKNOWN, element.getMatchState() );
        assertNull( element.getMavenArtifactKey() );
    }

    /**
     * The jar is registered on the server, so the UNKNOWN state must come from its being
     * proprietary, not from a missing hash.
     */
    @Test
    void proprietaryJarIsSentAsProprietary()
        throws Exception
    {
        File jar = jar( "acme-core.jar", "com/acme/Core.class", "acme" );
        known( jar, "com.acme", "acme-core", "1.0" );
        // Must be set before lookup(), because the callable gets the detector from
        // Listener.getProprietaryDetector, which reads this field.
        detector = new ProprietaryComponentDetector( List.of( "com.acme" ), List.of() );

        UIDependencyElement element = lookup( jar, "sample-app" );

        assertEquals( "completed", told.poll( 10, TimeUnit.SECONDS ) );
        assertTrue( element.isProprietary() );
        assertEquals( MatchState.UNKNOWN, element.getMatchState(), "the server does not match proprietary code" );
    }

    @Test
    void outerHashIsTakenFromTheCacheWhileTheFileIsUnchanged()
        throws Exception
    {
        // The hash of this first content is the only one registered on the server.
        File jar = jar( "cached.jar", "org/example/Cached.class", "first" );
        known( jar, "org.example", "cached", "1.0" );
        lookup( jar, "sample-app" );
        assertEquals( "completed", told.poll( 10, TimeUnit.SECONDS ) );

        // same size and time stamp: the cache still answers with the first content's hash
        long modified = jar.lastModified();
        // Rewrites the same path, so jar still names it; "first" and "other" are both five bytes
        // long and every entry time is fixed at 0.
        jar( "cached.jar", "org/example/Cached.class", "other" );
        // With the old time stamp restored, an EXACT result can only come from a cached hash of
        // the first content, because the new bytes hash to a value the server does not hold.
        jar.setLastModified( modified );
        UIDependencyElement element = lookup( jar, "sample-app" );

        assertEquals( "completed", told.poll( 10, TimeUnit.SECONDS ) );
        assertEquals( MatchState.EXACT, element.getMatchState() );
    }

    @Test
    void unreachableServerIsShownAsTheInvalidHostMessage()
        throws Exception
    {
        int closedPort;
        // Binding port 0 and then closing the socket yields a port on which, at least for a
        // moment, nothing listens.
        try ( java.net.ServerSocket socket = new java.net.ServerSocket( 0 ) )
        {
            closedPort = socket.getLocalPort();
        }
        // The host connection is static and shared, so the finally block below must put back the
        // working address for the tests that follow.
        EclipseHost.connect( "http://127.0.0.1:" + closedPort, "admin", "admin123" );
        try
        {
            lookup( jar( "any.jar", "org/example/Any.class", "any" ), "sample-app" );

            // The listener's serverUnreachable gets code 10 and the invalid-host message text.
            assertEquals( "unreachable 10 " + Messages.InsightLookupCallable_invalidHost, told.poll( 10, TimeUnit.SECONDS ) );
        }
        finally
        {
            EclipseHost.connect( server.url(), "admin", "admin123" );
        }
    }

    @Test
    void unknownApplicationIsReportedAsInvalidAppId()
        throws Exception
    {
        // The app id does not exist on the server, so the lookup calls appIdInvalid instead of
        // completing.
        lookup( jar( "app.jar", "org/example/App.class", "app" ), "no-such-app" );

        String reported = told.poll( 10, TimeUnit.SECONDS );
        // Only the prefix is checked, because the message text after the 404 code is not fixed by
        // this test.
        assertTrue( reported.startsWith( "app id no-such-app 404" ), reported );
    }

    @Test
    void wrongCredentialsAreReportedAsSuch()
        throws Exception
    {
        // Same server, wrong password, so the server answers with 401.
        EclipseHost.connect( server.url(), "admin", "wrong" );
        try
        {
            lookup( jar( "creds.jar", "org/example/Creds.class", "creds" ), "sample-app" );

            assertEquals( "credentials 401 " + Messages.InsightLookupCallable_Invalid_Credentials,
                          told.poll( 10, TimeUnit.SECONDS ) );
        }
        finally
        {
            EclipseHost.connect( server.url(), "admin", "admin123" );
        }
        // The one poll above emptied the queue, so the credentials failure was the only report
        // made, with no "completed" after it.
        assertFalse( told.iterator().hasNext() );
    }

    /**
     * Submits the lookup and returns the element at once, before the lookup has finished; callers
     * must wait on told before they read the element's state. The element is keyed by jar and app
     * id and belongs to a project named "demo" rooted at the temp folder.
     */
    private UIDependencyElement lookup( final File jar, final String appId )
    {
        JavaDependencyElement element = new JavaDependencyElement( new ComponentKey( jar, appId ),
            EclipseHost.project( "demo", dir ), null, new JavaDependencyElement.TransitivityProcessor()
            {
                // Both callbacks do nothing, so transitive processing and later element updates
                // are ignored in these tests.
                public void process( final Runnable runnable )
                {
                }

                public void update( final UIDependencyElement updated )
                {
                }
            } );
        // The callable gets a new Listener that is bound to this test instance, so its reports
        // land in this test's queue.
        executor.execute( new InsightLookupCallable( element, new Listener(), executor ) );
        return element;
    }

    /**
     * Reads the jar's current bytes, so it must be called after jar() has written the file; the
     * entry is added to the server's "components" data as Maven coordinates with an empty
     * classifier and the "jar" extension.
     */
    private void known( final File jar, final String groupId, final String artifactId, final String version )
        throws Exception
    {
        ObjectNode component = IqData.MAPPER.createObjectNode();
        // the product's file hash: the first 80 bits of the SHA-1, in hex
        component.put( "hash", HexFormat.of().formatHex( MessageDigest.getInstance( "SHA-1" ).digest( Files.readAllBytes( jar.toPath() ) ) ).substring( 0, 20 ) );
        ObjectNode identifier = component.putObject( "componentIdentifier" );
        identifier.put( "format", "maven" );
        identifier.putObject( "coordinates" ).put( "groupId", groupId ).put( "artifactId", artifactId )
                  .put( "version", version ).put( "classifier", "" ).put( "extension", "jar" );
        server.data().add( "components", component );
    }

    /**
     * Writes a two-entry zip: this test's own compiled class under the given entry name, and the
     * given text as META-INF/content.txt. Both entry times are 0, so the bytes depend only on the
     * arguments, and a different text gives a different file hash.
     */
    private static File jar( final String name, final String entry, final String content )
        throws IOException
    {
        File jar = new File( dir, name );
        try ( ZipOutputStream zip = new ZipOutputStream( new FileOutputStream( jar ) ) )
        {
            ZipEntry zipEntry = new ZipEntry( entry );
            zipEntry.setTime( 0 );
            zip.putNextEntry( zipEntry );
            // Resolved relative to this class's package, so it finds the compiled
            // InsightLookupTest.class beside it.
            try ( java.io.InputStream bytes = InsightLookupTest.class.getResourceAsStream( "InsightLookupTest.class" ) )
            {
                bytes.transferTo( zip );
            }
            ZipEntry text = new ZipEntry( "META-INF/content.txt" );
            text.setTime( 0 );
            zip.putNextEntry( text );
            zip.write( content.getBytes( "UTF-8" ) );
        }
        return jar;
    }

    /**
     * An inner class, so it writes into this instance's told queue and reads its detector; each
     * callback adds one string with a prefix for its kind, and the tests compare these strings
     * exactly.
     */
    private class Listener
        implements InsightLookupCallable.Listener
    {
        public boolean shouldRun( final UIDependencyElement element )
        {
            // Always true, so the callable never skips a lookup in these tests.
            return true;
        }

        public void lookupCompleted( final UIDependencyElement element )
        {
            told.add( "completed" );
        }

        public void lookupFailed( final UIDependencyElement element, final int code, final String message,
                                  final Throwable cause )
        {
            // Adds the cause's toString, which gives "null" when there is no cause.
            told.add( "failed " + code + " " + message + " " + cause );
        }

        public ProprietaryComponentDetector getProprietaryDetector()
        {
            return detector;
        }

        public void appIdInvalid( final String appId, final int code, final String message, final Throwable cause )
        {
            told.add( "app id " + appId + " " + code + " " + message );
        }

        public void serverUnreachable( final int code, final String message, final Throwable cause )
        {
            told.add( "unreachable " + code + " " + message );
        }

        public void credentialsInvalid( final int code, final String message, final Throwable cause )
        {
            told.add( "credentials " + code + " " + message );
        }
    }
}
