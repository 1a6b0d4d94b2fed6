/*
 * Holds a full and a short form of an id; Jackson binds the incoming properties named full and
 * short to fullId and shortId through the annotated setters, and both fields stay null until set.
 */
package com.telralix.nexus.scm.azure.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.StringJoiner;

public class ObjectId {
  private String fullId;
  private String shortId;

  public String getFullId() {
    return fullId;
  }

  @JsonProperty("full")
  public void setFullId(final String fullId) {
    this.fullId = fullId;
  }

  public String getShortId() {
    return shortId;
  }

  @JsonProperty("short")
  public void setShortId(final String shortId) {
    this.shortId = shortId;
  }

  @Override
  public String toString() {
    return new StringJoiner(", ", ObjectId.class.getSimpleName() + "[", "]")
        .add("fullId='" + fullId + "'")
        .add("shortId='" + shortId + "'")
        .toString();
  }
}
