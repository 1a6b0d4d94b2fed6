/*
 * Holds the paging fields of a Bitbucket Server list; each subclass supplies setValues so it can
 * choose how the values array is read. Callers keep requesting pages from nextPageStart until
 * isLastPage is true.
 */
package com.telralix.nexus.scm.bitbucket.dto.v1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A page of a Bitbucket Server list: values, size, limit, start, isLastPage and nextPageStart.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class BitbucketV1Page<T>
    implements BitbucketV1PagedResponse
{
  /**
   * Protected so that the setValues of each subclass can assign it; it stays null when the JSON
   * has no values.
   */
  protected List<T> values;

  private int size;

  private int limit;

  private int start;

  /**
   * Defaults to true, so a response without "isLastPage" counts as the last page and stops further
   * paging.
   */
  @JsonProperty("isLastPage")
  private boolean lastPage = true;

  /**
   * Stays 0 when absent, the value the last page has.
   */
  private int nextPageStart;

  private String filter;

  public List<T> getValues() {
    return values;
  }

  /**
   * Each subclass puts its Jackson annotation on this setter, which decides how the values array
   * is turned into elements.
   */
  public abstract void setValues(List<T> values);

  @Override
  public int getSize() {
    return size;
  }

  @Override
  public int getLimit() {
    return limit;
  }

  @Override
  public int getStart() {
    return start;
  }

  public boolean isLastPage() {
    return lastPage;
  }

  @Override
  public int getNextPageStart() {
    return nextPageStart;
  }

  @Override
  public String getFilter() {
    return filter;
  }
}
