package com.telralix.insight.scan.hash;

/**
 * The kinds of hash a digester computes. The id is the name of the ScanItem property that holds
 * it; the member types (fields, methods) give one hash per member.
 */
public enum HashType
{
  /** The SHA-1 of the file contents. */
  CONTENT("sha1"),
  /** A Java class: its structure and code. */
  BYTECODE("sha1JA001"),
  /** A Java class: its structure and member signatures, without code. */
  SIGNATURE("sha1JB001"),
  NOPKG_BYTECODE("sha1JC001"),
  NOPKG_SIGNATURE("sha1JD001"),
  /** A Java class: its declaration only (name, super types, flags, annotations). */
  TYPE("sha1KA001"),
  FIELD("sha1KB001"),
  METHOD("sha1KC001"),
  METHOD_SIGNATURE("sha1KD001"),
  NOPKG_TYPE("sha1LA001"),
  NOPKG_FIELD("sha1LB001"),
  NOPKG_METHOD("sha1LC001"),
  NOPKG_METHOD_SIGNATURE("sha1LD001");

  private final String id;

  HashType(final String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  /**
   * The NOPKG_ types digest the class with every package name removed, so a relocated (shaded)
   * copy gives the same hash.
   */
  public boolean isNoPackage() {
    return name().startsWith("NOPKG_");
  }
}
