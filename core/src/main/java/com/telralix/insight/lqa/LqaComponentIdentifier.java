/*
 * Holds a component's format, namespace and name in mutable protected fields that subclasses and
 * setters fill in, with value equality and hashing over all three.
 */
package com.telralix.insight.lqa;

import java.util.Objects;

/**
 * The format, namespace and name an LQA request and response share. Equality follows these three.
 */
public abstract class LqaComponentIdentifier
{
  protected String format;

  protected String namespace;

  protected String name;

  /**
   * Leaves all three fields null; two such instances compare equal.
   */
  protected LqaComponentIdentifier() {
  }

  protected LqaComponentIdentifier(final String format, final String namespace, final String name) {
    this.format = format;
    this.namespace = namespace;
    this.name = name;
  }

  public String getFormat() {
    return format;
  }

  public void setFormat(final String format) {
    this.format = format;
  }

  public String getNamespace() {
    return namespace;
  }

  public void setNamespace(final String namespace) {
    this.namespace = namespace;
  }

  public String getName() {
    return name;
  }

  public void setName(final String name) {
    this.name = name;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    // Because instanceof accepts any subclass, instances of different subclasses holding the same
    // three values are equal here.
    if (!(obj instanceof LqaComponentIdentifier)) {
      return false;
    }
    LqaComponentIdentifier other = (LqaComponentIdentifier) obj;
    return Objects.equals(format, other.format) && Objects.equals(namespace, other.namespace)
        && Objects.equals(name, other.name);
  }

  @Override
  public int hashCode() {
    // Objects.hash takes null fields, keeping this consistent with equals; changing a field
    // changes the hash.
    return Objects.hash(format, namespace, name);
  }
}
