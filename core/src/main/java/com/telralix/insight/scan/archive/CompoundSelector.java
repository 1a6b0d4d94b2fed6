package com.telralix.insight.scan.archive;

import java.util.Arrays;
import java.util.List;

/**
 * Selects a path that every one of its selectors selects; the first selector that deselects it
 * decides.
 */
public class CompoundSelector
    implements Selector
{
  private final String name;

  private final List<Selector> selectors;

  public CompoundSelector(final String name, final Selector... selectors) {
    this.name = name;
    this.selectors = Arrays.asList(selectors);
  }

  @Override
  public Selection isSelected(final String pathname) {
    for (final Selector selector : selectors) {
      if (selector.isSelected(pathname) != Selection.SELECTED) {
        return Selection.DESELECTED;
      }
    }
    return Selection.SELECTED;
  }

  @Override
  public String toString() {
    return name + selectors;
  }
}
