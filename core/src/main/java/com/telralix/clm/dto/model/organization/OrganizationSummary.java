package com.telralix.clm.dto.model.organization;

/**
 * An organization as the server lists it: id and name.
 */
public class OrganizationSummary
{
  private String id;

  private String name;

  public String getId() {
    return id;
  }

  public void setId(final String id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(final String name) {
    this.name = name;
  }
}
