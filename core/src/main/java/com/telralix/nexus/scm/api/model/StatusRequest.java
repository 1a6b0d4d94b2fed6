package com.telralix.nexus.scm.api.model;

/**
 * An interface for classes that hold the object required to update a status
 */
public interface StatusRequest {

  /**
   * State, target URL, description and context of a status update request.
   */
  String getState();

  void setState(String state);

  String getTargetUrl();

  void setTargetUrl(String targetUrl);

  String getDescription();

  void setDescription(String description);

  String getContext();

  void setContext(String context);
}
