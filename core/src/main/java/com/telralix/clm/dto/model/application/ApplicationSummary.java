/*
 * Mutable holder with a plain getter and setter per field and no checks, so every field stays null
 * until set.
 */
package com.telralix.clm.dto.model.application;

/**
 * An application as the server lists it: internal id, public id, name and owning organization.
 */
public class ApplicationSummary
{
  private String id;

  /**
   * ConfigurationClient matches applications by this value rather than by id, and sets it and the
   * name to the same text when it creates one.
   */
  private String publicId;

  private String name;

  private String organizationId;

  public String getId() {
    return id;
  }

  public void setId(final String id) {
    this.id = id;
  }

  public String getPublicId() {
    return publicId;
  }

  public void setPublicId(final String publicId) {
    this.publicId = publicId;
  }

  public String getName() {
    return name;
  }

  public void setName(final String name) {
    this.name = name;
  }

  public String getOrganizationId() {
    return organizationId;
  }

  public void setOrganizationId(final String organizationId) {
    this.organizationId = organizationId;
  }
}
