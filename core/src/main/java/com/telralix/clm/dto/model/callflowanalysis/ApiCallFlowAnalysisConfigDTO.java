package com.telralix.clm.dto.model.callflowanalysis;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

public class ApiCallFlowAnalysisConfigDTO {
  /** The configuration id. */
  public String id;

  public boolean enabled;

  /** The list of name spaces used as entry points for call flow graph analysis */
  public List<String> namespaces;

  /** The algorithm type used for call flow graph analysis */
  @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
  public CallFlowAlgorithm algorithm;

  /**
   * Left out of the serialized JSON when null, like algorithm above, so an unset thread count is
   * simply absent.
   */
  @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
  public Integer threadCount;

  /** The id of the Owner that contains these settings */
  public String ownerId;
}
