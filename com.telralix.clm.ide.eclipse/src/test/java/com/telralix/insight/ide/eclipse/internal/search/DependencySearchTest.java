/*
 * Writes minimal poms into a per-test temp folder and wraps each one in an IMavenProjectFacade
 * whose model is read from that pom through m2e's model manager. Each test runs
 * MavenDependencySearchImpl.process for one artifact key. It collects every set of matches the
 * listener reports into found and then compares found with the expected declaration. The
 * assertions run right after process returns, so the tests rely on the listener being called
 * before process returns.
 */
package com.telralix.insight.ide.eclipse.internal.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.telralix.insight.ide.eclipse.internal.ArtifactKey;
import com.telralix.insight.ide.eclipse.internal.EclipseHost;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.maven.project.MavenProject;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.m2e.core.MavenPlugin;
import org.eclipse.m2e.core.project.IMavenProjectFacade;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Locate: where in a project's poms is the dependency declared that brings a jar in. The tree is
 * read from the local repository (httpclient is one of the build's own dependencies).
 */
class DependencySearchTest
{
    /**
     * A direct dependency on httpclient 4.5.14; the tests expect httpcore 4.4.16 to reach the
     * project through it.
     */
    private static final String HTTPCLIENT = "<dependency><groupId>org.apache.httpcomponents</groupId>"
        + "<artifactId>httpclient</artifactId><version>4.5.14</version></dependency>";

    private static final ArtifactKey HTTPCORE = new ArtifactKey( "org.apache.httpcomponents", "httpcore", "4.4.16" );

    /**
     * Not static, so every test gets a fresh folder, and the "app" folders of two tests don't
     * clash.
     */
    @TempDir
    File dir;

    /**
     * One entry per listener call, so an empty list means the listener was never called.
     */
    final List<Set<ArtifactKey>> found = new ArrayList<>();

    @Test
    void transitiveJarLeadsToTheDirectDependencyDeclaringIt()
        throws Exception
    {
        IMavenProjectFacade app = facade( "app", "<dependencies>" + HTTPCLIENT + "</dependencies>", null );

        search( app, HTTPCORE );

        // The match comes back as a five-part key with an empty classifier and "jar", while
        // HTTPCORE was made with the three-part constructor.
        assertEquals( List.of( Set.of( new ArtifactKey( "org.apache.httpcomponents", "httpclient", "4.5.14", "", "jar" ) ) ),
                      found );
    }

    @Test
    void declarationInTheParentPomIsFoundForTheChild()
        throws Exception
    {
        // The parent's facade is not kept; its pom only has to be on disk at ../parent when the
        // search reads the child's pom.
        facade( "parent", "<packaging>pom</packaging><dependencies>" + HTTPCLIENT + "</dependencies>", null );
        IMavenProjectFacade child = facade( "child", "", "parent" );

        search( child, HTTPCORE );

        assertEquals( 1, found.size(), "one match, from the parent's pom" );
    }

    @Test
    void jarNotInTheTreeIsNotFound()
        throws Exception
    {
        IMavenProjectFacade app = facade( "app", "<dependencies>" + HTTPCLIENT + "</dependencies>", null );

        search( app, new ArtifactKey( "org.example", "elsewhere", "1.0" ) );

        // List.of() means the listener was never called; a call with an empty set would instead
        // give a list holding one empty set.
        assertEquals( List.of(), found );
    }

    private void search( final IMavenProjectFacade facade, final ArtifactKey key )
        throws CoreException
    {
        MavenDependencySearchImpl search = new MavenDependencySearchImpl();
        // The listener checks that every report names the very facade that was searched.
        search.addListener( ( searched, matches ) -> {
            assertSame( facade, searched );
            found.add( matches );
        } );
        search.process( key, facade, new NullProgressMonitor() );
    }

    private IMavenProjectFacade facade( final String name, final String content, final String parent )
        throws Exception
    {
        File folder = new File( dir, name );
        folder.mkdirs();
        File pom = new File( folder, "pom.xml" );
        // For example, facade("child", "", "parent") writes a pom for org.example:child:1.0 whose
        // parent is org.example:parent:1.0 at relativePath ../parent.
        Files.writeString( pom.toPath(), "<project><modelVersion>4.0.0</modelVersion>"
            + ( parent == null ? "" : "<parent><groupId>org.example</groupId><artifactId>" + parent
                + "</artifactId><version>1.0</version><relativePath>../" + parent + "</relativePath></parent>" )
            + "<groupId>org.example</groupId><artifactId>" + name + "</artifactId><version>1.0</version>" + content
            + "</project>" );
        IProject project = EclipseHost.project( name, folder );
        return new IMavenProjectFacade()
        {
            public IProject getProject()
            {
                return project;
            }

            public IFile getPom()
            {
                return project.getFile( "pom.xml" );
            }

            public MavenProject getMavenProject()
            {
                // The no-argument getter gives null, so the only model this facade offers is the
                // one from the monitor variant below.
                return null;
            }

            public MavenProject getMavenProject( final IProgressMonitor monitor )
                throws CoreException
            {
                // Reads the pom file again on every call; nothing is cached.
                return MavenPlugin.getMavenModelManager().readMavenProject( pom, monitor );
            }
        };
    }
}
