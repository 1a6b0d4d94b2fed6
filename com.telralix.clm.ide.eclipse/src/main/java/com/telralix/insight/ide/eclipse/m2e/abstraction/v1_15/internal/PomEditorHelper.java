/*
 * Opens the POM source behind a Maven model location in Eclipse's XML editor, delegating to m2e's
 * internal editor utilities.
 */
package com.telralix.insight.ide.eclipse.m2e.abstraction.v1_15.internal;

import com.telralix.clm.ide.eclipse.m2e.api.IPomEditorHelper;

import org.apache.maven.model.InputLocation;
import org.apache.maven.project.MavenProject;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.m2e.editor.xml.internal.XMLEditorUtility;
import org.eclipse.m2e.editor.xml.internal.XmlUtils;

public class PomEditorHelper implements IPomEditorHelper {

    @Override
    public void openXmlEditor(InputLocation location, MavenProject mavenProject) {
        // The location's file is resolved against the project and wrapped as a local file-system
        // store, then passed with the location's line, column and source model id.
        XMLEditorUtility.openXmlEditor(
            EFS.getLocalFileSystem().getStore(XmlUtils.fileForInputLocation(location, mavenProject).toURI()),
            location.getLineNumber(), location.getColumnNumber(), location.getSource().getModelId());
    }

}
