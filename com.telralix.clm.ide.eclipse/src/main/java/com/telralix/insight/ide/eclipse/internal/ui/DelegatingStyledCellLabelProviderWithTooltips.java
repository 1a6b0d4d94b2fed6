package com.telralix.insight.ide.eclipse.internal.ui;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;

/**
 * custom styed  DelegatingStyledCellLabelProvider that also supports tooltips through providing the following methods:
 * <ul>
 * <li>String getToolTipText(Object element)
 * <li>Image getToolTipImage(Object object)
 * </ul>
 * 
 */
public class DelegatingStyledCellLabelProviderWithTooltips
    extends DelegatingStyledCellLabelProvider
{
    protected final ColumnLabelProvider provider;

    /**
     * Create a new instance with the given IStyledLabelProvider implementation.
     * 
     * @param labelProvider the IStyledLabelProvider implementation that is used
     */
    public DelegatingStyledCellLabelProviderWithTooltips( IStyledLabelProvider labelProvider )
    {
        super( labelProvider );
        // Tooltip text and image are read from the ColumnLabelProvider, so any other
        // IStyledLabelProvider is rejected with IllegalArgumentException.
        if ( !( labelProvider instanceof ColumnLabelProvider ) )
        {
            // point: if you are passing in other label providers, just derive from ColumnLabelProvider now
            throw new IllegalArgumentException();
        }
        this.provider = (ColumnLabelProvider) labelProvider;
    }

    @Override
    public String getToolTipText( Object element )
    {
        return provider.getToolTipText( element );
    }

    @Override
    public Image getToolTipImage( Object object )
    {
        return provider.getToolTipImage( object );
    }

    @Override
    public boolean useNativeToolTip( Object object )
    {
        // Not a native tooltip, so that the tooltip image and the SHADOW_OUT style take effect.
        return false;
    }

    @Override
    public int getToolTipTimeDisplayed( Object object )
    {
        return 20000; // tooltip stays visible for 20 seconds
    }

    @Override
    public int getToolTipDisplayDelayTime( Object object )
    {
        // A 10 ms delay, so the tooltip shows almost immediately.
        return 10;
    }

    @Override
    public int getToolTipStyle( Object object )
    {
        return SWT.SHADOW_OUT;
    }
}
