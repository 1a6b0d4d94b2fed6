/*
 * Stand-in for m2e (not served): gathers a project's parent hierarchy, the project first. A level
 * is a workspace project where one has the parent's coordinates; otherwise its project holds the
 * parent pom's own model (from beside the pom or from the local repository) and no facade.
 */
package org.eclipse.m2e.core.ui.internal.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.maven.model.Model;
import org.apache.maven.project.MavenProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.m2e.core.MavenPlugin;
import org.eclipse.m2e.core.embedder.MavenModelManager;
import org.eclipse.m2e.core.project.IMavenProjectFacade;

public class ParentGatherer {

  private final IMavenProjectFacade facade;

  public ParentGatherer(final IMavenProjectFacade facade) {
    this.facade = facade;
  }

  public List<ParentHierarchyEntry> getParentHierarchy(final IProgressMonitor monitor) throws CoreException {
    final List<ParentHierarchyEntry> hierarchy = new ArrayList<>();
    final MavenProject project = facade.getMavenProject(monitor);
    hierarchy.add(new ParentHierarchyEntry(project, facade));
    final List<Model> lineage = MavenModelManager.getLineage(project);
    for (Model model : lineage.subList(Math.min(1, lineage.size()), lineage.size())) {
      final String groupId = model.getGroupId() != null ? model.getGroupId() : model.getParent().getGroupId();
      final String version = model.getVersion() != null ? model.getVersion() : model.getParent().getVersion();
      final IMavenProjectFacade parent = MavenPlugin.getMavenProjectRegistry().getMavenProject(groupId,
          model.getArtifactId(), version);
      if (parent != null) {
        hierarchy.add(new ParentHierarchyEntry(parent.getMavenProject(monitor), parent));
      } else {
        final MavenProject parentProject = new MavenProject(model);
        parentProject.setOriginalModel(model);
        hierarchy.add(new ParentHierarchyEntry(parentProject, null));
      }
    }
    return hierarchy;
  }
}
