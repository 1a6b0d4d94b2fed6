package com.telralix.insight.scan.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A scan item holding other items: an archive with its entries, or a project with the files it
 * consumes.
 */
public class DirectoryScanItem
    extends ScanItem
    implements ScanItemContainer
{
  private static final long serialVersionUID = 7129548003327795127L;

  /** @see #getItems() */
  private List<ScanItem> items;

  /**
   * {@inheritDoc}
   *
   * @return The contained items, never {@code null}.
   */
  @Override
  public List<ScanItem> getItems()
  {
    return ( this.items != null ) ? this.items : Collections.<ScanItem>emptyList();
  }

  @Override
  public void addItem( ScanItem item )
  {
    if ( item != null )
    {
      if ( this.items == null )
      {
        this.items = new ArrayList<>();
      }
      this.items.add( item );
    }
  }
}
