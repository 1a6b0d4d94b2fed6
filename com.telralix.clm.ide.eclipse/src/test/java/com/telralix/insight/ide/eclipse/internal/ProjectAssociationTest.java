/*
 * Checks that ConfigHelper writes a project's association to its configuration file and reads it
 * back. The project comes from EclipseHost, so its folder is a temporary directory.
 */
package com.telralix.insight.ide.eclipse.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telralix.insight.ide.eclipse.internal.helpers.ConfigHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.EnumSet;

import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The project association dialog's result, kept in the project's configuration file.
 */
class ProjectAssociationTest
{
    @TempDir
    File dir;

    @Test
    void associationIsSavedAndReadBack()
    {
        IProject project = EclipseHost.project( "demo", dir );

        ConfigHelper.setProjectConfiguration( project,
            new ProjectConfigurationDTO( "sample-app", EnumSet.of( AdditionalScope.TEST, AdditionalScope.PROVIDED ) ) );

        // Scopes given in another order still compare equal, because ProjectConfigurationDTO
        // compares the sets themselves.
        assertEquals( new ProjectConfigurationDTO( "sample-app", EnumSet.of( AdditionalScope.PROVIDED, AdditionalScope.TEST ) ),
                      ConfigHelper.getProjectConfiguration( project ) );
    }

    @Test
    void unassociatingKeepsOtherSettingsAndDropsTheFileWhenNothingIsLeft()
        throws Exception
    {
        IProject project = EclipseHost.project( "demo", dir );
        File file = new File( dir, ConfigHelper.FILENAME );
        // Gives the file a key that the DTO does not hold, beside the application id.
        Files.writeString( file.toPath(), "application.id=old\nowner=team\n" );

        // A null id with null scopes reads back as no id and an empty scope set.
        ConfigHelper.setProjectConfiguration( project, new ProjectConfigurationDTO( null, null ) );
        ProjectConfigurationDTO read = ConfigHelper.getProjectConfiguration( project );
        assertNull( read.applicationId );
        assertTrue( read.additionalScopes.isEmpty() );
        // The unrelated key survives unassociating.
        assertTrue( Files.readString( file.toPath() ).contains( "owner=team" ) );

        Files.writeString( file.toPath(), "application.id=old\n" );
        // With only the application id in the file, an empty id is treated like no id; nothing is
        // left to keep, so the file is deleted.
        ConfigHelper.setProjectConfiguration( project, new ProjectConfigurationDTO( "", null ) );
        assertFalse( file.exists() );
    }
}
