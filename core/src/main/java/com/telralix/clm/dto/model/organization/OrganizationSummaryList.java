/*
 * Wraps a list of organization summaries that starts as an empty mutable list. If the setter is
 * given null, the getter returns an immutable empty list instead, so callers never receive null.
 */
package com.telralix.clm.dto.model.organization;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OrganizationSummaryList {

    private List<OrganizationSummary> organizationSummaries = new ArrayList<>();

    public List<OrganizationSummary> getOrganizationSummaries() {
        return organizationSummaries == null ? Collections.emptyList() : organizationSummaries;
    }

    public void setOrganizationSummaries(List<OrganizationSummary> organizationSummaries) {
        this.organizationSummaries = organizationSummaries;
    }
}
