package com.telralix.nexus.scm.api.model;

import java.util.Date;

/**
 * A pull request as the providers report it. head and base are branch names; repository is the
 * URL of the repository the head branch lives in.
 */
public interface PullRequest
{
  String getHead();

  void setHead(String head);

  String getBase();

  void setBase(String base);

  String getTitle();

  void setTitle(String title);

  String getBody();

  void setBody(String body);

  String getHeadCommitHash();

  void setHeadCommitHash(String headCommitHash);

  String getBaseCommitHash();

  void setBaseCommitHash(String baseCommitHash);

  String getRepository();

  void setRepository(String repository);

  int getNumber();

  void setNumber(int number);

  String getUrl();

  void setUrl(String url);

  Date getCreated();

  void setCreated(Date created);

  Date getUpdated();

  void setUpdated(Date updated);

  PullRequestState getState();

  void setState(PullRequestState state);

  boolean isRepositoryPrivate();

  void setRepositoryPrivate(boolean repositoryPrivate);
}
