/*
 * Lists the four remediation kinds, each paired with its lowercase type string and two localized
 * messages. One message is for when another version is recommended, the other for when the current
 * version already is. The static get method maps a type string to a constant, and getText picks
 * one of the two messages from a boolean.
 */
package com.telralix.insight.ide.eclipse.internal.ui.component.model;

import com.telralix.insight.ide.eclipse.internal.Messages;

import java.util.stream.Stream;

public enum RemediationTypeModel
{

  NEXT_NO_VIOLATIONS("next-no-violations", Messages.RemediationTypeModel_nextNoViolation, Messages.RemediationTypeModel_currentNoViolation),
  NEXT_NON_FAILING("next-no-failing", Messages.RemediationTypeModel_nextNonFailing, Messages.RemediationTypeModel_currentNonFailing),
  NEXT_NON_FAILING_DEPENDENCIES("next-no-failing-with-dependencies", Messages.RemediationTypeModel_nextNoFailingDependencies, Messages.RemediationTypeModel_currentNoFailingDependencies),
  NEXT_NO_VIOLATIONS_DEPENDENCIES("next-no-violations-with-dependencies", Messages.RemediationTypeModel_nextNoViolationDependencies, Messages.RemediationTypeModel_currentNoViolationDependencies);

  /**
   * Compared in get against lowercased input, so this string must stay lowercase for any match to
   * succeed.
   */
  private String value;
  private String textForRecommendedVersion;
  private String textIfCurrentVersionIsRecommended;

  RemediationTypeModel(final String value, final String textForRecommendedVersion, final String textForCurrentVersion) {
    this.value = value;
    this.textForRecommendedVersion = textForRecommendedVersion;
    this.textIfCurrentVersionIsRecommended = textForCurrentVersion;
  }

  public String getValue() {
    return value;
  }

  /**
   * Passing true selects the current-version message, and false selects the recommended-version
   * message.
   */
  public String getText(final boolean isForCurrentVersion) {
    if (isForCurrentVersion) {
      return textIfCurrentVersionIsRecommended;
    }
    else {
      return textForRecommendedVersion;
    }
  }

  public static RemediationTypeModel get(final String value) {
    // The input is lowercased before comparing, so "NEXT-NO-FAILING" matches NEXT_NON_FAILING. An
    // unknown string returns null, and a null input throws NullPointerException from toLowerCase.
    return Stream.of(RemediationTypeModel.values())
        .filter(type -> type.value.equals(value.toLowerCase()))
        .findFirst()
        .orElse(null);
  }

}
