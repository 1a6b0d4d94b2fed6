/*
 * Implements StatusRequest for a status whose context is a nested AzureStatusContext object rather
 * than a plain string. getContext and setContext read and write that object's name, while
 * @JsonProperty maps the JSON "context" field to the whole object.
 */
package com.telralix.nexus.scm.azure.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.telralix.nexus.scm.api.model.StatusRequest;

import java.util.StringJoiner;

public class AzureStatus implements StatusRequest
{
  /**
   * The constructor always creates this object, so the string context accessors work on a new
   * instance. After setAzureContext(null), getContext and setContext throw NullPointerException.
   */
  @JsonProperty("context")
  private AzureStatusContext azureContext;

  private String targetUrl;

  private String description;

  private String state;

  public AzureStatus() {
    azureContext = new AzureStatusContext();
  }

  @Override
  @JsonIgnore
  public String getContext() {
    return azureContext.getName();
  }

  @Override
  @JsonIgnore
  public void setContext(final String context) {
    azureContext.setName(context);
  }

  public AzureStatusContext getAzureContext() {
    return azureContext;
  }

  public void setAzureContext(final AzureStatusContext azureContext) {
    this.azureContext = azureContext;
  }

  @Override
  public String getTargetUrl() {
    return targetUrl;
  }

  @Override
  public void setTargetUrl(final String targetUrl) {
    this.targetUrl = targetUrl;
  }

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public void setDescription(final String description) {
    this.description = description;
  }

  @Override
  public String getState() {
    return state;
  }

  @Override
  public void setState(final String state) {
    this.state = state;
  }

  @Override
  public String toString() {
    return new StringJoiner(", ", AzureStatus.class.getSimpleName() + "[", "]")
        .add("azureContext=" + azureContext)
        .add("targetUrl='" + targetUrl + "'")
        .add("description='" + description + "'")
        .add("state='" + state + "'")
        .toString();
  }
}
