/*
 * Carries one page of a paged contributor listing: the authors found, whether more remain, and the
 * cursor to ask for the next page with.
 */
package com.telralix.nexus.scm.api.model;

import java.util.Set;

/**
 * One page of contributors, with the cursor the next page starts at.
 */
public class ContributorPage
{
  private final Set<Contributor> contributors;

  private final boolean hasNextPage;

  private final String cursor;

  public ContributorPage(final Set<Contributor> contributors, final boolean hasNextPage, final String cursor) {
    // The set is kept as passed, not copied.
    this.contributors = contributors;
    this.hasNextPage = hasNextPage;
    this.cursor = cursor;
  }

  public Set<Contributor> getContributors() {
    return contributors;
  }

  public boolean hasNextPage() {
    return hasNextPage;
  }

  public String getCursor() {
    return cursor;
  }
}
