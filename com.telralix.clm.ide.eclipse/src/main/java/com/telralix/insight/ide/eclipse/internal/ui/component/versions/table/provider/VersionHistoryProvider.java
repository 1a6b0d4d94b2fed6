package com.telralix.insight.ide.eclipse.internal.ui.component.versions.table.provider;

import com.telralix.insight.ide.eclipse.internal.ui.component.model.ComponentVersionDetailsLoader;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Gives the version history table its rows: the versions of the component the loader holds.
 */
public class VersionHistoryProvider
    implements IStructuredContentProvider
{
    @Override
    public Object[] getElements( final Object inputElement )
    {
        if ( inputElement instanceof ComponentVersionDetailsLoader )
        {
            return ( (ComponentVersionDetailsLoader) inputElement ).getComponentVersions().toArray();
        }
        return new Object[0];
    }
}
