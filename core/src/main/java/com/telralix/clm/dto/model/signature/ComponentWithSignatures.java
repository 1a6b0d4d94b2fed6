package com.telralix.clm.dto.model.signature;

import java.util.ArrayList;
import java.util.List;

/**
 * A vulnerable component of a scan, by package URL, with the signatures of its vulnerable methods.
 */
public class ComponentWithSignatures
{
  private String packageUrl;

  private List<Signature> signatures = new ArrayList<>();

  public String getPackageUrl() {
    return packageUrl;
  }

  public void setPackageUrl(final String packageUrl) {
    this.packageUrl = packageUrl;
  }

  public List<Signature> getSignatures() {
    return signatures;
  }

  public void setSignatures(final List<Signature> signatures) {
    this.signatures = signatures;
  }
}
