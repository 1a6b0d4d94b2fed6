/*
 * Wraps the repositories that Azure lists under the JSON key "value".
 */
package com.telralix.nexus.scm.azure.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * The repositories of an account.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AzureRepositoriesResponse
{
  /**
   * Starts empty, so a body without the key yields an empty list, not null.
   */
  private List<AzureRepository> value = new ArrayList<>();

  public List<AzureRepository> getValue() {
    return value;
  }
}
