package com.telralix.clm.dto.model.component;

/**
 * The integrity rating of a component, shown by its label.
 */
public class IntegrityRating
{
  private String label;

  public String getLabel() {
    return label;
  }

  public void setLabel(final String label) {
    this.label = label;
  }
}
