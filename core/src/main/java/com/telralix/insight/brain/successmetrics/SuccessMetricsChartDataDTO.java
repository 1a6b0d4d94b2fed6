/*
 * Plain data holder with public fields bundling chart inputs: MTTR and violation series, averages,
 * application counts, last update time and month count.
 */
package com.telralix.insight.brain.successmetrics;

import java.util.Date;
import java.util.List;

public class SuccessMetricsChartDataDTO {
  public List<MttrDTO> mttrs;
  public AverageDiscoveredPolicyViolationsDTO averages;
  public ApplicationCountsDTO applicationCounts;
  public List<ViolationCountsDTO> violationCounts;
  public List<ViolationsByCategoryDTO> violationsByCategoryWeeks;
  public Date lastUpdated;

  public int monthCount;


}
