/*
 * Supplies the table's labels for dependency elements and for the content provider's LOADING
 * placeholder. Plain text and images come only from JavaDependencyElement, while styled text
 * covers any UIDependencyElement: artifact id and version when a Maven key exists, otherwise name
 * and file location. Transitive dependencies get the qualifier style on their artifact id, which
 * sets them apart from direct ones. Anything else yields an empty styled string.
 */
package com.telralix.insight.ide.eclipse.internal.ui;

import com.telralix.insight.ide.eclipse.Images;
import com.telralix.insight.ide.eclipse.internal.ArtifactKey;
import com.telralix.insight.ide.eclipse.internal.Messages;
import com.telralix.insight.ide.eclipse.internal.ui.elements.JavaDependencyElement;
import com.telralix.insight.ide.eclipse.internal.ui.elements.UIDependencyElement;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

public class DependencyLabelProvider
    extends ColumnLabelProvider
    implements DelegatingStyledCellLabelProvider.IStyledLabelProvider
{
    @Override
    public Image getImage( Object element )
    {
        if ( element instanceof JavaDependencyElement )
        {
            return ( (JavaDependencyElement) element ).getImage();
        }
        if ( DependencyContentProvider.LOADING.equals( element ) )
        {
            return Images.getImage( "empty.gif" ); //$NON-NLS-1$
        }
        return null;
    }

    @Override
    public String getText( Object element )
    {
        if ( element instanceof JavaDependencyElement )
        {
            return ( (JavaDependencyElement) element ).getName();
        }
        else if ( DependencyContentProvider.LOADING.equals( element ) )
        {
            return Messages.DependencyLabelProvider_loading;
        }
        // Objects of other types fall back to the base provider's text.
        return super.getText( element );
    }

    public StyledString getStyledText( Object element )
    {
        StyledString ss = new StyledString();

        if ( element instanceof UIDependencyElement )
        {
            UIDependencyElement uidep = (UIDependencyElement) element;
            ArtifactKey key = uidep.getMavenArtifactKey();
            if ( key != null )
            {
                if ( uidep.isTransitive() )
                {
                    // Example: a transitive artifact a at version 1.0 shows "a - " in qualifier
                    // style, then "1.0" in decorations style.
                    ss.append( key.getArtifactId() + " - ", StyledString.QUALIFIER_STYLER ); //$NON-NLS-1$
                }
                else
                {
                    ss.append( key.getArtifactId() + " - " ); //$NON-NLS-1$
                }

                ss.append( key.getVersion(), StyledString.DECORATIONS_STYLER );
            }
            else
            {
                // With no Maven key, the element is shown by name, a dash, then its file location
                // in decorations style.
                ss.append( uidep.getName() );
                ss.append( " - " ); //$NON-NLS-1$
                ss.append( uidep.getFileLocation().toString(), StyledString.DECORATIONS_STYLER );
            }
        }
        else if ( DependencyContentProvider.LOADING.equals( element ) )
        {
            ss.append( Messages.DependencyLabelProvider_loading );
        }

        return ss;
    }
}
