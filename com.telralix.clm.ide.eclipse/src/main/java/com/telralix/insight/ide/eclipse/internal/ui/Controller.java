/*
 * Links a view's Provider to the UI parts that show dependency data, holding the current
 * DependencyContentProvider, the ActiveProjectCache and the listener list. Every notify method
 * wraps its data in a ListenerEvent and queues it on one shared single-thread executor. Listeners
 * are therefore called off the caller's thread, one event at a time in submission order, and must
 * move widget work to the display themselves. resetProvider installs a fresh content provider and
 * announces it with NEW_PROVIDER, and a proxy change listener calls it when the current provider
 * reports a server error.
 */
package com.telralix.insight.ide.eclipse.internal.ui;

import com.telralix.insight.ide.eclipse.Activator;
import com.telralix.insight.ide.eclipse.internal.ui.elements.UIDependencyElement;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.net.proxy.IProxyChangeEvent;
import org.eclipse.core.net.proxy.IProxyChangeListener;
import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.graphics.Color;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.statushandlers.StatusManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Controller
{
    public interface Provider
    {
        UIDependencyElement getCurrentDependencyElement();

        IWorkbenchSite getSite();

        IWorkbenchPart getPart();
    }

    public enum Type
    {
        ADDED,
        REMOVED,
        SELECTED,
        UPDATED,
        PROJECTS_REMOVED,
        PROJECTS_ADDED,
        ACTIVE_PROJECTS_CHANGED,
        NEW_PROVIDER,
        SERVER_CHANGED,
        INVALID_APPLICATION_ID,
        SERVER_FAILED
    }

    /**
     * Carries either a collection (elements, projects or one string) or a status code with a
     * message for SERVER_FAILED; the unused part is 0, null or an empty list.
     */
    public static class ListenerEvent
    {
        final Type type;

        final Collection elements;

        final int status;

        final String message;

        public ListenerEvent( Type type, Collection elements )
        {
            this.type = type;
            this.elements = elements;
            this.status = 0;
            this.message = null;
        }

        public ListenerEvent( final Type type, final int status, final String message )
        {
            this.type = type;
            this.elements = Collections.EMPTY_LIST;
            this.status = status;
            this.message = message;
        }

        /**
         * The class argument only fixes the type parameter: the stored raw collection is returned
         * as is, and its members are never checked against clazz.
         */
        @SuppressWarnings( "unchecked" )
        public <T> Collection<T> getElements( final Class<T> clazz )
        {
            return elements;
        }

        public Type getType()
        {
            return type;
        }

        public int getStatus()
        {
            return status;
        }

        public String getMessage()
        {
            return message;
        }

        @Override
        public String toString()
        {
            return type + ", " + elements;
        }
    }

    public interface Listener
    {
        public void elementChanged( ListenerEvent event );
    }

    private final static Logger LOG = LoggerFactory.getLogger( Controller.class );

    /**
     * Copy-on-write lets the notifier thread iterate over a snapshot while listeners are added or
     * removed from other threads.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    private final Provider source;

    /**
     * Not final, because resetProvider replaces it; getProvider returns whichever instance is
     * current.
     */
    private DependencyContentProvider provider;

    private final ActiveProjectCache cache;

    private final IProxyChangeListener proxyListener;

    private boolean darkThemeInUse;

    /**
     * Static, so one notifier thread serves every Controller instance, and events from all
     * controllers share one queue.
     */
    private static final ThreadPoolExecutor executor;

    static
    {
        // One core and one maximum thread with an unbounded queue: events never run in parallel,
        // and submissions are not rejected for capacity. Core timeout lets the idle thread end
        // after 5 seconds.
        final ThreadPoolExecutor exec =
            new ThreadPoolExecutor( 1, 1, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                                    new WorkerThreadFactory( "Insight-Notifier-" ) );
        exec.allowCoreThreadTimeOut( true );
        executor = exec;
    }

    Controller( final Provider source )
    {
        this.source = source;
        this.provider = new DependencyContentProvider( this );
        this.cache = new ActiveProjectCache( this );

        IProxyService proxyService = Activator.getProxyService();
        // The proxy listener exists only when the proxy service is present.
        if ( proxyService != null )
        {
            // Trigger server reload upon proxy settings changes when server errored.
            proxyListener = new IProxyChangeListener()
            {
                @Override
                public void proxyInfoChanged( IProxyChangeEvent event )
                {
                    // Only a provider that reports a server error is replaced, so proxy changes
                    // during normal operation leave the loaded content in place.
                    if ( provider.hasServerError() )
                    {
                        resetProvider();
                    }
                }
            };
            proxyService.addProxyChangeListener( proxyListener );
        }
        else
        {
            LOG.warn( "Proxy Service not available, network connections cannot be proxied!" );
            this.proxyListener = null;
        }
    }

    public IWorkbenchSite getSite()
    {
        return this.source.getSite();
    }

    public IWorkbenchPart getPart()
    {
        return this.source.getPart();
    }

    public void addListener( Controller.Listener listener )
    {
        this.listeners.add( listener );
    }

    public void removeListener( Controller.Listener listener )
    {
        this.listeners.remove( listener );
    }

    public boolean isDarkThemeInUse()
    {
        return darkThemeInUse;
    }

    /**
     * Stores whether ColorUtils judges the background dark, and logs the colour and result at INFO
     * level to the plug-in log.
     */
    public void setDarkThemeInUse( Color backgroundColor )
    {
        this.darkThemeInUse = ColorUtils.isDark( backgroundColor );
        Activator.getDefault()
                 .getLog()
                 .log( new Status( IStatus.INFO, "com.telralix.clm.ide.eclipse", "darkThemeInUse - backgroundColor: "
                     + backgroundColor + " - is dark: " + darkThemeInUse ) );
    }

    public UIDependencyElement getCurrentDependencyElement()
    {
        return source.getCurrentDependencyElement();
    }

    public void notifyElementAdded( Collection<UIDependencyElement> elements )
    {
        notify( new ListenerEvent( Type.ADDED, elements ) );
    }

    public void notifyElementRemoved( Collection<UIDependencyElement> elements )
    {
        notify( new ListenerEvent( Type.REMOVED, elements ) );
    }

    public void notifyElementUpdated( Collection<UIDependencyElement> elements )
    {
        notify( new ListenerEvent( Type.UPDATED, elements ) );
    }

    public void notifySelected( UIDependencyElement element )
    {
        // A null element, which is what the table sends when its selection clears, becomes a
        // one-element list holding null.
        notify( new ListenerEvent( Type.SELECTED, Collections.singletonList( element ) ) );
    }

    public void notifyProjectsAdded( final Collection<IProject> projects )
    {
        notify( new ListenerEvent( Type.PROJECTS_ADDED, projects ) );
    }

    public void notifyProjectsRemoved( final Collection<IProject> projects )
    {
        notify( new ListenerEvent( Type.PROJECTS_REMOVED, projects ) );
    }

    public void notifyActiveProjectsChanged( final Collection<IProject> projects )
    {
        notify( new ListenerEvent( Type.ACTIVE_PROJECTS_CHANGED, projects ) );
    }

    public void notifyServerChanged( final String serverName )
    {
        // The server name, like the application id below, travels as a one-element collection of
        // String that is read back through getElements.
        notify( new ListenerEvent( Type.SERVER_CHANGED, Collections.singleton( serverName ) ) );
    }

    public void notifyInvalidApplicationId( final String applicationId )
    {
        notify( new ListenerEvent( Type.INVALID_APPLICATION_ID, Collections.singleton( applicationId ) ) );
    }

    public void notifyServerFailed( final int status, final String message )
    {
        notify( new ListenerEvent( Type.SERVER_FAILED, status, message ) );
    }

    public DependencyContentProvider getProvider()
    {
        return this.provider;
    }

    public ActiveProjectCache getCache()
    {
        return this.cache;
    }

    /**
     * Listeners that hold the old provider, such as ArtifactTableViewer, switch to the new one
     * when NEW_PROVIDER reaches them.
     */
    public void resetProvider()
    {
        this.provider = new DependencyContentProvider( this );
        notify( new ListenerEvent( Type.NEW_PROVIDER, Collections.EMPTY_LIST ) );
    }

    /**
     * Returns at once; the event is delivered later on the notifier thread.
     */
    private void notify( final ListenerEvent event )
    {
        executor.submit( new NotifyRunnable( event ) );
    }

    private class NotifyRunnable
        implements Runnable
    {
        private final ListenerEvent event;

        NotifyRunnable( final ListenerEvent event )
        {
            this.event = event;
        }

        public void run()
        {
            // A listener that throws is reported to the StatusManager as an error, and the loop
            // goes on with the remaining listeners.
            for ( Controller.Listener listener : listeners )
            {
                try
                {
                    listener.elementChanged( event );
                }
                catch ( final Exception e )
                {
                    StatusManager.getManager().handle( new Status( IStatus.ERROR,
                                                    "com.telralix.clm.ide.eclipse",
                                                    listener + " failed to handle event " + event, e ) );
                }
            }
        }
    }

    /**
     * True only while a notification task is running; events still waiting in the queue are not
     * counted.
     */
    boolean testHasActiveJobs()
    {
        if ( executor.getActiveCount() > 0 )
        {
            return true;
        }
        return false;
    }

    /**
     * Leaves the shared static executor running, and does not clear the listener list.
     */
    public void dispose()
    {
        this.cache.dispose();
        if ( proxyListener != null )
        {
            Activator.getProxyService().removeProxyChangeListener( proxyListener );
        }
    }
}
