/*
 * Opens an XML editor on the file behind a Maven model input location, placed at that location's
 * line and column, by handing the work to m2e editor utilities.
 */
package com.telralix.insight.ide.eclipse.m2e.abstraction.v2_0.internal;

import com.telralix.clm.ide.eclipse.m2e.api.IPomEditorHelper;

import org.apache.maven.model.InputLocation;
import org.apache.maven.project.MavenProject;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.m2e.core.ui.internal.util.XmlUtils;
import org.eclipse.m2e.editor.pom.XMLEditorUtility;

/**
 * Manage opening of the POM Editor at a given input location
 */
@SuppressWarnings("restriction")
public class PomEditorHelper
    implements IPomEditorHelper
{

    public void openXmlEditor(InputLocation location, MavenProject mavenProject) {
        // The file found from the location and project is turned into a local file-system store
        // through its URI, and the model id of the location's source is passed along with the
        // position.
        XMLEditorUtility.openXmlEditor(EFS.getLocalFileSystem().getStore(
            XmlUtils.fileForInputLocation(location, mavenProject).toURI()), location.getLineNumber(), location
            .getColumnNumber(), location.getSource().getModelId());
    }

}
