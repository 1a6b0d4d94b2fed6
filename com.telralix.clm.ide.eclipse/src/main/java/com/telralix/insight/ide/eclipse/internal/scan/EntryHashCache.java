/*
 * Disk cache of scanned components, one gzip-serialized ".ser" file per hash.
 */
package com.telralix.insight.ide.eclipse.internal.scan;

import com.telralix.clm.dto.model.ide.ScannedComponent;

import java.io.File;

class EntryHashCache
    extends DiskBasedCache<ScannedComponent>
{

  public EntryHashCache(final File directory) {
    super(directory, "ser");
  }

}
