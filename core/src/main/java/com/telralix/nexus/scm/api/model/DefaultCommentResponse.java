package com.telralix.nexus.scm.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Comment response read from the providers' JSON: "id", and "version" where the provider has one.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DefaultCommentResponse
    implements CommentResponse
{
  private long id;

  private int version;

  @Override
  public long getId() {
    return id;
  }

  public void setId(final long id) {
    this.id = id;
  }

  @Override
  public int getVersion() {
    return version;
  }

  public void setVersion(final int version) {
    this.version = version;
  }

  @Override
  public String toString() {
    return "DefaultCommentResponse[id=" + id + ", version=" + version + "]";
  }
}
