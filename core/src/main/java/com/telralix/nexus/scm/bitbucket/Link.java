package com.telralix.nexus.scm.bitbucket;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A Bitbucket link: its href and, for clone links, the protocol name ("http", "https", "ssh").
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Link
{
  private String name;

  private String href;

  public Link() {
  }

  public Link(final String href) {
    this.href = href;
  }

  public String getName() {
    return name;
  }

  public void setName(final String name) {
    this.name = name;
  }

  public String getHref() {
    return href;
  }

  public void setHref(final String href) {
    this.href = href;
  }

  @Override
  public String toString() {
    return "Link{name='" + name + "', href='" + href + "'}";
  }
}
