package com.telralix.insight.ide.eclipse.internal;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.telralix.insight.ide.eclipse.Activator;
import com.telralix.insight.ide.eclipse.internal.rest.InsightClient;
import com.telralix.insight.ide.eclipse.internal.rest.InsightClientManager;

import java.io.File;
import java.lang.reflect.Proxy;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;

/**
 * What the Eclipse runtime hands the plug-in, for tests that run without it: the started
 * Activator (its state location), the client manager (server URL and credentials from the
 * preferences and secure storage) and workspace projects in a folder.
 */
public final class EclipseHost
{
    private EclipseHost()
    {
    }

    /** What the plug-in logged to the platform's log, in order. */
    public static final java.util.List<org.eclipse.core.runtime.IStatus> LOGGED =
        java.util.Collections.synchronizedList( new java.util.ArrayList<>() );

    /** The plug-in as started, keeping its state under the folder and logging to LOGGED. */
    public static void start( final File stateLocation )
    {
        final Activator plugin = mock( Activator.class );
        when( plugin.getStateLocation() ).thenReturn( new Path( stateLocation.getAbsolutePath() ) );
        final org.eclipse.core.runtime.ILog log = mock( org.eclipse.core.runtime.ILog.class );
        org.mockito.Mockito.doAnswer( call -> LOGGED.add( call.getArgument( 0 ) ) ).when( log ).log( org.mockito.ArgumentMatchers.any() );
        when( plugin.getLog() ).thenReturn( log );
        // the registry of the plug-in's images, which holds each image once it is made
        final org.eclipse.jface.resource.ImageRegistry images = mock( org.eclipse.jface.resource.ImageRegistry.class );
        when( images.get( org.mockito.ArgumentMatchers.anyString() ) ).thenReturn( mock( org.eclipse.swt.graphics.Image.class ) );
        when( plugin.getImageRegistry() ).thenReturn( images );
        Activator.plugin = plugin;
    }

    /** The client manager as the preferences set it: this server, these credentials, gzip on (its default). */
    public static InsightClient connect( final String serverUrl, final String username, final String password )
    {
        final InsightClient client = new InsightClient();
        client.setUserAgent( "Telralix_CLM_IDE_Eclipse/test" );
        client.setGzip( true );
        client.setCredentials( username, password );
        final InsightClientManager manager = mock( InsightClientManager.class );
        when( manager.getServerUrl() ).thenReturn( serverUrl );
        when( manager.getClient() ).thenReturn( client );
        InsightClientManager.setInstance( manager );
        return client;
    }

    /** A project of the workspace whose folder is the given one. */
    public static IProject project( final String name, final File folder )
    {
        return (IProject) Proxy.newProxyInstance( EclipseHost.class.getClassLoader(), new Class<?>[] { IProject.class },
            ( proxy, method, args ) -> {
                switch ( method.getName() )
                {
                    case "getName":
                        return name;
                    case "getLocation":
                        return new Path( folder.getAbsolutePath() );
                    case "getFile":
                        return file( new File( folder, args[0].toString() ) );
                    case "hashCode":
                        return name.hashCode();
                    case "equals":
                        return proxy == args[0];
                    default:
                        return null;
                }
            } );
    }

    private static IFile file( final File file )
    {
        return (IFile) Proxy.newProxyInstance( EclipseHost.class.getClassLoader(), new Class<?>[] { IFile.class },
            ( proxy, method, args ) -> {
                switch ( method.getName() )
                {
                    case "getLocation":
                        return new Path( file.getAbsolutePath() );
                    case "exists":
                        return file.exists();
                    case "getName":
                        return file.getName();
                    default:
                        return null;
                }
            } );
    }
}
