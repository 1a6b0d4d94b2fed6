package com.telralix.nexus.scm.api.model;

/**
 * A created or updated pull request comment. Providers that version comments, or that hold them in
 * threads, report the second number as version.
 */
public interface CommentResponse
{
  long getId();

  int getVersion();
}
