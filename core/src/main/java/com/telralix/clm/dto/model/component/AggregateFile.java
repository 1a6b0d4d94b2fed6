package com.telralix.clm.dto.model.component;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * One hash with its paths, kept unique in insertion order.
 */
public class AggregateFile {
  /** The hash of file */
  public String hash;

  /** Pathnames of the file */
  public Set<String> pathnames = new LinkedHashSet<>();
}
