/*
 * Maps a workspace Maven project to the m2e facades of the projects in its parent hierarchy.
 * getHierarchy loads the project, lets ParentGatherer list its parents, and looks each one up in
 * the project registry by group ID, artifact ID and version, keeping the gatherer's order.
 */
package com.telralix.insight.ide.eclipse.m2e.abstraction.legacy.internal;

import com.telralix.clm.ide.eclipse.m2e.api.IMavenProjectHierarchy;

import java.util.ArrayList;
import java.util.List;

import org.apache.maven.project.MavenProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.m2e.core.MavenPlugin;
import org.eclipse.m2e.core.project.IMavenProjectFacade;
import org.eclipse.m2e.core.ui.internal.util.ParentGatherer;

public class MavenProjectHierarchyImpl implements IMavenProjectHierarchy {

	@Override
	public List<IMavenProjectFacade> getHierarchy(IMavenProjectFacade facade,
			IProgressMonitor monitor) throws CoreException {
		// The same monitor is passed to both loading steps without being split into work units.
		ParentGatherer pg = new ParentGatherer(facade.getMavenProject(monitor), facade);
		List<MavenProject> entries = pg.getParentHierarchy(monitor);
		List<IMavenProjectFacade> parents = new ArrayList<>();
		for(MavenProject entry : entries) {
			parents.add(MavenPlugin.getMavenProjectRegistry().getMavenProject(entry.getGroupId(), entry.getArtifactId(), entry.getVersion()));
		}
		return parents;
	}

}
