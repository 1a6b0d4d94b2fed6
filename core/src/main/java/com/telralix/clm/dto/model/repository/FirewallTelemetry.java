/*
 * Telemetry snapshot made of public fields: proxy counts keyed by a String format, and a list of
 * repositories. Each repository carries its quarantined components with request counts and
 * download times.
 */
package com.telralix.clm.dto.model.repository;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class FirewallTelemetry
{
  public Map<String,ProxyRepositoryCounts> proxyRepositoryCountsByFormat;

  public List<Repository> repositories;

  public static class ProxyRepositoryCounts
  {
    public int count;

    public int auditEnabledCount;

    public int quarantineEnabledCount;
  }

  public static class Repository
  {
    public String managerInstanceId;

    public String publicId;

    public List<QuarantinedComponent> quarantinedComponents;
  }

  public static class QuarantinedComponent
  {
    public String pathname;
    public int requestCount;
    public Date downloadTimestamp;
  }

}
