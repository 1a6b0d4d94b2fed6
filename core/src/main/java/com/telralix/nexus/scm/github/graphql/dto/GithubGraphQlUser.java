/*
 * Reads the viewer of a GraphQL response into the User interface. Jackson hands the whole
 * top-level "data" object to a private setter, which pulls the viewer's fields out of the map by
 * name instead of through per-field bindings.
 */
package com.telralix.nexus.scm.github.graphql.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.telralix.nexus.scm.api.model.User;

import java.util.Map;

/**
 * The viewer of a GraphQL "viewer" query, read from {"data": {"viewer": {id, login, url,
 * databaseId}}}: databaseId is the id, the node id the global id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GithubGraphQlUser
    implements User
{
  private Long id;

  private String username;

  private String url;

  private String globalId;

  /**
   * Jackson calls this for the top-level "data" key; when data is null or has no "viewer" entry,
   * every field keeps its old value.
   */
  @JsonProperty("data")
  private void setData(final Map<String, Map<String, Object>> data) {
    Map<String, Object> viewer = data == null ? null : data.get("viewer");
    if (viewer != null) {
      Object databaseId = viewer.get("databaseId");
      // A JSON number may arrive as Integer or Long, so it is widened through Number; anything
      // else, or a missing key, gives null. For example databaseId 42 read as an Integer becomes
      // 42L.
      id = databaseId instanceof Number ? ((Number) databaseId).longValue() : null;
      // The casts expect strings; a value of any other JSON type would throw ClassCastException
      // here.
      username = (String) viewer.get("login");
      url = (String) viewer.get("url");
      globalId = (String) viewer.get("id");
    }
  }

  @Override
  public Long getId() {
    return id;
  }

  @Override
  public void setId(final Long id) {
    this.id = id;
  }

  @Override
  public String getUsername() {
    return username;
  }

  @Override
  public void setUsername(final String username) {
    this.username = username;
  }

  @Override
  public String getUrl() {
    return url;
  }

  @Override
  public void setUrl(final String url) {
    this.url = url;
  }

  @Override
  public String getGlobalId() {
    return globalId;
  }

  @Override
  public void setGlobalId(final String globalId) {
    this.globalId = globalId;
  }
}
