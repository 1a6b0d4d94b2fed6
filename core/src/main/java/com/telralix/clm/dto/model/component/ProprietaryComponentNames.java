/*
 * Holds a format value with two string sets, namespaces and names, both TreeSets, so duplicates
 * collapse and entries iterate in natural sort order. Each add method changes the existing set and
 * returns this, so calls can be chained.
 */
package com.telralix.clm.dto.model.component;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

public class ProprietaryComponentNames {

  public String format;

  public Set<String> namespaces = new TreeSet<>();

  public Set<String> names = new TreeSet<>();

  public ProprietaryComponentNames() {
  }

  public ProprietaryComponentNames(final String format, final String... names) {
    this.format = format;
    // Names go through addNames, so repeats are stored once; a null element makes the TreeSet
    // throw NullPointerException.
    this.addNames(names);
  }

  public ProprietaryComponentNames addNamespaces(final String... namespaces) {
    Collections.addAll(this.namespaces, namespaces);
    return this;
  }

  public ProprietaryComponentNames addNamespaces(final Collection<String> namespaces) {
    this.namespaces.addAll(namespaces);
    return this;
  }

  public ProprietaryComponentNames addNames(final String... names) {
    Collections.addAll(this.names, names);
    return this;
  }

  public ProprietaryComponentNames addNames(final Collection<String> names) {
    this.names.addAll(names);
    return this;
  }

  @Override
  public String toString() {
    // Uses the sets' own toString, giving for example "fmt: [a, b], [x]".
    return this.format + ": " + this.namespaces + ", " + this.names;
  }
}
