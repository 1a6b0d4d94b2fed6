/*
 * Holds a list of application summaries and hands back an empty list in place of a null one.
 */
package com.telralix.clm.dto.model.application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ApplicationSummaryList
{
  private List<ApplicationSummary> applicationSummaries = new ArrayList<>();

  public List<ApplicationSummary> getApplicationSummaries() {
    // A null list from the setter reads as Collections.emptyList(), which is immutable, so adding
    // to that result throws.
    return applicationSummaries == null ? Collections.emptyList() : applicationSummaries;
  }

  public void setApplicationSummaries(final List<ApplicationSummary> applicationSummaries) {
    this.applicationSummaries = applicationSummaries;
  }
}
