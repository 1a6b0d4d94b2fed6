package com.telralix.clm.dto.model.component;

/**
 * The project hygiene rating of a component: a numeric id (1 is the best rating, 4 the worst) and
 * its label.
 */
public class HygieneRating
{
  private int id;

  private String label;

  public int getId() {
    return id;
  }

  public void setId(final int id) {
    this.id = id;
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(final String label) {
    this.label = label;
  }
}
