/*
 * Adds the id, creation time and creator of an existing status to the request fields it extends.
 * It exposes the creator through the generic User interface as well as the GitHub type. One
 * creator field backs both the getUser/setUser pair and the getCreator/setCreator pair.
 */
package com.telralix.nexus.scm.github.dto;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.telralix.nexus.scm.api.model.Status;
import com.telralix.nexus.scm.api.model.User;

import java.time.ZonedDateTime;

public class GithubStatus
    extends GithubStatusRequest implements Status
{
  private Long id;

  /**
   * Maps the snake_case JSON key created_at onto this field.
   */
  @JsonProperty("created_at")
  private ZonedDateTime createdAt;

  private GithubUser creator;

  public Long getId() {
    return id;
  }

  public void setId(final Long id) {
    this.id = id;
  }

  public ZonedDateTime getCreatedAt() {
    return createdAt;
  }

  public void setCreatedAt(final ZonedDateTime createdAt) {
    this.createdAt = createdAt;
  }

  public User getUser() {
    return creator;
  }

  public void setUser(final User user) {
    // A User of another type, or null, clears the creator instead of failing with a cast
    // exception.
    this.creator = user instanceof GithubUser ? (GithubUser) user : null;
  }

  public GithubUser getCreator() {
    return creator;
  }

  public void setCreator(final GithubUser creator) {
    this.creator = creator;
  }

  @Override
  public String toString() {
    // Prints only the creator's username, or null when no creator is set.
    return String.format(
        "GithubStatus [id=%s, creator=%s, createdAt=%s]",
        id,
        creator != null ? creator.getUsername() : null,
        createdAt);
  }
}
