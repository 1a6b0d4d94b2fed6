/*
 * Opens the POM file behind a Maven input location in the m2e XML editor, at that location's line
 * and column. It does this by calling PomHyperlinkDetector's own editor-opening method
 * reflectively.
 */
package com.telralix.insight.ide.eclipse.m2e.abstraction.v1_14.internal;

import com.telralix.clm.ide.eclipse.m2e.api.IPomEditorHelper;

import java.lang.reflect.Method;

import org.apache.maven.model.InputLocation;
import org.apache.maven.project.MavenProject;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.m2e.editor.xml.PomHyperlinkDetector;
import org.eclipse.m2e.editor.xml.internal.XmlUtils;

public class PomEditorHelper implements IPomEditorHelper {

  @Override
  public void openXmlEditor(InputLocation loc, MavenProject mavenProject) {
    try {
      // openXmlEditor is not accessible on PomHyperlinkDetector, so it is called reflectively
      Method openXmlEditorMethod = PomHyperlinkDetector.class.getDeclaredMethod(
          "openXmlEditor", IFileStore.class, int.class, int.class, String.class);
      // Without this, invoke throws IllegalAccessException, which the catch below would wrap.
      openXmlEditorMethod.setAccessible(true);

      // The order must match the looked-up signature: file store, line, column, then model id.
      Object[] args = {
          EFS.getLocalFileSystem().getStore(XmlUtils.fileForInputLocation(loc, mavenProject).toURI()),
          loc.getLineNumber(), loc.getColumnNumber(), loc.getSource().getModelId()
      };

      openXmlEditorMethod.invoke(new PomHyperlinkDetector(), args);
    }
    catch (RuntimeException e) {
      // Unchecked exceptions pass through unchanged, so only checked reflection failures get
      // wrapped.
      throw e;
    }
    catch (Exception e) {
      throw new RuntimeException(e.getMessage(), e);
    }
  }

}
