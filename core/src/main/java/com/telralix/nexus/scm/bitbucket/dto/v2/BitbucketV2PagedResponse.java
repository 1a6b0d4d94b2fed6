package com.telralix.nexus.scm.bitbucket.dto.v2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a Bitbucket Cloud list: values, and the absolute URL of the next page (absent on the
 * last).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class BitbucketV2PagedResponse<T>
{
  protected List<T> values = new ArrayList<>();

  private String next;

  private int page;

  private int pagelen;

  private int size;

  public List<T> getValues() {
    return values;
  }

  public abstract void setValues(List<T> values);

  public String getNext() {
    return next;
  }

  public int getPage() {
    return page;
  }

  public int getPagelen() {
    return pagelen;
  }

  public int getSize() {
    return size;
  }
}
