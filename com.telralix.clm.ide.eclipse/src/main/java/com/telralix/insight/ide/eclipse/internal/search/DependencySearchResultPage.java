/*
 * Presents a DependencySearchResult as a tree in the Search view and keeps that tree in step with
 * the result. setInput moves the page's listener from the old result to the new one, and hands the
 * result to the viewer once createControl has run; createControl shows a result that arrived
 * before it. Changes to the result come in through searchResultChanged and are replayed on the
 * display thread as a refresh plus a label update of the view part. The content provider puts pom
 * files in place of pom results at the top level, and looks the declarations up again through the
 * result when such a file is expanded.
 */
package com.telralix.insight.ide.eclipse.internal.search;

import com.telralix.insight.ide.eclipse.Images;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.search.ui.ISearchResult;
import org.eclipse.search.ui.ISearchResultListener;
import org.eclipse.search.ui.ISearchResultPage;
import org.eclipse.search.ui.ISearchResultViewPart;
import org.eclipse.search.ui.SearchResultEvent;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.part.Page;

/**
 * Shows a DependencySearchResult in the Search view: each pom that declares the dependency with
 * the declarations found in it below, the descriptor files, the poms outside the workspace and the
 * projects whose build path holds the jar directly. Opening an entry goes through
 * DependencyOpenAndLinkWithEditorHelper.
 */
public class DependencySearchResultPage
    extends Page
    implements ISearchResultPage, ISearchResultListener
{
    /**
     * Set by the Search view through setID and handed back by getID; the page does nothing else
     * with it.
     */
    private String id;

    /**
     * Stays null until setViewPart; searchResultChanged updates its label only when it is set.
     */
    private ISearchResultViewPart part;

    /**
     * Null until createControl; getControl, setInput and searchResultChanged check for that, while
     * setFocus needs createControl to have run.
     */
    private TreeViewer viewer;

    /**
     * Null when the view's search is of another kind; the page is registered as a listener on
     * whatever result it holds.
     */
    private DependencySearchResult result;

    @Override
    public void createControl( final Composite parent )
    {
        viewer = new TreeViewer( parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL );
        viewer.setContentProvider( new ResultContentProvider() );
        viewer.setLabelProvider( new ResultLabelProvider() );
        // Created for the viewer and not kept by the page.
        new DependencyOpenAndLinkWithEditorHelper( viewer );
        // Shows a result given through setInput before the control existed.
        if ( result != null )
        {
            viewer.setInput( result );
        }
    }

    @Override
    public Control getControl()
    {
        // Null before createControl.
        return viewer == null ? null : viewer.getControl();
    }

    @Override
    public void setFocus()
    {
        viewer.getControl().setFocus();
    }

    @Override
    public Object getUIState()
    {
        // No UI state is kept, so setInput ignores its uiState argument too.
        return null;
    }

    @Override
    public void setInput( final ISearchResult search, final Object uiState )
    {
        // Detaches from the previous result so that its events stop refreshing this page.
        if ( result != null )
        {
            result.removeListener( this );
        }
        // Any other kind of ISearchResult leaves the page empty rather than failing the cast.
        result = search instanceof DependencySearchResult ? (DependencySearchResult) search : null;
        if ( result != null )
        {
            result.addListener( this );
        }
        if ( viewer != null )
        {
            // With a null result this clears the tree.
            viewer.setInput( result );
        }
    }

    @Override
    public void searchResultChanged( final SearchResultEvent e )
    {
        // The event is not handled on the spot: the refresh is posted to the display's thread and
        // asyncExec returns at once.
        if ( viewer != null && !viewer.getControl().isDisposed() )
        {
            viewer.getControl().getDisplay().asyncExec( () -> {
                // Checked again because the control may be disposed between posting and running.
                if ( !viewer.getControl().isDisposed() )
                {
                    viewer.refresh();
                    if ( part != null )
                    {
                        // Lets the view re-read the page's label, which getLabel takes from the
                        // result.
                        part.updateLabel();
                    }
                }
            } );
        }
    }

    @Override
    public void setViewPart( final ISearchResultViewPart part )
    {
        this.part = part;
    }

    @Override
    public void restoreState( final IMemento memento )
    {
        // nothing is kept between sessions
    }

    @Override
    public void saveState( final IMemento memento )
    {
        // nothing is kept between sessions
    }

    @Override
    public void setID( final String id )
    {
        this.id = id;
    }

    @Override
    public String getID()
    {
        return id;
    }

    @Override
    public String getLabel()
    {
        // Empty while no result is held.
        return result == null ? "" : result.getLabel(); //$NON-NLS-1$
    }

    @Override
    public void dispose()
    {
        // Stops events from the result reaching the page once it is disposed.
        if ( result != null )
        {
            result.removeListener( this );
        }
        super.dispose();
    }

    /**
     * A pom's result stands in the tree as its pom file, so that the helper finds the file as the
     * parent of each declaration.
     */
    private class ResultContentProvider
        implements ITreeContentProvider
    {
        @Override
        public Object[] getElements( final Object input )
        {
            final List<Object> elements = new ArrayList<Object>();
            if ( input instanceof DependencySearchResult )
            {
                for ( DependencySearchQuery.Result found : ( (DependencySearchResult) input ).getResults() )
                {
                    // A PomResult appears as its pom file, so getChildren and the label provider
                    // see an IResource; every other result appears as itself.
                    elements.add( found instanceof DependencySearchQuery.PomResult
                                    ? ( (DependencySearchQuery.PomResult) found ).getPom() : found );
                }
            }
            return elements.toArray();
        }

        @Override
        public Object[] getChildren( final Object element )
        {
            // Only a resource that the result maps to a PomResult has children; any other element
            // has none.
            if ( element instanceof IResource && result != null
                && result.getResult( (IResource) element ) instanceof DependencySearchQuery.PomResult )
            {
                // The pom's keys become its children, and the label provider names each PomTuple
                // by its key.
                return ( (DependencySearchQuery.PomResult) result.getResult( (IResource) element ) ).getKeys().toArray();
            }
            return new Object[0];
        }

        @Override
        public Object getParent( final Object element )
        {
            if ( element instanceof DependencySearchQuery.PomTuple )
            {
                // Gives the pom file in place of its PomResult, matching the element getElements
                // put at the top level.
                final DependencySearchQuery.Result parent = ( (DependencySearchQuery.PomTuple) element ).getParent();
                return parent instanceof DependencySearchQuery.PomResult
                                ? ( (DependencySearchQuery.PomResult) parent ).getPom() : parent;
            }
            // Top-level elements have no parent.
            return null;
        }

        @Override
        public boolean hasChildren( final Object element )
        {
            // Builds the children array just to test whether it is empty.
            return getChildren( element ).length > 0;
        }
    }

    private static class ResultLabelProvider
        extends LabelProvider
    {
        @Override
        public String getText( final Object element )
        {
            if ( element instanceof IResource )
            {
                // A pom is labelled by its full workspace path.
                return ( (IResource) element ).getFullPath().toString();
            }
            if ( element instanceof DependencySearchQuery.PomTuple )
            {
                return ( (DependencySearchQuery.PomTuple) element ).getKey().toString();
            }
            if ( element instanceof DependencySearchQuery.RemotePomResult )
            {
                // A pom outside the workspace is labelled by the coordinates of its artifact key.
                return ( (DependencySearchQuery.RemotePomResult) element ).getArtifactKey().getKey().toString();
            }
            if ( element instanceof DependencySearchQuery.IFileResult )
            {
                return ( (DependencySearchQuery.IFileResult) element ).getFile().getFullPath().toString();
            }
            if ( element instanceof DependencySearchQuery.JavaBuildPathSearchResult )
            {
                // For example "demo - Java Build Path" for a project named demo.
                return ( (DependencySearchQuery.JavaBuildPathSearchResult) element ).getProject().getName()
                    + " - Java Build Path"; //$NON-NLS-1$
            }
            // Falls back to the element's toString.
            return super.getText( element );
        }

        @Override
        public Image getImage( final Object element )
        {
            // Only declarations inside a pom get the jar image; other entries have none.
            return element instanceof DependencySearchQuery.PomTuple ? Images.getImage( Images.IMG_JAR ) : null;
        }
    }
}
