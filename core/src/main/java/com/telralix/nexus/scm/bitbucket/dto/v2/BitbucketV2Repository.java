/*
 * Jackson-bound view of a V2 repository. It reads links, the main branch, the privacy flag and the
 * description from JSON, and the clone URL getters pick the HTTPS or SSH href from the links
 * object.
 */
package com.telralix.nexus.scm.bitbucket.dto.v2;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.telralix.nexus.scm.bitbucket.BranchNameDeserializer;
import com.telralix.nexus.scm.bitbucket.Link;
import com.telralix.nexus.scm.bitbucket.Links;

public class BitbucketV2Repository {

  @JsonProperty("links")
  private Links links;

  @JsonDeserialize(using = BranchNameDeserializer.class)
  @JsonProperty("mainbranch")
  private String defaultBranch;

  /**
   * A boxed Boolean, so an absent is_private stays null instead of defaulting to false.
   */
  @JsonProperty("is_private")
  private Boolean isPrivate;

  private String description;

  /**
   * Returns null when no HTTPS clone link is present; links itself must be non-null.
   */
  public String getHttpsCloneLinkUrl() {
    return links.getHttpsClone().map(Link::getHref).orElse(null);
  }

  public String getSshCloneLinkUrl() {
    return links.getSshClone().map(Link::getHref).orElse(null);
  }

  public Boolean isPrivate() {
    return isPrivate;
  }

  public String getDescription() {
    return description;
  }

  public String getDefaultBranch() {
    return defaultBranch;
  }
}
