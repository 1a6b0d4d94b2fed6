/*
 * Maps a thread comment to and from JSON; with NON_NULL, any field left null is dropped from the
 * body it produces.
 */
package com.telralix.nexus.scm.azure.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * A comment of a pull request thread; the id is set only to address an existing comment.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class AzurePullRequestThreadComment
{
  /**
   * Stays null for a new comment, so NON_NULL omits "id"; only setId makes it appear.
   */
  private Integer id;

  /**
   * Starts at 0 and has no setter, so a comment built in code always sends parentCommentId 0.
   */
  private Integer parentCommentId = 0;

  private String content;

  /**
   * Defaults to "text" for comments built in code; a JSON value replaces it.
   */
  private String commentType = "text";

  public AzurePullRequestThreadComment() {
  }

  public AzurePullRequestThreadComment(final String content) {
    this.content = content;
  }

  public Integer getId() {
    return id;
  }

  public void setId(final Integer id) {
    this.id = id;
  }

  public Integer getParentCommentId() {
    return parentCommentId;
  }

  public String getContent() {
    return content;
  }

  public String getCommentType() {
    return commentType;
  }

  @Override
  public String toString() {
    return "AzurePullRequestThreadComment[id=" + id + ", content=" + content + "]";
  }
}
