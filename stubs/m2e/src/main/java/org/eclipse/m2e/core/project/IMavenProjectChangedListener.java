/*
 * Stand-in for m2e (not served): told when a Maven project's pom.xml is added, changed or removed.
 */
package org.eclipse.m2e.core.project;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IMavenProjectChangedListener {

  void mavenProjectChanged(List<MavenProjectChangedEvent> events, IProgressMonitor monitor);
}
