/*
 * Hides a UIDependencyElement unless at least one of its projects intersects the active project
 * cache; objects of any other type always pass.
 */
package com.telralix.insight.ide.eclipse.internal.ui;

import com.telralix.insight.ide.eclipse.internal.ui.elements.UIDependencyElement;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class Filter
    extends ViewerFilter
{
    /**
     * Queried on each select call rather than copied at construction.
     */
    private final ActiveProjectCache cache;

    public Filter( ActiveProjectCache cache )
    {
        this.cache = cache;
    }

    private boolean isVisible( UIDependencyElement element )
    {
        return cache.hasIntersection( element.getProjects() );
    }

    @Override
    public boolean select( Viewer viewer, Object parentElement, Object element )
    {
        if ( element instanceof UIDependencyElement )
        {
            if ( !isVisible( (UIDependencyElement) element ) )
            {
                return false;
            }
        }
        return true;
    }

}
