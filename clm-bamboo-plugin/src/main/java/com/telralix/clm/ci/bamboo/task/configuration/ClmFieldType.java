package com.telralix.clm.ci.bamboo.task.configuration;

import java.util.Locale;

/**
 * The enum sets out the clm field types that are passed into the context of the 'create tasks' page. If 'selected' is
 * picked as the type the select options of the specific type are shown, and if 'specified' is chosen a free text field
 * is shown. Both values are submitted, but come back as a single task config field.
 */
public enum ClmFieldType
{

  SELECTED, SPECIFIED;

  public String getValue() {
    return this.name().toLowerCase(Locale.ENGLISH);
  }

  /**
   * Any failure, such as a null string or a name that is neither constant, falls back to SELECTED
   * rather than throwing.
   */
  public static ClmFieldType fromString(final String string) {
    try {
      return valueOf(string.toUpperCase(Locale.ENGLISH));
    }
    catch (Exception e) {
      return SELECTED;
    }
  }
}
