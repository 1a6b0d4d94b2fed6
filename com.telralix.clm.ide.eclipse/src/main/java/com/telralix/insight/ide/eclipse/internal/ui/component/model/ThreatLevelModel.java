/*
 * Defines six threat-level buckets, each with a number from 0 for critical to 5 for unspecified
 * and an SWT icon. The static getValue buckets a raw threat score into one of them.
 */
package com.telralix.insight.ide.eclipse.internal.ui.component.model;

import com.telralix.insight.ide.eclipse.Images;

import org.eclipse.swt.graphics.Image;

public enum ThreatLevelModel
{
  CRITICAL(0, "threat/threat-critical.png"),
  SEVERE(1,"threat/threat-severe.png"),
  MODERATE(2, "threat/threat-moderate.png"),
  LOW(3, "threat/threat-low.png"),
  NONE(4, "threat/threat-none.png"),
  UNSPECIFIED(5, "threat/threat-unspecified.png");

  private final int value;
  private final Image icon;

  ThreatLevelModel(final int value, final String iconFile) {
    this.value = value;
    // The icon is fetched in the constructor, so all six images are requested when the enum class
    // is first used.
    this.icon = Images.getImage(iconFile);
  }

  public int getValue() {
    return value;
  }

  public Image getIcon() {
    return icon;
  }

  public String getText() {
    // Builds a key from the constant name. For example, SEVERE gives "threatLevel.SEVERE".
    return new StringBuilder("threatLevel.").append(this.name()).toString();
  }

  /**
   * Buckets a raw score into a level: null gives UNSPECIFIED, 8 or more gives CRITICAL, 4 to 7
   * SEVERE, 2 or 3 MODERATE, exactly 1 LOW, and 0 or below NONE. For example, 5 gives SEVERE.
   */
  public static ThreatLevelModel getValue(final Integer value) {
    if(value == null) {
      return UNSPECIFIED;
    }

    if(value.intValue() > 7) {
      return CRITICAL;
    }

    if(value.intValue() > 3) {
      return SEVERE;
    }

    if(value.intValue() > 1) {
      return MODERATE;
    }

    if(value.intValue() == 1) {
      return LOW;
    }

    return NONE;
  }
}
