/*
 * Describes a repository by id, name, web URL, SSH URL and its owning AzureProject, as a mutable
 * bean whose fields stay null until set. toString orders them id, name, project, webUrl, sshUrl,
 * unlike declaration order, and leaves both URLs unquoted.
 */
package com.telralix.nexus.scm.azure.dto;

import java.util.StringJoiner;

public class Repository {
  private String id;
  private String name;
  private String webUrl;
  private String sshUrl;
  /**
   * Printed through AzureProject's own toString inside this object's brackets.
   */
  private AzureProject project;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getWebUrl() {
    return webUrl;
  }

  public void setWebUrl(String webUrl) {
    this.webUrl = webUrl;
  }

  public String getSshUrl() {
    return sshUrl;
  }

  public void setSshUrl(String sshUrl) {
    this.sshUrl = sshUrl;
  }

  public AzureProject getProject() {
    return project;
  }

  public void setProject(AzureProject project) {
    this.project = project;
  }

  @Override
  public String toString() {
    return new StringJoiner(", ", Repository.class.getSimpleName() + "[", "]")
        .add("id='" + id + "'")
        .add("name='" + name + "'")
        .add("project=" + project)
        .add("webUrl=" + webUrl)
        .add("sshUrl=" + sshUrl)
        .toString();
  }
}
