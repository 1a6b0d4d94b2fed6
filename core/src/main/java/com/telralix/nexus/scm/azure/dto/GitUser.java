package com.telralix.nexus.scm.azure.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

/**
 * The author or committer of a commit, with the date of that act.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GitUser
{
  private String name;

  private String email;

  private Date date;

  public String getName() {
    return name;
  }

  public String getEmail() {
    return email;
  }

  public Date getDate() {
    return date;
  }

  @Override
  public String toString() {
    return "GitUser[name=" + name + ", date=" + date + "]";
  }
}
