/*
 * Per-repository settings held in public fields. Jackson omits a null name, format or type, but
 * the primitive boolean flags default to false and are always written.
 */
package com.telralix.clm.dto.model.repository;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class RepositoryDTO
{
  public String name;

  public String format;

  public RepositoryType type;

  public boolean auditEnabled;

  public boolean quarantineEnabled;

  public boolean policyCompliantComponentSelectionEnabled;

  public boolean namespaceConfusionProtectionEnabled;

}
