/*
 * Stand-in for m2e (not served): the entry point of the m2e API the plug-in calls. It hands out the
 * project registry and the model manager of this small replacement.
 */
package org.eclipse.m2e.core;

import org.eclipse.m2e.core.embedder.MavenModelManager;
import org.eclipse.m2e.core.internal.project.MavenProjectRegistry;
import org.eclipse.m2e.core.project.IMavenProjectRegistry;

public final class MavenPlugin {

  private static final MavenProjectRegistry REGISTRY = new MavenProjectRegistry();

  private static final MavenModelManager MODEL_MANAGER = new MavenModelManager();

  private MavenPlugin() {
  }

  public static IMavenProjectRegistry getMavenProjectRegistry() {
    return REGISTRY;
  }

  public static MavenModelManager getMavenModelManager() {
    return MODEL_MANAGER;
  }
}
