package com.telralix.nexus.scm.gitlab.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A merge request with its changes and the commits its diff lies between (diff_refs).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GitlabMrChangesResponse
{
  private List<GitlabMrChange> changes;

  @JsonProperty("diff_refs")
  private DiffRefs diffRefs;

  public List<GitlabMrChange> getChanges() {
    return changes;
  }

  public DiffRefs getDiffRefs() {
    return diffRefs;
  }

  /**
   * base_sha, head_sha and start_sha of a merge request's diff.
   */
  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class DiffRefs
  {
    @JsonProperty("base_sha")
    private String baseSha;

    @JsonProperty("head_sha")
    private String headSha;

    @JsonProperty("start_sha")
    private String startSha;

    public String getBaseSha() {
      return baseSha;
    }

    public String getHeadSha() {
      return headSha;
    }

    public String getStartSha() {
      return startSha;
    }
  }
}
