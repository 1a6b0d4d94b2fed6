/*
 * Maps the shared StatusRequest onto Bitbucket Cloud's field names. The generic accessors are
 * hidden from Jackson, so the JSON has state, key, name, url and description.
 */
package com.telralix.nexus.scm.bitbucket.dto.v2;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.telralix.nexus.scm.api.model.StatusRequest;

/**
 * Bitbucket Cloud build status: state, key, name, url and description. The context is the key and
 * the name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BitbucketV2StatusRequest
    implements StatusRequest
{
  private String state;

  private String key;

  private String name;

  private String url;

  private String description;

  @Override
  public String getState() {
    return state;
  }

  @Override
  public void setState(final String state) {
    this.state = state;
  }

  @Override
  @JsonIgnore
  public String getTargetUrl() {
    return url;
  }

  @Override
  @JsonIgnore
  public void setTargetUrl(final String targetUrl) {
    this.url = targetUrl;
  }

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public void setDescription(final String description) {
    this.description = description;
  }

  /**
   * Hidden from JSON; the context travels as key and name.
   */
  @Override
  @JsonIgnore
  public String getContext() {
    return key;
  }

  /**
   * Sets key and name to the same value; setContext("build") gives key "build" and name "build",
   * and getContext then returns the key.
   */
  @Override
  @JsonIgnore
  public void setContext(final String context) {
    this.key = context;
    this.name = context;
  }

  public String getKey() {
    return key;
  }

  public String getName() {
    return name;
  }

  public String getUrl() {
    return url;
  }

  /**
   * Prints state, key and url only; name and description are left out.
   */
  @Override
  public String toString() {
    return "BitbucketV2StatusRequest{state='" + state + "', key='" + key + "', url='" + url + "'}";
  }
}
