/*
 * Renders a column of policy threat icons for dependency elements, showing only an image and no
 * text. The icon depends first on whether the element has finished loading, then on its threat
 * level mapped through Severity. Dependency rows get an empty tooltip text so that JFace's tooltip
 * support opens a tooltip for them.
 */
package com.telralix.insight.ide.eclipse.internal.update.ui;

import com.telralix.insight.ide.eclipse.Images;
import com.telralix.insight.ide.eclipse.internal.helpers.Severity;
import com.telralix.insight.ide.eclipse.internal.ui.elements.UIDependencyElement;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

public class PolicyThreatLabelProvider
    extends ColumnLabelProvider
    implements DelegatingStyledCellLabelProvider.IStyledLabelProvider
{

    public StyledString getStyledText(Object element)
    {
        // Empty text, so the cell shows only the icon from getImage.
        return new StyledString();
    }

    @Override
    public Image getImage(Object element)
    {
        if ( element instanceof UIDependencyElement )
        {
            UIDependencyElement data = (UIDependencyElement) element;

            if ( !data.isLoaded() )
            {
                return Images.getImage( "loading.gif" );
            }

            Integer threat = data.getPolicyThreatLevel();
            // A loaded element with no threat level falls through to the superclass image.
            if ( threat != null )
            {
                switch (Severity.getValue( threat.intValue() ))
                {
                    case CRITICAL:
                        return Images.getImage( "threat/threat-critical.png" );
                    case SEVERE:
                        return Images.getImage( "threat/threat-severe.png" );
                    case MODERATE:
                        return Images.getImage( "threat/threat-moderate.png" );
                    case LOW:
                        return Images.getImage( "threat/threat-low.png" );
                    // Covers NONE and any other severity value not listed above.
                    default:
                        return Images.getImage( "threat/threat-none.png" );
                }
            }
        }

        return super.getImage( element );
    }

    @Override
    public String getToolTipText(Object o)
    {
        if ( o instanceof UIDependencyElement )
        {
            // A non-null text is what lets ColumnViewerToolTipSupport create a tooltip for this
            // row, while returning null for other elements suppresses the tooltip.
            return "";
        }

        return null;
    }
}
