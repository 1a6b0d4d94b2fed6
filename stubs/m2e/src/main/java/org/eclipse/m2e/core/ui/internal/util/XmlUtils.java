/*
 * Stand-in for m2e (not served): finds the pom file an input location of a read project points
 * into: the project's own pom, a workspace project's pom, or a pom in the local repository.
 */
package org.eclipse.m2e.core.ui.internal.util;

import java.io.File;

import org.apache.maven.model.InputLocation;
import org.apache.maven.project.MavenProject;
import org.eclipse.m2e.core.MavenPlugin;
import org.eclipse.m2e.core.project.IMavenProjectFacade;

public final class XmlUtils {

  private XmlUtils() {
  }

  public static File fileForInputLocation(final InputLocation location, final MavenProject project) {
    final String modelId = location.getSource() == null ? null : location.getSource().getModelId();
    if (modelId == null || modelId.equals(project.getGroupId() + ':' + project.getArtifactId() + ':'
        + project.getVersion())) {
      return project.getFile();
    }
    if (location.getSource().getLocation() != null && new File(location.getSource().getLocation()).isFile()) {
      return new File(location.getSource().getLocation());
    }
    final String[] gav = modelId.split(":");
    if (gav.length != 3) {
      return null;
    }
    final IMavenProjectFacade facade = MavenPlugin.getMavenProjectRegistry().getMavenProject(gav[0], gav[1], gav[2]);
    if (facade != null) {
      return facade.getPom().getLocation().toFile();
    }
    return MavenPlugin.getMavenModelManager().getRepositoryPom(gav[0], gav[1], gav[2]);
  }
}
