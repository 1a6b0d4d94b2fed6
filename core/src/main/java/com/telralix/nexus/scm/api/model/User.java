/*
 * Declares get and set accessors for a user's numeric id, username, url and global id.
 */
package com.telralix.nexus.scm.api.model;

public interface User {

  Long getId();

  void setId(Long id);

  String getUsername();

  void setUsername(String username);

  String getUrl();

  void setUrl(String url);

  String getGlobalId();

  void setGlobalId(String globalId);
}
