/*
 * Signed license details in public fields; Jackson leaves out null fields when serializing, though
 * the primitive version is always written.
 */
package com.telralix.insight.license.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.SortedSet;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class SignedProductLicenseDetailsDTO
{
  public SortedSet<String> features;

  public SortedSet<String> stageIds;

  public Integer maxApplications;

  public Integer maxSboms;

  public byte[] signature;

  public String signatureKeyAlias;

  public int version;
}
