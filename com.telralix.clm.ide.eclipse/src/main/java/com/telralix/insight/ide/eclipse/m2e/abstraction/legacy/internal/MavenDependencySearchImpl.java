/*
 * Finds which direct dependencies of a Maven project bring in a given artifact, and reports the
 * projects in its parent chain whose POMs declare those dependencies. process reads the project's
 * dependency tree and uses locate to keep each top-level dependency whose subtree holds the
 * artifact. It then walks the parent hierarchy and uses intersect to compare those keys with each
 * POM's own dependencies and its active profiles' dependencies. Each match set goes to every
 * registered listener through addResult, so listeners must be added before process runs to receive
 * results.
 */
package com.telralix.insight.ide.eclipse.m2e.abstraction.legacy.internal;

import com.telralix.clm.ide.eclipse.m2e.api.ArtifactKey;
import com.telralix.clm.ide.eclipse.m2e.api.IMavenDependencySearch;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.maven.model.Dependency;
import org.apache.maven.model.Profile;
import org.apache.maven.project.MavenProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.m2e.core.MavenPlugin;
import org.eclipse.m2e.core.project.IMavenProjectFacade;
import org.eclipse.m2e.core.ui.internal.util.ParentGatherer;
import org.eclipse.osgi.util.NLS;
import org.sonatype.aether.artifact.Artifact;
import org.sonatype.aether.graph.DependencyNode;

public class MavenDependencySearchImpl implements IMavenDependencySearch {

	/**
	 * Listeners told of each match; being a HashSet, the same listener added twice is registered
	 * once, and notification order is not fixed.
	 */
	private Set<IMavenDependencySearchListener> listeners = new HashSet<>();

	@Override
	public void process(ArtifactKey artifact, IMavenProjectFacade mavenProjectFacade, IProgressMonitor progressMonitor) throws CoreException {
		// Three work units: one for loading the project, one for reading the dependency tree and
		// one for gathering parents.
		SubMonitor monitor = SubMonitor.convert(progressMonitor, NLS.bind("Searching project {0}", mavenProjectFacade.getProject().getName()), 3);

		try {
			MavenProject mavenProject = mavenProjectFacade.getMavenProject(monitor.newChild(1));
			List<ArtifactKey> roots = new LinkedList<>();
			DependencyNode projectRootNode = MavenPlugin.getMavenModelManager().readDependencyTree(mavenProject, "test", monitor.newChild(1));
			// A root without a dependency stands for the project itself, so its children are the
			// direct dependencies; otherwise the root is searched as a single dependency.
			Collection<DependencyNode> rootNodes = (projectRootNode.getDependency() == null) ? projectRootNode.getChildren() : Collections.singleton(projectRootNode);
			for(DependencyNode dependencyRootNode : rootNodes) {
				// locate returns the top-level node itself when the artifact sits anywhere beneath
				// it, so roots collects the direct dependencies that pull the artifact in, keyed
				// with base version, classifier and extension.
				DependencyNode node = locate(dependencyRootNode, artifact);
				if (node != null) {
					Artifact a = node.getDependency().getArtifact();
					roots.add(new ArtifactKey(a.getGroupId(), a.getArtifactId(), a.getBaseVersion(), a.getClassifier(), a.getExtension()));
				}
			}
			for(MavenProject mP : new ParentGatherer(mavenProject, mavenProjectFacade).getParentHierarchy(monitor.newChild(1))) {
				// The original model holds the dependencies written in this POM before
				// inheritance, so a match means this project declares the dependency itself.
				Set<ArtifactKey> matches = intersect(mP.getOriginalModel().getDependencies(), roots);
				IMavenProjectFacade facade = MavenPlugin.getMavenProjectRegistry().getMavenProject(mP.getGroupId(), mP.getArtifactId(), mP.getVersion());
				if (!matches.isEmpty()) {
					addResult(facade, matches);
				}
				List<Profile> activeProfiles = mP.getActiveProfiles();
				if (activeProfiles != null) {
					// Only the first active profile with matches is reported for each project; the
					// break skips the remaining profiles.
					for(Profile profile : activeProfiles) {
						matches = intersect(profile.getDependencies(), roots);
						if (!matches.isEmpty()) {
							addResult(facade, matches);
							break;
						}
					}
				}
			}
		} finally {
			monitor.done();
		}
	}
	private void addResult(IMavenProjectFacade mP, Set<ArtifactKey> matches) {
		for(IMavenDependencySearchListener listener : this.listeners) {
			listener.addResult(mP, matches);
		}
	}

	/**
	 * Depth-first search that returns the node it was called on, not the matching descendant, once
	 * the artifact is found in its subtree, and null when it is absent; for a root A with child B
	 * whose child C matches, locate(A) returns A.
	 */
	private DependencyNode locate(DependencyNode node, ArtifactKey artifact) {
		if (equals(node, artifact)) {
			return node;
		}
		for(DependencyNode child : node.getChildren()) {
			if (locate(child, artifact) != null) {
				return node;
			}
		}
		return null;
	}

	/**
	 * Requires exact group ID, artifact ID and version; a node without a dependency, or with a
	 * null coordinate, never matches.
	 */
	private boolean equals(DependencyNode node, ArtifactKey key) {
		if (node != null && node.getDependency() != null) {
			Artifact artifact = node.getDependency().getArtifact();
			return artifact != null 
					&& artifact.getArtifactId() != null && artifact.getArtifactId().equals(key.getArtifactId()) 
					&& artifact.getGroupId() != null 	&& artifact.getGroupId().equals(key.getGroupId()) 
					&& artifact.getVersion() != null 	&& artifact.getVersion().equals(key.getVersion()); 
		}
		return false;
	}
	
	/**
	 * Compares only group ID and artifact ID, so a POM entry counts whatever version it declares.
	 */
	private boolean equals(Dependency dependency, ArtifactKey key) {
		if (dependency != null) {
			return dependency != null 
					&& dependency.getArtifactId() != null && dependency.getArtifactId().equals(key.getArtifactId()) 
					&& dependency.getGroupId() != null 	&& dependency.getGroupId().equals(key.getGroupId());
		}
		return false;
	}
	/**
	 * Returns the keys matched by at least one dependency; a null or empty list gives an empty
	 * set, and duplicate keys collapse into one entry.
	 */
	private Set<ArtifactKey> intersect(List<Dependency> dependencies, List<ArtifactKey> keys) {
		Set<ArtifactKey> requirement = new HashSet<>();
		if (dependencies != null) {
			for(Dependency dependency : dependencies) {
				for(ArtifactKey key : keys) {
					if (equals(dependency, key)) {
						requirement.add(key);
					}
				}
			}
		}
		return requirement;
	}

	@Override
	public void addListener(
			IMavenDependencySearchListener listener) {
		listeners.add(listener);
	}
	@Override
	public void removeListener(IMavenDependencySearchListener listener) {
		listeners.remove(listener);
	}

}
