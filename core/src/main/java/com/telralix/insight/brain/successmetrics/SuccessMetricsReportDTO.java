/*
 * Data holder for a report definition with name, scope and a latest-data flag; neither argument
 * constructor sets id, so it stays null until assigned.
 */
package com.telralix.insight.brain.successmetrics;

public class SuccessMetricsReportDTO {

    public String id;
    public String name;
    public SuccessMetricsReportScopeDTO scope;
    public boolean includeLatestData;

    public SuccessMetricsReportDTO() {}

    public SuccessMetricsReportDTO(final String name, final SuccessMetricsReportScopeDTO scope) {
        // Delegates with includeLatestData set to false.
        this(name, scope, false);
    }

    public SuccessMetricsReportDTO(final String name, final SuccessMetricsReportScopeDTO scope, final boolean includeLatestData) {
        this.name = name;
        this.scope = scope;
        this.includeLatestData = includeLatestData;
    }
}
