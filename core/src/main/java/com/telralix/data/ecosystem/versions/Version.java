/*
 * Common supertype making each version class Comparable; it declares no members itself.
 */
package com.telralix.data.ecosystem.versions;

public interface Version
    extends Comparable<Version>
{}
