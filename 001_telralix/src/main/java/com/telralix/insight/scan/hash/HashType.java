package com.telralix.insight.scan.hash;

/**
 * The kinds of hash a digester computes. The id is the name of the ScanItem property that holds
 * it; the member types (fields, methods) give one hash per member.
 */
public enum HashType
{
  /** The SHA-1 of the file contents. */
  CONTENT("sha1", false),
  /** A Java class: its structure and code. */
  BYTECODE("sha1JA001", false),
  /** A Java class: its structure and member signatures, without code. */
  SIGNATURE("sha1JB001", false),
  NOPKG_BYTECODE("sha1JC001", false),
  NOPKG_SIGNATURE("sha1JD001", false),
  /** A Java class: its declaration only (name, super types, flags, annotations). */
  TYPE("sha1KA001", false),
  FIELD("sha1KB001", true),
  METHOD("sha1KC001", true),
  METHOD_SIGNATURE("sha1KD001", true),
  NOPKG_TYPE("sha1LA001", false),
  NOPKG_FIELD("sha1LB001", true),
  NOPKG_METHOD("sha1LC001", true),
  NOPKG_METHOD_SIGNATURE("sha1LD001", true);

  private final String id;

  private final boolean perMember;

  HashType(final String id, final boolean perMember) {
    this.id = id;
    this.perMember = perMember;
  }

  public String getId() {
    return id;
  }

  public boolean isPerMember() {
    return perMember;
  }

  /**
   * The NOPKG_ types digest the class with every package name removed, so a relocated (shaded)
   * copy gives the same hash.
   */
  public boolean isNoPackage() {
    return name().startsWith("NOPKG_");
  }
}
