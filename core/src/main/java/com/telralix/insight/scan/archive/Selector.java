package com.telralix.insight.scan.archive;

/**
 * Decides whether a path (relative, '/'-separated) is selected.
 */
public interface Selector
{
  enum Selection
  {
    SELECTED, DESELECTED
  }

  Selection isSelected(String pathname);
}
