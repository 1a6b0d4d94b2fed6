package com.telralix.insight.ide.eclipse.internal.search;

import com.telralix.insight.ide.eclipse.internal.ArtifactKey;

import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.m2e.core.project.IMavenProjectFacade;

/**
 * Finds where in a Maven project's pom hierarchy the dependency that brings an artifact in is
 * declared, and hands each match to its listeners.
 */
public interface IMavenDependencySearch
{
    void process( ArtifactKey artifact, IMavenProjectFacade mavenProjectFacade, IProgressMonitor progressMonitor )
        throws CoreException;

    void addListener( IMavenDependencySearchListener listener );

    void removeListener( IMavenDependencySearchListener listener );

    /**
     * Receives the declared dependencies that match, for the project searched.
     */
    interface IMavenDependencySearchListener
    {
        void addResult( IMavenProjectFacade facade, Set<ArtifactKey> matches );
    }
}
