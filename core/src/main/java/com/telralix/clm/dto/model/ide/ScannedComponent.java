/*
 * Serializable list of scanned entries, each pairing a path with a map of string hashes keyed by
 * string. add creates the list on first use, appends an entry built from its arguments and returns
 * this for chaining; the entry keeps the given map reference rather than a copy.
 */
package com.telralix.clm.dto.model.ide;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ScannedComponent implements Serializable {
  
  private static final long serialVersionUID = 2660433992017565160L;

  /**
   * Null until the first add or setEntries call, so getEntries can return null.
   */
  private List<ScannedComponentEntry> entries;

  public List<ScannedComponentEntry> getEntries() {
    return this.entries;
  }

  public void setEntries(final List<ScannedComponentEntry> entries) {
    this.entries = entries;
  }

  public ScannedComponent add(final String path, Map<String,String> hashes) {
    if (this.entries == null) {
      this.entries = new ArrayList<>();
    }

    this.entries.add(new ScannedComponentEntry(path, hashes));

    return this;
  }

  /**
   * Has its own serialVersionUID, and the no-arg constructor leaves path and hashes null until the
   * setters run.
   */
  public static class ScannedComponentEntry implements Serializable {

    private static final long serialVersionUID = -4582793321776052692L;

    private String path;
    private Map<String,String> hashes;

    public ScannedComponentEntry() {
    }

    public ScannedComponentEntry(final String path, Map<String,String> hashes) {
      this.path = path;
      this.hashes = hashes;
    }

    public String getPath() {
      return this.path;
    }

    public void setPath(final String path) {
      this.path = path;
    }

    public Map<String,String> getHashes() {
      return this.hashes;
    }

    public void setHashes(final Map<String,String> hashes) {
      this.hashes = hashes;
    }

  }

}
