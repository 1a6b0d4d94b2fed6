/*
 * Grades breaking changes on five levels, each with a fixed number and an icon that is loaded once
 * when the enum class initializes.
 */
package com.telralix.insight.ide.eclipse.internal.ui.component.model;

import com.telralix.insight.ide.eclipse.Images;

import org.eclipse.swt.graphics.Image;

public enum BreakingChangesModel
{
  SIGNIFICANT(4, "threat/threat-critical.png"),
  MODERATE(3, "threat/threat-severe.png"),
  MINOR(2, "threat/threat-moderate.png"),
  NONE(1, "threat/threat-none.png"),
  UNKNOWN(0, "threat/threat-unspecified.png");

  private final int value;

  private final Image icon;

  BreakingChangesModel(final int value, final String iconFile) {
    this.value = value;
    this.icon = Images.getImage(iconFile);
  }

  public int getValue() {
    return value;
  }

  public Image getIcon() {
    return icon;
  }

  /**
   * Buckets an incoming count rather than matching the value field. Null or 0 give NONE, 1 to 2
   * give MINOR, 3 to 5 give MODERATE, 6 and up give SIGNIFICANT, and negatives give UNKNOWN. For
   * example, 4 returns MODERATE, whose own value is 3.
   */
  public static BreakingChangesModel getValue(final Integer value) {
    if (value == null) {
      return BreakingChangesModel.NONE;
    }
    if (value > 5) {
      return BreakingChangesModel.SIGNIFICANT;
    }
    if (value >= 3) {
      return BreakingChangesModel.MODERATE;
    }
    if (value >= 1) {
      return BreakingChangesModel.MINOR;
    }
    if (value == 0) {
      return BreakingChangesModel.NONE;
    }
    return BreakingChangesModel.UNKNOWN;
  }
}
