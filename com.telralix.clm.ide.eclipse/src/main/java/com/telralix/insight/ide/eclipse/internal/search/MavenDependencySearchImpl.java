/*
 * Finds which dependencies declared in a Maven project, or in the entries of its parent hierarchy,
 * bring a given artifact into the project's resolved test-scope dependency tree, and reports each
 * set of matches to registered listeners. process first reads the dependency tree. For every
 * direct dependency whose subtree holds the artifact, it keeps a key for that direct dependency.
 * It then intersects those keys with the dependencies written in each hierarchy entry's original
 * model and active profiles. locate, the two equals overloads and intersect do the matching, while
 * addResult passes results to the listener set that addListener and removeListener maintain.
 */
package com.telralix.insight.ide.eclipse.internal.search;

import com.telralix.insight.ide.eclipse.internal.ArtifactKey;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.maven.model.Dependency;
import org.apache.maven.model.Profile;
import org.apache.maven.project.MavenProject;
import org.eclipse.aether.artifact.Artifact;
import org.eclipse.aether.graph.DependencyNode;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.m2e.core.MavenPlugin;
import org.eclipse.m2e.core.project.IMavenProjectFacade;
import org.eclipse.m2e.core.ui.internal.util.ParentGatherer;
import org.eclipse.m2e.core.ui.internal.util.ParentHierarchyEntry;
import org.eclipse.osgi.util.NLS;

public class MavenDependencySearchImpl
    implements IMavenDependencySearch
{
    /**
     * Receivers of every match set; being a HashSet, a listener added twice is still notified once
     * per result.
     */
    private Set<IMavenDependencySearchListener> listeners = new HashSet<IMavenDependencySearchListener>();

    public void process( ArtifactKey artifact, IMavenProjectFacade mavenProjectFacade,
                         IProgressMonitor progressMonitor )
        throws CoreException
    {
        // Three ticks, one each for loading the Maven project, reading the dependency tree and
        // gathering the parent hierarchy, matching the three newChild(1) calls below.
        SubMonitor monitor =
            SubMonitor.convert( progressMonitor, NLS.bind( "Searching project {0}",
                                                           mavenProjectFacade.getProject().getName() ), 3 );

        try
        {
            MavenProject mavenProject = mavenProjectFacade.getMavenProject( monitor.newChild( 1 ) );
            // Keys of the direct dependencies that pull in the artifact, directly or transitively;
            // these, not the searched artifact itself, are what declared dependencies are compared
            // against.
            List<ArtifactKey> roots = new LinkedList<ArtifactKey>();
            {
                // search for the roots of the matching artifact/deps
                DependencyNode projectRootNode =
                    MavenPlugin.getMavenModelManager().readDependencyTree( mavenProjectFacade, mavenProject, "test",
                                                                           monitor.newChild( 1 ) );

                // A root node with no dependency stands for the project itself, so its children
                // are the direct dependencies; otherwise the root is treated as the single direct
                // dependency.
                Collection<DependencyNode> rootNodes =
                    projectRootNode.getDependency() == null ? projectRootNode.getChildren()
                                    : Collections.singleton( projectRootNode );
                for ( DependencyNode dependencyRootNode : rootNodes )
                {
                    DependencyNode node = locate( dependencyRootNode, artifact );
                    if ( node != null )
                    {
                        // locate returns the top node it was called with, so this is the direct
                        // dependency; the base version is stored, so a snapshot keeps its base
                        // form rather than a timestamped one.
                        Artifact a = node.getDependency().getArtifact();
                        roots.add( new ArtifactKey( a.getGroupId(), a.getArtifactId(), a.getBaseVersion(),
                                                    a.getClassifier(), a.getExtension() ) );
                    }
                }
            }

            ParentGatherer parents = new ParentGatherer( mavenProjectFacade );

            Set<ArtifactKey> matches;

            parents_loop: for ( ParentHierarchyEntry entry : parents.getParentHierarchy( monitor.newChild( 1 ) ) )
            {
                MavenProject project = entry.getProject();

                // getOriginalModel holds dependencies as written in that pom, before inheritance,
                // so each entry matches only what it declares itself; matching ignores version, so
                // a declaration of another version still counts.
                matches = intersect( project.getOriginalModel().getDependencies(), roots );

                if ( !matches.isEmpty() )
                {
                    // Results are reported against the searched project's facade, even when the
                    // matching declaration sits in a parent's pom.
                    addResult( mavenProjectFacade, matches );
                }

                @SuppressWarnings( "unchecked" )
                List<Profile> activeProfiles = (List<Profile>) project.getActiveProfiles();
                if ( activeProfiles != null )
                {
                    for ( Profile profile : activeProfiles )
                    {
                        matches = intersect( profile.getDependencies(), roots );
                        if ( !matches.isEmpty() )
                        {
                            addResult( mavenProjectFacade, matches );
                            // Only the first active profile with a match is reported for this
                            // entry; the labelled continue skips the remaining profiles and moves
                            // to the next hierarchy entry.
                            continue parents_loop;
                        }
                    }
                }
            }
        } finally
        {
            // In finally so the monitor is completed even when loading the project or reading the
            // tree throws CoreException.
            monitor.done();
        }

    }

    private void addResult( IMavenProjectFacade mP, Set<ArtifactKey> matches )
    {
        for ( IMavenDependencySearchListener listener : listeners )
        {
            listener.addResult( mP, matches );
        }
    }


    /**
     * Depth-first search that returns the node it was called on, not the matching descendant,
     * whenever the artifact is that node or anywhere beneath it, and null otherwise. Example: for
     * tree A -> B -> C, searching for C from A returns A, because locate(B) returns B, which is
     * non-null.
     */
    private DependencyNode locate( DependencyNode node, ArtifactKey artifact )
    {
        if ( equals( node, artifact ) )
        {
            return node;
        }

        for ( DependencyNode child : node.getChildren() )
        {
            if ( locate( child, artifact ) != null )
            {
                return node;
            }
        }

        return null;
    }

    /**
     * Matches on groupId, artifactId and exact version, ignoring the key's classifier and
     * extension; a node lacking a dependency, an artifact or any of these three fields never
     * matches.
     */
    private boolean equals( DependencyNode node, ArtifactKey key )
    {
        if ( node == null || node.getDependency() == null )
        {
            return false;
        }

        Artifact artifact = node.getDependency().getArtifact();

        if ( artifact == null )
        {
            return false;
        }

        return !( ( artifact.getArtifactId() == null ) || ( !artifact.getArtifactId().equals( key.getArtifactId() ) ) ||

        ( artifact.getGroupId() == null ) || ( !artifact.getGroupId().equals( key.getGroupId() ) ) ||

        ( artifact.getVersion() == null ) || ( !artifact.getVersion().equals( key.getVersion() ) ) );

    }

    /**
     * Looser than the node match: only groupId and artifactId are compared, so a declaration
     * without a version, or with a different one, still matches.
     */
    private boolean equals( Dependency dependency, ArtifactKey key )
    {
        if ( dependency == null )
        {
            return false;
        }

        return !( ( dependency.getArtifactId() == null ) || ( !dependency.getArtifactId().equals( key.getArtifactId() ) ) ||

        ( dependency.getGroupId() == null ) || ( !dependency.getGroupId().equals( key.getGroupId() ) ) );
    }

    /**
     * Returns the keys, not the dependencies, that at least one declared dependency matches; a
     * null dependency list yields an empty set. Work grows as dependencies times keys.
     */
    private Set<ArtifactKey> intersect( List<Dependency> dependencies, List<ArtifactKey> keys )
    {
        Set<ArtifactKey> requirement = new HashSet<ArtifactKey>();

        if ( dependencies != null )
        {
            for ( Dependency dependency : dependencies )
            {
                for ( ArtifactKey key : keys )
                {
                    if ( equals( dependency, key ) )
                    {
                        requirement.add( key );
                    }
                }
            }
        }

        return requirement;
    }

    public void addListener( IMavenDependencySearchListener listener )
    {
        listeners.add( listener );
    }

    public void removeListener( IMavenDependencySearchListener listener )
    {
        listeners.remove( listener );
    }
}
