package com.telralix.insight.brain.model.sourcecontrol;

/**
 * Which git a source-control configuration runs: the JGit library or the git executable.
 */
public enum GitImplementation
{
  JGIT,
  NATIVE
}
