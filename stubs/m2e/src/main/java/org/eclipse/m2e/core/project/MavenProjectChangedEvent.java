/*
 * Stand-in for m2e (not served): one change of a Maven project, with the facade after the change
 * (before it, for a removal).
 */
package org.eclipse.m2e.core.project;

public class MavenProjectChangedEvent {

  public static final int KIND_ADDED = 1;

  public static final int KIND_REMOVED = 2;

  public static final int KIND_CHANGED = 3;

  private final int kind;

  private final IMavenProjectFacade facade;

  public MavenProjectChangedEvent(final int kind, final IMavenProjectFacade facade) {
    this.kind = kind;
    this.facade = facade;
  }

  public int getKind() {
    return kind;
  }

  public IMavenProjectFacade getMavenProject() {
    return facade;
  }
}
