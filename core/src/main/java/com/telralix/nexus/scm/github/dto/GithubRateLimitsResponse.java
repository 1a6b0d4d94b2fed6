/*
 * Holds a deserialized rate-limit reply: a map of per-category limits and one overall rate. Both
 * are write-only for JSON, so they are read in but never written out. Setting the map stamps each
 * entry's key into its value as the category, and getRateLimitResponses hands the values back as a
 * list.
 */
package com.telralix.nexus.scm.github.dto;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.telralix.nexus.scm.api.model.RateLimitResponse;
import com.telralix.nexus.scm.api.model.RateLimitsResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GithubRateLimitsResponse implements RateLimitsResponse {

  @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
  private Map<String, GithubRateLimitResponse> resources;

  @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
  private GithubRateLimitResponse rate;

  public Map<String, GithubRateLimitResponse> getResources() {
    return resources;
  }

  public void setResources(Map<String, GithubRateLimitResponse> resources) {
    // A null map throws NullPointerException here, because entrySet is called before anything is
    // stored.
    for (Map.Entry<String, GithubRateLimitResponse> entry : resources.entrySet()) {
      entry.getValue().setCategory(entry.getKey());
    }
    this.resources = resources;
  }

  public GithubRateLimitResponse getRate() {
    return rate;
  }

  public void setRate(GithubRateLimitResponse rate) {
    this.rate = rate;
  }

  @Override
  public List<RateLimitResponse> getRateLimitResponses() {
    // Builds a fresh list on each call and throws NullPointerException while resources is still
    // null.
    return new ArrayList<>(resources.values());
  }

}
