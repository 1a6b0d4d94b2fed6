package com.telralix.nexus.scm.azure.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One side of a file diff: the file's object id and path.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DiffFileDetails
{
  private String objectId;

  private String serverItem;

  public String getObjectId() {
    return objectId;
  }

  public String getServerItem() {
    return serverItem;
  }

  @Override
  public String toString() {
    return "DiffFileDetails[objectId=" + objectId + ", serverItem=" + serverItem + "]";
  }
}
