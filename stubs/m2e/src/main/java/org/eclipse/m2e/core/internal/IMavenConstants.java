/*
 * Stand-in for m2e (not served): the constants of m2e that the plug-in reads.
 */
package org.eclipse.m2e.core.internal;

public interface IMavenConstants {

  String PLUGIN_ID = "org.eclipse.m2e.core";

  /** The nature of a Maven project. */
  String NATURE_ID = PLUGIN_ID + ".maven2Nature";

  /** The classpath container that holds a Maven project's dependencies. */
  String CONTAINER_ID = "org.eclipse.m2e.MAVEN2_CLASSPATH_CONTAINER";

  String POM_FILE_NAME = "pom.xml";
}
