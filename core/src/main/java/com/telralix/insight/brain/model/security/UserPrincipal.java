package com.telralix.insight.brain.model.security;

import java.io.Serializable;
import java.util.Objects;

/**
 * The principal a realm puts in a user's session: who the user is and which realm authenticated them. A plain bean,
 * so that {@link PersistedUserSession} can write it to JSON and read it back.
 */
public class UserPrincipal
    implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String username;

  private String realmId;

  public UserPrincipal() {
  }

  public UserPrincipal(final String username, final String realmId) {
    this.username = username;
    this.realmId = realmId;
  }

  public String getUsername() {
    return username;
  }

  public void setUsername(final String username) {
    this.username = username;
  }

  public String getRealmId() {
    return realmId;
  }

  public void setRealmId(final String realmId) {
    this.realmId = realmId;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    final UserPrincipal that = (UserPrincipal) o;
    return Objects.equals(username, that.username) && Objects.equals(realmId, that.realmId);
  }

  @Override
  public int hashCode() {
    return Objects.hash(username, realmId);
  }

  @Override
  public String toString() {
    return username;
  }
}
