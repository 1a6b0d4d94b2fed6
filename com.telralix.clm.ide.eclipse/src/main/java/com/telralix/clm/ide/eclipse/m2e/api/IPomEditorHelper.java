package com.telralix.clm.ide.eclipse.m2e.api;

import org.apache.maven.model.InputLocation;
import org.apache.maven.project.MavenProject;

/**
 * Opens the pom editor at a location of a project's model; the plug-in takes the implementation
 * contributed to its pomeditor extension point, for the m2e version installed.
 */
public interface IPomEditorHelper
{
    void openXmlEditor( InputLocation location, MavenProject mavenProject );
}
