/*
 * Lists the Maven parent hierarchy of a project by asking m2e's ParentGatherer for its entries and
 * returning each entry's project facade in the same order. A CoreException from the gatherer
 * propagates to the caller.
 */
package com.telralix.insight.ide.eclipse.internal.ui.edit;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.m2e.core.project.IMavenProjectFacade;
import org.eclipse.m2e.core.ui.internal.util.ParentGatherer;
import org.eclipse.m2e.core.ui.internal.util.ParentHierarchyEntry;

public class MavenProjectHierarchy {

	List<IMavenProjectFacade> getHierarchy(IMavenProjectFacade facade, IProgressMonitor monitor) throws CoreException {
		ParentGatherer pg = new ParentGatherer(facade);
		List<ParentHierarchyEntry> entries = pg.getParentHierarchy(monitor);
		
		List<IMavenProjectFacade> parents = new ArrayList<IMavenProjectFacade>();
		for(ParentHierarchyEntry entry : entries) {
			parents.add(entry.getFacade());
		}
		
		return parents;
	}

}
