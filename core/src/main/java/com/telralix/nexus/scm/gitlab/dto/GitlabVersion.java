/*
 * Holds the version and revision strings GitLab reports, both kept as given, with unknown keys
 * ignored.
 */
package com.telralix.nexus.scm.gitlab.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * GitLab's version answer.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GitlabVersion
{
  private String version;

  private String revision;

  public String getVersion() {
    return version;
  }

  public String getRevision() {
    return revision;
  }
}
