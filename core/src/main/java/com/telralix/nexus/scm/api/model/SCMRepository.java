/*
 * A mutable model of one source-control repository, holding its provider, HTTP and SSH clone URLs,
 * private flag, namespace, project name, description and default branch. The non-deprecated
 * constructors, and the deprecated six-argument one that delegates to them, pass namespace,
 * project and description through URLEncoderUtils.tryDecode. The deprecated seven-argument
 * constructor and the setters store values exactly as given. The Azure client builds instances
 * through the eight-argument constructor, so values it passes in come out of the getters after
 * tryDecode.
 */
package com.telralix.nexus.scm.api.model;

import com.telralix.nexus.scm.SourceControlProvider;
import com.telralix.nexus.scm.common.URLEncoderUtils;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Source code manager repository model.
 */
public class SCMRepository {

  /**
   * Source control provider
   */
  private SourceControlProvider sourceControlProvider;

  /**
   * Url to use for HTTP remote cloning
   */
  private String httpCloneUrl;

  /**
   * Url to use for SSH remote cloning
   */
  private String sshCloneUrl;

  /**
   * Does this repo require authorization?
   */
  private boolean isPrivate;

  /**
   * Repository namespace
   */
  private String namespace;

  /**
   * Repository name
   */
  private String project;

  /**
   * Repository description
   */
  private String description;

  /**
   * Default branch
   */
  private String defaultBranch;

  /**
   * Leaves every reference field null and isPrivate false, so a caller has to fill the object
   * through the setters.
   */
  public SCMRepository() { // NOSONAR
  }

  /**
   * @deprecated Use {@link #SCMRepository(SourceControlProvider, String, String,
   *             boolean, String, String, String)}
   */
  @Deprecated
  public SCMRepository(final SourceControlProvider sourceControlProvider,
                       final String httpCloneUrl,
                       final boolean isPrivate,
                       final String namespace,
                       final String project,
                       final String description) {
    // Delegates with a null SSH URL and a null default branch, so namespace, project and
    // description still go through tryDecode in the eight-argument constructor.
    this(sourceControlProvider, httpCloneUrl, null, isPrivate, namespace, project, description, null);
  }

  /**
   * @deprecated Use {@link #SCMRepository(SourceControlProvider, String, String,
   *             boolean, String, String, String, String)}
   */
  @Deprecated
  public SCMRepository(final SourceControlProvider sourceControlProvider,
                       final String httpCloneUrl,
                       final boolean isPrivate,
                       final String namespace,
                       final String project,
                       final String description,
                       final String defaultBranch) {
    // Unlike the other constructors, this one assigns namespace, project and description directly,
    // without tryDecode, and always leaves sshCloneUrl null.
    this.sourceControlProvider = sourceControlProvider;
    this.httpCloneUrl = httpCloneUrl;
    sshCloneUrl = null;
    this.isPrivate = isPrivate;
    this.namespace = namespace;
    this.project = project;
    this.description = description;
    this.defaultBranch = defaultBranch;
  }

  public SCMRepository(final SourceControlProvider sourceControlProvider,
                       final String httpCloneUrl,
                       final String sshCloneUrl,
                       final boolean isPrivate,
                       final String namespace,
                       final String project,
                       final String description) {
    // Delegates with a null default branch, so getDefaultBranch returns null until
    // setDefaultBranch is called.
    this(sourceControlProvider, httpCloneUrl, sshCloneUrl, isPrivate, namespace, project, description, null);
  }

  public SCMRepository(final SourceControlProvider sourceControlProvider,
                       final String httpCloneUrl,
                       final String sshCloneUrl,
                       final boolean isPrivate,
                       final String namespace,
                       final String project,
                       final String description,
                       final String defaultBranch) {
    this.sourceControlProvider = sourceControlProvider;
    this.httpCloneUrl = httpCloneUrl;
    this.sshCloneUrl = sshCloneUrl;
    this.isPrivate = isPrivate;
    // Only these three text fields are decoded, while the clone URLs and the default branch are
    // kept exactly as passed.
    this.namespace = URLEncoderUtils.tryDecode(namespace);
    this.project = URLEncoderUtils.tryDecode(project);
    this.description = URLEncoderUtils.tryDecode(description);
    this.defaultBranch = defaultBranch;
  }

  public SourceControlProvider getSourceControlProvider() {
    return sourceControlProvider;
  }

  public void setSourceControlProvider(final SourceControlProvider sourceControlProvider) {
    this.sourceControlProvider = sourceControlProvider;
  }

  public String getHttpCloneUrl() {
    return httpCloneUrl;
  }

  public void setHttpCloneUrl(final String httpCloneUrl) {
    this.httpCloneUrl = httpCloneUrl;
  }

  public String getSshCloneUrl() {
    return sshCloneUrl;
  }

  public void setSshCloneUrl(final String sshCloneUrl) {
    this.sshCloneUrl = sshCloneUrl;
  }

  public boolean isPrivate() {
    return isPrivate;
  }

  public void setPrivate(final boolean aPrivate) {
    isPrivate = aPrivate;
  }

  public String getNamespace() {
    return namespace;
  }

  /**
   * Stores the value as given, so a caller passing an encoded namespace here gets it back still
   * encoded, unlike through the constructor.
   */
  public void setNamespace(final String namespace) {
    this.namespace = namespace;
  }

  public String getProject() {
    return project;
  }

  public void setProject(final String project) {
    this.project = project;
  }

  public String getDescription() {
    return description;
  }

  public String getDefaultBranch() {
    return defaultBranch;
  }

  public void setDefaultBranch(final String defaultBranch) {
    this.defaultBranch = defaultBranch;
  }

  /**
   * Stores the description as given, without the tryDecode step the main constructors apply.
   */
  public void setDescription(final String description) {
    this.description = description;
  }

  @Override
  public String toString() {
    // Includes all eight fields, so a null SSH URL or default branch shows up as a null entry in
    // the output.
    return new ToStringBuilder(this)
        .append("sourceControlProvider", sourceControlProvider)
        .append("httpCloneUrl", httpCloneUrl)
        .append("sshCloneUrl", sshCloneUrl)
        .append("isPrivate", isPrivate)
        .append("namespace", namespace)
        .append("project", project)
        .append("description", description)
        .append("defaultBranch", defaultBranch)
        .toString();
  }
}
