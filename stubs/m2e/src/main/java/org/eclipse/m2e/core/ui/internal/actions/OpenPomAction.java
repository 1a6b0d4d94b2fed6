/*
 * Stand-in for m2e (not served): opens the pom of an artifact, the workspace project's when one
 * has these coordinates, else the one in the local repository.
 */
package org.eclipse.m2e.core.ui.internal.actions;

import java.io.File;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.m2e.core.MavenPlugin;
import org.eclipse.m2e.core.project.IMavenProjectFacade;
import org.eclipse.m2e.editor.pom.XMLEditorUtility;
import org.eclipse.ui.PlatformUI;

public final class OpenPomAction {

  private OpenPomAction() {
  }

  /** Returns false when no pom of these coordinates is found. */
  public static boolean openEditor(final String groupId, final String artifactId, final String version,
      final IProgressMonitor monitor) {
    final IMavenProjectFacade facade = MavenPlugin.getMavenProjectRegistry().getMavenProject(groupId, artifactId,
        version);
    final File pom = facade != null ? facade.getPom().getLocation().toFile()
        : MavenPlugin.getMavenModelManager().getRepositoryPom(groupId, artifactId, version);
    if (!pom.isFile()) {
      return false;
    }
    PlatformUI.getWorkbench().getDisplay().asyncExec(() -> XMLEditorUtility.openXmlEditor(
        EFS.getLocalFileSystem().fromLocalFile(pom), 1, 1, pom.getName()));
    return true;
  }
}
