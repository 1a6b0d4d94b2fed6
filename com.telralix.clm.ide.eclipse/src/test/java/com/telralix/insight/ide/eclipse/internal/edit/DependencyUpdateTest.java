/*
 * Runs the update wizard's pom operations against one fixed pom text, one test per place a version
 * can be declared. Find operations read the pom and report where the version sits. Their findings
 * are copied into an UpdateDependencyOperation, which PomEdits.apply runs on the same text, and
 * the test compares the whole new text. The Maven model, read from a copy of the pom in a
 * temporary folder, lets the find operation match a dependency whose coordinates are written as
 * expressions.
 */
package com.telralix.insight.ide.eclipse.internal.edit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.apache.maven.project.MavenProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.m2e.core.MavenPlugin;
import org.eclipse.m2e.core.ui.internal.editing.PomEdits;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The update wizard's pom edit: the dependency's declaration is found as the refactoring finds it
 * (profiles, dependency management, a version property), then written as the refactoring resolves
 * it.
 */
class DependencyUpdateTest
{
    /**
     * Holds one dependency versioned through the log4j.version property. It also holds one
     * unversioned dependency whose version comes from a dependencyManagement entry with its group
     * written as ${project.groupId}.
     */
    private static final String POM = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<project>\n"
        + "  <modelVersion>4.0.0</modelVersion>\n"
        + "  <groupId>org.example</groupId>\n"
        + "  <artifactId>app</artifactId>\n"
        + "  <version>1.0</version>\n"
        + "  <properties>\n"
        + "    <log4j.version>2.14.1</log4j.version>\n"
        + "  </properties>\n"
        + "  <dependencyManagement>\n"
        + "    <dependencies>\n"
        + "      <dependency>\n"
        + "        <groupId>${project.groupId}</groupId>\n"
        + "        <artifactId>lib</artifactId>\n"
        + "        <version>1.0</version>\n"
        + "      </dependency>\n"
        + "    </dependencies>\n"
        + "  </dependencyManagement>\n"
        + "  <dependencies>\n"
        + "    <dependency>\n"
        + "      <groupId>org.apache.logging.log4j</groupId>\n"
        + "      <artifactId>log4j-core</artifactId>\n"
        + "      <version>${log4j.version}</version>\n"
        + "    </dependency>\n"
        + "    <dependency>\n"
        + "      <groupId>org.example</groupId>\n"
        + "      <artifactId>lib</artifactId>\n"
        + "    </dependency>\n"
        + "  </dependencies>\n"
        + "</project>\n";

    @TempDir
    File dir;

    @Test
    void versionPropertyIsFoundAndRewritten()
        throws Exception
    {
        MavenProject project = project();
        // Looks for log4j-core and carries the version the wizard would set, 2.17.1.
        FindDependencyOperation find =
            new FindDependencyOperation( project, "org.apache.logging.log4j", "log4j-core", List.of(), "2.17.1" );
        // Collects, for each version property, the dependencies that use it, as group:artifact
        // strings.
        CollectVersionPropertiesOperation properties = new CollectVersionPropertiesOperation( List.of() );
        // Both operations run over the pom in one pass.
        PomEdits.apply( POM, new PomEdits.CompoundOperation( properties, find ) );

        assertTrue( find.isFound() );
        // Not managed, because the declaration sits in the project's own dependencies section.
        assertFalse( find.isManaged() );
        assertEquals( "log4j.version", find.getPropertyName() );
        assertTrue( find.isPropertyDefined() );
        assertEquals( List.of( "org.apache.logging.log4j:log4j-core" ), properties.getResult().get( "log4j.version" ) );

        UpdateDependencyOperation update = new UpdateDependencyOperation( null );
        // Written as a property, the new version replaces the property's value and leaves the
        // ${log4j.version} reference in the dependency alone.
        update.setWriteAsProperty( true );
        update.setPropertyName( find.getPropertyName() );
        update.setNewVersionValue( find.getNewVersion() );
        String updated = PomEdits.apply( POM, update );

        // Only the property's value changes; the rest of the text is unchanged.
        assertEquals( POM.replace( "<log4j.version>2.14.1<", "<log4j.version>2.17.1<" ), updated );
    }

    @Test
    void managedVersionIsFoundThroughTheInterpolatedGroupAndRewritten()
        throws Exception
    {
        // The dependency names org.example with no version, while its managed entry names
        // ${project.groupId}; the find still reaches the managed entry.
        FindDependencyOperation find = new FindDependencyOperation( project(), "org.example", "lib", List.of(), "1.1" );
        PomEdits.apply( POM, find );

        assertTrue( find.isFound() );
        assertTrue( find.isManaged() );
        // The group is kept as written so that the update can locate the managed entry by its raw
        // text.
        assertEquals( "${project.groupId}", find.getRawGroupId() );

        UpdateDependencyOperation update = new UpdateDependencyOperation( null );
        update.setManaged( true );
        update.setRawGroupId( find.getRawGroupId() );
        update.setRawArtifactId( find.getRawArtifactId() );
        update.setNewVersionValue( find.getNewVersion() );
        String updated = PomEdits.apply( POM, update );

        // Only the managed entry's version changes; the unversioned dependency stays as it was.
        assertEquals( POM.replace( "<version>1.0</version>\n      </dependency>", "<version>1.1</version>\n      </dependency>" ),
                      updated );
    }

    @Test
    void dependencyMissingFromTheSectionIsAddedWithItsVersion()
        throws Exception
    {
        // log4j-api is declared nowhere in the pom.
        UpdateDependencyOperation update = new UpdateDependencyOperation( null );
        update.setManaged( true );
        update.setRawGroupId( "org.apache.logging.log4j" );
        update.setRawArtifactId( "log4j-api" );
        update.setNewVersionValue( "2.17.1" );
        String updated = PomEdits.apply( POM, update );

        // The new entry is appended as the last managed dependency, indented like its neighbours,
        // with the requested version.
        assertTrue( updated.contains( "      <dependency>\n        <groupId>org.apache.logging.log4j</groupId>\n"
            + "        <artifactId>log4j-api</artifactId>\n        <version>2.17.1</version>\n      </dependency>\n"
            + "    </dependencies>\n  </dependencyManagement>" ), updated );
    }

    private MavenProject project()
        throws Exception
    {
        File pom = new File( dir, "pom.xml" );
        Files.writeString( pom.toPath(), POM );
        // Reads the model through m2e so that the find operation can resolve ${project.groupId} to
        // org.example.
        return MavenPlugin.getMavenModelManager().readMavenProject( pom, new NullProgressMonitor() );
    }
}
