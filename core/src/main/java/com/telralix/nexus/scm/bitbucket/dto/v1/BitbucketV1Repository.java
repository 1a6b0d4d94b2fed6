/*
 * Reads a Bitbucket Server repository and turns the server's public flag into a private one.
 */
package com.telralix.nexus.scm.bitbucket.dto.v1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.telralix.nexus.scm.bitbucket.Links;

/**
 * A Bitbucket Server repository: its links and whether it is public.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BitbucketV1Repository
{
  private String slug;

  private String name;

  /**
   * "public" is a Java keyword, so the field needs another name and this annotation. A missing key
   * leaves it false.
   */
  @JsonProperty("public")
  private boolean isPublic;

  private Links links;

  public String getSlug() {
    return slug;
  }

  public String getName() {
    return name;
  }

  /**
   * Negates the flag, so a repository whose JSON has no "public" key counts as private.
   */
  public boolean isPrivate() {
    return !isPublic;
  }

  public Links getLinks() {
    return links;
  }
}
