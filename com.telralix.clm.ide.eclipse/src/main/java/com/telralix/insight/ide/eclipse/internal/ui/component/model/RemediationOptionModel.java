/*
 * Describes one remediation suggestion: the recommended version, the kind of remediation, and
 * whether that version is already the one in use. That flag decides which message
 * getRemediationTypeText returns.
 */
package com.telralix.insight.ide.eclipse.internal.ui.component.model;

public class RemediationOptionModel
{
  private String recommendedVersion;
  private RemediationTypeModel remediationType;
  private boolean isRecommendedVersionInUse;

  public RemediationOptionModel() {
  }

  public RemediationOptionModel(final String recommendedVersion,
                                final RemediationTypeModel remediation,
                                final boolean isRecommendedVersionInUse) {
    this.recommendedVersion = recommendedVersion;
    this.remediationType = remediation;
    // Set by the loader when the recommended version equals the identifier's current version.
    this.isRecommendedVersionInUse = isRecommendedVersionInUse;
  }

  public String getRecommendedVersion() {
    return recommendedVersion;
  }

  public RemediationTypeModel getRemediationType() {
    return remediationType;
  }

  public boolean isRecommendedVersionInUse() {
    return isRecommendedVersionInUse;
  }

  public String getRemediationTypeText() {
    // The result depends on the flag. For example, NEXT_NON_FAILING with the flag true returns the
    // currentNonFailing message, and with the flag false returns nextNonFailing. It needs a
    // non-null remediation type.
    return this.remediationType.getText(isRecommendedVersionInUse);
  }

  @Override
  public String toString() {
    // Reads getValue from the remediation type, so it also needs a non-null type.
    return "RemediationOption{" +
        "remediation='" + remediationType.getValue() + '\'' +
        ", recommendedVersion=" + recommendedVersion + ", isRecommendedVersionInUse=" + isRecommendedVersionInUse + '}';
  }

}
