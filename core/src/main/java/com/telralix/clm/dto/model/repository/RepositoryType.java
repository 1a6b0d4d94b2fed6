/*
 * Repository kinds; Jackson reads and writes the lowercase constant names by default.
 */
package com.telralix.clm.dto.model.repository;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public enum RepositoryType
{
  proxy,
  hosted
}
