/*
 * Opens the POM XML editor at the place where a Maven model element was read from, by resolving
 * its input location to a local file and passing its line, column and source model id to m2e's
 * editor utility.
 */
package com.telralix.insight.ide.eclipse.m2e.abstraction.v1_16.internal;

import com.telralix.clm.ide.eclipse.m2e.api.IPomEditorHelper;

import org.apache.maven.model.InputLocation;
import org.apache.maven.project.MavenProject;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.m2e.core.ui.internal.util.XmlUtils;
import org.eclipse.m2e.editor.pom.XMLEditorUtility;

public class PomEditorHelper implements IPomEditorHelper
{
  @Override
  public void openXmlEditor(final InputLocation location, final MavenProject mavenProject) {
    // The file is found from the location together with the project, then turned into a local file
    // system store through its URI.
    XMLEditorUtility.openXmlEditor(
        EFS.getLocalFileSystem().getStore(
            XmlUtils.fileForInputLocation(location, mavenProject).toURI()
        ),
        location.getLineNumber(),
        location.getColumnNumber(),
        location.getSource().getModelId());
  }
}
