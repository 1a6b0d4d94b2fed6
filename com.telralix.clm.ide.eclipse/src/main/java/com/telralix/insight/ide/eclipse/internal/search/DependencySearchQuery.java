/*
 * Runs a workspace-wide search for where one dependency, given by a UIDependencyElement, is
 * declared, and feeds what it finds into a DependencySearchResult. run walks the classpath of
 * every workspace project with a visitor. For each entry whose component key equals the element's,
 * it chooses a result by the classpath container: the m2e container starts a Maven dependency
 * search that reports back through addResult, while PDE, IvyDE and container-less entries become
 * file or build-path results. The nested Result types form the tree the viewer shows, with
 * PomTuple pointing back to the POM result that holds it.
 */
package com.telralix.insight.ide.eclipse.internal.search;

import com.telralix.insight.ide.eclipse.internal.ArtifactKey;
import com.telralix.insight.ide.eclipse.internal.Messages;
import com.telralix.insight.ide.eclipse.internal.ProjectConfigurationDTO;
import com.telralix.insight.ide.eclipse.internal.helpers.ClasspathHelper;
import com.telralix.insight.ide.eclipse.internal.ui.DependencyContentProvider;
import com.telralix.insight.ide.eclipse.internal.ui.elements.UIDependencyElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.maven.project.MavenProject;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.m2e.core.MavenPlugin;
import org.eclipse.m2e.core.project.IMavenProjectFacade;
import org.eclipse.osgi.util.NLS;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.ISearchResult;
import org.eclipse.ui.statushandlers.StatusManager;

public class DependencySearchQuery
    implements ISearchQuery
    , IMavenDependencySearch.IMavenDependencySearchListener
{

    /**
     * A result whose declaration is a workspace file, such as a MANIFEST.MF or ivy.xml, opened
     * directly when selected.
     */
    static class IFileResult
        implements Result
    {

        private final IFile file;

        IFileResult( IFile file )
        {
            this.file = file;
        }

        public IFile getFile()
        {
            return file;
        }

    }

    // Lightweight interface to mark search results
    interface Result
    {

    }

    /**
     * Equality and hash are based only on the project, so several matching entries in one project
     * become a single result, since DependencySearchResult skips results already contained.
     */
    static class JavaBuildPathSearchResult implements Result {
        
        private IProject project;

        JavaBuildPathSearchResult (IProject project){
            this.project = project;
        }
        public IProject getProject()
        {
            return project;
        }
        @Override
        public int hashCode()
        {
            return project.hashCode();
        }
        @Override
        public boolean equals( Object o )
        {
            if (o instanceof JavaBuildPathSearchResult && project.equals( ((JavaBuildPathSearchResult)o).project ) ){
                return true;
            }
            return false;
        }
        
    }

    /**
     * A match in a Maven project that is not in the workspace; it holds one PomTuple whose parent
     * is this result.
     */
    static class RemotePomResult
        implements Result
    {
        private PomTuple key;

        /**
         * The artifact key is built from the project's groupId, artifactId and version.
         */
        RemotePomResult( MavenProject project )
        {
            key =
                new PomTuple( new ArtifactKey( project.getGroupId(), project.getArtifactId(), project.getVersion() ),
                              this );
        }

        public PomTuple getArtifactKey()
        {
            return key;
        }

        @Override
        public int hashCode()
        {
            return key.hashCode();
        }
    }

    /**
     * Groups every matched artifact key declared by one workspace POM; addResult in the query
     * reuses it for repeat matches from the same POM.
     */
    static class PomResult
        implements Result
    {
        private List<PomTuple> keys = new ArrayList<PomTuple>();

        private IResource pomFile;

        PomResult( IResource pomFile )
        {
            this.pomFile = pomFile;
        }

        public void addAll( Set<ArtifactKey> key )
        {
            for ( ArtifactKey k : key )
            {
                keys.add( new PomTuple( k, this ) );
            }
        }

        IResource getPom()
        {
            return pomFile;
        }

        Collection<PomTuple> getKeys()
        {
            return keys;
        }
    }

    /**
     * One matched artifact key under a POM result; the parent link lets code move from the key
     * back to the POM that declares it.
     */
    static class PomTuple
        implements Result
    {
        private final ArtifactKey key;

        private final Result parent;

        PomTuple( ArtifactKey key, Result parent )
        {
            super();
            this.key = key;
            this.parent = parent;
        }

        public Result getParent()
        {
            return parent;
        }

        public ArtifactKey getKey()
        {
            return key;
        }
    }

    /**
     * Package-private so DependencySearchResult can read the searched element for its labels.
     */
    final UIDependencyElement element;

    private DependencySearchResult result;

    /**
     * Constructor
     * 
     * @param element the dependency to search for
     */
    public DependencySearchQuery( UIDependencyElement element )
    {
        this.element = element;
        // The result is created once per query and reused, so rerunning the query adds to the same
        // result object.
        this.result = new DependencySearchResult( this );
    }

    public IStatus run( IProgressMonitor monitor )
        throws OperationCanceledException
    {
        ClasspathHelper.visitWorkspaceClasspath( ResourcesPlugin.getWorkspace().getRoot().getProjects(), visitor,
                                                 monitor );
        // The visit itself gives no status, so cancellation is read from the monitor once the walk
        // finishes.
        return monitor.isCanceled() ? Status.CANCEL_STATUS : Status.OK_STATUS;
    }

    public String getLabel()
    {
        // The label uses the Maven artifact key when the element has one and falls back to its
        // plain name otherwise.
        return NLS.bind( Messages.DependencySearchQuery_queryLabel,
                         element.getMavenArtifactKey() == null ? element.getName()
                                                              : element.getMavenArtifactKey().toString() );
    }

    public boolean canRerun()
    {
        return true;
    }

    public boolean canRunInBackground()
    {
        return true;
    }

    public ISearchResult getSearchResult()
    {
        return result;
    }

    // examine each dependency
    private final ClasspathHelper.IClasspathEntryVisitor visitor = new ClasspathHelper.IClasspathEntryVisitor()
    {

        // Invoked once per classpath entry of each project; entries whose component key differs
        // from the element's are ignored.
        public void visit( IClasspathEntry entry, IProject project, IClasspathContainer container,
                           ProjectConfigurationDTO projectConfiguration, IProgressMonitor monitor )
        {

            // The entry's key is computed in the context of the project's configured
            // applicationId, so the same jar can match in one project and not another.
            if ( element.getComponentKey().equals( DependencyContentProvider.getComponentKey( entry,
                                                                                              projectConfiguration.applicationId ) ) )
            {
                // Figure out where the dependency is declared so we can link to it
                if ( container != null )
                {
                    // Container paths are compared as strings: the m2e and PDE ids must match
                    // exactly, while the IvyDE id only has to be a prefix.
                    if ( container.getPath().toString().equals( "org.eclipse.m2e.MAVEN2_CLASSPATH_CONTAINER" ) )
                    {
                        IMavenProjectFacade mavenProjectFacade;
                        try
                        {
                            mavenProjectFacade = MavenPlugin.getMavenProjectRegistry().getProject( project );
                            IMavenDependencySearch search = new MavenDependencySearchImpl();
                            search.addListener( DependencySearchQuery.this );
                            // The search looks for the element's declared artifact key and may
                            // call addResult on this query, once per matching facade, while it
                            // runs.
                            search.process( element.getDeclaredArtifactKey(), mavenProjectFacade, new NullProgressMonitor() );
                        }
                        catch ( CoreException e )
                        {
                            StatusManager.getManager().handle( e, "com.telralix.clm.ide.eclipse" );
                        }
                    }
                    else if ( container.getPath().toString().equals( "org.eclipse.pde.core.requiredPlugins" ) )
                    {
                        // For plugin projects, the dependency is declared in the bundle manifest,
                        // so that file becomes the result.
                        result.addResult( new IFileResult( project.getFile( "META-INF/MANIFEST.MF" ) ) );
                    }
                    else if ( container.getPath().toString().startsWith( "org.apache.ivyde.eclipse.cpcontainer.IVYDE_CONTAINER" ) )
                    {
                        result.addResult( new IFileResult( project.getFile( "ivy.xml" ) ) );
                    }
                }
                else
                {
                    try
                    {
                        // hasNature throws if the project is missing or closed; such an entry is
                        // skipped without a result.
                        if ( project.hasNature( "org.eclipse.pde.PluginNature" ) )
                        {
                            result.addResult( new IFileResult( project.getFile( "META-INF/MANIFEST.MF" ) ) );
                        }
                        else
                        {
                            // A plain Java project holding the entry directly yields a build-path
                            // result for that project.
                            result.addResult( new JavaBuildPathSearchResult(project) );
                        }
                    }
                    catch ( CoreException e )
                    {
                        return;
                    }
                }
            }
        }
    };

    @Override
    public void addResult( IMavenProjectFacade facade, Set<ArtifactKey> matches )
    {
        // A facade without a workspace project cannot be opened as a file, so it becomes a remote
        // POM result built from its MavenProject.
        if (facade.getProject() != null){
            // An existing PomResult for the same POM is looked up so new matches gather under one
            // node; passing it to addResult again adds nothing and fires no event, because the
            // result already contains it.
            PomResult pomResult = (PomResult) result.getResult( facade.getPom() );
            if ( pomResult == null )
            {
                pomResult = new PomResult( facade.getPom() );
            }
            pomResult.addAll( matches );
            result.addResult( pomResult );
        } else {
            result.addResult( new RemotePomResult(facade.getMavenProject()) );
        }
    }
}
