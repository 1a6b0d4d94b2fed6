/*
 * Reads one rate limit entry and skips unknown fields; the counts are primitives and stay 0 when
 * absent.
 */
package com.telralix.nexus.scm.github.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.telralix.nexus.scm.api.model.RateLimitResponse;

/**
 * One category of GitHub's rate_limit answer; the category is the key it stands under.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GithubRateLimitResponse
    implements RateLimitResponse
{
  /**
   * Set through setCategory by the code that reads the enclosing key; without that call it stays
   * null unless the entry itself has a "category" field.
   */
  private String category;

  private int limit;

  private int remaining;

  private int used;

  private long reset;

  @Override
  public String getCategory() {
    return category;
  }

  public void setCategory(final String category) {
    this.category = category;
  }

  @Override
  public int getLimit() {
    return limit;
  }

  @Override
  public int getRemaining() {
    return remaining;
  }

  @Override
  public int getUsed() {
    return used;
  }

  @Override
  public long getReset() {
    return reset;
  }
}
