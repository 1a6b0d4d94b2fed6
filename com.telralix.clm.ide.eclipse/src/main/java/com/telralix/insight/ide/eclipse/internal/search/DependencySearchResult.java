/*
 * Holds the results of one DependencySearchQuery and tells registered search result listeners
 * about each new one. addResult appends a result only if it is not already present, indexes POM
 * and file results by their resource for getResult, and then fires an event carrying that result.
 * Labels come from the query's element, with the current result count added.
 */
package com.telralix.insight.ide.eclipse.internal.search;

import com.telralix.insight.ide.eclipse.Images;
import com.telralix.insight.ide.eclipse.internal.Messages;
import com.telralix.insight.ide.eclipse.internal.ui.elements.UIDependencyElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.ISearchResult;
import org.eclipse.search.ui.ISearchResultListener;
import org.eclipse.search.ui.SearchResultEvent;

public class DependencySearchResult
    implements ISearchResult
{

    /**
     * Unlike the base event, it carries the single result that was just added, so listeners can
     * update incrementally.
     */
    class DependencySearchResultEvent
        extends SearchResultEvent
    {

        private final DependencySearchQuery.Result added;

        /**
         * Create search result event
         * 
         * @param result the search result that changed
         * @param added the result that was added
         */
        DependencySearchResultEvent( DependencySearchResult result, DependencySearchQuery.Result added )
        {
            super( result );
            this.added = added;
        }

        /**
         * @return the added result
         */
        public DependencySearchQuery.Result getAdded()
        {
            return added;
        }

    }

    private DependencySearchQuery dependencySearchQuery;

    /**
     * Guarded by synchronizing on the set itself in every method that touches it.
     */
    private Set<ISearchResultListener> listeners = new HashSet<ISearchResultListener>();

    /**
     * Insertion order is kept, and getResults returns a copy of it in that order.
     */
    private List<DependencySearchQuery.Result> results = new ArrayList<DependencySearchQuery.Result>();

    /**
     * Maps a POM or manifest resource to its result, so the query can find and extend an existing
     * PomResult.
     */
    private Map<IResource, DependencySearchQuery.Result> resourceResults =
        new HashMap<IResource, DependencySearchQuery.Result>();

    public DependencySearchResult( DependencySearchQuery dependencySearchQuery )
    {
        this.dependencySearchQuery = dependencySearchQuery;
    }

    public void addListener( ISearchResultListener l )
    {
        synchronized ( listeners )
        {
            listeners.add( l );
        }
    }

    public void removeListener( ISearchResultListener l )
    {
        synchronized ( listeners )
        {
            listeners.remove( l );
        }
    }

    public String getLabel()
    {
        UIDependencyElement element = dependencySearchQuery.element;
        // The count is the number of top-level results, not the number of individual artifact
        // keys.
        return NLS.bind( Messages.DependencySearchResult_resultLabel,
                         new String[] {
                                        element.getMavenArtifactKey() == null ? element.getName()
                                                                              : element.getMavenArtifactKey().toString(),
                                        String.valueOf( results.size() ) } );
    }

    public String getTooltip()
    {
        return dependencySearchQuery.getLabel();
    }

    public ImageDescriptor getImageDescriptor()
    {
        return Images.getImageDescriptor( "sonatype_16x16.png" );
    }

    public ISearchQuery getQuery()
    {
        return dependencySearchQuery;
    }

    public UIDependencyElement getElement()
    {
        return dependencySearchQuery.element;
    }

    public DependencySearchQuery.Result[] getResults()
    {
        synchronized ( results )
        {
            // Returns a copy made under the lock, so callers can iterate while the search keeps
            // adding.
            return results.toArray( new DependencySearchQuery.Result[0] );
        }
    }

    void addResult( DependencySearchQuery.Result o )
    {
        // Duplicates are detected with equals, so an object already present, or an equal
        // JavaBuildPathSearchResult, is neither added again nor announced.
        if ( !results.contains( o ) )
        {
            synchronized ( results )
            {
                results.add( o );
                // Only PomResult and IFileResult are indexed by resource; other result types can
                // be found only through getResults.
                if ( o instanceof DependencySearchQuery.PomResult )
                {
                    resourceResults.put( ( (DependencySearchQuery.PomResult) o ).getPom(), o );
                }
                else if ( o instanceof DependencySearchQuery.IFileResult )
                {
                    resourceResults.put( ( (DependencySearchQuery.IFileResult) o ).getFile(), o );
                }
            }

            synchronized ( listeners )
            {
                // One event is built per added result and sent to each listener while the listener
                // lock is held.
                DependencySearchResultEvent event = new DependencySearchResultEvent( this, o );
                for ( ISearchResultListener listener : listeners )
                {
                    listener.searchResultChanged( event );
                }
            }
        }
    }

    /**
     * Returns null when no POM or file result has been recorded for the resource.
     */
    DependencySearchQuery.Result getResult( IResource pom )
    {
        return resourceResults.get( pom );
    }

}
