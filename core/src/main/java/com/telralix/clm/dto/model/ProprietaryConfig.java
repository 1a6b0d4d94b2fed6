/*
 * A mutable pair of lists, packages and regular expressions, that mark a component as proprietary.
 * The no-argument constructor keeps the empty defaults, while the other constructor and the
 * setters store whatever list they are given.
 */
package com.telralix.clm.dto.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The packages and regular expressions that mark a component as proprietary. Both lists start
 * empty.
 */
public class ProprietaryConfig
{
  private List<String> packages = new ArrayList<>();

  private List<String> regexes = new ArrayList<>();

  public ProprietaryConfig() {
  }

  /**
   * Stores the given lists themselves, so later changes the caller makes show up here, and a null
   * argument replaces the empty default.
   */
  public ProprietaryConfig(final List<String> packages, final List<String> regexes) {
    this.packages = packages;
    this.regexes = regexes;
  }

  public List<String> getPackages() {
    return packages;
  }

  public void setPackages(final List<String> packages) {
    this.packages = packages;
  }

  public List<String> getRegexes() {
    return regexes;
  }

  public void setRegexes(final List<String> regexes) {
    this.regexes = regexes;
  }
}
